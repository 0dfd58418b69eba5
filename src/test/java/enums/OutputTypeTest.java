/*
 * Checks that OutputType.fromValue matches names without regard to case, and that it rejects an
 * unknown value with a message listing every accepted constant.
 */
package enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OutputTypeTest {

    @Test
    void fromValueIgnoresCaseAndRejectsUnknownValues() {
        assertEquals(OutputType.PRETTY, OutputType.fromValue("Pretty"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> OutputType.fromValue("xml"));
        // The bracketed list is the constants in declaration order, so adding or reordering
        // constants changes the expected text.
        assertTrue(e.getMessage().contains("[PRETTY, RAW, OBJECT]"));
    }
}
