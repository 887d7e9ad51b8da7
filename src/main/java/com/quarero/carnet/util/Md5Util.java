/*
 * Computes MD5 digests of strings, byte arrays or whole files, given as 32-character uppercase
 * hex. Errors are printed and give null rather than an exception. stringToMD5 hashes UTF-8 bytes;
 * MD5Encode uses the platform's default charset.
 */
package com.quarero.carnet.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;

public class Md5Util {

    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Each digest byte becomes two hex digits, so a 16-byte MD5 gives 32 characters.
        StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
        for (byte secretByte : secretBytes) {
            // Masking makes negative bytes positive, e.g. -1 becomes 255, giving "FF"; 0x0A is
            // below 0x10, so it gets a leading "0" and gives "0A".
            int sb = secretByte & 0xFF;
            if (sb < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(sb).toUpperCase());
        }
        return md5code.toString();
    }

    public static String MD5Encode(String plainText) {
        String re_md5 = null;
        try {
            // The copy is hashed with getBytes() in the default charset, unlike stringToMD5.
            String result = new String(plainText);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digestedPassword = md5.digest(result.getBytes());
            re_md5 = byte2hexString(digestedPassword);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return re_md5;
    }

    public static String getMd5(byte[] b) {
        String re_md5 = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digestedPassword = md5.digest(b);
            re_md5 = byte2hexString(digestedPassword);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return re_md5;
    }


    /**
     * 将字节转换成16进制
     *
     */
    public static final String byte2hexString(byte[] bytes) {
        // Builds the same uppercase, zero-padded hex as stringToMD5's loop.
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            if (((int) bytes[i] & 0xff) < 0x10)
                buf.append("0");
            buf.append(Long.toString((int) bytes[i] & 0xff, 16).toUpperCase());
        }
        return buf.toString();
    }

    public static String getMD5(File file) {
        String md5 = null;
        try {
            // Reads the whole file into memory before hashing; an IOException gives null.
            byte[] bytes = FileUtils.readFileToByteArray(file);
            md5 = getMd5(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
