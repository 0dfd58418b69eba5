/*
 * Turns encoded char arrays back into strings by XORing every char except the last with a
 * keystream. The keystream comes from repeatedly enciphering a 128-bit block with AES-128 tables
 * and a key schedule built here. The first decode call runs init, which fills the shared state
 * array, hands it to linkVerify and then publishes it; later calls reuse it, plus a cache keyed by
 * the encoded text. The start block mixes in the hash of one stack frame's class and method name.
 * Each link helper reaches its method through a call site made by a bootstrap method and memoised
 * once in a Linkage slot.
 */
package id.co.midezo.cmsSigner.modul;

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
	 * Maps the encoded text, read before decode overwrites the array, to its decoded string; the
	 * shown code only adds entries.
	 */
	private static volatile ConcurrentHashMap cache = new ConcurrentHashMap(96);
	/**
	 * Slots hold, in order: 0 the S-box, 1 to 4 the T-tables, 5 the 44 round-key words, 6 the
	 * start block and 7 the Integer stack index that decode uses. The field is null until init
	 * publishes it.
	 */
	private static volatile Object[] state;
	
	/**
	 * Obfuscation-generated BootstrapMethod callback.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, int kind, String owner, String method, String desc) {
		try {
			Class<?> target = Class.forName(owner);
			MethodType mt = MethodType.fromMethodDescriptorString(desc, StringDecoder.class.getClassLoader());
			MethodHandle mh;
			// Kind values are JVM invoke opcodes: 182 invokevirtual and 185 invokeinterface
			// resolve a virtual method, 184 invokestatic a static one, and any other value fails
			// linking.
			switch (kind) {
				case 182: case 185: mh = lookup.findVirtual(target, method, mt); break;
				case 184: mh = lookup.findStatic(target, method, mt); break;
				default: throw new BootstrapMethodError();
			}
			// asType adapts the found handle to the call site type; Linkage.site then rejects any
			// site whose target type differs from that type.
			return new ConstantCallSite(mh.asType(type));
		} catch (Exception e) {
			// Class loading, descriptor parsing and lookup failures all surface as a
			// BootstrapMethodError without the cause attached.
			throw new BootstrapMethodError();
		}
	}
	
	/**
	 * Builds the S-box, the T-tables, the expanded key and the initial block used to decode literals.
	 */
	private static final void init() {
		
		int[] forw = new int[256];
		byte[] Si = new byte[256];
		int[] T0 = new int[256], T1 = new int[256], T2 = new int[256], T3 = new int[256];
		int[] rcon = new int[30];
		// Starting at Long.MAX_VALUE turns the later subtraction of the clock into a sign test.
		long cur_time = Long.MAX_VALUE;
		
		int i, j = 1, t, s, s2;
		
		// powers of the generator 0x03 in GF(2^8)
		for (i=0;i<256;i++) {
			forw[i] = j;
			// Adds 2j, reduced by 0x11b, to j, which multiplies j by 3 in GF(2^8): forw[1] = 3,
			// forw[2] = 5, and forw[255] is 1 again because the powers repeat every 255 steps.
			j ^= j << 1 ^ (j >>> 7) * 0x11b;
		}
		
		// S-box from the inverses plus the affine transform
		Si[0] = 0x63;
		for(i=0;i<255;i++)
		  {
		    // forw[255-i] is the multiplicative inverse of forw[i], since their exponents add up
		    // to 255.
		    s= forw[255-i];
		    // Copying the byte into bits 8 to 15 lets the right shifts act as left rotations of
		    // the low byte. Worked: for i = 0, s = 1 and t = 0x101, which becomes 0x11f; its low
		    // byte 0x1f ^ 0x63 = 0x7c, so Si[1] = 0x7c.
		    t= s|s<<8; 
		    t^=t>>4 ^t>>5 ^t>>6 ^t>>7;
		    // The byte cast keeps only the low eight bits, and Si[0] is set separately because
		    // zero has no inverse.
		    Si[forw[i]]=(byte)(0x63 ^ t);
		}
		
		// the four T-tables from the S-box
		for (i=0; i<256;i++) {
			s = Si[i]&0xFF;
			// doubled in GF(2^8)
			s2 = s<<1;
			// When s has its top bit set, the XOR with 0x11b clears bit 8, so s2 stays a byte: s =
			// 0x80 gives 0x100 ^ 0x11b = 0x1b.
			s2 ^= (s>>7)*0x11b;
			// Packs the column 2s, s, s, 3s from the low byte to the high byte, where 3s is s2 ^
			// s.
			j = (s2^s)<<24;
			j ^= s<<16 ^ s<<8 ^ s2;
			j &= 0xFFFFFFFF;
			T0[i] = j;
			// Java masks shift counts to five bits, so j >>> -8 is j >>> 24 and T1 is T0 rotated
			// left by 8; T2 and T3 rotate by 16 and 24.
			T1[i] = j<<8 | j >>> -8;
			T2[i] = j << 16 | j >>> -16;
			T3[i] = j << 24 | j >>> -24;
		}
		
		// round constants
		j = 1;
		for (i=0; i<30;i++) {
			rcon[i] = j;
			// The values run 1, 2, 4 up to 0x80 and then 0x1b, 0x36; the key schedule reads only
			// rcon[0] to rcon[9].
			j = j << 1 ^ (j >>> 7) * 0x11b;
		}
		
		// 16-byte key picked from the two embedded strings
		byte[] blkEx = charBytes1("");
		// Both strings become little-endian byte arrays; each key byte is the blkEx entry at the
		// unsigned value that blkEx2 holds at a fixed position.
		final byte[] blkEx2 = charBytes2("");
		final byte[] abdc = new byte[16];
		try {
			abdc[0] = blkEx[keyIndex(blkEx2, 0x93)];
			abdc[1] = blkEx[keyIndex(blkEx2, 0x59)];
			abdc[2] = blkEx[keyIndex(blkEx2, 0x8b)];
			abdc[3] = blkEx[keyIndex(blkEx2, 0x74)];
			abdc[4] = blkEx[keyIndex(blkEx2, 0x2a)];
			abdc[5] = blkEx[keyIndex(blkEx2, 0xbf)];
			abdc[6] = blkEx[keyIndex(blkEx2, 0xa9)];
			abdc[7] = blkEx[keyIndex(blkEx2, 0x3e)];
		} catch (Exception e) {
		} finally {
			// These run in finally, so bytes 8 to 15 are still attempted after an exception for
			// bytes 0 to 7 is swallowed; an exception here leaves init.
			abdc[8] = blkEx[keyIndex(blkEx2, 0x7a)];
			abdc[9] = blkEx[keyIndex(blkEx2, 0x2e)];
			abdc[10]= blkEx[keyIndex(blkEx2, 0xc1)];
			abdc[11]= blkEx[keyIndex(blkEx2, 0x62)];
			abdc[12]= blkEx[keyIndex(blkEx2, 0x70)];
			abdc[13]= blkEx[keyIndex(blkEx2, 0xcd)];
			abdc[14]= blkEx[keyIndex(blkEx2, 0x63)];
			abdc[15]= blkEx[keyIndex(blkEx2, 0x01)];
		}
		 
		// AES-128 key schedule
		final int kc = 4;
		final int nr = kc + 6; // 0A (10 dec)
		final int ncPlus = nr + 1;
		// The array holds 44 words, four for each of 11 round keys, and every index of the form
		// 4*(k>>2)+(k&3) below equals k.
		int[] keys = new int[(nr + 1) * 4];
	    try
	    {
	     int off = 0, keyPos = 0;
	     try {
	    	 while (off < 16) {
	    		 // Words are little-endian. abdc[off + 3] needs no mask because << 24 pushes its
	    		 // sign-extended bits out. For keyPos 0 to 3 the index works out to keyPos.
	    		 keys[4 * (keyPos >> 2) + keyPos & 3] = abdc[off] & 0xFF | (
	    				 abdc[off + 1] & 0xFF) << 8 | (abdc[off +2] & 0xFF) << 16 
	    				 | abdc[off + 3] << 24;
	    		 off += 4;
	    		 keyPos++;
	    	 }
	     } catch (Exception e) {}
	     
	     // keyEnd = 11 << 2 = 44, the length of keys.
	     int keyEnd = ncPlus << 2;
	
	     for(int keyOff = kc; keyOff < keyEnd; keyOff++)
	     {
	    	 
	    	 int t2 = keys[4 * (keyOff - 1 >> 2) + (keyOff - 1 & 3)];
	
	    	 // On every fourth word, the previous word goes through linkRotate by 8 and
	    	 // linkSubWord with the S-box, then gets XORed with rcon[keyOff/4 - 1]. Word 4 uses
	    	 // rcon[0] = 1 and word 40 uses rcon[9] = 0x36.
	    	 if(keyOff % kc == 0) t2 = linkSubWord(Si, linkRotate(t2, 8)) ^ rcon[keyOff / kc - 1];
	    	 else if(kc > 6 && keyOff % kc == 4) t2 = linkSubWord2(Si, t2);
	    	 // Each new word is the word four places back XORed with t2; an exception in this
	    	 // block is swallowed and leaves the remaining words at zero.
	    	 keys[4 * (keyOff >> 2) + (keyOff & 3)] = keys[4 * (keyOff - kc >> 2) + (keyOff - kc & 3)] ^ t2;
	    	 
	     }
		 
	     } catch (Exception e){}
			     
	    // initial block
	    int[] kw = new int[4];
	    for (int ok=0;ok<4;ok++) {
	    	if (ok == 0)
	    		kw[ok] = (int)(605797588 ^ (cur_time - linkCurrentTime()) >> 63 & 1L);
	    	if (ok == 1) 
	    		kw[ok] = -1449884069;
	    	if (ok == 2)
	    		kw[ok] = 1560929061;
	    	if (ok == 3)
	    		kw[ok] = 1713262125;
	    }
	    Object[] built = new Object[] { Si, T0, T1, T2, T3, keys, kw, null };
	    // linkVerify gets the array before state is set, so anything it writes into slot 7 is in
	    // place before decode can see it; decode unboxes state[7] as its stack index.
	    linkVerify(built);
	    state = built;
	}
	
	/**
	 * Stores in table[7] the stack index of the frame whose class and method name hash to the expected value.
	 */
	private static final void verifyCaller(Object[] table) {
		try {
			// Starting at index 1, each frame's class name plus method name is hashed and compared
			// with a fixed value.
			StackTraceElement[] s = Thread.currentThread().getStackTrace();
			int len = s.length;
			for (int x2 = 1; x2 < len; x2++) {
				StringBuilder v = new StringBuilder();
				try {
					try {
						v.append(s[x2].getClassName()).append(
								s[x2].getMethodName());
					} catch (Exception p) {
						// A failed append records 4, but the finally check still runs, and a later
						// matching frame overwrites that value.
						table[7] = 4;
					}
				} finally {
					// The first matching frame wins and the method returns; with no match, slot 7
					// keeps whatever it already held.
					if (v.toString().hashCode() == 1504718951) {
						table[7] = x2;
						return;
					}
				}
			}
		} catch (Exception p) {
			// A failure while fetching or walking the stack records 3.
			table[7] = 3;
		}
	}
	
	/**
	 * Decodes an encrypted literal in place with an AES keystream bound to the calling frame; results are cached.
	 */
	static final String decode(Object encoded, short seed, int unusedInt, byte unusedByte) {
		// The key is built before the loop below rewrites the same array in place, so it holds the
		// encoded text and a repeated call with that text hits the cache.
		String cacheKey = new String((char[]) encoded);
		if (cache.get(cacheKey) != null)
			return (String) cache.get(cacheKey);
		// The last char fills the high half and seed is ORed in with sign extension. For example,
		// last char 0x0041 with seed 5 gives 0x00410005, while seed -1 gives 0xFFFFFFFF. An empty
		// array throws here.
		int nonce = ((char[]) encoded)[((char[]) encoded).length - 1] << 16 | seed;
		int a, b, c, d, t, t1, t2, t3, i;
		if (state == null)
			init();
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		// Applies the index recorded during init to this call's own stack, so which frame gets
		// hashed depends on the depth at which decode runs.
		String caller = stack[(Integer) state[7]].getClassName() + stack[(Integer) state[7]].getMethodName();
		int callerHash = caller.hashCode();
		int roundNum = 10;
		a = callerHash ^ ((int[]) state[6])[0] ;
		b = callerHash ^ ((int[]) state[6])[1] ;
		// Only the third word takes the nonce, so literals with different nonces start from
		// different blocks.
		c = callerHash ^ ((int[]) state[6])[2] ^ nonce ;
		d = callerHash ^ ((int[]) state[6])[3] ;
		int KW[] = ((int[]) state[5]);
		int Ti[] = (int[]) state[1];
		int T1[] = (int[]) state[2];
		int T2[] = (int[]) state[3];
		int T3[] = (int[]) state[4];
		byte[] Si = (byte[]) state[0];
		char[] textByte = (char[]) encoded;
		boolean cap;
		try {
		// The final char is the nonce, so it is never decoded and never returned.
		for (int index = 0, len = textByte.length - 1; index < len; index++) {
			// encrypt the block again every 8 chars
			if ( index % 8 == 0 ) {

			// Each group of eight chars uses one block, and each block is the previous one
			// enciphered again, so block n is the start block enciphered n + 1 times; this first
			// XOR adds round key 0.
			a ^= KW[0];
			b ^= KW[1];
			c ^= KW[2];
			d ^= KW[3];
			int KWi = 4;
						
			// Nine T-table rounds use KW[4] to KW[39], so KWi leaves the loop at 40 for the final
			// round.
			for (i = 1; i < roundNum; i++, KWi+=4)
			    {
			      // Each output word takes one byte from each input word along a diagonal, so four
			      // lookups cover substitution, row shift, column mixing and the round key.
			      t = Ti[a & 0xFF]^
				    T1[b >> 8 & 0xFF]^
				    T2[c>> 16 & 0xFF]^
				    T3[d >>> 24]^
				    KW[KWi+0];
			      t1= Ti[b & 0xFF]^
				    T1[c >> 8 & 0xFF]^
				    T2[d >> 16 & 0xFF]^
				    T3[a >>> 24]^
				    KW[KWi +1];
			      t2= Ti[c & 0xFF]^
				    T1[d >> 8 & 0xFF]^
				    T2[a >> 16 & 0xFF]^
				    T3[b >>> 24]^
				    KW[KWi +2];
			      t3= Ti[d & 0xFF]^
				    T1[a >> 8 & 0xFF]^
				    T2[b >> 16 & 0xFF]^
				    T3[c >>> 24]^
				    KW[KWi +3];
			      a=t; b=t1; c=t2; d=t3;
			    }
		      
		      // The last round has no column mixing, so it uses S-box bytes directly with KW[40]
		      // to KW[43]; the top byte needs no & 0xFF because << 24 drops its sign bits.
		      t=((Si[a & 0xFF]&0xFF)^
			 ((Si[b>>8&0xFF]&0xFF)<<8)^
			 ((Si[c>>16&0xFF]&0xFF)<<16)^
			 ((int)Si[d >>>24]<<24)^
			 KW[KWi+0]);
		      t1=((Si[b & 0xFF]&0xFF)^
			  ((Si[c>>8&0xFF]&0xFF)<<8)^
			  ((Si[d>>16&0xFF]&0xFF)<<16)^
			  ((int)Si[a >>>24]<<24)^
			  KW[KWi+1]);
		      t2=((Si[c & 0xFF]&0xFF)^
			  ((Si[d>>8&0xFF]&0xFF)<<8)^
			  ((Si[a>>16&0xFF]&0xFF)<<16)^
			  ((int)Si[b >>>24]<<24)^
			  KW[KWi+2]);
		      t3=((Si[d & 0xFF]&0xFF)^
			  ((Si[a>>8&0xFF]&0xFF)<<8)^
			  ((Si[b>>16&0xFF]&0xFF)<<16)^
			  ((int)Si[c >>>24]<<24)^
			  KW[KWi+3]);
		      a=t; b=t1; c=t2; d=t3;

		}
		// The loop body runs exactly once, because cap is set before the switch, so the next pass
		// breaks even if the switch throws.
		cap = false;
		for (;;) {
			if (cap) break;
			try {
				cap = true;
				// Chars take 16-bit halves in the order a high, a low, b high and so on to d low,
				// and the char cast keeps the low 16 bits; index 9, for example, uses the low half
				// of a from the second block.
				switch(index % 8) {
				case 0: textByte[index] = (char) (textByte[index] ^ (a >> 16)); break;
				case 1: textByte[index] = (char) (textByte[index] ^ a); break;
				case 2: textByte[index] = (char) (textByte[index] ^ (b >> 16)); break;
				case 3: textByte[index] = (char) (textByte[index] ^ b); break;
				case 4: textByte[index] = (char) (textByte[index] ^ (c >> 16)); break;
				case 5: textByte[index] = (char) (textByte[index] ^ c); break;
				case 6: textByte[index] = (char) (textByte[index] ^ (d >> 16)); break;
				case 7: textByte[index] = (char) (textByte[index] ^ d); break;
				}
			} catch (Exception e0) { }
		}
		
			}
		} catch (Exception e) { }
		
		// Drops the nonce char, so an array of length 1 yields an empty string.
		String cBuff = new String(
				textByte, 0, textByte.length - 1);
		
		// Stored under the text read before decoding, so later calls with the same encoded text
		// return it without touching their array.
		cache.put(cacheKey, cBuff);
		
		return cBuff;
		
	}

	private static final int rotateRight (int c,int i) {
		// A negative shift count is masked to 32 - i, so this rotates right by i; with i = 8, for
		// example, the low byte moves to the top.
		return c >>> i | c << -i;
	}	
	
	private static final int readWord(byte[] v,int q) {
		// Evaluated first, so an array shorter than 11 bytes throws before any lookup is tried.
		int fallback = v[10] << 16;
		try {
			// Replaces each of q's four bytes with v at that byte's value and keeps the byte
			// positions; with the S-box from init, q = 1 becomes 0x6363637c.
			return (v[q & 0xFF] & 0xFF) | (v[q>>8 & 0xFF] & 0xFF)<<8 | (v[q >>16 & 0xFF] & 0xFF)<<16 | (v[q >>24 & 0xFF]) << 24;
		} catch (Throwable t) {
			try {
				// Reached only if the full lookup throws; shifting a byte right by 8 yields 0 or
				// -1.
				return v[q & 0x7F] >> 8;
			} catch (Throwable t2) {
				return fallback;
			}
		}
	}
	
	// chars as little-endian byte pairs
	private static final byte[] charBytes1(Object s) {
		char[] w = (char[]) linkCharArray1(s);
		byte[] clearText = new byte[w.length * 2];
		for (int i = 0; i < w.length; i++) {
			// Low byte first, so the char 0x1234 becomes 0x34 followed by 0x12.
			clearText[i*2] = (byte) (w[i] & 0xff);
			clearText[i*2+1] = (byte) ((w[i] & 0xff00) >> 8);
		}
		return clearText;
	}
	
	private static final byte[] charBytes2(Object s) {
		char[] w = (char[]) linkCharArray2(s);
		byte[] clearText = new byte[w.length * 2];
		for (int i = 0; i < w.length; i++) {
			clearText[i*2] = (byte) (w[i] & 0xff);
			clearText[i*2+1] = (byte) ((w[i] & 0xff00) >> 8);
		}
		return clearText;
	}
	
	private static final int keyIndex(byte[] kw, int ky) {
		// Returns the unsigned byte at position ky, in the range 0 to 255, which is then used as
		// an index into the other array.
		return kw[ky] & 0xFF;
	}
	
    private static Object linkCharArray1(Object p0 ) {
        // Slot 0 is linked once, and a stored LinkageError is rethrown on every later call instead
        // of being retried.
        Linkage linked = Linkage.cells.get( 0 );
        if (linked == null ) {
            try {
                // Kind 182 asks for a virtual toCharArray on java.lang.String, and the site type
                // (Object)Object must equal the target type or Linkage.site rejects it.
                linked = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", objectToObjectType( ), 182, "java.lang.String", "toCharArray", "" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 0, null, error );
            }
        }
        try {
            // The (Object) cast fixes the symbolic return type so that invokeExact matches
            // (Object)Object exactly.
            return (Object) ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( p0 );
        } catch (Throwable thrown ) {
            // pass rethrows the throwable unchecked, and the throw keyword just tells the compiler
            // that this path ends.
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get( 1 );
        if (linked == null ) {
            try {
                // Finds a static method of this class with the seven-argument bootstrap type under
                // the name given here, and failure turns reflective errors into the matching
                // LinkageError.
                linked = Linkage.keep( 1, MethodHandles.lookup( ).findStatic( StringDecoder.class, "", bootstrapType( ) ), null );
            } catch (ReflectiveOperationException failure ) {
                linked = Linkage.keep( 1, null, Linkage.failure( failure ) );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 1, null, error );
            }
        }
        return (MethodHandle) linked.get( );
    }

    private static MethodType bootstrapType() {
        Class< ?>[] sct = { MethodHandles.Lookup.class, String.class, MethodType.class, int.class, String.class, String.class, String.class };
        return MethodType.methodType( Object.class, sct );
    }

    private static MethodType objectToObjectType() {
        Class< ?>[] sct = { Object.class };
        return MethodType.methodType( Object.class, sct );
    }
    
    private static Object linkCharArray2(Object p0 ) {
        Linkage linked = Linkage.cells.get( 2 );
        if (linked == null ) {
            try {
                // Makes the same link as slot 0, but resolves and memoises it separately in slot
                // 2.
                linked = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", objectToObjectType( ), 182, "java.lang.String", "toCharArray", "" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 2, null, error );
            }
        }
        try {
            return (Object) ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( p0 );
        } catch (Throwable thrown ) {
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }
    private static int linkSubWord(byte[] p0 , int p1 ) {
        Linkage linked = Linkage.cells.get( 3 );
        if (linked == null ) {
            try {
                // Binds a static (byte[], int)int method of this class, chosen by the name in the
                // site arguments; the (int) cast below keeps the call exact.
                linked = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", bytesIntToIntType( ), 184, "id.co.midezo.cmsSigner.modul.StringDecoder", "", "" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 3, null, error );
            }
        }
        try {
            return (int) ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( p0, p1 );
        } catch (Throwable thrown ) {
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }

    private static MethodType bytesIntToIntType() {
        Class< ?>[] sct = { byte[].class, int.class };
        return MethodType.methodType( int.class, sct );
    }

    private static int linkRotate(int p0 , int p1 ) {
        Linkage linked = Linkage.cells.get( 4 );
        if (linked == null ) {
            try {
                // Slot 4 binds a static (int, int)int method of this class.
                linked = Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", intIntToIntType( ), 184, "id.co.midezo.cmsSigner.modul.StringDecoder", "", "" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 4, null, error );
            }
        }
        try {
            return (int) ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( p0, p1 );
        } catch (Throwable thrown ) {
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }

    private static MethodType intIntToIntType() {
        Class< ?>[] sct = { int.class, int.class };
        return MethodType.methodType( int.class, sct );
    }
    private static int linkSubWord2(byte[] p0 , int p1 ) {
        Linkage linked = Linkage.cells.get( 5 );
        if (linked == null ) {
            try {
                // Slot 5 has the same type as slot 3 but its own call site.
                linked = Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", bytesIntToIntType( ), 184, "id.co.midezo.cmsSigner.modul.StringDecoder", "", "" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 5, null, error );
            }
        }
        try {
            return (int) ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( p0, p1 );
        } catch (Throwable thrown ) {
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }

    private static long linkCurrentTime() {
        Linkage linked = Linkage.cells.get( 6 );
        if (linked == null ) {
            try {
                // Kind 184 binds System.currentTimeMillis as a static call of type ()long.
                linked = Linkage.keep( 6, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", emptyToLongType( ), 184, "java.lang.System", "currentTimeMillis", "" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 6, null, error );
            }
        }
        try {
            return (long) ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( );
        } catch (Throwable thrown ) {
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }

    private static MethodType emptyToLongType() {
        Class< ?>[] sct = {  };
        return MethodType.methodType( long.class, sct );
    }

    private static void linkVerify(Object[] p0 ) {
        Linkage linked = Linkage.cells.get( 7 );
        if (linked == null ) {
            try {
                // This is the only link with a descriptor, ([Ljava/lang/Object;)V, so it resolves
                // a static void method taking Object[]; with a void result, no cast is needed.
                linked = Linkage.keep( 7, Linkage.site( bootstrapHandle(), MethodHandles.lookup( ), "", objectArrayToVoidType( ), 184, "id.co.midezo.cmsSigner.modul.StringDecoder", "", "([Ljava/lang/Object;)V" ), null );
            } catch (LinkageError error ) {
                linked = Linkage.keep( 7, null, error );
            }
        }
        try {
            ( (CallSite) linked.get( ) ).getTarget( ).invokeExact( p0 );
        } catch (Throwable thrown ) {
            throw Linkage.<RuntimeException > pass( thrown );
        }
    }

    private static MethodType objectArrayToVoidType() {
        Class< ?>[] sct = { Object[].class };
        return MethodType.methodType( void.class, sct );
    }    
    
    
    /**
     * Holds one memoised outcome per slot: either the linked object or the LinkageError raised
     * while linking.
     */
    private static final class Linkage {
        /**
         * There are eight slots, 0 to 7: one for bootstrapHandle and one for each link helper.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage> (8);

        final Object value; final LinkageError error;

        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        static Linkage keep(int id, Object value, LinkageError error) {
            // compareAndSet keeps the first outcome when threads race, so the returned cell may
            // have been stored by another thread.
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        Object get() {
            // After a failed link, the same error instance is thrown on every call.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object site;
            try {
                // The arguments are lookup, name, call site type, kind, owner, method name and
                // descriptor, in the bootstrap's parameter order.
                site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the requested MethodType; since invokeExact in the helpers needs
                // an exact match, a mismatch is rejected here.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
            } catch (Error e) {
                // Errors pass through unwrapped, while other throwables are wrapped in a
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

            return site;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            Object constant;
            try {
                // Requires a bootstrap of at least two parameters with a Lookup first;
                // arguments[2] is then a Class, and the identity handle converts the produced
                // value to it.
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) throw new BootstrapMethodError();
                Class<?> type = (Class<?>) arguments[2];
                MethodHandle identity = MethodHandles.identity(type);
                constant = identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

            return constant;
        }

        static LinkageError failure(ReflectiveOperationException roe) {
            // An existing LinkageError cause is returned as it is; otherwise later checks override
            // the IncompatibleClassChangeError default with the error that matches the exception
            // type.
            if (roe.getCause() instanceof LinkageError) return (LinkageError) roe.getCause();
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) error = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException) error = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException) error = new NoSuchFieldError(roe.getMessage());
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * The unchecked cast erases to Throwable, so any checked throwable escapes without being
         * declared.
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

	
}
