/*
 * Computes a file's MD5 by streaming its bytes through MessageDigest and writing the digest out in
 * hex. A file that is missing or unreadable yields an empty string instead of an exception.
 */
package com.velvania.amphibole.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /** The MD5 of the file's content as upper-case hex, or "" when it can't be read. */
    public static String encryptMD5File2String(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB blocks, so a large video is never held in memory whole, and
            // only the n bytes actually read are hashed.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Each byte becomes two hex digits, negative bytes included, so the result always
                // has 32 characters; for example 0x0A becomes "0A".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
