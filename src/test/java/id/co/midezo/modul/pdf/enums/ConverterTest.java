/*
 * Checks that the two PropertyEditor converters turn accepted text into their enum constant and
 * throw IllegalArgumentException for any other text.
 */
package id.co.midezo.modul.pdf.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConverterTest {

    @Test
    void halamanConverterGivesTheEnumAndRejectsOtherText() {
        HalamanConverter converter = new HalamanConverter();
        // Lowercase input still gives TERAKHIR, so this converter matches without regard to case.
        converter.setAsText("terakhir");
        assertEquals(Halaman.TERAKHIR, converter.getValue());
        assertThrows(IllegalArgumentException.class, () -> converter.setAsText("tengah"));
    }

    @Test
    void tampilanConverterGivesTheEnumAndRejectsOtherText() {
        TampilanConverter converter = new TampilanConverter();
        converter.setAsText("VISIBLE");
        assertEquals(Tampilan.VISIBLE, converter.getValue());
        // The rejected text here is an unknown value, not the accepted one in other casing.
        assertThrows(IllegalArgumentException.class, () -> converter.setAsText("hidden"));
    }
}
