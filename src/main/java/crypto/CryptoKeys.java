package crypto;

/**
 * Key and charset of the stored user identity (RC4 over the identity JSON).
 */
public final class CryptoKeys {
    public static String key = "ruletkaUserContent";
    /** Charset of the identity data files. */
    public static String dataFile = "UTF-8";

    private CryptoKeys() {
    }
}
