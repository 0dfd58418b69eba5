/*
 * Turns encoded char arrays back into strings, returning a cached result at once when the encoded
 * text was seen before. Otherwise the shared tables are built on first use, and a 128-bit block is
 * formed from four fixed words, the hash of a stack frame's class and method name, and a nonce
 * from the last char and the salt. That block is run through AES-128 once per eight chars to give
 * 16-bit values XORed into the array in place. Several methods wrap their work in while(true)
 * loops whose flags let a body run once and choose a fallback path when it throws. Calls to
 * String.toCharArray, System.currentTimeMillis and static methods of this class go through method
 * handles kept in the Linkage cells.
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

public class FactoryStringDecoder {

	/**
	 * Slot layout after initTables: 0 the S-box, 1 to 4 the lookup tables, 5 the 44 round keys, 6
	 * the four seed words, 7 the frame index. It stays null until the first uncached decode.
	 */
	private static volatile Object[] tables = null;
	/**
	 * Encoded text to decoded text, initial capacity 96.
	 */
	private static volatile ConcurrentHashMap cache = new ConcurrentHashMap(96);

	// Bootstrap for the call sites below: 182/185 link a virtual method, 184 a static one.
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, int opcode, String owner,
			String methodName, String descriptor) {
		MethodHandle handle;
		try {
			// The descriptor is parsed with this class's loader; an Exception from the class or
			// method lookup is replaced by a BootstrapMethodError with no cause attached.
			Class<?> ownerClass = Class.forName(owner);
			MethodType targetType = MethodType.fromMethodDescriptorString(descriptor,
					FactoryStringDecoder.class.getClassLoader());
			MethodHandle found;
			switch (opcode) {
				case 182:
				case 185:
					found = lookup.findVirtual(ownerClass, methodName, targetType);
					break;
				case 184:
					found = lookup.findStatic(ownerClass, methodName, targetType);
					break;
				default:
					throw new BootstrapMethodError();
			}
			// Adapts the handle to the site's declared type, so Object-typed sites can reach
			// String and int-typed targets.
			handle = found.asType(type);
		} catch (Exception e) {
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	/**
	 * The test is constant true, so this returns value rotated right by distance; e.g.
	 * rotate(0x000000FF, 4) is 0xF000000F.
	 */
	private static final int rotate(int value, int distance) {
		int result = distance;
		int high = result + value >> 24;
		if (0 == 0) {
			result = value >>> distance | value << -distance;
		} else {
			int flag = 0;
			if (flag == 0) {
				flag++;
				result = value + high;
			}
		}
		return result;
	}

	/**
	 * Replaces each of the four bytes of word with its sbox entry in the same position. If that
	 * throws, state is 3 and the second pass tries sbox[word & 0x7f] >> 8. If that throws too, the
	 * inner flag ends its loop and the preset result is returned.
	 */
	private static final int readWord(byte[] sbox, int word) {
		int result = sbox[10] << 16;
		int state = 0;
		while (true) {
			if (state != 0) {
				int inner = 0;
				while (inner == 0) {
					try {
						inner = 2;
						return sbox[word & 0x7f] >> 8;
					} catch (Throwable thrown) {
					}
				}
				return result;
			}
			try {
				state = 3;
				result = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
						| (sbox[word >> 16 & 0xff] & 0xff) << 16 | sbox[word >> 24 & 0xff] << 24;
				return result;
			} catch (Throwable thrown) {
			}
		}
	}

	/**
	 * Builds the S-box, four rotated mixing tables, round constants, the 44-word AES-128 key
	 * schedule and the seed words. All are published together through tables only after the slot 7
	 * handle has run.
	 */
	private static final void initTables() {
		int[] powers = new int[256];
		byte[] sbox = new byte[256];
		int[] table0 = new int[256];
		int[] table1 = new int[256];
		int[] table2 = new int[256];
		int[] table3 = new int[256];
		int[] roundConstants = new int[30];
		long max = Long.MAX_VALUE;
		int element = 1;
		// Each step multiplies by 3 in GF(2^8), with 283 reducing overflow past bit 7: 1, 3, 5, 15
		// and so on.
		for (int index = 0; index < 256; index++) {
			powers[index] = element;
			element ^= element << 1 ^ (element >>> 7) * 283;
		}
		sbox[0] = 99;
		int index = 0;
		try {
			for (; index < 255; index++) {
				// Because 3^255 = 1, powers[255 - index] inverts powers[index].
				int power = powers[255 - index];
				// The byte doubled into 16 bits lets right shifts by 4 to 7 act as 8-bit left
				// rotations; XOR with 0x63 completes the affine step.
				int doubled = power | power << 8;
				sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
			}
			for (int k = 0; k < 256; k++) {
				int value = sbox[k] & 0xff;
				int times2 = value << 1 ^ (value >>> 7) * 283;
				// Low byte 2·value, middle bytes value, top byte 3·value; value 1 gives
				// 0x03010102.
				int column = ((value ^ times2) << 24 ^ value << 16 ^ value << 8 ^ times2) & ~0;
				table0[k] = column;
				// Rotations left by 8, 16 and 24 bits; for 0x03010102, table1 holds 0x01010203.
				table1[k] = column << 8 | column >>> -8;
				table2[k] = column << 16 | column >>> -16;
				table3[k] = column << 24 | column >>> -24;
			}
			int roundConstant = 1;
			// Doubling in the field: 1, 2, 4 up to 0x80, then 0x1B.
			for (int k = 0; k < 30; k++) {
				roundConstants[k] = roundConstant;
				roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
			}
		} catch (Exception e) {
		}
		char[] sourceChars = (char[]) callToCharArray("");
		// Two bytes per char, low byte first.
		byte[] sourceBytes = new byte[sourceChars.length * 2];
		for (int k = 0; k < sourceChars.length; k++) {
			sourceBytes[k * 2] = (byte) (sourceChars[k] & 0xff);
			sourceBytes[k * 2 + 1] = (byte) ((sourceChars[k] & 0xff00) >> 8);
		}
		char[] indexChars = (char[]) callToCharArrayAgain("");
		byte[] indexBytes = new byte[indexChars.length * 2];
		for (int k = 0; k < indexChars.length; k++) {
			indexBytes[k * 2] = (byte) (indexChars[k] & 0xff);
			indexBytes[k * 2 + 1] = (byte) ((indexChars[k] & 0xff00) >> 8);
		}
		byte[] key = new byte[16];
		// Key bytes are picked from sourceBytes at indices read from indexBytes. The finally block
		// assigns bytes 8 to 15 even after a caught failure in bytes 0 to 7.
		try {
			key[0] = sourceBytes[indexBytes[108] & 0xff];
			key[1] = sourceBytes[indexBytes[91] & 0xff];
			key[2] = sourceBytes[indexBytes[37] & 0xff];
			key[3] = sourceBytes[indexBytes[5] & 0xff];
			key[4] = sourceBytes[indexBytes[183] & 0xff];
			key[5] = sourceBytes[indexBytes[97] & 0xff];
			key[6] = sourceBytes[indexBytes[101] & 0xff];
			key[7] = sourceBytes[indexBytes[244] & 0xff];
		} catch (Exception e) {
		} finally {
			key[8] = sourceBytes[indexBytes[18] & 0xff];
			key[9] = sourceBytes[indexBytes[231] & 0xff];
			key[10] = sourceBytes[indexBytes[33] & 0xff];
			key[11] = sourceBytes[indexBytes[206] & 0xff];
			key[12] = sourceBytes[indexBytes[53] & 0xff];
			key[13] = sourceBytes[indexBytes[207] & 0xff];
			key[14] = sourceBytes[indexBytes[180] & 0xff];
			key[15] = sourceBytes[indexBytes[126] & 0xff];
		}
		// 4 words, 10 rounds, 44 round keys.
		int keyWords = 4;
		int rounds = keyWords + 6;
		int[] roundKeys = new int[(rounds + 1) * 4];
		try {
			int word = 0;
			int offset = 0;
			try {
				while (offset < 16) {
					// Read as ((word >> 2) * 4 + word) & 3, which is word for word 0 to 3; the
					// four key bytes are packed little-endian.
					roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
							| (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
					offset += 4;
					word++;
				}
			} catch (Exception e) {
			}
			int total = rounds + 1 << 2;
			for (int k = keyWords; k < total; k++) {
				// The index expression reduces to k - 1.
				int temp = roundKeys[(k - 1 >> 2) * 4 + (k - 1 & 3)];
				// Every fourth word goes through the slot 4 and slot 3 handles and takes
				// roundConstants[k / 4 - 1]; k = 40 uses index 9.
				if (k % keyWords == 0) {
					temp = substituteWord(sbox, rotateWord(temp, 8)) ^ roundConstants[k / keyWords - 1];
				} else if (keyWords > 6 && k % keyWords == 4) {
					temp = substituteWordAgain(sbox, temp);
				}
				// roundKeys[k] = roundKeys[k - 4] ^ temp.
				roundKeys[(k >> 2) * 4 + (k & 3)] = roundKeys[(k - keyWords >> 2) * 4 + (k - keyWords & 3)] ^ temp;
			}
		} catch (Exception e) {
		}
		int[] seed = new int[4];
		// Parsed as -900595095 ^ (((max - millis) >> 63) & 1); for millis between 0 and
		// Long.MAX_VALUE the shift gives 0, leaving -900595095.
		seed[0] = (int) (-900595095 ^ max - currentTimeMillis() >> 63 & 1L);
		seed[1] = 948026071;
		seed[2] = 40508105;
		seed[3] = 1602137346;
		Object[] state = new Object[8];
		state[0] = sbox;
		state[1] = table0;
		state[2] = table1;
		state[3] = table2;
		state[4] = table3;
		state[5] = roundKeys;
		state[6] = seed;
		// Runs through the slot 7 handle before the volatile write, so decode's read of slot 7
		// follows it.
		invokeLocateCaller(state);
		tables = state;
	}

	// Stores in state[7] the stack index of the frame whose class and method name hash to the expected value.
	private static final void locateCaller(Object[] state) {
		int attempt = 0;
		while (true) {
			// Only a throw from the outer try brings control back here, and slot 7 then becomes 3.
			if (attempt != 0) {
				state[7] = 3;
				return;
			}
			try {
				attempt = 2;
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				int length = stackTrace.length;
				int expectedHash = -572516539;
				// Frame 0 is normally getStackTrace itself, so the scan starts at 1.
				for (int frame = 1; frame < length; frame++) {
					StringBuilder builder = new StringBuilder();
					int appended = 0;
					try {
						while (true) {
							// The second pass here happens only after append threw; slot 7 becomes
							// 4, and the finally still tests the builder as it stands.
							if (appended != 0) {
								state[7] = 4;
								break;
							}
							try {
								appended = 2;
								builder = builder.append(stackTrace[frame].getClassName())
										.append(stackTrace[frame].getMethodName());
								break;
							} catch (Exception e) {
							}
						}
					} finally {
						// The shallowest matching frame wins, and its index is stored.
						if (builder.toString().hashCode() == expectedHash) {
							state[7] = frame;
							return;
						}
					}
				}
			} catch (Exception e) {
				continue;
			}
			// No match: slot 7 is left as it was.
			return;
		}
	}

	// Decodes an encrypted string constant, keyed on the calling frame; results are cached by the encoded text.
	static final String decode(Object encoded, short salt, int unusedInt, byte unusedByte) {
		ConcurrentHashMap lookupCache = FactoryStringDecoder.cache;
		// The key is copied from the array before chars is overwritten in place below, so it keeps
		// the encoded form.
		String cacheKey = new String((char[]) encoded);
		if (lookupCache.get(cacheKey) != null) {
			return (String) FactoryStringDecoder.cache.get(cacheKey);
		}
		// Last char in the high half, salt in the low; a negative salt sign-extends and fills the
		// high half, e.g. salt -1 gives 0xFFFFFFFF.
		int nonce = ((char[]) encoded)[((char[]) encoded).length - 1] << 16 | salt;
		if (tables == null) {
			initTables();
		}
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Frame chosen by the index from slot 7 in this method's own stack; a different class or
		// method there gives a different hash and different output.
		int callerHash = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
				+ stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
		int[] seed = (int[]) tables[6];
		int state0 = callerHash ^ seed[0];
		int state1 = callerHash ^ seed[1];
		// Only word 2 carries the nonce.
		int state2 = callerHash ^ seed[2] ^ nonce;
		int state3 = callerHash ^ seed[3];
		int[] roundKeys = (int[]) tables[5];
		int[] table0 = (int[]) tables[1];
		int[] table1 = (int[]) tables[2];
		int[] table2 = (int[]) tables[3];
		int[] table3 = (int[]) tables[4];
		byte[] sbox = (byte[]) tables[0];
		char[] chars = (char[]) encoded;
		// attempt lets the body run once; an exception jumps back to the check and then breaks
		// out, keeping chars decoded so far.
		int attempt = 0;
		while (true) {
			if (attempt != 0) {
				break;
			}
			try {
				attempt++;
				// The trailing nonce char is excluded.
				int length = chars.length - 1;
				int index = 0;
				while (index < length) {
					// A fresh block for every 8 chars, encrypting the previous output, as in
					// output feedback mode.
					if (index % 8 == 0) {
						int a0 = state0 ^ roundKeys[0];
						int a1 = state1 ^ roundKeys[1];
						int a2 = state2 ^ roundKeys[2];
						int a3 = state3 ^ roundKeys[3];
						int round;
						int next;
						// Two rounds per pass with round at 4, 12, 20 and 28, then exit at 36;
						// that is rounds 1 to 8.
						for (round = 4; round < 36; round = next + 4) {
							int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff]
									^ table3[a3 >>> 24] ^ roundKeys[round];
							int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff]
									^ table3[a0 >>> 24] ^ roundKeys[round + 1];
							int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff]
									^ table3[a1 >>> 24] ^ roundKeys[round + 2];
							int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff]
									^ table3[a2 >>> 24] ^ roundKeys[round + 3];
							next = round + 4;
							a0 = table0[b0 & 0xff] ^ table1[b1 >> 8 & 0xff] ^ table2[b2 >> 16 & 0xff]
									^ table3[b3 >>> 24] ^ roundKeys[next];
							a1 = table0[b1 & 0xff] ^ table1[b2 >> 8 & 0xff] ^ table2[b3 >> 16 & 0xff]
									^ table3[b0 >>> 24] ^ roundKeys[next + 1];
							a2 = table0[b2 & 0xff] ^ table1[b3 >> 8 & 0xff] ^ table2[b0 >> 16 & 0xff]
									^ table3[b1 >>> 24] ^ roundKeys[next + 2];
							a3 = table0[b3 & 0xff] ^ table1[b0 >> 8 & 0xff] ^ table2[b1 >> 16 & 0xff]
									^ table3[b2 >>> 24] ^ roundKeys[next + 3];
						}
						// Round 9, roundKeys[36..39].
						int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff]
								^ table3[a3 >>> 24] ^ roundKeys[round];
						int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff]
								^ table3[a0 >>> 24] ^ roundKeys[round + 1];
						int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff]
								^ table3[a1 >>> 24] ^ roundKeys[round + 2];
						int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff]
								^ table3[a2 >>> 24] ^ roundKeys[round + 3];
						int last = round + 4;
						// Final round: S-box bytes only, no mixing, XORed with roundKeys[40..43].
						state0 = sbox[b0 & 0xff] & 0xff ^ (sbox[b1 >> 8 & 0xff] & 0xff) << 8
								^ (sbox[b2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b3 >>> 24] << 24 ^ roundKeys[last + 0];
						state1 = sbox[b1 & 0xff] & 0xff ^ (sbox[b2 >> 8 & 0xff] & 0xff) << 8
								^ (sbox[b3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b0 >>> 24] << 24 ^ roundKeys[last + 1];
						state2 = sbox[b2 & 0xff] & 0xff ^ (sbox[b3 >> 8 & 0xff] & 0xff) << 8
								^ (sbox[b0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b1 >>> 24] << 24 ^ roundKeys[last + 2];
						state3 = sbox[b3 & 0xff] & 0xff ^ (sbox[b0 >> 8 & 0xff] & 0xff) << 8
								^ (sbox[b1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b2 >>> 24] << 24 ^ roundKeys[last + 3];
					}
					int done = 0;
					while (true) {
						// done is set before the switch, so a throwing char is skipped rather than
						// retried, and index still advances.
						if (done == 0) {
							try {
								done = 1;
								// index 10 falls at position 2, taking the high 16 bits of state1;
								// odd positions take the low 16 bits.
								switch (index % 8) {
									case 0:
										chars[index] = (char) (state0 >> 16 ^ chars[index]);
										break;
									case 1:
										chars[index] = (char) (state0 ^ chars[index]);
										break;
									case 2:
										chars[index] = (char) (state1 >> 16 ^ chars[index]);
										break;
									case 3:
										chars[index] = (char) (state1 ^ chars[index]);
										break;
									case 4:
										chars[index] = (char) (state2 >> 16 ^ chars[index]);
										break;
									case 5:
										chars[index] = (char) (state2 ^ chars[index]);
										break;
									case 6:
										chars[index] = (char) (state3 >> 16 ^ chars[index]);
										break;
									case 7:
										chars[index] = (char) (state3 ^ chars[index]);
										break;
									default:
										break;
								}
							} catch (Exception e) {
								continue;
							}
						}
						index++;
						break;
					}
				}
			} catch (Exception e) {
				continue;
			}
			break;
		}
		// Result is every char but the last.
		String decoded = new String(chars, 0, chars.length - 1);
		FactoryStringDecoder.cache.put(cacheKey, decoded);
		return decoded;
	}

	/**
	 * Call site in cell 0 for String.toCharArray, linked once; a stored link error is rethrown on
	 * each call.
	 */
	private static Object callToCharArray(Object target) {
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
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
		} catch (Throwable thrown) {
			// Rethrows unchanged, without wrapping.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 holds the bootstrap handle or the LinkageError mapped from the reflective failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(FactoryStringDecoder.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches bootstrap's seven parameters and its Object result.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class, Integer.TYPE, String.class, String.class, String.class);
	}

	private static MethodType objectToObjectType() {
		return MethodType.methodType(Object.class, Object.class);
	}

	/**
	 * Same target as callToCharArray, kept in its own cell 2.
	 */
	private static Object callToCharArrayAgain(Object target) {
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
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 3, static in this class, (byte[], int)int.
	 */
	private static int substituteWord(byte[] sbox, int word) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", byteArrayIntType(), 184,
						"id.co.midezo.service.FactoryStringDecoder", "", ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(sbox, word);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType byteArrayIntType() {
		return MethodType.methodType(Integer.TYPE, byte[].class, Integer.TYPE);
	}

	/**
	 * Cell 4, static in this class, (int, int)int.
	 */
	private static int rotateWord(int word, int distance) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intPairType(), 184,
						"id.co.midezo.service.FactoryStringDecoder", "", ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(word, distance);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType intPairType() {
		return MethodType.methodType(Integer.TYPE, Integer.TYPE, Integer.TYPE);
	}

	/**
	 * Cell 5, same type as cell 3.
	 */
	private static int substituteWordAgain(byte[] sbox, int word) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", byteArrayIntType(), 184,
						"id.co.midezo.service.FactoryStringDecoder", "", ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(sbox, word);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 6, System.currentTimeMillis, ()long.
	 */
	private static long currentTimeMillis() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType(), 184,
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

	private static MethodType noArgLongType() {
		return MethodType.methodType(Long.TYPE);
	}

	/**
	 * Cell 7, static in this class, ([Object)V.
	 */
	private static void invokeLocateCaller(Object[] state) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectArrayVoidType(), 184,
						"id.co.midezo.service.FactoryStringDecoder", "", "([Ljava/lang/Object;)V"), null);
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

	private static MethodType objectArrayVoidType() {
		return MethodType.methodType(Void.TYPE, Object[].class);
	}

	/**
	 * One link result per wrapper, either a value or an error; eight cells.
	 */
	private static final class Linkage {

		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * The first stored result wins; later callers, including racing ones, get that stored
		 * result back.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown again on every use.
		 */
		Object get() {
			if(this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Accepts only a CallSite whose target type equals arguments[2]; non-Error throwables
		 * become BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if(!(made instanceof CallSite)) {
					throw new ClassCastException();
				} else {
					if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
						throw new WrongMethodTypeException();
					}

					return made;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires Lookup as the first of two or more bootstrap parameters, then casts the result
		 * through an identity handle of arguments[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Returns a LinkageError cause directly, or else picks the error type from the exception
		 * kind and attaches the cause.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if(thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
			} else {
				LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
				if(thrown instanceof IllegalAccessException) {
					error = new IllegalAccessError(thrown.getMessage());
				}

				if(thrown instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(thrown.getMessage());
				}

				if(thrown instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(thrown.getMessage());
				}

				error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
				return error;
			}
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}

	}
}
