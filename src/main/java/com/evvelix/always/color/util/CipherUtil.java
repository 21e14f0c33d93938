/*
 * Decrypts payloads whose first 16 bytes are the IV and whose remaining bytes are the ciphertext,
 * using the AppConfig key as UTF-8 bytes. It then decompresses the plaintext with CommonUtils,
 * returning either bytes or a string.
 */
package com.evvelix.always.color.util;

import com.evvelix.always.color.AppConfig;

import java.util.Arrays;

import crypto.cipher.Decryptor;

public class CipherUtil {
    /**
     * Input must hold at least 16 bytes: for a 48-byte array the IV is bytes 0 to 15 and the other
     * 32 bytes are decrypted. Shorter input makes the second copyOfRange throw
     * IllegalArgumentException because its start exceeds the length. Returns null when data is
     * null or decryption yields null.
     */
    public static byte[] decryptBytes(byte[] data) throws Exception {
        if (data != null) {
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            byte[] content = Arrays.copyOfRange(data, 16, data.length);
            byte[] decrypted = Decryptor.decrypt(getCipherKey().getBytes("utf-8"), iv, content);
            if (decrypted != null) {
                return CommonUtils.uncompressToBytes(decrypted);
            }
        }

        return null;
    }

    private static String getCipherKey() {
        return AppConfig.getInstance().getKey();
    }

    /**
     * Same layout as decryptBytes but returns a string, empty rather than null on null input or
     * null decryption.
     */
    public static String decrypt(byte[] data) throws Exception {
        if (data != null) {
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            byte[] content = Arrays.copyOfRange(data, 16, data.length);
            byte[] decrypted = Decryptor.decrypt(getCipherKey().getBytes("utf-8"), iv, content);
            if (decrypted != null) {
                return CommonUtils.uncompressToString(decrypted);
            }
        }

        return "";
    }
}
