/*
 * Property key names for the esign settings; Constants passes each key to Configurations to read
 * its value.
 */
package config;

public class Props {

    public static final String ESIGN_URL = "esign.url";
    public static final String ESIGN_CLIENT_ID = "esign.clientID";
    public static final String ESIGN_CLIENT_SECRET = "esign.clientSecret";
    public static final String MAX_FILE_REG_UPLOAD = "esign.max-file-reg-upload";
    
}
