/*
 * Stand-in for crypto.cipher.Decryptor, the outside cipher that decodes the picture .bin files
 * (CipherUtil). It decodes nothing: it returns null, which CipherUtil passes on as its own
 * failure result.
 */
package crypto.cipher;

public class Decryptor {

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] content) {
        return null;
    }
}
