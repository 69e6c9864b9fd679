/*
 * RSA helpers with PKCS#1 v1.5 padding: they generate a key pair, encrypt text with a Base64
 * public key and decrypt Base64 ciphertext with a Base64 private key. Encryption reports any
 * failure as an empty string, while decryption lets its exceptions reach the caller.
 */
package com.gx.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA with Base64 keys (X.509 public, PKCS#8 private, line breaks allowed) and Base64 ciphertext.
 */
public class RSAUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static KeyPair generateRSAKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // With this padding a 1024-bit key takes at most 117 bytes of plaintext (128 − 11).
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Wraps the checked exception as unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String RSAEncrypt(String text, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The MIME decoder skips line breaks, so keys split over several lines decode.
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
            // Longer UTF-8 text makes doFinal throw, and the method returns "". A 1024-bit key
            // gives 128 bytes, which is 172 Base64 characters.
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike RSAEncrypt, any failure is thrown to the caller.
     */
    public static String RSADecrypt(String text, String privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey))));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
