/*
 * Placeholder for the decoder that CMSVerify calls. Its key material is not in this source, and the
 * project writes no decoder: the method only throws.
 */
package id.co.midezo.modul.cms;

public class StringDecoder {

    static String decode(char[] encoded, short key, boolean a, int b) {
        throw new UnsupportedOperationException("decoder not available");
    }
}
