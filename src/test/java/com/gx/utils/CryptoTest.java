/*
 * Checks the RSA and AES helpers the app uses to receive a transmit key and seal fields with it.
 * RSA keys are passed as Base64 text of their encoded form, and both the line-wrapped and one-line
 * forms must work. AES takes its key as plain text. The helpers are expected to return empty text
 * on bad input, except that RSA decryption with the wrong private key throws.
 */
package com.gx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;
import java.security.KeyPair;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    /** A key as XTApp keeps it: android.util.Base64.DEFAULT, wrapped at 76 characters. */
    private static String appStyle(Key key) {
        return new String(Base64.encode(key.getEncoded(), Base64.DEFAULT));
    }

    @Test
    public void rsaSealsWithTheAppsWrappedKeysAndOnlyTheRightKeyOpens() throws Exception {
        KeyPair app = RSAUtils.generateRSAKeyPair();
        String publicKey = appStyle(app.getPublic());
        String privateKey = appStyle(app.getPrivate());
        // Confirms the key text really is wrapped, so the round trip below proves the helpers
        // accept newlines in keys.
        assertTrue(publicKey.contains("\n"));
        // The server seals a transmit key with the app's public key; the app opens it.
        String sealed = RSAUtils.RSAEncrypt("k9Xq-传输", publicKey);
        assertEquals("k9Xq-传输", RSAUtils.RSADecrypt(sealed, privateKey));
        // The app seals with the server's one-line key, as the server opens it.
        KeyPair server = RSAUtils.generateRSAKeyPair();
        // java.util.Base64's basic encoder writes one unbroken line, the other key form the
        // helpers must accept.
        String serverPublic = java.util.Base64.getEncoder().encodeToString(server.getPublic().getEncoded());
        String serverPrivate = java.util.Base64.getEncoder().encodeToString(server.getPrivate().getEncoded());
        assertEquals("13900000001", RSAUtils.RSADecrypt(RSAUtils.RSAEncrypt("13900000001", serverPublic), serverPrivate));

        // Opening with a private key from another pair must throw.
        try {
            RSAUtils.RSADecrypt(sealed, serverPrivate);
            fail("opened with the wrong private key");
        } catch (Exception expected) {
        }
        // Encrypting with key text that is not Base64 key data gives empty output rather than an
        // exception.
        assertEquals("", RSAUtils.RSAEncrypt("x", "not a key"));
    }

    @Test
    public void aesRoundTripsUnderTheTransmitKeyAndGivesEmptyOtherwise() {
        String sealed = AESUtils.AESEncrypt("13900000001", "transmit-key-1");
        assertNotEquals("13900000001", sealed);
        assertEquals("13900000001", AESUtils.AESDecrypt(sealed, "transmit-key-1"));
        // Long ciphertext wrapped into lines still opens.
        String text = "北京市西城区西单北大街120号 / Xidan North Street 120, Beijing";
        // A newline goes after every 20 characters, so a 44-character ciphertext becomes 20,
        // newline, 20, newline, 4.
        String wrapped = AESUtils.AESEncrypt(text, "transmit-key-1").replaceAll("(.{20})", "$1\n");
        assertEquals(text, AESUtils.AESDecrypt(wrapped, "transmit-key-1"));

        // A different key, or input that is not Base64, both give empty output.
        assertEquals("", AESUtils.AESDecrypt(sealed, "transmit-key-2"));
        assertEquals("", AESUtils.AESDecrypt("@@not base64@@", "transmit-key-1"));
    }
}
