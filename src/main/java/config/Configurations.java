/*
 * Loads one properties resource from the classpath when the class is initialised, then answers
 * every key lookup from that single shared instance.
 */
package config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Configurations {

    private static Configurations ourInstance = new Configurations();
    private Properties properties = new Properties();

    public static Configurations getInstance() {
        return ourInstance;
    }

    /**
     * This runs once during class initialisation, and a read failure becomes an
     * UncheckedIOException that stops the class from initialising.
     */
    private Configurations() {
        try (InputStream is = Configurations.class.getResourceAsStream(Constants.PATH_CONFFILE)) {
            properties.load(is);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getProperty(String key) {
        // An absent key gives null.
        return properties.getProperty(key);
    }
}
