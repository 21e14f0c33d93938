/*
 * Computes a file's MD5 as a 32-character lowercase hex string. A single MessageDigest, created
 * once in the static block, is shared by all calls. fileMd5 streams the file into it, and digest
 * both returns the 16 bytes and resets the digest for the next call.
 */
package com.evvelix.color.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    protected static MessageDigest messageDigest = null;

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            LogUtil.debug("初始化失败，MessageDigest不支持MD5Util。");
        }
    }

    protected static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking before the shift keeps the byte's sign extension out: for 0xA5 the high digit is
        // 10 and the low digit is 5, giving "a5".
        int highDigit = (b & 0xF0) >> 4;
        int lowDigit = b & 0x0F;
        buf.append(hexDigits[highDigit]);
        buf.append(hexDigits[lowDigit]);
    }

    private static String toHex(byte data[]) {
        return toHexRange(data, 0, data.length);
    }

    private static String toHexRange(byte data[], int offset, int len) {
        // Each byte becomes exactly two characters, hence the capacity.
        StringBuffer tmpBuf = new StringBuffer(len * 2);
        int endIndex = offset + len;
        for (int i = offset; i < endIndex; i++)
            appendHexByte(data[i], tmpBuf);
        return tmpBuf.toString();
    }

    /**
     * Returns null when the file cannot be read to its end.
     */
    public static String fileMd5(File file) {
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int numRead = 0;
            // Reads in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            while ((numRead = inputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, numRead);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Drops what was read, so no partial data reaches this result or the next call's.
            messageDigest.reset();
            return null;
        }
        return toHex(messageDigest.digest());
    }

}
