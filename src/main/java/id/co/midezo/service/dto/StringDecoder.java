/*
 * Turns a char array into a string. It XORs every char except the last with a keystream from a
 * table-driven block cipher and memoizes each result by its input text. The first decode call runs
 * initTables, which builds an S-box, four rotated lookup tables, a 44-word expanded key and four
 * seed words, then records a stack depth found by findStackIndex; that array becomes the shared
 * state. Each keystream depends on those seeds, on the last input char combined with the short
 * argument, and on the name hash of the frame at the recorded depth. Helper calls during setup go
 * through call sites that bootstrap links once and Linkage caches.
 */
package id.co.midezo.service.dto;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class StringDecoder {
    /**
     * Shared tables: slots 0 to 4 hold the S-box and four lookup tables, slot 5 the round keys,
     * slot 6 the seed words and slot 7 the stack depth. It stays null until the first decode.
     */
    private static volatile Object[] state;

    /**
     * Maps each input text, captured before its chars are rewritten, to its result, so repeated
     * inputs skip the cipher.
     */
    private static volatile ConcurrentHashMap cache = new ConcurrentHashMap<>(96);

    // Bootstrap call site: 182/185 = virtual, 184 = static
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, int kind,
                                    String owner, String member, String descriptor) {
        // Resolves owner and member to a handle, adapts it to the call-site type with asType and
        // fixes it in a ConstantCallSite. A virtual handle takes the receiver as its first
        // parameter. Any failure, an unknown kind included, becomes a BootstrapMethodError without
        // a cause.
        MethodHandle handle;

        try {
            Class<?> ownerClass = Class.forName(owner);
            // The descriptor is parsed with this class's loader, so the types it names resolve the
            // same way they do for this class.
            MethodType memberType = MethodType.fromMethodDescriptorString(descriptor,
                    StringDecoder.class.getClassLoader());

            switch (kind) {
                case 184 -> handle = lookup.findStatic(ownerClass, member, memberType);
                case 182, 185 -> handle = lookup.findVirtual(ownerClass, member, memberType);
                default -> throw new BootstrapMethodError();
            }

            handle = handle.asType(type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }

        return new ConstantCallSite(handle);
    }

    private static final int rotateRight(int word, int count) {
        // Valid for counts 1 to 31. For example, rotateRight(0x12345678, 8) gives 0x78123456.
        // Count 0 returns the word unchanged, since shift distances are taken mod 32.
        return (word >>> count) | (word << (32 - count));
    }

    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[10] << 16;

        try {
            // Byte k of the result is sbox at byte k of the input. The top byte needs no 0xFF mask
            // because the shift by 24 discards its sign-extended bits.
            return (sbox[word & 0xFF] & 0xFF) |
                    ((sbox[(word >> 8) & 0xFF] & 0xFF) << 8) |
                    ((sbox[(word >> 16) & 0xFF] & 0xFF) << 16) |
                    (sbox[(word >> 24) & 0xFF] << 24);
        } catch (Throwable e) {
            // If the lookup throws, this tries a single entry indexed by the low seven bits, and
            // if that also throws it returns entry 10 shifted left by 16.
            try {
                return sbox[word & 0x7F] >> 8;
            } catch (Throwable e2) {
                return fallback;
            }
        }
    }

    /**
     * Builds the tables in dependency order, since the S-box feeds the lookup tables and the key
     * schedule, and assigns state as the last step, so readers see either null or a filled array.
     */
    private static final void initTables() {
        int i;
        int[] logs;
        byte[] sbox;
        int[] t0, t1, t2, t3;

        logs = new int[256];
        sbox = new byte[256];
        t0 = new int[256];
        t1 = new int[256];
        t2 = new int[256];
        t3 = new int[256];

        int[] rcon = new int[30];

        long maxValue = Long.MAX_VALUE;
        {
            // Fills logs with successive powers of 3 in GF(2^8). x ^ (x << 1) multiplies by 3, and
            // XOR with 0x11B reduces when bit 7 was set. The sequence runs 1, 3, 5, 15, 17 and
            // cycles after 255 steps.
            int x = 1;
            for (int k = 0; k < 256; k++) {
                logs[k] = x;
                x = x ^ (x << 1) ^ (((x >>> 7) & 1) * 0x11B);
            }
        }

        // Zero has no inverse and never appears in logs, so its entry is set directly.
        sbox[0] = (byte) 0x63;

        try {
            // For a nonzero byte, logs[255 - i] is the inverse of logs[i]. Doubling the byte into
            // 16 bits turns the shifts into rotations, and XOR of four rotations with 0x63 gives
            // the AES S-box entry.
            for (i = 0; i < 255; i++) {
                int val = logs[255 - i];
                val = val | (val << 8);
                val = (val ^ (val >> 4) ^ (val >> 5) ^ (val >> 6) ^ (val >> 7)) ^ 0x63;
                sbox[logs[i]] = (byte) val;
            }

            for (i = 0; i < 256; i++) {
                // f2 is 2·s in GF(2^8), where 283 is 0x11B. The word packs 3·s, s, s and 2·s from
                // the high byte down, combining substitution and column mixing in one lookup.
                int val = sbox[i] & 0xFF;
                int f2 = val << 1 ^ 283 * (val >>> 7);
                int f3 = (val ^ f2) << 24;
                int word = (f3 ^ val << 16 ^ val << 8 ^ f2) & 0xFFFFFFFF;

                t0[i] = word;
                // t1 to t3 are the same word rotated left by 8, 16 and 24 bits. A shift by -8 acts
                // as a shift by 24, because only the low five bits of the distance count.
                t1[i] = word << 8 | word >>> -8;
                t2[i] = word << 16 | word >>> -16;
                t3[i] = word << 24 | word >>> -24;
            }

            // Round constants start at 1 and double in GF(2^8): 1, 2, 4 up to 0x80, then 0x1B and
            // 0x36. The 44-word schedule reads only the first ten.
            int r = 1;
            for (i = 0; i < rcon.length; i++) {
                rcon[i] = r;
                r = (r << 1) ^ (283 * (r >>> 7));
            }
        } catch (Exception e) {

        }

        String keyStr = "";
        char[] keyCharts = (char[]) toCharsKey(keyStr);
        // Each char becomes two bytes, low byte first, so a string of n chars gives 2n bytes.
        byte[] keyBytes = new byte[keyCharts.length * 2];
        for (i = 0; i < keyCharts.length; i++) {
            keyBytes[i * 2] = (byte) (((char) keyCharts[i]) & 0xFF);
            keyBytes[i * 2 + 1] = (byte) ((((char) keyCharts[i]) & 0xFF00) >> 8);
        }

        String iv = "";
        char[] ivChars = (char[]) toCharsIv(iv);
        byte[] ivBytes = new byte[ivChars.length * 2];
        for (i = 0; i < ivChars.length; i++) {
            ivBytes[i * 2] = (byte) (((char) ivChars[i]) & 0xFF);
            ivBytes[i * 2 + 1] = (byte) ((((char) ivChars[i]) & 0xFF00) >> 8);
        }

        // Each key byte is taken from keyBytes, using a byte at a fixed position of ivBytes as the
        // index. This requires ivBytes to reach position 0xE2 and keyBytes to cover every index
        // those bytes name. Picks 8 to 15 run in finally, so they are attempted even after an
        // earlier pick throws.
        byte[] realKey = new byte[16];
        try {
            realKey[0] = keyBytes[(int) ivBytes[0x79] & 0xFF];
            realKey[1] = keyBytes[(int) ivBytes[0x7C] & 0xFF];
            realKey[2] = keyBytes[(int) ivBytes[0x7A] & 0xFF];
            realKey[3] = keyBytes[(int) ivBytes[0x16] & 0xFF];
            realKey[4] = keyBytes[(int) ivBytes[0xE2] & 0xFF];
            realKey[5] = keyBytes[(int) ivBytes[0x31] & 0xFF];
            realKey[6] = keyBytes[(int) ivBytes[0x6D] & 0xFF];
            realKey[7] = keyBytes[(int) ivBytes[0xD7] & 0xFF];
        } catch (Exception e) {

        } finally {
            realKey[8] = keyBytes[(int) ivBytes[0xA6] & 0xFF];
            realKey[9] = keyBytes[(int) ivBytes[0x30] & 0xFF];
            realKey[10] = keyBytes[(int) ivBytes[0x61] & 0xFF];
            realKey[11] = keyBytes[(int) ivBytes[0x56] & 0xFF];
            realKey[12] = keyBytes[(int) ivBytes[0x5D] & 0xFF];
            realKey[13] = keyBytes[(int) ivBytes[0x80] & 0xFF];
            realKey[14] = keyBytes[(int) ivBytes[0x1F] & 0xFF];
            realKey[15] = keyBytes[(int) ivBytes[0xD1] & 0xFF];
        }

        // These are AES-128 sizes: 4 key words and 10 rounds, so the schedule holds 4 * 11 = 44
        // words.
        int Nk = 4;
        int Nr = Nk + 6;
        int[] key = new int[4 * (Nr + 1)];

        try {
            int i2 = 0, p = 0;

            try {
                while (p < 16) {
                    // The index expression equals i2 for non-negative values. Each word packs four
                    // key bytes little-endian, so bytes 01 02 03 04 give 0x04030201.
                    key[i2 >> 2 << 2 | (i2 & 3)] = ((realKey[p] & 0xFF)) |
                            ((realKey[p + 1] & 0xFF)) << 8 |
                            ((realKey[p + 2] & 0xFF)) << 16 |
                            ((realKey[p + 3] & 0xFF)) << 24;
                    p += 4;
                    i2++;
                }
            } catch (Exception e) {

            }

            i = Nk;
            int end = 4 * (Nr + 1);
            // Each new word is the word four back XOR the previous word. At multiples of 4, the
            // previous word first goes through rotateWord and subWordRcon and is XORed with a
            // round constant; word 4 uses rcon[0], which is 1.
            for (int loopCounter = i; loopCounter < end; loopCounter++) {
                int t = key[(loopCounter - 1) >> 2 << 2 | (loopCounter - 1) & 3];

                if (loopCounter % Nk == 0) {
                    t = subWordRcon(sbox, rotateWord(t, 8)) ^ rcon[(loopCounter / Nk) - 1];
                } else if (Nk > 6 && loopCounter % Nk == 4) {
                    t = subWord(sbox, t);
                }

                key[loopCounter >> 2 << 2 | (loopCounter & 3)] = key[(loopCounter - Nk) >> 2 << 2 | ((loopCounter - Nk) & 3)] ^ t;
            }
        } catch (Exception e) {

        }

        // Decode XORs these seed words with the frame hash. Only w[0] can change, and only in its
        // lowest bit. For a current time of 1000, the bit is 0 and w[0] stays -681170157.
        int[] w = new int[4];
        // Bit ini hanya 1 jika jam sistem bernilai negatif
        w[0] = (int) (-681170157 ^ (maxValue - nowMillis() >> 63 & 1L));
        w[1] = 1412214969;
        w[2] = 605850174;
        w[3] = -1577140003;

        // Slot terakhir diisi indeks stack oleh findStackIndex
        Object[] tables = new Object[]{sbox, t0, t1, t2, t3, key, w, null};

        // This must run before state is assigned, so that slot 7 is set when decode first reads
        // it.
        callFindStackIndex(tables);

        state = tables;
    }

    /**
     * Walks the stack from index 1 and stores in s[7] the index of the first frame whose class
     * name plus method name hashes to the fixed target. If building a name throws, 4 is stored,
     * but the hash check in finally can still overwrite it. If the walk itself fails, 3 is stored.
     * With no match, s[7] keeps its prior value.
     */
    private static final void findStackIndex(Object[] s) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int len = stack.length;
            int targetHash = -1172447646;

            for (int i = 1; i < len; i++) {
                StringBuilder sb = new StringBuilder();

                try {
                    sb.append(stack[i].getClassName());
                    sb.append(stack[i].getMethodName());
                } catch (Exception e) {
                    s[7] = 4;
                } finally {
                    int currentHash = sb.toString().hashCode();

                    if (currentHash == targetHash) {
                        s[7] = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            s[7] = 3;
        }
    }

    /**
     * Returns the cached string for a repeated input. Otherwise it derives the seed and XORs a
     * keystream over the chars. The caller's array is rewritten in place, so each array must be
     * decoded only once; a second pass would start from already changed chars.
     */
    static final String decode(Object obfuscated, short shortKey, byte unusedByte, int unusedInt) {
        // Built before decoding, so the cache key is the encoded text. String copies the chars, so
        // later writes to the array leave this key unchanged.
        String obfuscatedStr = new String((char[]) obfuscated);
        if (cache.get(obfuscatedStr) != null) {
            return (String) cache.get(obfuscatedStr);
        }

        // The last char fills the upper 16 bits, and shortKey is sign-extended. A last char of
        // 0x0041 with shortKey 5 gives 0x00410005; with shortKey -1 every bit is set, giving
        // 0xFFFFFFFF.
        int macKey = ((char[]) obfuscated)[((char[]) obfuscated).length - 1] << 16 | shortKey;
        int h = 0;
        int len = 0;

        // The tables are built on first use, and later calls reuse state.
        if (state == null) {
            initTables();
        }

        // initTables found state[7] on its own stack, so the frame read here is whatever sits at
        // that same depth now. A caller at another depth may name a different frame, which changes
        // the hash and therefore the keystream.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(stack[(int) state[7]].getClassName());
        sb.append(stack[(int) state[7]].getMethodName());
        h = sb.toString().hashCode();

        int[] w = (int[]) state[6];
        // The frame hash goes into all four seed words, and macKey only into the third.
        int s0 = h ^ w[0];
        int s1 = h ^ w[1];
        int s2 = h ^ w[2] ^ macKey;
        int s3 = h ^ w[3];

        int[] rk = (int[]) state[5];
        int[] t0 = (int[]) state[1];
        int[] t1 = (int[]) state[2];
        int[] t2 = (int[]) state[3];
        int[] t3 = (int[]) state[4];
        byte[] sbox = (byte[]) state[0];

        char[] data = (char[]) obfuscated;

        try {
            len = data.length - 1; // Karakter terakhir bagian dari kunci, tidak ikut didekripsi

            for (int i = 0; i < len; i++) {
                // Every eighth char, the current s0..s3 are enciphered and the result stored back
                // into them, so each block feeds the next. One block covers eight chars, two per
                // 32-bit word.
                if (i % 8 == 0) {
                    int t0_, t1_, t2_, t3_, _s0, _s1, _s2, _s3;
                    _s0 = _s1 = _s2 = _s3 = 0;
                    // Initial key addition with round-key words 0 to 3.
                    _s0 = s0 ^ rk[0];
                    _s1 = s1 ^ rk[1];
                    _s2 = s2 ^ rk[2];
                    _s3 = s3 ^ rk[3];

                    int r = 4;
                    int n = 10;

                    // (n - 1 << 2) is 36, and each pass uses eight round-key words for two rounds.
                    // So r goes 4, 12, 20, 28, 36: four passes and eight rounds.
                    while (r < (n - 1 << 2)) {
                        t0_ = t0[_s0 & 0xFF] ^ t1[(_s1 >> 8) & 0xFF] ^ t2[(_s2 >> 16) & 0xFF] ^ t3[_s3 >>> 24] ^ rk[r++];
                        t1_ = t0[_s1 & 0xFF] ^ t1[(_s2 >> 8) & 0xFF] ^ t2[(_s3 >> 16) & 0xFF] ^ t3[_s0 >>> 24] ^ rk[r++];
                        t2_ = t0[_s2 & 0xFF] ^ t1[(_s3 >> 8) & 0xFF] ^ t2[(_s0 >> 16) & 0xFF] ^ t3[_s1 >>> 24] ^ rk[r++];
                        t3_ = t0[_s3 & 0xFF] ^ t1[(_s0 >> 8) & 0xFF] ^ t2[(_s1 >> 16) & 0xFF] ^ t3[_s2 >>> 24] ^ rk[r++];

                        _s0 = t0[t0_ & 0xFF] ^ t1[(t1_ >> 8) & 0xFF] ^ t2[(t2_ >> 16) & 0xFF] ^ t3[t3_ >>> 24] ^ rk[r++];
                        _s1 = t0[t1_ & 0xFF] ^ t1[(t2_ >> 8) & 0xFF] ^ t2[(t3_ >> 16) & 0xFF] ^ t3[t0_ >>> 24] ^ rk[r++];
                        _s2 = t0[t2_ & 0xFF] ^ t1[(t3_ >> 8) & 0xFF] ^ t2[(t0_ >> 16) & 0xFF] ^ t3[t1_ >>> 24] ^ rk[r++];
                        _s3 = t0[t3_ & 0xFF] ^ t1[(t0_ >> 8) & 0xFF] ^ t2[(t1_ >> 16) & 0xFF] ^ t3[t2_ >>> 24] ^ rk[r++];
                    }

                    // The ninth full round uses words 36 to 39.
                    t0_ = t0[_s0 & 0xFF] ^ t1[(_s1 >> 8) & 0xFF] ^ t2[(_s2 >> 16) & 0xFF] ^ t3[_s3 >>> 24] ^ rk[r++];
                    t1_ = t0[_s1 & 0xFF] ^ t1[(_s2 >> 8) & 0xFF] ^ t2[(_s3 >> 16) & 0xFF] ^ t3[_s0 >>> 24] ^ rk[r++];
                    t2_ = t0[_s2 & 0xFF] ^ t1[(_s3 >> 8) & 0xFF] ^ t2[(_s0 >> 16) & 0xFF] ^ t3[_s1 >>> 24] ^ rk[r++];
                    t3_ = t0[_s3 & 0xFF] ^ t1[(_s0 >> 8) & 0xFF] ^ t2[(_s1 >> 16) & 0xFF] ^ t3[_s2 >>> 24] ^ rk[r++];

                    // The final round uses the S-box alone, without the mixing tables, and words
                    // 40 to 43, which leaves r at 44, the schedule's length.
                    s0 = (sbox[t0_ & 0xFF] & 0xFF) ^ ((sbox[(t1_ >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(t2_ >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[t3_ >>> 24] << 24) ^ rk[r++];
                    s1 = (sbox[t1_ & 0xFF] & 0xFF) ^ ((sbox[(t2_ >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(t3_ >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[t0_ >>> 24] << 24) ^ rk[r++];
                    s2 = (sbox[t2_ & 0xFF] & 0xFF) ^ ((sbox[(t3_ >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(t0_ >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[t1_ >>> 24] << 24) ^ rk[r++];
                    s3 = (sbox[t3_ & 0xFF] & 0xFF) ^ ((sbox[(t0_ >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(t1_ >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[t2_ >>> 24] << 24) ^ rk[r++];
                }

                try {
                    // Within a block, even positions take a word's high 16 bits and odd positions
                    // its low 16 bits, so chars 0 and 1 use s0 and chars 6 and 7 use s3. The cast
                    // to char keeps 16 bits.
                    switch (i % 8) {
                        case 0:
                            data[i] = (char) (data[i] ^ (s0 >> 16));
                            break;
                        case 1:
                            data[i] = (char) (data[i] ^ s0);
                            break;
                        case 2:
                            data[i] = (char) (data[i] ^ (s1 >> 16));
                            break;
                        case 3:
                            data[i] = (char) (data[i] ^ s1);
                            break;
                        case 4:
                            data[i] = (char) (data[i] ^ (s2 >> 16));
                            break;
                        case 5:
                            data[i] = (char) (data[i] ^ s2);
                            break;
                        case 6:
                            data[i] = (char) (data[i] ^ (s3 >> 16));
                            break;
                        case 7:
                            data[i] = (char) (data[i] ^ s3);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }


        // Drops the trailing key char, so a one-char input yields an empty string.
        String plain = new String(data, 0, ((char[]) obfuscated).length - 1);
        cache.put(obfuscatedStr, plain);

        return plain;
    }

    /**
     * Links once, in cell 0, a virtual call site on java.lang.String toCharArray typed Object to
     * Object, then invokes it on v. A stored LinkageError is rethrown on this call and on every
     * later one. Errors from the target pass through Linkage.pass unwrapped.
     */
    private static Object toCharsKey(Object v) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), 182,
                        "java.lang.String", "toCharArray", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up once, in cell 1, the static method of this class that has the bootstrap signature
     * under the name passed to findStatic. A reflective failure is stored as the LinkageError from
     * Linkage.failure, so get rethrows it on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StringDecoder.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name, call-site type, kind, owner, member and descriptor, returning Object, in the
     * order bootstrap declares them.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, String.class,
                String.class, String.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This type must equal the target type that Linkage.site checks, or linking fails with
     * WrongMethodTypeException.
     */
    private static MethodType objectToObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as toCharsKey but cached in cell 2, so the two links are made and kept separately.
     */
    private static Object toCharsIv(Object v) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType(), 182,
                        "java.lang.String", "toCharArray", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(v);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links in cell 3 a static call site on this class typed (byte[], int) to int, and invokes it
     * with s and k.
     */
    private static int subWordRcon(byte[] s, int k) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesIntToIntType(), 184,
                        "id.co.midezo.service.dto.StringDecoder", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(s, k);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bytesIntToIntType() {
        Class<?>[] parameters = {byte[].class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Links in cell 4 a static call site on this class typed (int, int) to int, and invokes it
     * with a and b.
     */
    private static int rotateWord(int a, int b) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIntToIntType(), 184,
                        "id.co.midezo.service.dto.StringDecoder", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intIntToIntType() {
        Class<?>[] parameters = {int.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Links in cell 5 a static call site with the same (byte[], int) to int type as cell 3 but
     * cached separately, and invokes it with s and k.
     */
    private static int subWord(byte[] s, int k) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bytesIntToIntType(), 184,
                        "id.co.midezo.service.dto.StringDecoder", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(s, k);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links in cell 6 a static call site on java.lang.System currentTimeMillis typed () to long,
     * and returns its result.
     */
    private static long nowMillis() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noneToLongType(), 184,
                        "java.lang.System", "currentTimeMillis", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noneToLongType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Links in cell 7 a static call site on this class typed (Object[]) to void, and passes it the
     * tables array, which the target may fill.
     */
    private static void callFindStackIndex(Object[] state) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectArrayToVoidType(), 184,
                        "id.co.midezo.service.dto.StringDecoder", "", "([Ljava/lang/Object;)V"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(state);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectArrayToVoidType() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Holds one write-once link result: either a value or the LinkageError raised while making it.
     * cells has eight slots, one per helper above, indexed 0 to 7.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first writer store a value. A thread that
            // loses the race gets the winner's entry back from cells.get, so all callers share one
            // result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and accepts only a CallSite whose target type equals arguments[2],
         * the call-site MethodType. Errors pass through as they are; any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Access, method and field
         * failures map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError, with the cause attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any throwable, checked ones included, is rethrown unwrapped.
         * The RuntimeException return type lets callers write throw Linkage.pass(x), which tells
         * the compiler the branch ends there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
