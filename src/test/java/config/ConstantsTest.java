/*
 * Checks that each Constants value equals what the test configuration supplies, so a wrong or
 * missing setting fails here.
 */
package config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConstantsTest {

    @Test
    void settingsComeFromConfigProperties() {
        assertEquals("http://localhost/", Constants.ESIGN_URL);
        assertEquals("client-id", Constants.ESIGN_CLIENT_ID);
        assertEquals("client-secret", Constants.ESIGN_CLIENT_SECRET);
        assertEquals("2097152", Constants.MAX_FILE_REG_UPLOAD);
    }
}
