/*
 * Computes MD5 digests and renders them as hexadecimal text. encrypt hashes a string's bytes in
 * the platform default charset and returns uppercase hex. md5OfFile streams a file through the
 * digest and returns lowercase hex. Both share toHex, which picks one of two 16-digit tables.
 */
package com.tortetro.sdkcore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    private Md5Utils(){}


    public static String encrypt(String sourceText) {
        // Stays empty if MD5 is unavailable, because that exception is caught. A null sourceText
        // throws NullPointerException at getBytes, and that is not caught.
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(sourceText.getBytes(Charset.defaultCharset()));
            result = new String(toHex(md5.digest(),false));
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }





    public static String md5OfFile(File file) {
        // Stays null when opening or reading the file throws, since every exception is caught
        // below.
        String hexValue = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int numRead;
            // Stops at end of stream, where read returns -1. Each pass feeds only the numRead
            // bytes actually filled, not the whole buffer.
            while ((numRead = inputStream.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, numRead);
            }
            byte[] bytes = messagedigest.digest();
            hexValue = new String( toHex(bytes,true));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return hexValue;
    }

    private final static char[] hexLowerDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    private final static char[] hexUpperDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static char[] toHex(byte[] data,boolean isLowerCase) {
        char[] digits=isLowerCase?hexLowerDigits:hexUpperDigits;
        // Each byte yields two characters, so the output is twice the input length; a 16-byte MD5
        // digest gives 32 characters.
        final char[] out = new char[data.length << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < data.length; i++) {
            // High nibble first: byte 0xA7 gives 'a' then '7' (or 'A', '7'). Masking with 0xF0
            // after promotion to int drops the sign-extension bits of negative bytes, so the index
            // stays within 0..15.
            out[j++] = digits[(0xF0 & data[i]) >>> 4];
            out[j++] = digits[0x0F & data[i]];
        }
        return out;
    }
}
