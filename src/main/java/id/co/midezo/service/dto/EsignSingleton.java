/*
 * Holds process-wide signing settings in one instance that is created eagerly and shared through
 * getInstance. The private constructor fills in the OCSP, hash algorithm, TSA, service URL, client
 * credential, truststore and CA certificate values. It also sets a working folder path and a
 * default signature reason and location. Proxy use starts off, with an empty host and port. The
 * service URL, client credentials, path, reason, location, text and proxy values can be replaced
 * later through setters. The OCSP, hash, TSA, truststore and CA values have only getters. Any
 * setter call changes the value seen by every later user of the shared instance.
 */
package id.co.midezo.service.dto;

import java.io.File;

public class EsignSingleton {

    /**
     * This runs during class initialization, so the constructor runs once, before the first
     * getInstance call can return.
     */
    private static EsignSingleton ourInstance = new EsignSingleton();
    private String OCSP_URL;
    private String HASH_ALGORITHM;
    private String TSA_URL;
    private String TSA_USERNAME;
    private String TSA_PASSWORD;
    private String ESIGN_URL;
    private String ESIGN_CLIENT_ID;
    private String ESIGN_CLIENT_SECRET;
    private String TRUSTSTORE;
    private String CACERT;
    private String path;
    private String reason;
    private String location;
    /**
     * The constructor never assigns this field, so it stays null until setText is called.
     */
    private String text;
    private boolean proxy;
    private String proxyHost;
    private String proxyPort;

    public static EsignSingleton getInstance() {
        return ourInstance;
    }

    /**
     * The constructor is private, so the instance held by ourInstance is the only one that exists.
     */
    private EsignSingleton() {

        // the default settings are kept encoded and decoded here
        char[] ocspUrlChars = ""
                .toCharArray();
        ocspUrlChars[0] ^= 0xb6;
        OCSP_URL = StringDecoder.decode(ocspUrlChars,(short) 121,(byte) 5,5);
        char[] hashAlgorithmChars = "".toCharArray();
        hashAlgorithmChars[1] ^= 0x4a88;
        HASH_ALGORITHM = StringDecoder.decode(hashAlgorithmChars,(short) 12982,(byte) 5,5);
        char[] tsaUrlChars = ""
                .toCharArray();
        tsaUrlChars[26] ^= 0x443;
        TSA_URL = StringDecoder.decode(tsaUrlChars,(short) 19339,(byte) 3,5);
        char[] tsaUsernameChars = "".toCharArray();
        tsaUsernameChars[2] ^= 0x4472;
        TSA_USERNAME = StringDecoder.decode(tsaUsernameChars,(short) 8857,(byte) 2,5);
        char[] tsaPasswordChars = "".toCharArray();
        tsaPasswordChars[3] ^= 0x6f55;
        TSA_PASSWORD = StringDecoder.decode(tsaPasswordChars,(short) 4268,(byte) 4,1);
        char[] esignUrlChars = ""
                .toCharArray();
        esignUrlChars[27] ^= 0x38fe;
        ESIGN_URL = StringDecoder.decode(esignUrlChars,(short) 14126,(byte) 3,4);
        char[] clientIdChars = "".toCharArray();
        clientIdChars[0] ^= 0x5316;
        ESIGN_CLIENT_ID = StringDecoder.decode(clientIdChars,(short) 14593,(byte) 0,2);
        char[] clientSecretChars = ""
                .toCharArray();
        clientSecretChars[7] ^= 0x5960;
        ESIGN_CLIENT_SECRET = StringDecoder.decode(clientSecretChars,(short) 4751,(byte) 3,0);
        char[] truststoreChars = ""
                .toCharArray();
        truststoreChars[6] ^= 0x7b60;
        TRUSTSTORE = StringDecoder.decode(truststoreChars,(short) 4914,(byte) 2,1);
        char[] cacertChars = ""
                .toCharArray();
        cacertChars[6] ^= 0x2103;
        CACERT = StringDecoder.decode(cacertChars,(short) 10952,(byte) 5,4);
        char[] propertyNameChars = "".toCharArray();
        propertyNameChars[0] ^= 0x371;
        char[] folderChars = "".toCharArray();
        folderChars[4] ^= 0x6999;
        // The path is built by reading a system property whose name is decoded first, then
        // appending File.separator and a decoded folder name. If that property is unset, string
        // concatenation makes the path begin with the text null.
        path = System.getProperty(StringDecoder.decode(propertyNameChars,(short) 28713,(byte) 2,0))+File.separator+StringDecoder.decode(folderChars,(short) 24440,(byte) 3,4);
        char[] reasonChars = ""
                .toCharArray();
        reasonChars[15] ^= 0x7b1d;
        reason = StringDecoder.decode(reasonChars,(short) 22271,(byte) 3,4);
        char[] locationChars = "".toCharArray();
        locationChars[2] ^= 0x717d;
        location = StringDecoder.decode(locationChars,(short) 1351,(byte) 4,0);
        // Proxy use is off by default. The host and port stay empty strings until setProxyHost and
        // setProxyPort are called.
        proxy=false;
        proxyHost="";
        proxyPort="";
    }


    public String getOCSP_URL() {
        return OCSP_URL;
    }

    public String getHASH_ALGORITHM() {
        return HASH_ALGORITHM;
    }

    public String getTSA_URL() {
        return TSA_URL;
    }

    public String getTSA_USERNAME() {
        return TSA_USERNAME;
    }

    public String getTSA_PASSWORD() {
        return TSA_PASSWORD;
    }

    public String getESIGN_URL() {
        return ESIGN_URL;
    }

    public String getESIGN_CLIENT_ID() {
        return ESIGN_CLIENT_ID;
    }

    public String getESIGN_CLIENT_SECRET() {
        return ESIGN_CLIENT_SECRET;
    }

    public String getTRUSTSTORE() {
        return TRUSTSTORE;
    }

    public String getCACERT() {
        return CACERT;
    }


    public String getPath() {
        return path;
    }

    /**
     * Replaces the folder computed in the constructor for every caller that shares this instance.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * This setter and the two client setters below let the service address and credentials differ
     * from the defaults set in the constructor.
     */
    public void setESIGN_URL(String ESIGN_URL) {
        this.ESIGN_URL = ESIGN_URL;
    }

    public void setESIGN_CLIENT_ID(String ESIGN_CLIENT_ID) {
        this.ESIGN_CLIENT_ID = ESIGN_CLIENT_ID;
    }

    public void setESIGN_CLIENT_SECRET(String ESIGN_CLIENT_SECRET) {
        this.ESIGN_CLIENT_SECRET = ESIGN_CLIENT_SECRET;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
