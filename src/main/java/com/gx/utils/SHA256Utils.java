/*
 * Hashes text with SHA-256 and returns the digest as an uppercase hexadecimal string, with
 * getVerifyCode and SHAEncrypt both going through getHash.
 */
package com.gx.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Utils {
    public static String encryptCode = "123456";


    public static String SHAEncrypt(String strText) {
        byte[] hashBytes = getHash(strText);
        // The width is twice the byte count, so a 32-byte digest always gives 64 zero-padded hex
        // digits; signum 1 keeps high bytes positive.
        return String.format("%0" + hashBytes.length * 2 + "X", new BigInteger(1, hashBytes));
    }

    private static byte[] getHash(String strText) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // across machines.
        return digest.digest(strText.getBytes());
    }

    public static String getVerifyCode(String sourceText) {

        String resultCode = SHAEncrypt(sourceText);
        return resultCode.toUpperCase();
    }
}
