/*
 * Maps the lowercase words "visible" and "invisible" to enum constants, matching without regard to
 * case.
 */
package id.co.midezo.modul.pdf.enums;

import java.util.Arrays;

public enum Tampilan {

    VISIBLE("visible"),
    INVISIBLE("invisible");

    private String value;

    Tampilan(String value) {
        this.value = value;
    }

    /**
     * Linear scan of the constants; a null or unmatched value throws IllegalArgumentException
     * listing the valid constants.
     */
    public static Tampilan fromValue(String value) {
        for( Tampilan tampilan : Tampilan.values() ) {
            if( tampilan.value.equalsIgnoreCase(value) )
                return tampilan;
        }

        throw new IllegalArgumentException("Tampilan " + value + " tidak diketahui, Value tampilan yang valid adalah " + Arrays.toString(Tampilan.values()));
    }

}
