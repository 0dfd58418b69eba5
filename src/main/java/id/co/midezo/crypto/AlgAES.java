/*
 * Encrypts and decrypts strings with a symmetric cipher. encrypt and decrypt each build a 256-bit
 * key from a caller-supplied seed string through genKey, take their IV from the shared static
 * initVector, and pass ciphertext around as Base64 text. The static initializer sets the three
 * static strings once, when the class is initialized. fixKeyLength runs as a post-construct hook:
 * when the runtime's maximum allowed key length is below 256 bits, it changes internal state by
 * reflection so that 256-bit keys are accepted.
 */
package id.co.midezo.crypto;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

public class AlgAES {
    /**
     * These fields are public, static and not final, so any code can reassign them. encrypt and
     * decrypt read initVector on every call, so changing it makes earlier ciphertexts fail to
     * decrypt.
     */
    public static String master_key;
    public static String initVector;
    public static String master_key_pass;

    static {
        char[] cs = "".toCharArray();
        cs[33] ^= 0x1221;
        master_key = StringDecoder.decode(cs, (short) 3692, true, true);
        char[] cs1 = "".toCharArray();
        cs1[13] ^= 0x4821;
        initVector = StringDecoder.decode(cs1, (short) 3696, false, true);
        char[] cs2 = "".toCharArray();
        cs2[60] ^= 0x7dcf;
        master_key_pass = StringDecoder.decode(cs2, (short) 17383, false, true);
    }
    
    @PostConstruct
    private void fixKeyLength() {
        char[] cs = "".toCharArray();
        cs[42] ^= 0x5ae2;
        // The message is decoded before the try, so both failure paths below can use it.
        String errorString = StringDecoder.decode(cs, (short) 5257, true, false);
        
        int newMaxKeyLength;
        
        try {
            char[] cs1 = "".toCharArray();
            cs1[2] ^= 0x7ef0;
            // The limit is in bits. 256 matches the key size genKey requests, so when the runtime
            // already allows it, nothing is changed.
            if ((newMaxKeyLength = Cipher.getMaxAllowedKeyLength(StringDecoder.decode(cs1, (short) 18445, false, false))) < 256) {
                char[] cs2 = "".toCharArray();
                cs2[19] ^= 0x2b16;
                Class c = Class.forName(StringDecoder.decode(cs2, (short) 10093, false, false));
                Constructor con = c.getDeclaredConstructor();
                con.setAccessible(true);
                // The no-arg constructor is made accessible first, so non-public classes can be
                // instantiated too.
                Object allPermissionCollection = con.newInstance();
                char[] cs3 = "".toCharArray();
                cs3[9] ^= 0x1ce4;
                Field f = c.getDeclaredField(StringDecoder.decode(cs3, (short) 17208, false, true));
                f.setAccessible(true);
                f.setBoolean(allPermissionCollection, true);

                char[] cs4 = "".toCharArray();
                cs4[26] ^= 0x417e;
                c = Class.forName(StringDecoder.decode(cs4, (short) 15977, true, false));
                con = c.getDeclaredConstructor();
                con.setAccessible(true);
                Object allPermissions = con.newInstance();
                char[] cs5 = "".toCharArray();
                cs5[3] ^= 0x6954;
                f = c.getDeclaredField(StringDecoder.decode(cs5, (short) 23172, false, false));
                f.setAccessible(true);
                // The map read from the second object gets the first object as a value, so the
                // replacement installed below carries it.
                Map map = (Map) f.get(allPermissions);
                char[] cs6 = "".toCharArray();
                cs6[0] ^= 0x2f34;
                map.put(StringDecoder.decode(cs6, (short) 698, false, true), allPermissionCollection);

                char[] cs7 = "".toCharArray();
                cs7[12] ^= 0x3f67;
                c = Class.forName(StringDecoder.decode(cs7, (short) 23542, false, true));
                char[] cs8 = "".toCharArray();
                cs8[6] ^= 0x7e9;
                f = c.getDeclaredField(StringDecoder.decode(cs8, (short) 13296, true, true));
                f.setAccessible(true);
                char[] cs9 = "".toCharArray();
                cs9[7] ^= 0x4b8b;
                Field mf = Field.class.getDeclaredField(StringDecoder.decode(cs9, (short) 6260, true, true));
                mf.setAccessible(true);
                // clear the final flag so the field can be replaced
                mf.setInt(f, f.getModifiers() & ~Modifier.FINAL);
                // The receiver is null because the field is static. Clearing the final flag just
                // before this is what lets the value be replaced.
                f.set(null, allPermissions);

                char[] cs10 = "".toCharArray();
                cs10[1] ^= 0x7820;
                // The limit is queried again, so the check after the try sees the effect of the
                // changes.
                newMaxKeyLength = Cipher.getMaxAllowedKeyLength(StringDecoder.decode(cs10, (short) 12752, false, true));
            }
        } catch (Exception e) {
            throw new RuntimeException(errorString, e);
        }
        
        // This covers the case where every reflective step finished without throwing but the limit
        // is still below 256.
        if (newMaxKeyLength < 256)
            throw new RuntimeException(errorString); 
    }

  // derives the key deterministically from the seed string
  public SecretKeySpec genKey(String keySeed) {

    // getBytes uses the platform default charset, so the same seed string can give different key
    // bytes under a different default.
    byte[] input = keySeed.getBytes();
    SecretKeySpec key = null;
    try {
      char[] cs = "".toCharArray();
      cs[3] ^= 0x66c3;
      SecureRandom secureRandom = SecureRandom
          .getInstance(StringDecoder.decode(cs, (short) 734, true, true));
      char[] cs1 = "".toCharArray();
      cs1[0] ^= 0x6c78;
      KeyGenerator kgen = KeyGenerator.getInstance(StringDecoder.decode(cs1, (short) 24687, false, false));
      // The seed is set before init, so it is in place before the generator draws any bytes for
      // the key.
      secureRandom.setSeed(input);
      kgen.init(256, secureRandom);
      SecretKey kunci = kgen.generateKey();
      byte[] seed = kunci.getEncoded();
      char[] cs2 = "".toCharArray();
      cs2[1] ^= 0x28c3;
      key = new SecretKeySpec(seed, StringDecoder.decode(cs2, (short) 3799, true, true));
    } catch (Exception e) {
      // On failure the method returns null. encrypt and decrypt then throw at cipher.init, which
      // their own catch turns into a null result.
      e.printStackTrace();
    }
    return key;
  }

  public String encrypt(String key, String value) {
    try {

      char[] cs = "".toCharArray();
      cs[0] ^= 0x591e;
      // The IV bytes come from the shared initVector. A round trip works only when decrypt derives
      // the same bytes.
      IvParameterSpec iv = new IvParameterSpec(initVector.getBytes(StringDecoder.decode(cs, (short) 22067, true, true)));

      SecretKeySpec skeySpec = genKey(key);
      char[] cs1 = "".toCharArray();
      cs1[4] ^= 0x5599;
      Cipher cipher = Cipher.getInstance(StringDecoder.decode(cs1, (short) 15903, false, true));
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

      // getBytes here and new String in decrypt both use the default charset, so text survives a
      // round trip only when both run under the same default.
      byte[] encrypted = cipher.doFinal(value.getBytes());
      return new String(Base64.encode(encrypted));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Any exception, including a key or IV problem, ends in this null.
    return null;
  }

  public String decrypt(String key, String encrypted) {
    try {

      char[] cs = "".toCharArray();
      cs[4] ^= 0x5a39;
      IvParameterSpec iv = new IvParameterSpec(initVector.getBytes(StringDecoder.decode(cs, (short) 2098, false, false)));
      SecretKeySpec skeySpec = genKey(key);

      char[] cs1 = "".toCharArray();
      cs1[12] ^= 0x9ad;
      Cipher cipher = Cipher.getInstance(StringDecoder.decode(cs1, (short) 1248, true, true));
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

      // Invalid Base64 or a failed doFinal both fall into the catch and return null.
      byte[] original = cipher.doFinal(Base64.decode(encrypted));
      return new String(original);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

}
