/*
 * Maps the lowercase words "pertama" and "terakhir" to enum constants, matching without regard to
 * case.
 */
package id.co.midezo.modul.pdf.enums;

import java.util.Arrays;

public enum Halaman {

    PERTAMA("pertama"),
    TERAKHIR("terakhir");

    private String value;

    Halaman(String value) {
        this.value = value;
    }

    /**
     * Linear scan of the constants; a null or unmatched value throws IllegalArgumentException
     * listing the valid constants.
     */
    public static Halaman fromValue(String value) {
        for( Halaman halaman : Halaman.values() ) {
            if( halaman.value.equalsIgnoreCase(value) )
                return halaman;
        }

        throw new IllegalArgumentException("Halaman " + value + " tidak diketahui, Value halaman yang valid adalah " + Arrays.toString(Halaman.values()));
    }

}
