/*
 * Shared constants: four esign settings read from the Configurations singleton using the keys in
 * Props, the option names for the command-line arguments, and the path of the properties file. The
 * configuration-backed fields are evaluated once, when Constants is first initialized, so a later
 * change to the configuration is not reflected here. The remaining fields are plain literals.
 */
package config;

public class Constants {

    /**
     * Each value is fetched when the class loads, so Configurations must already be able to answer
     * at the first access to any Constants field.
     */
    public static final String ESIGN_URL = Configurations.getInstance().getProperty(Props.ESIGN_URL);
    public static final String ESIGN_CLIENT_ID = Configurations.getInstance().getProperty(Props.ESIGN_CLIENT_ID);
    public static final String ESIGN_CLIENT_SECRET = Configurations.getInstance().getProperty(Props.ESIGN_CLIENT_SECRET);
    /**
     * Kept as the String returned by configuration; a caller that needs a size must parse it
     * itself.
     */
    public static final String MAX_FILE_REG_UPLOAD = Configurations.getInstance().getProperty(Props.MAX_FILE_REG_UPLOAD);

	
	/**
	 * Option names for the command line. A *_LONG field is the long form of an option and the
	 * field without that suffix is its short form. Some options have only one of the two, for
	 * example ARG_NIK, ARG_NIP and ARG_TELEPON_LONG.
	 */
	public static final String ARG_MODE =               "";
	public static final String ARG_MODE_LONG =          "mode";
	public static final String ARG_HELP =               "";
	public static final String ARG_HELP_LONG =          "help";
	public static final String ARG_NIK =                "";
	public static final String ARG_NIP =                "";
	public static final String ARG_NAMA =               "";
	public static final String ARG_NAMA_LONG =          "nama";
	public static final String ARG_EMAIL =              "";
	public static final String ARG_EMAIL_LONG =         "email";
	public static final String ARG_TELEPON_LONG =       "telp";
	public static final String ARG_KOTA =               "";
	public static final String ARG_KOTA_LONG =          "kota";
	public static final String ARG_PROVINSI_LONG =      "prov";
	public static final String ARG_JABATAN_LONG =       "jabatan";
	public static final String ARG_UNIT_KERJA_LONG =    "unit";
	public static final String ARG_FILE =               "";
	public static final String ARG_FILE_LONG =          "file";
	public static final String ARG_PASSPHRASE =         "";
	public static final String ARG_PASSPHRASE_LONG =    "passphrase";
	public static final String ARG_ID_SUBSCRIBER =      "subscriber";
	public static final String ARG_TAMPILAN =           "";
	public static final String ARG_TAMPILAN_LONG =      "tampilan";
	public static final String ARG_HALAMAN =            "";
	public static final String ARG_HALAMAN_LONG =       "halaman";
	public static final String ARG_PAGE_LONG =          "page";
	public static final String ARG_IMAGE =              "";
	public static final String ARG_IMAGE_LONG =         "image";
	public static final String ARG_LINK_QR =            "";
	public static final String ARG_Y_AXIS =             "";
	public static final String ARG_Y_AXIS_LONG =        "";
	public static final String ARG_X_AXIS =             "";
	public static final String ARG_X_AXIS_LONG =        "xaxis";
	public static final String ARG_WIDTH_LONG =         "width";
	public static final String ARG_HEIGHT_LONG =        "height";
	public static final String ARG_REASON =             "";
	public static final String ARG_REASON_LONG =        "reason";
	public static final String ARG_LOCATION =           "";
	public static final String ARG_LOCATION_LONG =      "location";
	public static final String ARG_TEXT_LONG =          "text";
	public static final String ARG_IMAGE_TTD =          "";
	public static final String ARG_IMAGE_TTD_LONG =     "visualisasi";
	public static final String ARG_KTP_LONG =           "";
	public static final String ARG_SURAT_REKOMENDASI_LONG = "rekomendasi";
	public static final String ARG_OUTPUT_DIR =         "";
	public static final String ARG_OUTPUT_DIR_LONG =    "dir";
	public static final String ARG_OUTPUT_TYPE =        "";
	/**
	 * A literal rather than a value read through Configurations.
	 */
	public static final String PATH_CONFFILE = "/config.properties";


}
