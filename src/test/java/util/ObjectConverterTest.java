/*
 * Checks that ObjectConverter's pretty and raw JSON forms hold the same content and differ only in
 * layout.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ObjectConverterTest {

    @Test
    void prettyIsIndentedAndRawIsOneLineWithTheSameContent() throws Exception {
        // A LinkedHashMap keeps insertion order, so the exact raw string can be asserted.
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("nama", "Budi");
        object.put("jumlah", 2);

        String pretty = ObjectConverter.ObjectToPretty(object);
        String raw = ObjectConverter.ObjectToRaw(object);

        assertEquals("{\"nama\":\"Budi\",\"jumlah\":2}", raw);
        assertTrue(pretty.contains("\n"));
        assertFalse(raw.contains("\n"));
        // Removing all whitespace from the pretty form gives the raw form only because these keys
        // and values contain no spaces.
        assertEquals(raw, pretty.replaceAll("\\s", ""));
    }
}
