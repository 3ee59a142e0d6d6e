/*
 * Streams a file through an MD5 digest and returns the hash as hex text, or null when reading
 * fails.
 */
package com.melvalix.qyteacher.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content.
 */
public class FileMd5Util {

    /**
     * @return the MD5 as 32 lower-case hex digits, or null when the file cannot be read
     */
    public static String getFileMd5String(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reads 8 KB at a time, so the file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask turns the signed byte into 0..255 and %02x pads to two digits, e.g. 10
                // gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException.
            return null;
        } finally {
            // in stays null when the digest or the stream could not be created, and then there is
            // nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
