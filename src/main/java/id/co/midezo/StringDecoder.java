/*
 * Placeholder for the decoder that Main calls. Its key material is not in this source, and the
 * project writes no decoder: the method only throws.
 */
package id.co.midezo;

public class StringDecoder {

    static String decode(char[] encoded, short key, short a, short b) {
        throw new UnsupportedOperationException("decoder not available");
    }
}
