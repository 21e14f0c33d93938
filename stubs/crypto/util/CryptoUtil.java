/*
 * Stand-in for crypto.util.CryptoUtil, the outside helper that decodes the app's own hidden
 * strings (AppConfig.getKey with R.string.key_text). It decodes nothing: it returns no bytes, so
 * the key stays empty and the callers take their own failure paths.
 */
package crypto.util;

public class CryptoUtil {

    public static byte[] decrypt(String key, String iv, byte[] data) {
        return new byte[0];
    }
}
