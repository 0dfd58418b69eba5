/*
 * Decodes char-array literals by XORing every char except the last with 16-bit pieces of a
 * keystream made by repeatedly enciphering a 128-bit block under an AES-128 key schedule.
 * initTables builds the S-box, four T-tables, 44 round-key words and the start block, hands the
 * array to callVerifyCaller and only then publishes it in keys. decode runs initTables on first
 * use, seeds the block from a stack frame's class-and-method hash, the start words and a nonce,
 * and caches results by encoded text. Each call* helper links one method handle through the
 * bootstrap and memoises it in a Linkage slot.
 */
package id.co.midezo.crypto;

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
     * Maps decoded strings by the encoded text, read before decode overwrote the array; the shown
     * code only adds entries.
     */
    private static volatile ConcurrentHashMap cache = new ConcurrentHashMap(96);
    
    /**
     * Slots hold, in order: 0 the S-box, 1 to 4 the T-tables, 5 the round-key words, 6 the start
     * block and 7 the stack index that decode unboxes. The field is null until initTables assigns
     * it.
     */
    private static volatile Object[] keys;
    
    // Resolves the call site target from the class, name and descriptor passed as arguments.
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type, int methodKind, String targetClass, String targetName, String targetType) {
        MethodHandle handle;
        try {
            Class<?> clazz = Class.forName(targetClass);
            MethodType mt = MethodType.fromMethodDescriptorString(targetType, StringDecoder.class.getClassLoader());

            // methodKind holds JVM invoke opcodes: 182 invokevirtual and 185 invokeinterface use
            // findVirtual, and 184 invokestatic uses findStatic.
            switch (methodKind) {
                case 182:
                case 185:
                    handle = lookup.findVirtual(clazz, targetName, mt);
                    break;

                case 184:
                    handle = lookup.findStatic(clazz, targetName, mt);
                    break;
                default:
                    throw new BootstrapMethodError();
            }
            // asType fits the handle to the requested call site type, which Linkage.site then
            // checks for exact equality.
            handle = handle.asType(type);
        } catch (Exception ex) {
            // Class loading, descriptor parsing and lookup failures all become a
            // BootstrapMethodError without the cause kept.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }
    
    private static final int rotateRight(int x, int n) {
        // Rotates right by n; because Java masks the shift count to five bits, n = 0 gives x | x =
        // x.
        return (x >>> n) | (x << (32 - n));
    }

    // Substitutes each byte of n through the given table.
    private static final int readWord(byte[] input, int n) {
        // Read up front, so an input shorter than 11 bytes throws before any substitution is
        // tried.
        int fallback = (input[10]) << 16;
        if (0 == 0) {
            try {
                // Replaces each byte of n with input at that byte's value and keeps the byte
                // positions, with no mask needed on the top byte since << 24 drops its sign bits.
                // With the sbox built below, n = 1 maps to 0x6363637c.
                return (input[n >> 24 & 0xFF]) << 24 | ((input[n >> 16 & 0xFF]) & 0xFF) << 16 | ((input[n >> 8 & 0xFF]) & 0xFF) << 8 | ((input[n & 0xFF]) & 0xFF);
            } catch (Throwable th) {
            }
        }
        try {
            // Reached only if the full lookup throws; shifting a byte right by 8 yields 0 or -1.
            return (input[n & 0x7F]) >> 8;
        } catch (Throwable th2) {
            return fallback;
        }
    }
    
    /**
     * Builds every table decode reads and must complete before decode uses keys, because decode
     * runs it when keys is null.
     */
    private static final void initTables() {        
        int[] alog = new int[256];
        int[] rcon = new int[30];
        final int keybits = 128;
        int a = 1;
        for (int i = 0; i < 256; i++) {
            alog[i] = a;
            // Multiplies a by 3 in GF(2^8) as a ^ 2a, reduced by 283 (0x11b); alog runs 1, 3, 5,
            // 15 and so on, and alog[255] is 1 again.
            a ^= (a << 1) ^ (283 * (a >>> 7));
        }
        
        byte[] sbox = new byte[256];
        
        int[] tbox0 = new int[256], tbox1 = new int[256], tbox2 = new int[256], tbox3 = new int[256];
        
        // With Long.MAX_VALUE, subtracting the clock becomes a sign test, since the difference
        // stays non-negative for any non-negative time.
        final long x = Long.MAX_VALUE;        

        // Zero has no inverse, so its entry is set directly to the affine constant.
        sbox[0] = 0x63;

        // Any exception while building these tables is swallowed and leaves the remaining entries
        // at zero.
        try {
            for (int bSub = 0; bSub < 255; bSub++) {
                // alog[255 - bSub] is the inverse of alog[bSub], because their exponents add up to
                // 255.
                int vit = alog[255 - bSub];
                vit |= vit << 8;

                // With the byte copied into bits 8 to 15, these shifts rotate the low byte left by
                // 4, 3, 2 and 1. For bSub = 0, 0x101 becomes 0x11f, and after ^ 0x63 and the byte
                // cast sbox[1] = 0x7c.
                vit ^= (vit >> 4) ^ (vit >> 5) ^ (vit >> 6) ^ (vit >> 7);

                vit ^= 0x63;
                sbox[alog[bSub]] = (byte) vit;
            }

            for (int n = 0; n < 256; n++) {
                int c = sbox[n] & 0xFF;
                // c2 is 2c, reduced back to eight bits when c has its top bit set; c = 0x80, for
                // example, gives 0x1b.
                int c2 = (c << 1) ^ (283 * (c >>> 7));
                // Packs 2c, c, c and 3c from the low byte to the high byte as one mixing column
                // for substituted byte n.
                int c4 = ((c ^ c2) << 24) ^ (c << 16) ^ (c << 8) ^ c2;

                c4 &= -1;
                tbox0[n] = c4;
                // Shift counts are masked, so >>> -8 is >>> 24, and tbox1, tbox2 and tbox3 are
                // tbox0 rotated left by 8, 16 and 24.
                tbox1[n] = ((c4 << 8) | (c4 >>> -8));
                tbox2[n] = ((c4 << 16) | (c4 >>> -16));
                tbox3[n] = ((c4 << 24) | (c4 >>> -24));
            }

            int r = 1;
            for (int n = 0; n < 30; n++) {
                rcon[n] = r;
                // rcon runs 1, 2, 4 up to 0x80, then 0x1b and 0x36, and key expansion reads only
                // entries 0 to 9.
                r = (r << 1) ^ (283 * (r >>> 7));
            }
        } catch (Exception e) {
        }

        // Each seed string becomes two little-endian bytes per char, so 0x1234 becomes 0x34
        // followed by 0x12.
        char[] seed1Chars = (char[]) callToCharArray("");
        byte[] seed1 = new byte[seed1Chars.length * 2];
        
        for (int i2 = 0; i2 < seed1Chars.length; i2++) {
            seed1[i2 * 2] = (byte) (seed1Chars[i2] & 0xFF);
            seed1[i2 * 2 + 1] = (byte) ((seed1Chars[i2] & 0xFF00) >> 8);
        }
        
        char[] seed2Chars = (char[]) callToCharArrayAlt("");
        byte[] seed2 = new byte[seed2Chars.length * 2];
        for (int i3 = 0; i3 < seed2Chars.length; i3++) {
            seed2[i3 * 2] = (byte) (seed2Chars[i3] & 0xFF);
            seed2[i3 * 2 + 1] = (byte) ((seed2Chars[i3] & 0xFF00) >> 8);
        }
        
        // Holds 16 bytes: key[k] is the seed1 entry at the unsigned byte that seed2 holds at a
        // fixed position, so seed2 must reach position 225 and seed1 must cover every value read.
        byte[] key = new byte[keybits / 8];
        try {
            key[0] = seed1[seed2[52] & 0xFF];
            key[1] = seed1[seed2[212] & 0xFF];
            key[2] = seed1[seed2[225] & 0xFF];
            key[3] = seed1[seed2[206] & 0xFF];
            key[4] = seed1[seed2[4] & 0xFF];
            key[5] = seed1[seed2[5] & 0xFF];
            key[6] = seed1[seed2[112] & 0xFF];
            key[7] = seed1[seed2[195] & 0xFF];
        } catch (Exception e) {
        } finally {
            // These run in finally, so bytes 8 to 15 are still attempted after a swallowed failure
            // above, and an exception here leaves initTables.
            key[8] = seed1[seed2[16] & 0xFF];
            key[9] = seed1[seed2[171] & 0xFF];
            key[10] = seed1[seed2[145] & 0xFF];
            key[11] = seed1[seed2[207] & 0xFF];
            key[12] = seed1[seed2[27] & 0xFF];
            key[13] = seed1[seed2[17] & 0xFF];
            key[14] = seed1[seed2[74] & 0xFF];
            key[15] = seed1[seed2[92] & 0xFF];
        }

        int nodes = 4;
        int nRounds = nodes + 6;
        // (10 + 1) << 2 = 44 words, which makes eleven four-word round keys; the index (k >> 2) *
        // 4 + (k & 3) used below always equals k.
        int[] w = new int[(nRounds + 1) << 2];        

        try {
            int wordIndex = 0;
            try {
                for (int offset = 0; offset < 16; offset += 4) {
                    // Builds a little-endian word from four key bytes; the last byte skips the
                    // mask because << 24 drops its sign bits.
                    w[(wordIndex >> 2) * 4 + (wordIndex & 3)] = (key[offset] & 255) | ((key[offset + 1] & 255) << 8) | ((key[offset + 2] & 255) << 16) | (key[offset + 3] << 24);
                    wordIndex++;
                }
            } catch (Exception e) {
            }

            // Key expansion
            for (int word = nodes; word < ((nRounds + 1) << 2); word++) {
                int temp = w[(((word - 1) >> 2) * 4) + ((word - 1) & 3)];
                if (word % nodes == 0) {
                    // Words at multiples of four run the previous word through callRotate by 8 and
                    // callReadWord with sbox, then XOR rcon[word / 4 - 1]. Word 4 uses rcon[0] = 1
                    // and word 40 uses rcon[9] = 0x36.
                    temp = callReadWord(sbox, callRotate(temp, 8)) ^ rcon[word / nodes - 1];
                } else if (nodes > 6 && word % nodes == 4) {
                    temp = callReadWordAlt(sbox, temp);
                }
                int row = (word >> 2) * 4;
                int col = word & 3;
                int prev = word - nodes;

                // Each word is temp XORed with the word four places back; an exception leaves
                // later words at zero.
                w[row + col] = temp ^ w[(prev >> 2) * 4 + (prev & 3)];
            }
        } catch (Exception e) {
        }
        
        int[] verifyCode = new int[4];

        // x - now is non-negative for any non-negative clock value, so after >> 63 and & 1 the bit
        // is 0 and verifyCode[0] is 34353605.
        verifyCode[0] = (int) ((x - callCurrentTimeMillis() >> 63) & 1L) ^ 34353605;
        verifyCode[1] = 297512065;
        verifyCode[2] = 1859714391;
        verifyCode[3] = 1947390418;

        // Slot 7 starts null, and decode unboxes it as an int index, so it has to be filled before
        // use.
        Object[] keys = new Object[]{sbox, tbox0, tbox1, tbox2, tbox3, w, verifyCode, null};

        callVerifyCaller(keys);

        // Assigned last, so any thread that reads a non-null keys through this volatile field also
        // sees the filled slots.
        StringDecoder.keys = keys;
    }    

    // Stores the stack depth of the frame whose class and method name hash to the expected value.
    private static final void verifyCaller(Object[] keySets) {
        try {
            StackTraceElement[] cl = Thread.currentThread().getStackTrace();
            // Starting at index 1, each frame's class name plus method name is hashed and compared
            // with this value.
            int x = 1179701808;
            for (int i = 1; i < cl.length; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(cl[i].getClassName());
                    builder.append(cl[i].getMethodName());
                } catch (Exception e) {
                    // A failed read records 4, but the finally check still runs, and a match
                    // overrides that value.
                    keySets[7] = 4;
                } finally {
                    String classMethod = builder.toString();
                    // The first match stores its index and stops the walk; with no match,
                    // keySets[7] keeps whatever it held.
                    if ((classMethod.hashCode() == x)) {
                        keySets[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e2) {
            // A failure while fetching or walking the stack records 3.
            keySets[7] = 3;
        }
    }
    
    /**
     * Returns the cached string if there is one; otherwise it decodes in into the same array and
     * returns its text minus the last char.
     */
    final static String decode(Object in, short hkey, boolean unusedA, boolean unusedB) {  
        // Captured before the array is rewritten, so the cache key is the encoded form.
        String cacheKey = new String((char[]) in);
        if (cache.get(cacheKey) != null) {
            return (String) cache.get(cacheKey);
        }
        
        // The last char is shifted into the high half and hkey is ORed in with sign extension. For
        // example, 0x0041 with hkey 7 gives 0x00410007, while hkey -1 gives 0xFFFFFFFF. An empty
        // array throws here.
        int seed = (((char[]) in)[((char[]) in).length - 1] << 16) | hkey;
        if (keys == null) {
            initTables();
        }
        StackTraceElement[] cl = Thread.currentThread().getStackTrace();
        // Applies the index found during initTables to this call's own stack, so the hashed frame
        // depends on the call depth here.
        String end = cl[(int) keys[7]].getClassName() + cl[(int) keys[7]].getMethodName();
        int hkeySeed = end.hashCode();
        int[] verifyCode = (int[]) keys[6];
        int s1 = hkeySeed ^ verifyCode[0];
        int s2 = hkeySeed ^ verifyCode[1];
        // Only the third word takes the nonce, so literals with different nonces start from
        // different blocks.
        int s3 = hkeySeed ^ verifyCode[2] ^ seed;
        int s4 = hkeySeed ^ verifyCode[3];

        int[] w = (int[]) keys[5];
        int[] tbox0 = (int[]) keys[1], tbox1 = (int[]) keys[2], tbox2 = (int[]) keys[3], tbox3 = (int[]) keys[4];
        byte[] sbox = (byte[]) keys[0];

        char[] tmp = (char[]) in;
        // An exception while decoding is swallowed, and the chars changed up to that point are
        // returned as they stand.
        try {
            int i = 0;
            // The last char is the nonce rather than text, so it is left out of both decoding and
            // the result.
            int limit = tmp.length - 1;
            while (i < limit) {
                // Every eight chars, encrypt the state block to get the next keystream block.
                if (i % 8 == 0) {

                    int s0 = 0, s11 = 0, s22 = 0, s32 = 0;
                    // Adds round key 0 to the previous block s1 to s4, so each keystream block is
                    // the one before it enciphered again.
                    int t0 = s1 ^ w[0], t1 = s2 ^ w[1], t2 = s3 ^ w[2], t3 = s4 ^ w[3];
                    int r;
                    // Each pass does two rounds, and r = 4, 12, 20 and 28 cover eight rounds with
                    // w[4] to w[35]; r ends at 36.
                    for (r = 4; r < 36; r += 8) {
                        s0 = tbox0[t0 & 255] ^ tbox1[(t1 >> 8) & 255] ^ tbox2[(t2 >> 16) & 255] ^ tbox3[t3 >>> 24] ^ w[r];
                        s11 = tbox0[t1 & 255] ^ tbox1[(t2 >> 8) & 255] ^ tbox2[(t3 >> 16) & 255] ^ tbox3[t0 >>> 24] ^ w[r + 1];
                        s22 = tbox0[t2 & 255] ^ tbox1[(t3 >> 8) & 255] ^ tbox2[(t0 >> 16) & 255] ^ tbox3[t1 >>> 24] ^ w[r + 2];
                        s32 = tbox0[t3 & 255] ^ tbox1[(t0 >> 8) & 255] ^ tbox2[(t1 >> 16) & 255] ^ tbox3[t2 >>> 24] ^ w[r + 3];
                        t0 = tbox0[s0 & 255] ^ tbox1[(s11 >> 8) & 255] ^ tbox2[(s22 >> 16) & 255] ^ tbox3[s32 >>> 24] ^ w[r + 4];
                        t1 = tbox0[s11 & 255] ^ tbox1[(s22 >> 8) & 255] ^ tbox2[(s32 >> 16) & 255] ^ tbox3[s0 >>> 24] ^ w[r + 5];
                        t2 = tbox0[s22 & 255] ^ tbox1[(s32 >> 8) & 255] ^ tbox2[(s0 >> 16) & 255] ^ tbox3[s11 >>> 24] ^ w[r + 6];
                        t3 = tbox0[s32 & 255] ^ tbox1[(s0 >> 8) & 255] ^ tbox2[(s11 >> 16) & 255] ^ tbox3[s22 >>> 24] ^ w[r + 7];
                    }
                    // The ninth full round uses w[36] to w[39].
                    s0 = tbox0[t0 & 255] ^ tbox1[(t1 >> 8) & 255] ^ tbox2[(t2 >> 16) & 255] ^ tbox3[t3 >>> 24] ^ w[r];
                    s11 = tbox0[t1 & 255] ^ tbox1[(t2 >> 8) & 255] ^ tbox2[(t3 >> 16) & 255] ^ tbox3[t0 >>> 24] ^ w[r + 1];
                    s22 = tbox0[t2 & 255] ^ tbox1[(t3 >> 8) & 255] ^ tbox2[(t0 >> 16) & 255] ^ tbox3[t1 >>> 24] ^ w[r + 2];
                    s32 = tbox0[t3 & 255] ^ tbox1[(t0 >> 8) & 255] ^ tbox2[(t1 >> 16) & 255] ^ tbox3[t2 >>> 24] ^ w[r + 3];
                    int last = r + 4;
                    // The last round skips column mixing, substituting bytes through sbox and
                    // adding w[40] to w[43]; the result is the next keystream block.
                    s1 = (sbox[s0 & 255] & 255) ^ ((sbox[(s11 >> 8) & 255] & 255) << 8) ^ ((sbox[(s22 >> 16) & 255] & 255) << 16) ^ (sbox[s32 >>> 24] << 24) ^ w[last];
                    s2 = (sbox[s11 & 255] & 255) ^ ((sbox[(s22 >> 8) & 255] & 255) << 8) ^ ((sbox[(s32 >> 16) & 255] & 255) << 16) ^ (sbox[s0 >>> 24] << 24) ^ w[last + 1];
                    s3 = (sbox[s22 & 255] & 255) ^ ((sbox[(s32 >> 8) & 255] & 255) << 8) ^ ((sbox[(s0 >> 16) & 255] & 255) << 16) ^ (sbox[s11 >>> 24] << 24) ^ w[last + 2];
                    s4 = (sbox[s32 & 255] & 255) ^ ((sbox[(s0 >> 8) & 255] & 255) << 8) ^ ((sbox[(s11 >> 16) & 255] & 255) << 16) ^ (sbox[s22 >>> 24] << 24) ^ w[last + 3];
                }                           
                int ls = s1;
                // Index mod 8 picks a 16-bit half, from 0 for the high half of s1 to 7 for the low
                // half of s4. The char cast drops the upper bits, so index 11, for example, uses
                // the low half of s2 from the second block.
                switch (i % 8) {                
                    case 0:
                        ls = s1 >> 16;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 1:
                        ls = s1;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 2:
                        ls = s2 >> 16;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 3:
                        ls = s2;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 4:
                        ls = s3 >> 16;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 5:
                        ls = s3;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 6:
                        ls = s4 >> 16;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                    case 7:
                        ls = s4;
                        tmp[i] = (char) (tmp[i] ^ ls);
                        break;
                }
                i++;
            }
        } catch (Exception e) {
        }
        
        // Drops the nonce char, so a one-char array yields an empty string.
        String result = new String(tmp, 0, tmp.length - 1);
        // Later calls with the same encoded text return this string without touching their array.
        cache.put(cacheKey, result);

        return result;
        
    }
    
    /**
     * Slot 0 links String.toCharArray as a virtual call of type (Object)Object on first use and
     * then reuses it; a linking error is stored and rethrown on later calls.
     */
    private static Object callToCharArray(Object arg0) {
        Linkage result = Linkage.cells.get(0);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(), 182, "java.lang.String", "toCharArray", "");
                result = Linkage.keep(0, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(0, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            // The (Object) cast makes the symbolic type (Object)Object, which invokeExact requires
            // to match exactly.
            return (Object)mh.invokeExact(arg0);
        } catch(Throwable e) {
            // pass rethrows the throwable unchanged, without any checked declaration.
            throw Linkage.pass(e);
        }
    }
    /**
     * Holds one memoised outcome per slot: either the linked object or the LinkageError raised
     * while linking.
     */
    private static final class Linkage {

        /**
         * There are eight slots, 0 to 7: one for bootstrapHandle and one for each call* helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object callSite;
        final LinkageError error;
        Linkage(Object callSite, LinkageError error) {
            this.callSite = callSite;
            this.error = error;
        }
        static Linkage keep(int pos, Object callSite, LinkageError error) {
            // Only the first stored outcome survives a race, and callers always get back the
            // stored one.
            cells.compareAndSet(pos, null, new Linkage(callSite, error));
            return (Linkage)cells.get(pos);
        }
        Object get() {
            // After a failed link, the same error instance is thrown on every call.
            if (error != null)
                throw error;
            return callSite;
        }
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The args are lookup, name, call site type, kind, class, method and descriptor,
                // matching the bootstrap's parameters.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested type, and an exact match is needed for invokeExact in
                // the helpers.
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error err) {
                // Errors pass through, while checked and runtime exceptions are wrapped in a
                // BootstrapMethodError.
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Needs a bootstrap taking at least two arguments with a Lookup first; args[2] is
                // the Class that the produced value is converted to.
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is reused directly; otherwise the message goes into an error
            // type picked from the exception, with IncompatibleClassChangeError as the default.
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError)ex.getCause();
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                le = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                le = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                le = new NoSuchFieldError(ex.getMessage());
            // The cause is set to the exception's own cause when it has one, and to the exception
            // itself otherwise.
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            // The unchecked cast erases to Throwable, so any checked throwable escapes without
            // being declared.
            throw (T)ex;
        }
    }
    /**
     * Slot 1 memoises the bootstrap handle itself, and failure turns reflective errors into
     * LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage result = Linkage.cells.get(1);
        if (result == null) {
            try {
                MethodHandle mh = dynb_mh();
                result = Linkage.keep(1, mh, null);
            } catch (ReflectiveOperationException err) {
                LinkageError le = Linkage.failure(err);
                result = Linkage.keep(1, null, le);
            } catch (LinkageError err) {
                result = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle)result.get();
    }
    /**
     * Supplies the method name that dynb_mh looks up.
     */
    private static String dynb_int() {
        return "";
    }
    private static MethodHandle dynb_mh() throws ReflectiveOperationException {
        // Does a static lookup in this class, using the name from dynb_int and the seven-argument
        // type from dynb_rtype.
        return MethodHandles.lookup().findStatic(StringDecoder.class, dynb_int(), dynb_rtype());
    }
    private static MethodType dynb_rtype() {
        Class[] ptypes = new Class[] {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            int.class,
            String.class,
            String.class,
            String.class
        };
        // Lookup, name, call site type and kind, then class name, method name and descriptor,
        // returning Object.
        return MethodType.methodType(Object.class, ptypes);
    }
    /**
     * (Object)Object is the call site type for both toCharArray links.
     */
    private static MethodType methodType1() {
        Class[] ptypes = new Class[] {
            Object.class
        };
        return MethodType.methodType(Object.class, ptypes);
    }
    /**
     * Slot 2 makes the same link as callToCharArray, but resolves and caches it separately.
     */
    private static Object callToCharArrayAlt(Object arg0) {
        Linkage result = Linkage.cells.get(2);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(), 182, "java.lang.String", "toCharArray", "");
                result = Linkage.keep(2, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(2, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            return (Object)mh.invokeExact(arg0);
        } catch(Throwable e) {
            throw Linkage.pass(e);
        }
    }
    /**
     * Slot 3 binds a static (byte[], int)int method of this class, chosen by the name passed in
     * the site arguments.
     */
    private static int callReadWord(byte[] arg0, int arg1) {
        Linkage result = Linkage.cells.get(3);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), 184, "id.co.midezo.crypto.StringDecoder", "", "");
                result = Linkage.keep(3, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(3, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            return (int)mh.invokeExact(arg0, arg1);
        } catch(Throwable e) {
            throw Linkage.pass(e);
        }
    }
    /**
     * (byte[], int)int is shared by slots 3 and 5.
     */
    private static MethodType methodType3() {
        Class[] ptypes = new Class[] {
            byte[].class,
            int.class
        };
        return MethodType.methodType(int.class, ptypes);
    }
    /**
     * Slot 4 binds a static (int, int)int method of this class, and the (int) cast keeps the call
     * exact.
     */
    private static int callRotate(int arg0, int arg1) {
        Linkage result = Linkage.cells.get(4);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(), 184, "id.co.midezo.crypto.StringDecoder", "", "");
                result = Linkage.keep(4, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(4, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            return (int)mh.invokeExact(arg0, arg1);
        } catch(Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static MethodType methodType4() {
        Class[] ptypes = new Class[] {
            int.class,
            int.class
        };
        return MethodType.methodType(int.class, ptypes);
    }
    /**
     * Slot 5 has the same type as slot 3 but its own call site.
     */
    private static int callReadWordAlt(byte[] arg0, int arg1) {
        Linkage result = Linkage.cells.get(5);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), 184, "id.co.midezo.crypto.StringDecoder", "", "");
                result = Linkage.keep(5, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(5, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            return (int)mh.invokeExact(arg0, arg1);
        } catch(Throwable e) {
            throw Linkage.pass(e);
        }
    }
    /**
     * Slot 6 binds System.currentTimeMillis as a static ()long call, and the (long) cast keeps
     * invokeExact exact.
     */
    private static long callCurrentTimeMillis() {
        Linkage result = Linkage.cells.get(6);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7(), 184, "java.lang.System", "currentTimeMillis", "");
                result = Linkage.keep(6, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(6, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            return (long)mh.invokeExact();
        } catch(Throwable e) {
            throw Linkage.pass(e);
        }
    }
    private static MethodType methodType7() {
        Class[] ptypes = new Class[] {

        };
        return MethodType.methodType(long.class, ptypes);
    }
    /**
     * Slot 7 is the only link with a descriptor, ([Ljava/lang/Object;)V, resolving a static void
     * method taking Object[]; with a void result, no cast is needed.
     */
    private static void callVerifyCaller(Object[] arg0) {
        Linkage result = Linkage.cells.get(7);
        if (result == null) {
            try {
                Object obj = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9(), 184, "id.co.midezo.crypto.StringDecoder", "", "([Ljava/lang/Object;)V");
                result = Linkage.keep(7, obj, null);
            } catch (LinkageError err) {
                result = Linkage.keep(7, null, err);
            }
        }
        try {
            CallSite cs = (CallSite)result.get();
            MethodHandle mh = cs.getTarget();
            mh.invokeExact(arg0);
        } catch(Throwable e) {
            throw Linkage.pass(e);
        }
    }
    /**
     * (Object[])void is the call site type for slot 7.
     */
    private static MethodType methodType9() {
        Class[] ptypes = new Class[] {
            Object[].class
        };
        return MethodType.methodType(void.class, ptypes);
    }
}
