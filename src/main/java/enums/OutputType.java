/*
 * Output formats, each tied to a lowercase name, with a case-insensitive lookup from that name.
 */
package enums;

import java.util.Arrays;

public enum OutputType {

    PRETTY("pretty"),
    RAW("raw"),
    OBJECT("object");

    private String value;

    OutputType(String value) {
        this.value = value;
    }

    /**
     * Scans the three constants in order, so "RAW" and "raw" both return RAW. A null or unknown
     * value matches none of them and raises IllegalArgumentException, which lists the valid
     * constants.
     */
    public static OutputType fromValue(String value) {
        for( OutputType outputType : OutputType.values() ) {
            if( outputType.value.equalsIgnoreCase(value) )
                return outputType;
        }

        throw new IllegalArgumentException("OutputType " + value + " tidak diketahui, Value tampilan yang valid adalah " + Arrays.toString(OutputType.values()));
    }

}
