/*
 * Entry point that prints to standard output the text StringDecoder.decode builds from a char
 * array.
 */
package id.co.midezo;

import java.io.PrintStream;

public class Main {

    public static void main(String[] args) {
        PrintStream out = System.out;
        char[] cs = "".toCharArray();
        cs[7] ^= 0x1c4d;
        out.println(StringDecoder.decode(cs, (short) 20692, (short) 5, (short) 3));
    }

}
