/*
 * Recovers string constants from encoded char arrays. decode first copies the encoded text as a
 * cache key, then builds the cipher state once through initTables. It then XORs each group of
 * eight chars with the output of an AES-128 encryption whose input mixes four fixed words, a nonce
 * from the array's last char and the seed, and the hash of the class and method name at a stack
 * depth held in tables[7]. initTables fills the whole array, slot 7 included, before the volatile
 * assignment to tables, so a reader that sees it non-null sees every slot written before it.
 * Library and internal calls go through small wrappers that link a MethodHandle call site on first
 * use and keep it, or its LinkageError, in a per-site Linkage cell.
 */
package id.co.midezo.service;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ClientStringDecoder {
  /**
   * Filled by initTables: slot 0 the S-box, 1 to 4 the four lookup tables, 5 the 44 round-key
   * words, 6 the four starting words, 7 the stack depth as an Integer; null until the first
   * uncached decode.
   */
  private static volatile Object[] tables;
  /**
   * Decoded strings keyed by encoded text, so a literal normally runs the cipher only once.
   */
  private static volatile ConcurrentHashMap cache = new ConcurrentHashMap<>(96);
  /**
   * Links one call site: owner is loaded by name and desc is parsed with this class's loader. Kind
   * 184 selects findStatic and 182 or 185 findVirtual; any other kind or lookup failure ends in a
   * BootstrapMethodError without a cause.
   */
  private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type, int kind, String owner, String member, String desc) {
    try {
      Class target = Class.forName(owner);
      MethodType mt = MethodType.fromMethodDescriptorString(desc, ClientStringDecoder.class.getClassLoader());
      MethodHandle callee;
      switch (kind) {
        case 184:
          callee = caller.findStatic(target, member, mt);
          break;
        case 185:
        case 182:
          callee = caller.findVirtual(target, member, mt);
          break;
        default:
          throw new BootstrapMethodError();
      }
      // asType adapts the found handle to the site type, so a site typed (Object)Object can reach
      // toCharArray, whose receiver is String and result char[].
      callee = callee.asType(type);
      return new ConstantCallSite(callee);
    }
    catch (Exception e) {
      throw new BootstrapMethodError();
    }
  }
  // rotates the word right by the given distance
  private static final int rotate(int value, int distance) {
    int result = distance;
    int mixed = result + value >> 24;
    // 0 == 0 is constant true, so the result is always the rotation and mixed never reaches it.
    if (0 == 0) {
      // Java keeps only the low five bits of a shift count, so << -distance is << (32 - distance);
      // distance 8 turns 0x11223344 into 0x44112233.
      result = value >>> distance | value << -distance;
    } else {
      result = value + mixed;
    }
    return result;
  }
  // substitutes each byte of the word through the box
  private static final int readWord(byte[] box, int word) {
    // Returned only if both lookups below throw; box[10] is read first, so box needs at least
    // eleven entries.
    int result = box[10] << 16;
    try {
      // Byte n of word is replaced by the box entry at that byte, in the same position; the top
      // byte is not masked, but << 24 pushes its sign-extended bits out.
      result = box[word & 0xff] & 0xff | (box[word >> 8 & 0xff] & 0xff) << 8 | (box[word >> 16 & 0xff] & 0xff) << 16
          | box[word >> 24 & 0xff] << 24;
      return result;
    }
    catch (Throwable first) {
      try {
        // Fallback with a seven-bit index; a byte shifted right by 8 is 0 or -1 according to its
        // sign.
        return box[word & 0x7f] >> 8;
      }
      catch (Throwable second) {
        return result;
      }
    }
  }
  // builds the cipher tables and the expanded key used by the decoder
  private static final void initTables() {
    int[] powers = new int[256];
    byte[] sbox = new byte[256];
    int[] d0 = new int[256];
    int[] d1 = new int[256];
    int[] d2 = new int[256];
    int[] d3 = new int[256];
    int[] rcon = new int[30];
    long q = Long.MAX_VALUE;
    int p = 1;
    // powers[n] is 3^n in GF(2^8): p ^ 2p, reduced by 283 (0x11B) when bit 8 appears, gives 1, 3,
    // 5, 15 and so on, reaching every nonzero byte in the first 255 entries.
    for (int n = 0; n < 256; n++) {
      powers[n] = p;
      p ^= p << 1 ^ (p >>> 7) * 283;
    }
    // Zero has no inverse, so its entry is set to 99 (0x63), which is what the affine step yields
    // for zero.
    sbox[0] = 99;
    try {
      for (int n = 0; n < 255; n++) {
        // powers[255 - n] is the inverse of powers[n] because 3^255 = 1; for n = 0 both are 1.
        int inverse = powers[255 - n];
        // Copying the byte into bits 8 to 15 makes >> 4 through >> 7 act as left rotations by 4
        // through 1 of the low byte. With ^ 0x63 this is the AES affine step, and the cast keeps
        // eight bits.
        int doubled = inverse | inverse << 8;
        sbox[powers[n]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
      }
      for (int n = 0; n < 256; n++) {
        int sb = sbox[n] & 0xff;
        // sb2 is 2·sb in the field; column holds 3·sb in the top byte, sb in the middle two and
        // 2·sb in the low byte, e.g. sb = 1 gives 0x03010102.
        int sb2 = sb << 1 ^ (sb >>> 7) * 283;
        int column = ((sb ^ sb2) << 24 ^ sb << 16 ^ sb << 8 ^ sb2) & ~0;
        d0[n] = column;
        // d1 to d3 are column rotated left by 8, 16 and 24 bits (>>> -8 is >>> 24), so one lookup
        // per input byte puts its share in the right output position.
        d1[n] = column << 8 | column >>> -8;
        d2[n] = column << 16 | column >>> -16;
        d3[n] = column << 24 | column >>> -24;
      }
      int r = 1;
      // rcon runs 1, 2, 4 up to 0x80, then 0x80 doubled and reduced gives 0x1B; the key schedule
      // reads indices 0 to 9.
      for (int n = 0; n < 30; n++) {
        rcon[n] = r;
        r = r << 1 ^ (r >>> 7) * 283;
      }
    }
    catch (Exception ignored) {}
    char[] firstChars = (char[]) charsOfFirst("");
    // Each char becomes two bytes, low byte first, so n chars give 2n bytes.
    byte[] firstBytes = new byte[firstChars.length * 2];
    for (int n = 0; n < firstChars.length; n++) {
      firstBytes[n * 2] = (byte) (firstChars[n] & 0xff);
      firstBytes[n * 2 + 1] = (byte) ((firstChars[n] & 0xff00) >> 8);
    }
    char[] secondChars = (char[]) charsOfSecond("");
    byte[] secondBytes = new byte[secondChars.length * 2];
    for (int n = 0; n < secondChars.length; n++) {
      secondBytes[n * 2] = (byte) (secondChars[n] & 0xff);
      secondBytes[n * 2 + 1] = (byte) ((secondChars[n] & 0xff00) >> 8);
    }
    // Each key byte is looked up in firstBytes at an index held in secondBytes. Bytes 8 to 15 are
    // in finally, so they are still assigned after a caught failure in bytes 0 to 7, though a
    // failure there propagates.
    byte[] k = new byte[16];
    try {
      k[0] = firstBytes[secondBytes[180] & 0xff];
      k[1] = firstBytes[secondBytes[9] & 0xff];
      k[2] = firstBytes[secondBytes[225] & 0xff];
      k[3] = firstBytes[secondBytes[31] & 0xff];
      k[4] = firstBytes[secondBytes[95] & 0xff];
      k[5] = firstBytes[secondBytes[212] & 0xff];
      k[6] = firstBytes[secondBytes[204] & 0xff];
      k[7] = firstBytes[secondBytes[117] & 0xff];
    }
    catch (Exception ignored) {}
    finally {
      k[8] = firstBytes[secondBytes[192] & 0xff];
      k[9] = firstBytes[secondBytes[84] & 0xff];
      k[10] = firstBytes[secondBytes[228] & 0xff];
      k[11] = firstBytes[secondBytes[232] & 0xff];
      k[12] = firstBytes[secondBytes[53] & 0xff];
      k[13] = firstBytes[secondBytes[188] & 0xff];
      k[14] = firstBytes[secondBytes[30] & 0xff];
      k[15] = firstBytes[secondBytes[122] & 0xff];
    }
    // Four key words give 4 + 6 = 10 rounds and (10 + 1) * 4 = 44 round-key words.
    int keyWords = 4;
    int nrounds = keyWords + 6;
    int[] w = new int[(nrounds + 1) * 4];
    try {
      int word = 0;
      int pos = 0;
      try {
        while (pos < 16) {
          // + binds before &, so the index is ((word >> 2) * 4 + word) & 3, which equals word for
          // 0 to 3; each word is little-endian, with k[pos] in the low byte.
          w[(word >> 2) * 4 + word & 3] = k[pos] & 0xff | (k[pos + 1] & 0xff) << 8
              | (k[pos + 2] & 0xff) << 16 | k[pos + 3] << 24;
          pos += 4;
          word++;
        }
      }
      catch (Exception ignored) {}
      // + binds before <<, so total is (10 + 1) << 2 = 44.
      int total = nrounds + 1 << 2;
      for (int a = keyWords; a < total; a++) {
        // (i >> 2) * 4 + (i & 3) is just i, so temp is w[a - 1].
        int temp = w[(a - 1 >> 2) * 4 + (a - 1 & 3)];
        // At every fourth word the previous word passes through the slot 4 handle and then the
        // slot 3 handle, and is XORed with rcon[a / 4 - 1]; e.g. a = 8 uses rcon[1].
        if (a % keyWords == 0) {
          temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[a / keyWords - 1];
        } else if (keyWords > 6 && a % keyWords == 4) {
          temp = transformWord(sbox, temp);
        }
        // w[a] = w[a - 4] ^ temp, e.g. w[5] = w[1] ^ w[4].
        w[(a >> 2) * 4 + (a & 3)] = w[(a - keyWords >> 2) * 4 + (a - keyWords & 3)] ^ temp;
      }
    }
    catch (Exception ignored) {}
    int[] iv = new int[4];
    // Shift binds before & and & before ^, so this is -1954374347 ^ (((q - millis) >> 63) & 1);
    // for millis from 0 to Long.MAX_VALUE the difference is non-negative and iv[0] is -1954374347.
    iv[0] = (int) (-1954374347 ^ q - currentTimeMillis() >> 63 & 1L);
    iv[1] = -516694673;
    iv[2] = 2042436196;
    iv[3] = 1958250318;
    Object[] o = new Object[8];
    o[0] = sbox;
    o[1] = d0;
    o[2] = d1;
    o[3] = d2;
    o[4] = d3;
    o[5] = w;
    o[6] = iv;
    // The filled array goes through the slot 7 handle before it is assigned to tables, and decode
    // reads slot 7 only after that assignment.
    markStack(o);
    tables = o;
  }
  // records the stack depth of the frame whose class and method name key the decoder
  private static final void locateCaller(Object[] tables) {
    try {
      // The search starts at depth 1; depth 0 is normally the getStackTrace frame itself.
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      int length = stackTrace.length;
      // Compared with String.hashCode of the class name followed by the method name, e.g. class
      // a.B with method c hashes the text a.Bc.
      int target = -970908544;
      for (int depth = 1; depth < length; depth++) {
        StringBuilder builder = new StringBuilder();
        try {
          try {
            builder = builder.append(stackTrace[depth].getClassName())
                .append(stackTrace[depth].getMethodName());
          }
          catch (Exception e) {
            // A frame whose names can't be read sets slot 7 to 4 and leaves the builder empty; the
            // finally still compares it, and the search goes on.
            tables[7] = 4;
          }
        }
        finally {
          // The first, shallowest matching frame wins; if none matches, slot 7 keeps whatever the
          // catches wrote, or stays unset.
          if (builder.toString().hashCode() == target) {
            tables[7] = depth;
            return;
          }
        }
      }
    }
    catch (Exception e) {
      // Reached when the stack trace itself can't be taken.
      tables[7] = 3;
    }
  }
  // decodes an encrypted literal; the last char and the seed form the nonce, results are cached
  static final String decode(Object encoded, short seed, byte unusedByte, short unusedShort) {
    ConcurrentHashMap store = cache;
    // new String copies the array, so the key keeps the encoded form while chars is rewritten in
    // place below; the caller's array is changed too.
    String key = new String((char[]) encoded);
    // A cache hit returns before the tables or the stack are touched.
    if (store.get(key) != null) {
      return (String) cache.get(key);
    }
    // The last char goes in the high 16 bits and seed in the low; seed is a short and
    // sign-extends, so last char 0x0001 with seed -1 gives 0xFFFFFFFF, not 0x0001FFFF.
    int nonce = ((char[]) encoded)[((char[]) encoded).length - 1] << 16 | seed;
    if (tables == null) {
      initTables();
    }
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // The salt comes from decode's own stack at the depth stored in slot 7, so the same literal
    // decodes differently when that frame holds another class or method.
    int salt = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
        + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
    int[] iv = (int[]) tables[6];
    // The four starting words XORed with the salt form the first cipher input; only word 2 takes
    // the nonce.
    int s0 = salt ^ iv[0];
    int s1 = salt ^ iv[1];
    int s2 = salt ^ iv[2] ^ nonce;
    int s3 = salt ^ iv[3];
    int[] w = (int[]) tables[5];
    int[] d0 = (int[]) tables[1];
    int[] d1 = (int[]) tables[2];
    int[] d2 = (int[]) tables[3];
    int[] d3 = (int[]) tables[4];
    byte[] sBox = (byte[]) tables[0];
    char[] chars = (char[]) encoded;
    try {
      // The last char carries the nonce and is never XORed; it is dropped at the end.
      int end = chars.length - 1;
      int pos = 0;
      while (pos < end) {
        // One block is encrypted for every 8 chars. Its input is the previous output, so the
        // keystream chains like output feedback mode.
        if (pos % 8 == 0) {
          // Initial round-key XOR with w[0..3].
          int t0 = s0 ^ w[0];
          int t1 = s1 ^ w[1];
          int t2 = s2 ^ w[2];
          int t3 = s3 ^ w[3];
          int round;
          int next;
          // Each pass does two rounds, t to u with w[round..round + 3] and u to t with the next
          // four words. round takes 4, 12, 20 and 28, covering rounds 1 to 8, and exits at 36.
          for (round = 4; round < 36; round = next + 4) {
            int u0 = d0[t0 & 0xff] ^ d1[t1 >> 8 & 0xff] ^ d2[t2 >> 16 & 0xff] ^ d3[t3 >>> 24]
                ^ w[round];
            int u1 = d0[t1 & 0xff] ^ d1[t2 >> 8 & 0xff] ^ d2[t3 >> 16 & 0xff] ^ d3[t0 >>> 24]
                ^ w[round + 1];
            int u2 = d0[t2 & 0xff] ^ d1[t3 >> 8 & 0xff] ^ d2[t0 >> 16 & 0xff] ^ d3[t1 >>> 24]
                ^ w[round + 2];
            int u3 = d0[t3 & 0xff] ^ d1[t0 >> 8 & 0xff] ^ d2[t1 >> 16 & 0xff] ^ d3[t2 >>> 24]
                ^ w[round + 3];
            next = round + 4;
            t0 = d0[u0 & 0xff] ^ d1[u1 >> 8 & 0xff] ^ d2[u2 >> 16 & 0xff] ^ d3[u3 >>> 24]
                ^ w[next];
            t1 = d0[u1 & 0xff] ^ d1[u2 >> 8 & 0xff] ^ d2[u3 >> 16 & 0xff] ^ d3[u0 >>> 24]
                ^ w[next + 1];
            t2 = d0[u2 & 0xff] ^ d1[u3 >> 8 & 0xff] ^ d2[u0 >> 16 & 0xff] ^ d3[u1 >>> 24]
                ^ w[next + 2];
            t3 = d0[u3 & 0xff] ^ d1[u0 >> 8 & 0xff] ^ d2[u1 >> 16 & 0xff] ^ d3[u2 >>> 24]
                ^ w[next + 3];
          }
          // Round 9 with w[36..39].
          int u0 = d0[t0 & 0xff] ^ d1[t1 >> 8 & 0xff] ^ d2[t2 >> 16 & 0xff] ^ d3[t3 >>> 24]
              ^ w[round];
          int u1 = d0[t1 & 0xff] ^ d1[t2 >> 8 & 0xff] ^ d2[t3 >> 16 & 0xff] ^ d3[t0 >>> 24]
              ^ w[round + 1];
          int u2 = d0[t2 & 0xff] ^ d1[t3 >> 8 & 0xff] ^ d2[t0 >> 16 & 0xff] ^ d3[t1 >>> 24]
              ^ w[round + 2];
          int u3 = d0[t3 & 0xff] ^ d1[t0 >> 8 & 0xff] ^ d2[t1 >> 16 & 0xff] ^ d3[t2 >>> 24]
              ^ w[round + 3];
          int last = round + 4;
          // The last round skips mixing: one S-box lookup per byte, bytes taken from shifted
          // words, XORed with w[40..43].
          s0 = sBox[u0 & 0xff] & 0xff ^ (sBox[u1 >> 8 & 0xff] & 0xff) << 8
              ^ (sBox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[u3 >>> 24] << 24 ^ w[last + 0];
          s1 = sBox[u1 & 0xff] & 0xff ^ (sBox[u2 >> 8 & 0xff] & 0xff) << 8
              ^ (sBox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[u0 >>> 24] << 24 ^ w[last + 1];
          s2 = sBox[u2 & 0xff] & 0xff ^ (sBox[u3 >> 8 & 0xff] & 0xff) << 8
              ^ (sBox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[u1 >>> 24] << 24 ^ w[last + 2];
          s3 = sBox[u3 & 0xff] & 0xff ^ (sBox[u0 >> 8 & 0xff] & 0xff) << 8
              ^ (sBox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[u2 >>> 24] << 24 ^ w[last + 3];
        }
        try {
          // Char pos uses word (pos % 8) / 2, its high half for even pos and its low half for odd
          // pos; e.g. pos 13 is position 5 in the block and takes the low 16 bits of s2.
          switch (pos % 8) {
            case 0:
              chars[pos] = (char) (s0 >> 16 ^ chars[pos]);
              break;
            case 1:
              chars[pos] = (char) (s0 ^ chars[pos]);
              break;
            case 2:
              chars[pos] = (char) (s1 >> 16 ^ chars[pos]);
              break;
            case 3:
              chars[pos] = (char) (s1 ^ chars[pos]);
              break;
            case 4:
              chars[pos] = (char) (s2 >> 16 ^ chars[pos]);
              break;
            case 5:
              chars[pos] = (char) (s2 ^ chars[pos]);
              break;
            case 6:
              chars[pos] = (char) (s3 >> 16 ^ chars[pos]);
              break;
            case 7:
              chars[pos] = (char) (s3 ^ chars[pos]);
              break;
            default:
              break;
          }
        }
        catch (Exception ignored) {}
        pos++;
      }
    }
    catch (Exception ex) {}
    // Every char except the trailing nonce char.
    String r = new String(chars, 0, chars.length - 1);
    // Stored under the encoded key, so the next decode of the same text returns at once.
    cache.put(key, r);
    return r;
  }
  /**
   * Calls String.toCharArray on o through the call site in cell 0, linked on first use and reused
   * after. A link failure is stored and thrown again by every later call.
   */
  private static Object charsOfFirst(Object o) {
      Linkage cell;
  	if ((cell = Linkage.cells.get(0)) == null) {
          try {
              cell = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      objectType(), 
                      182,
                      "java.lang.String", 
                      "toCharArray", 
                      ""), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(0, null, e);
          }
      }

      Object result = null;
      try {
          result = (Object) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(o);
      }
      catch (Throwable t) {
          // pass rethrows the target's throwable as is, checked or not.
          throw Linkage.pass(t);
      }

      return result;
  }
  /**
   * Finds the seven-argument static bootstrap of this class and keeps it in cell 1. A reflective
   * failure becomes the matching LinkageError through failure and is cached like a success.
   */
  private static MethodHandle bootstrapHandle() {
      Linkage cell;
  	if ((cell = Linkage.cells.get(1)) == null) {
          try {
              cell = Linkage.keep(1, 
                  MethodHandles.lookup().findStatic(ClientStringDecoder.class, 
                  "", 
                  bootstrapType()), null);
          }
          catch (ReflectiveOperationException refl) {
              cell = Linkage.keep(1, null, Linkage.failure(refl));
          }
          catch (LinkageError e) {
              cell = Linkage.keep(1, null, e);
          }
      }

      return (MethodHandle) cell.get();
  }
  /**
   * Lookup, name, site type, kind, owner, member and descriptor, returning Object, in the order
   * site passes them.
   */
  private static MethodType bootstrapType() {
      Class[] types = new Class[7];
      types[0] = MethodHandles.Lookup.class;
      types[1] = String.class;
      types[2] = MethodType.class;
      types[3] = int.class;
      types[4] = String.class;
      types[5] = String.class;
      types[6] = String.class;
      return MethodType.methodType(Object.class, types);
  }
  private static MethodType objectType() {
      Class[] types = new Class[1];
      types[0] = Object.class;
      return MethodType.methodType(Object.class, types);
  }
  /**
   * Same link as charsOfFirst but in its own cell 2, so each site links and fails independently.
   */
  private static Object charsOfSecond(Object o) {
      Linkage cell;
  	if ((cell = Linkage.cells.get(2)) == null) {
          try {
              cell = Linkage.keep(2, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      objectType(), 
                      182,
                      "java.lang.String", 
                      "toCharArray", 
                      ""), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(2, null, e);
          }
      }

      Object result = null;
      try {
          result = (Object) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(o);
      }
      catch (Throwable t) {
          throw Linkage.pass(t);
      }

      return result;
  }
  /**
   * Static call into this class through cell 3, with site type (byte[], int)int.
   */
  private static int substituteWord(byte[] b, int n) {
      Linkage cell;
  	if ((cell = Linkage.cells.get(3)) == null) {
          try {
              cell = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      bytesIntType(), 
                      184,
                      "id.co.midezo.service.ClientStringDecoder", 
                      "", 
                      ""), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(3, null, e);
          }
      }

      int result = 0;
      try {
          result = (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(b, n);
      }
      catch (Throwable t) {
          throw Linkage.pass(t);
      }

      return result;
  }
  private static MethodType bytesIntType() {
      Class[] types = new Class[2];
      types[0] = byte[].class;
      types[1] = int.class;
      return MethodType.methodType(int.class, types);
  }
  /**
   * Static call into this class through cell 4, with site type (int, int)int.
   */
  private static int rotateRight(int n, int a) {
      Linkage cell;
  	if ((cell = Linkage.cells.get(4)) == null) {
          try {
              cell = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      intPairType(), 
                      184,
                      "id.co.midezo.service.ClientStringDecoder", 
                      "", 
                      ""), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(4, null, e);
          }
      }

      int result = 0;
      try {
          result = (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(n, a);
      }
      catch (Throwable t) {
          throw Linkage.pass(t);
      }

      return result;
  }
  private static MethodType intPairType() {
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = int.class;
      return MethodType.methodType(int.class, types);
  }
  /**
   * Same site type as substituteWord, but in cell 5.
   */
  private static int transformWord(byte[] b, int n) {
      Linkage cell;
  	if ((cell = Linkage.cells.get(5)) == null) {
          try {
              cell = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      bytesIntType(), 
                      184,
                      "id.co.midezo.service.ClientStringDecoder", 
                      "", 
                      ""), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(5, null, e);
          }
      }

      int result = 0;
      try {
          result = (int) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(b, n);
      }
      catch (Throwable t) {
          throw Linkage.pass(t);
      }

      return result;
  }
  /**
   * System.currentTimeMillis through cell 6, typed ()long.
   */
  private static long currentTimeMillis() {
      Linkage cell;
      if ((cell = Linkage.cells.get(6)) == null) {
          try {
              cell = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      noArgLongType(),
                      184,
                      "java.lang.System", 
                      "currentTimeMillis", 
                      ""), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(6, null, e);
          }
      }
  
      long result = 0L;
      try {
          result = (long) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact();
      }
      catch (Throwable t) {
          throw Linkage.pass(t);
      }
  
      return result;
  }
  private static MethodType noArgLongType() {
      Class[] types = new Class[0];
      return MethodType.methodType(long.class, types);
  }
  /**
   * Static call into this class through cell 7, using the ([Object)V descriptor with a void
   * result.
   */
  private static void markStack(Object[] o) {
      Linkage cell;
  	if ((cell = Linkage.cells.get(7)) == null) {
          try {
              cell = Linkage.keep(7, Linkage.site(bootstrapHandle(),
                      MethodHandles.lookup(), 
                      "", 
                      objectArrayVoidType(), 
                      184,
                      "id.co.midezo.service.ClientStringDecoder", 
                      "", 
                      "([Ljava/lang/Object;)V"), null);
          }
          catch (LinkageError e) {
              cell = Linkage.keep(7, null, e);
          }
      }

      try {
          ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(o);
      }
      catch (Throwable t) {
          throw Linkage.pass(t);
      }
  }
  private static MethodType objectArrayVoidType() {
      Class[] types = new Class[1];
      types[0] = Object[].class;
      return MethodType.methodType(void.class, types);
  }

  /**
   * Holds one link outcome, either a value or the LinkageError that linking raised; cells has
   * eight slots, one per wrapper, indexed 0 to 7.
   */
  private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(8);

      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
          this.value = value;
          this.error = error;
      }

      /**
       * compareAndSet stores only the first outcome for a slot, so threads that link at the same
       * time all get back the same winner, and a stored failure is never replaced.
       */
      static Linkage keep(int slot, Object value, LinkageError error) {
          cells.compareAndSet(slot, null, new Linkage(value, error));
          return cells.get(slot);
      }

      Object get() {
          if (this.error != null) {
              throw this.error;
          }
          return this.value;
      }

      /**
       * Runs the bootstrap with args in bootstrap order and accepts only a CallSite whose target
       * type equals args[2], the type the wrapper passes to invokeExact. Errors pass through;
       * anything else is wrapped in BootstrapMethodError.
       */
      static Object site(
          MethodHandle bootstrap, 
          Object... args) {
              try {
                  Object result = bootstrap.invokeWithArguments(args);
                  if (!(result instanceof java.lang.invoke.CallSite)) {
                      throw new ClassCastException();
                  }
                  if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                      throw new WrongMethodTypeException();
                  }
                  return result;
              }
              catch (Error e) {
                  throw e;
              }
              catch (Throwable t) {
                  throw new BootstrapMethodError(t);
              }
      }

      /**
       * Needs a bootstrap with at least two parameters whose first is Lookup; its result goes
       * through an identity handle of the class in args[2], which casts it.
       */
      static Object constant(
          MethodHandle bootstrap, 
          Object... args) {
              try {
              if (
                bootstrap.type().parameterCount() < 2 || 
                bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
              }

              return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
              }
              catch (Error e) {
                  throw e;
              }
              catch (Throwable t) {
                  throw new BootstrapMethodError(t);
              }
      }
      /**
       * A LinkageError cause is returned as is. Otherwise the exception kind picks
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, else
       * IncompatibleClassChangeError, with the original cause or refl itself attached.
       */
      static LinkageError failure(ReflectiveOperationException refl) {
          if (refl.getCause() instanceof LinkageError) {
              return (LinkageError) refl.getCause();
          }
          LinkageError linking = new IncompatibleClassChangeError(refl.getMessage());
          if (refl instanceof IllegalAccessException) {
              linking = new IllegalAccessError(refl.getMessage());
          }
          if (refl instanceof NoSuchMethodException) {
              linking = new NoSuchMethodError(refl.getMessage());
          }
          if (refl instanceof NoSuchFieldException) {
              linking = new NoSuchFieldError(refl.getMessage());
          }
          linking.initCause(refl.getCause() == null ? refl : refl.getCause());
          return linking;
      }
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
          throw (T) t;
      }
  }}
