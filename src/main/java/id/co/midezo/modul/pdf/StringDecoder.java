/*
 * Decrypts char arrays into strings at run time with an AES-128 keystream, and caches each result
 * under its encrypted text. The first decode call runs initTables, which builds the S-box, four
 * T-tables, the 44-word round-key schedule and a four-word seed block, then publishes them
 * together through the volatile state array. decode then mixes a hash of one stack frame's class
 * and method name, plus a nonce, into that seed and encrypts it repeatedly, XORing the output into
 * the chars. The call* helpers link each indirect call once through bootstrap and keep the
 * resulting call site, or its LinkageError, in a slot of Linkage.cells.
 */
package id.co.midezo.modul.pdf;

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
   * Slot 0 holds the S-box, slots 1 to 4 the T-tables, 5 the round keys, 6 the seed words and 7
   * the stack depth that decode reads. It stays null until initTables has filled every slot.
   */
  private static volatile Object[] state;

  /**
   * Keys are the encrypted text, read before decode overwrites the array. The key covers only the
   * chars, not the seed or the caller frame, so the first result stored for a given text is the
   * one returned later.
   */
  private static volatile ConcurrentHashMap cache = new ConcurrentHashMap<>(96);
  
  /**
   * Resolves the named method with this class's lookup and adapts it to the caller's type. Any
   * failure, including an unknown opcode, surfaces as a BootstrapMethodError that carries no
   * cause.
   */
  private static Object bootstrap(MethodHandles.Lookup lookup, String callerClass, MethodType callerMethodType,
		int invocationOpcode, String calledClass, String calledMethod, String calledMethodType) {
		MethodHandle handle = null;
		try {

			Class<?> c = Class.forName(calledClass);
			MethodType mt1 = MethodType.fromMethodDescriptorString(calledMethodType,
					StringDecoder.class.getClassLoader());

			switch (invocationOpcode) {
			case 182: // invokevirtual
			case 185: // invokeinterface
				// Both invokevirtual and invokeinterface use findVirtual, so the receiver becomes
				// the handle's first parameter.
				handle = lookup.findVirtual(c, calledMethod, mt1);
				break;
			case 184: // invokestatic
				handle = lookup.findStatic(c, calledMethod, mt1);
				break;
			default:
				throw new BootstrapMethodError();
			}

			// asType widens or casts to the call site's signature; for example,
			// String.toCharArray's (String)char[] becomes (Object)Object, which is what the
			// invokeExact calls in the helpers need.
			handle = handle.asType(callerMethodType);
		} catch (Exception e) {
			throw new BootstrapMethodError();
		}

		return new ConstantCallSite(handle);
	}

  // rotates the word right by distance bits
  private static final int rotate (int in, int distance) {
    // Java masks shift counts to five bits, so -distance acts as 32 - distance. Worked example:
    // rotate(0x00000001, 8) gives 1 << 24 | 0 = 0x01000000.
    return (in << -distance) | (in >>> distance);
  }

  // substitutes each byte of the word through the given S-box
  private static final int readWord (byte[] buffer, int offset) {
  int fallback = buffer[10] << 16;
  try {
      // Each byte of offset, from low to high, indexes buffer, and the looked-up byte goes back
      // into the same position. Every index is masked to 0..255, and the top byte needs no mask
      // because << 24 drops its sign bits.
      return buffer[offset & 0xff]&0xff | (buffer[offset >> 8 & 0xff]&0xff) << 8 | (buffer[offset >> 16 & 0xff]&0xff) << 16 | buffer[offset >> 24 & 0xff] << 24;
  } catch (Throwable e) {
      try {
          return buffer[offset & 0x7f] >> 8;
      } catch (Throwable e2) {
          return fallback;
      }
  }
  }

  // builds the AES lookup tables and key schedule and stores them in state
  private static final void initTables () {
  final int[] pow = new int[256];
  final byte[] sbox = new byte[256];
  final int[] k_sb_0 = new int[256];
  final int[] k_sb_1 = new int[256];
  final int[] k_sb_2 = new int[256];
  final int[] k_sb_3 = new int[256];
  final int[] rcon = new int[30];
  long timeLimit = Long.MAX_VALUE;
    int tmp = 1;
    // Fills pow[i] with 3^i in GF(2^8): tmp ^ xtime(tmp) is 3·tmp, and XOR with 0x11b clears bit 8
    // whenever bit 7 overflows. Worked example: 1, 3, 5, 15, 17…
    for (int i = 0; i < 256; i++) {
      pow[i] = tmp;
      tmp ^= (tmp << 1) ^ ((tmp >>> 7) * 0x11b);
    }
    // Zero has no multiplicative inverse, so its entry is set directly and the loop below never
    // writes it.
    sbox[0] = 0x63;
    int i = 0;
  try {

    // 3^(255-i) is the inverse of 3^i because the group has order 255. Doubling the byte into s1
    // lets the right shifts act as byte rotations. Worked example for i = 0: s1 = 0x101, and the
    // XORs give 0x11f, whose low byte 0x1f ^ 0x63 = 0x7c is sbox[1].
    while (i < 255) {
      int s1 = pow[255 - i];
      s1 |= s1 << 8;
      sbox[pow[i]] = (byte) ((s1 ^ (s1 >> 4) ^ (s1 >> 5) ^ (s1 >> 6) ^ (s1 >> 7)) ^ 0x63);
      i = i + 1;
    }

    for (i = 0; i < 256; i++) {
      // For each S-box output S, s2 = 2·S and s3 becomes the column word with bytes 2S, S, S, 3S
      // from low to high. This merges SubBytes and MixColumns into one lookup.
      int s1 = sbox[i] & 0xff;

      int s2 = (s1 << 1) ^ ((s1 >>> 7) * 0x11b);
      int s3 = s1;

      s3 ^= s2;
      s1 <<= 8;
      s3 = (s3 << 24) ^ (s1 << 8) ^ s1 ^ s2;
      k_sb_0[i] = s3 &= 0xffffffff;

      // The other three tables are the same words rotated left by 8, 16 and 24 bits, so one table
      // lookup serves each row position.
      k_sb_1[i] = (s3 << 8) | (s3 >>> -8);
      k_sb_2[i] = (s3 << 16) | (s3 >>> -16);
      k_sb_3[i] = (s3 << 24) | (s3 >>> -24);
    }
    int r = 1;

    // Round constants 1, 2, 4, … 0x80, 0x1b, 0x36 stay below 256 by the same reduction as above.
    // Key expansion reads only the first ten.
    for (i = 0; i < 30; i++) {
      rcon[i] = r;
      r = (r << 1) ^ ((r >>> 7) * 0x11b);
    }
  } catch (Exception e) {
  }

    String strKeyEnc1 = "";
    String strKeyEnc2 = "";
    // Each char is split into two bytes, low byte first, so an array of n chars yields 2n bytes.
    char[] keyCharacterArrEnc = (char[]) callToCharArray(strKeyEnc1);
    byte[] keyEnc = new byte[keyCharacterArrEnc.length * 2];
    for (int l = 0; l < keyCharacterArrEnc.length; l++) {
        keyEnc[l*2] = (byte)(keyCharacterArrEnc[l] & 0xff);
        keyEnc[l*2+1] = (byte)((keyCharacterArrEnc[l] & 0xff00) >> 8);
    }
    char[] keyCharacterArrEnc2 = (char[]) callToCharArray2(strKeyEnc2);
    byte[] keyEnc2 = new byte[keyCharacterArrEnc2.length * 2];
    for (int l = 0; l < keyCharacterArrEnc2.length; l++) {
        keyEnc2[l*2] = (byte)(keyCharacterArrEnc2[l] & 0xff);
        keyEnc2[l*2+1] = (byte)((keyCharacterArrEnc2[l] & 0xff00) >> 8);
    }
    byte[] keyByte = new byte[16];

    // Each key byte is picked in two steps: a byte of keyEnc2 at a fixed position, read as 0..255,
    // gives the index into keyEnc.
    try{
        keyByte[0] = keyEnc[(0xff&keyEnc2[77])];
        keyByte[1] = keyEnc[(0xff&keyEnc2[40])];
        keyByte[2] = keyEnc[(0xff&keyEnc2[155])];
        keyByte[3] = keyEnc[(0xff&keyEnc2[181])];
        keyByte[4] = keyEnc[(0xff&keyEnc2[148])];
        keyByte[5] = keyEnc[(0xff&keyEnc2[224])];
        keyByte[6] = keyEnc[(0xff&keyEnc2[121])];
        keyByte[7] = keyEnc[(0xff&keyEnc2[137])];
    }catch (Exception e){
    }finally {
        // These eight assignments sit in finally, so they still run if an assignment above throws.
        keyByte[8] = keyEnc[(0xff&keyEnc2[99])];
        keyByte[9] = keyEnc[(0xff&keyEnc2[232])];
        keyByte[10] = keyEnc[(0xff&keyEnc2[151])];
        keyByte[11] = keyEnc[(0xff&keyEnc2[249])];
        keyByte[12] = keyEnc[(0xff&keyEnc2[176])];
        keyByte[13] = keyEnc[(0xff&keyEnc2[100])];
        keyByte[14] = keyEnc[(0xff&keyEnc2[19])];
        keyByte[15] = keyEnc[(0xff&keyEnc2[110])];
    }

  // AES-128 sizes: 4-word blocks, 10 rounds, a 4-word key, giving 4 × 11 = 44 round-key words.
  final int _nb_ = 4;
  final int _nr_ = _nb_ + 6;
  final int _nk_ = (int) ((128) / 32);
  int[] _w_ = new int[_nb_ * (_nr_ + 1)];

  try{

    {
      try {
        // Packs the 16 key bytes into four little-endian words, matching the byte order the
        // T-tables and decode use.
        for (int word = 0, j = 0; j < 4 * _nk_; word++, j += 4) {
          _w_[word] = keyByte[j] & 0xFF;

          _w_[word] |= (keyByte[j + 1] & 0xFF) << 8;

          _w_[word] |= (keyByte[j + 2] & 0xFF) << 16;

          _w_[word] |= keyByte[j + 3] << 24;
        }
      } catch (Exception e) {
      }
      int t;
      // Each new word is the word four places back XORed with t. At every fourth word, t first
      // goes through the rotate and byte-substitute calls and a round constant.
      for (int n = _nk_; n < (_nb_ * (_nr_ + 1)); t = 0, n++) {
        // For non-negative n this index is just n - 1; for example, n = 5 gives 1·4 + 0 = 4.
        t = _w_[((n - 1) >> 2) * 4 + ((n - 1) & 3)];

        if ((n % _nk_) == 0) {
          t = callSubWord(sbox, callRotate(t, 8)) ^
                  rcon[(n / _nk_ - 1)];
        } else if ((_nk_ > 6) && ((n % _nk_) == 4)) {

          t = callSubWord2(sbox, t);
        }
        _w_[(n >> 2) * 4 + (n & 3)] =
                _w_[((n - _nk_) >> 2) * 4 + ((n - _nk_) & 3)] ^ t;
      }
    }

  }catch (Exception e){
  }

    int[] microKey = new int[4];
    // The shifted sign bit is 1 only when timeLimit is earlier than the current time. With
    // timeLimit at Long.MAX_VALUE and a non-negative clock, the bit is 0, so word 0 keeps its
    // constant.
    microKey[0] = (int) (-1981229633 ^ ((timeLimit - callCurrentTimeMillis()) >> 63L & 0x1L));
    microKey[1] = -1898350985;
    microKey[2] = 846234196;
    microKey[3] = 901643995;

    Object[] tables = new Object[8];
    tables[0] = sbox;
    tables[1] = k_sb_0;
    tables[2] = k_sb_1;
    tables[3] = k_sb_2;
    tables[4] = k_sb_3;
    tables[5] = _w_;
    tables[6] = microKey;
    // Runs before state is published, so slot 7 is set (or left empty) before any reader can see
    // the array.
    callLocateCaller(tables);
   // The volatile write comes after every slot is filled, so a thread that sees a non-null state
   // also sees its contents.
   state = tables;
  }

  // stores in slot 7 the stack depth of the frame whose class and method name match the expected hash
  private static final void locateCaller (Object[] tables) {
  try {
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      // Starts at 1, skipping the frame for getStackTrace itself, and keeps the index of the first
      // frame whose class-plus-method string has the expected hash. If no frame matches, slot 7 is
      // left untouched.
      for (int i = 1; i < stack.length; i++) {
          StringBuilder sb = new StringBuilder();
          try {
              sb.append(stack[i].getClassName()).append(stack[i].getMethodName());
          } catch (Exception e) {
              // A failed name lookup sets 4 but does not stop the scan, so a later match still
              // overwrites it.
              tables[7] = 4;
          }
          if (sb.toString().hashCode() == 954386389) {
              tables[7] = i;
              return;
          }
      }
  } catch (Exception e) {
      tables[7] = 3;
  }
   }


  // decrypts the chars in place with a keystream seeded by the caller's class and method name, the last char and the seed
  static final String decode (Object encoded, short seed, byte unusedA, byte unusedB) {

    // The cache key is built before the loop below XORs the same array in place. Afterwards the
    // caller's array holds plaintext, not the encrypted text.
    String key = new String((char[]) encoded);
    if (cache.get(key) != null) return (String) cache.get(key);
    // The last char is never decrypted or returned; it serves only as nonce input. The array must
    // therefore hold at least one char.
    int lastChar = ((char[]) encoded)[((char[]) encoded).length - 1];
    // seed is sign-extended, so a negative seed fills the upper 16 bits with ones. Worked example:
    // lastChar 0x41 with seed 5 gives 0x00410005, but with seed -1 it gives 0xFFFFFFFF.
    int nonce = (lastChar << 16) | seed;
    int s1 = 0;
    int s2 = 0;
    int s3 = 0;
    int[] k = null;
    int[] k_sb_0 = null;
    int[] k_sb_1 = null;
    int[] k_sb_2 = null;
    int[] k_sb_3 = null;
    byte[] sb = null;
    if (state == null) {
      initTables();
    }
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    // The frame at the depth stored during initTables is hashed, so the same encrypted text
    // decrypts differently when reached through a different class or method at that depth.
    int s4 = (stack[(int) state[7]].getClassName() + stack[(int) state[7]].getMethodName()).hashCode();
    int[] microKey = (int[]) state[6];
    s1 = s4 ^ microKey[0];
    s2 = s4 ^ microKey[1];
    s3 = s4 ^ microKey[2] ^ nonce;
    s4 = s4 ^ microKey[3];
    k = (int[]) state[5];
    k_sb_0 = (int[]) state[1];
    k_sb_1 = (int[]) state[2];
    k_sb_2 = (int[]) state[3];
    k_sb_3 = (int[]) state[4];
    sb = (byte[]) state[0];
    char[] chars = (char[]) encoded;
    try {
      // Every eighth char starts a new 128-bit keystream block, and the block encrypts the
      // previous output, so blocks chain in output-feedback fashion.
      for (int j = 0; j < chars.length - 1; j++) {
        if ((j % (8)) == 0) {

          int t1 = 0;
          int t2 = 0;
          int t3 = 0;
          // Initial AddRoundKey with round-key words 0 to 3.
          s1 ^= k[0];
          s2 ^= k[1];
          s3 ^= k[2];
          s4 ^= k[3];
          int b_off = 4;
          // Four passes of two T-table rounds each make eight rounds, with b_off going from 4 to
          // 36.
          for (int round = 0; round < 4; round++) {
            t1 = k_sb_0[s1 & 0xFF] ^
                    k_sb_1[(s2 >> 8) & 0xFF] ^
                    k_sb_2[(s3 >> 16) & 0xFF] ^
                    k_sb_3[s4 >>> 24] ^
                    k[b_off];

            t2 = k_sb_0[s2 & 0xFF] ^
                    k_sb_1[(s3 >> 8) & 0xFF] ^
                    k_sb_2[(s4 >> 16) & 0xFF] ^
                    k_sb_3[s1 >>> 24] ^
                    k[b_off + 1];

            t3 = k_sb_0[s3 & 0xFF] ^
                    k_sb_1[(s4 >> 8) & 0xFF] ^
                    k_sb_2[(s1 >> 16) & 0xFF] ^
                    k_sb_3[s2 >>> 24] ^
                    k[b_off + 2];

            s4 = k_sb_0[s4 & 0xFF] ^
                  k_sb_1[(s1 >> 8) & 0xFF] ^
                  k_sb_2[(s2 >> 16) & 0xFF] ^
                  k_sb_3[s3 >>> 24] ^
                  k[b_off + 3];

            s1 = t1;
            s2 = t2;
            s3 = t3;
            b_off += 4;
            t1 = k_sb_0[s1 & 0xFF] ^
                    k_sb_1[(s2 >> 8) & 0xFF] ^
                    k_sb_2[(s3 >> 16) & 0xFF] ^
                    k_sb_3[s4 >>> 24] ^
                    k[b_off];

            t2 = k_sb_0[s2 & 0xFF] ^
                    k_sb_1[(s3 >> 8) & 0xFF] ^
                    k_sb_2[(s4 >> 16) & 0xFF] ^
                    k_sb_3[s1 >>> 24] ^
                    k[b_off + 1];

            t3 = k_sb_0[s3 & 0xFF] ^
                    k_sb_1[(s4 >> 8) & 0xFF] ^
                    k_sb_2[(s1 >> 16) & 0xFF] ^
                    k_sb_3[s2 >>> 24] ^
                    k[b_off + 2];

            s4 = k_sb_0[s4 & 0xFF] ^
                  k_sb_1[(s1 >> 8) & 0xFF] ^
                  k_sb_2[(s2 >> 16) & 0xFF] ^
                  k_sb_3[s3 >>> 24] ^
                  k[b_off + 3];

            s1 = t1;
            s2 = t2;
            s3 = t3;
            b_off += 4;
          }

          // Ninth full round, using round-key words 36 to 39.
          t1 = k_sb_0[s1 & 0xFF] ^
                  k_sb_1[(s2 >> 8) & 0xFF] ^
                  k_sb_2[(s3 >> 16) & 0xFF] ^
                  k_sb_3[s4 >>> 24] ^
                  k[b_off];

          t2 = k_sb_0[s2 & 0xFF] ^
                  k_sb_1[(s3 >> 8) & 0xFF] ^
                  k_sb_2[(s4 >> 16) & 0xFF] ^
                  k_sb_3[s1 >>> 24] ^
                  k[b_off + 1];

          t3 = k_sb_0[s3 & 0xFF] ^
                  k_sb_1[(s4 >> 8) & 0xFF] ^
                  k_sb_2[(s1 >> 16) & 0xFF] ^
                  k_sb_3[s2 >>> 24] ^
                  k[b_off + 2];

          s4 = k_sb_0[s4 & 0xFF] ^
                k_sb_1[(s1 >> 8) & 0xFF] ^
                k_sb_2[(s2 >> 16) & 0xFF] ^
                k_sb_3[s3 >>> 24] ^
                k[b_off + 3];

          b_off += 4;


          // Final round uses the plain S-box with no MixColumns and round-key words 40 to 43,
          // which ends the 44-word schedule.
          s1 = (sb[t1 & 0xFF] & 0xFF) ^
                ((sb[(t2 >> 8) & 0xFF] & 0xFF) << 8) ^
                ((sb[(t3 >> 16) & 0xFF] & 0xFF) << 16) ^
                (sb[s4 >>> 24] << 24) ^
                k[b_off];

          s2 = (sb[t2 & 0xFF] & 0xFF) ^
                ((sb[(t3 >> 8) & 0xFF] & 0xFF) << 8) ^
                ((sb[(s4 >> 16) & 0xFF] & 0xFF) << 16) ^
                (sb[t1 >>> 24] << 24) ^
                k[b_off + 1];

          s3 = (sb[t3 & 0xFF] & 0xFF) ^
                ((sb[(s4 >> 8) & 0xFF] & 0xFF) << 8) ^
                ((sb[(t1 >> 16) & 0xFF] & 0xFF) << 16) ^
                (sb[t2 >>> 24] << 24) ^
                k[b_off + 2];

          s4 = (sb[s4 & 0xFF] & 0xFF) ^
                ((sb[(t1 >> 8) & 0xFF] & 0xFF) << 8) ^
                ((sb[(t2 >> 16) & 0xFF] & 0xFF) << 16) ^
                (sb[t3 >>> 24] << 24) ^
                k[b_off + 3];
        }

        try {
          // Each block yields eight 16-bit values: the high and then the low half of s1, s2, s3
          // and s4. Compound ^= on a char keeps only the low 16 bits. Worked example: j = 9 uses
          // the low half of s1 from the second block.
          switch (j % 8) {
            case (0): {
              chars[j] ^= (s1 >> 16); break;
            }
            case (1): {
              chars[j] ^= s1; break;
            }
            case (2): {
              chars[j] ^= (s2 >> 16); break;
            }
            case (3): {
              chars[j] ^= s2; break;
            }
            case (4): {
              chars[j] ^= (s3 >> 16); break;
            }
            case (5): {
              chars[j] ^= s3; break;
            }
            case (6): {
              chars[j] ^= (s4 >> 16); break;
            }
            case (7): {
              chars[j] ^= s4; break;
            }
          }
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
    }
    // Leaves out the trailing nonce char.
    String result = new String(chars, 0, chars.length - 1);

    cache.put(key, result);
    return result;
    }

  /**
   * Passes the argument through a call site that runs String.toCharArray. The link is made on
   * first use and cached in slot 0.
   */
  private static Object callToCharArray (Object arg0) {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(0);
    if (linkage == null) {
      try {

        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), 182, "java.lang.String", "toCharArray", ""), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(0, null, linkageError);
      }
    }
    try {
      // The (Object) cast gives invokeExact the exact (Object)Object type the target has; without
      // it invokeExact would throw WrongMethodTypeException.
      return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Caches the handle to the bootstrap method in slot 1, or the LinkageError that finding it
   * raised.
   */
  private static MethodHandle bootstrapHandle () {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(StringDecoder.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(1, null, linkageError);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType () {
    return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, Integer.TYPE, String.class, String.class, String.class});
  }

  private static MethodType objectType () {
    return MethodType.methodType(Object.class, new Class<?>[]{Object.class});
  }

  private static Object callToCharArray2 (Object arg0) {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(2);
    if (linkage == null) {
      try {

        linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), 182, "java.lang.String", "toCharArray", ""), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(2, null, linkageError);
      }
    }
    try {
      return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  private static int callSubWord (byte[] arg0, int arg1) {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", byteArrayIntType(), 184, "id.co.midezo.modul.pdf.StringDecoder", "", ""), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(3, null, linkageError);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  private static MethodType byteArrayIntType () {
    return MethodType.methodType(Integer.TYPE, new Class<?>[]{byte[].class, Integer.TYPE});
  }

  private static int callRotate (int arg0, int arg1) {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIntType(), 184, "id.co.midezo.modul.pdf.StringDecoder", "", ""), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(4, null, linkageError);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  private static MethodType intIntType () {
    return MethodType.methodType(Integer.TYPE, new Class<?>[]{Integer.TYPE, Integer.TYPE});
  }

  private static int callSubWord2 (byte[] arg0, int arg1) {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", byteArrayIntType(), 184, "id.co.midezo.modul.pdf.StringDecoder", "", ""), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(5, null, linkageError);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  private static long callCurrentTimeMillis () {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType(), 184, "java.lang.System", "currentTimeMillis", ""), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(6, null, linkageError);
      }
    }
    try {
      return (long) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  private static MethodType noArgLongType () {
    return MethodType.methodType(Long.TYPE, new Class<?>[]{});
  }

  private static void callLocateCaller (Object[] arg0) {
    AtomicReferenceArray<Linkage> cells = Linkage.cells;
    Linkage linkage = cells.get(7);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectArrayVoidType(), 184, "id.co.midezo.modul.pdf.StringDecoder", "", "([Ljava/lang/Object;)V"), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(7, null, linkageError);
      }
    }
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  private static MethodType objectArrayVoidType () {
    return MethodType.methodType(Void.TYPE, new Class<?>[]{Object[].class});
  }

  /**
   * Holds one linked value or one linking error per slot, so each link is tried once and a failure
   * repeats on every later call.
   */
  private static final class Linkage {
    /**
     * Slots 0 to 7 are shared by the eight call* and handle helpers above, one slot per helper.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

    final Object value;

    final LinkageError error;

    Linkage (Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep (int id, Object object, LinkageError error) {
      // compareAndSet keeps whichever Linkage is stored first, so threads that race here all
      // return that same cell value.
      cells.compareAndSet(id, null, new Linkage(object, error));
      return (Linkage) cells.get(id);
    }

    /**
     * Rethrows the stored error, the same instance each time, instead of retrying the link.
     */
    Object get () {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * args[2] is the call-site type. Checking it against the target's type ensures the later
     * invokeExact signatures match. Errors pass through unchanged, and any other Throwable is
     * wrapped in a BootstrapMethodError.
     */
    static Object site (MethodHandle bootStrap, Object... args) {
      try {

        Object object = bootStrap.invokeWithArguments(args);
        if (!(object instanceof CallSite)) {
          throw new ClassCastException();
        }

        CallSite callSite = (CallSite) object;
        if (!callSite.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Requires a bootstrap whose first parameter is a Lookup. It treats args[2] as the constant's
     * class and passes the bootstrap result through that class's identity handle, which casts or
     * unboxes it.
     */
    static Object constant (MethodHandle bootStrap, Object... args) {
      try {
        if (bootStrap.type().parameterCount() < 2 || bootStrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        Class<?> conType = (Class<?>) args[2];
        return MethodHandles.identity(conType).invoke(bootStrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Prefers a LinkageError cause when there is one. Otherwise it maps the exception to the
     * matching LinkageError subclass, defaulting to IncompatibleClassChangeError, and attaches the
     * original as the cause.
     */
    static LinkageError failure (ReflectiveOperationException e) {
      LinkageError linkageError;
      if (e.getCause() instanceof LinkageError) {
        linkageError = (LinkageError) e.getCause();
      } else {
        linkageError = new IncompatibleClassChangeError(e.getMessage());
        if (e instanceof IllegalAccessException) {
          linkageError = new IllegalAccessError(e.getMessage());
        }
        if (e instanceof NoSuchMethodException) {
          linkageError = new NoSuchMethodError(e.getMessage());
        }
        if (e instanceof NoSuchFieldException) {
          linkageError = new NoSuchFieldError(e.getMessage());
        }
        linkageError.initCause((e.getCause() == null) ? e : e.getCause());
      }
      return linkageError;
    }

    /**
     * Erasure turns the cast to T into a no-op, so checked Throwables are rethrown without being
     * declared. The RuntimeException return type lets callers write throw Linkage.pass(...).
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass (Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
