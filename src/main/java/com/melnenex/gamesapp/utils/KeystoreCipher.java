/*
 * Wraps one AES/GCM cipher and the Android keystore. Encryption state lives in the cipher field
 * set by initCipher, and decryption needs the keyStore field set by loadKeyStore, so each pair
 * must be called in that order on the same instance. Ciphertext and IV travel as single-line
 * Base64 strings, which is the form decryptString decodes.
 */
package com.melnenex.gamesapp.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts the session token with AES-GCM under a key kept in the Android keystore. Login makes a
 * new key under ALIAS and encrypts with it (initCipher, encryptString, getIvBase64); the screens
 * load the keystore and decrypt with that key and the saved IV (loadKeyStore, decryptString).
 */
public class KeystoreCipher {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /** The alias MainActivity passes to initCipher. */
    private static final String ALIAS = "MYALIAS";
    /**
     * This is the encrypt-mode cipher from initCipher. It stays null until initCipher runs, so
     * calling encryptString or getIvBase64 before that throws NullPointerException.
     */
    private Cipher cipher;
    private KeyStore keyStore;

    public void initCipher(String alias) throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, NoSuchPaddingException, InvalidKeyException {
        // Because the generator comes from the keystore provider, the key is created and kept
        // inside the keystore under alias, and only a handle to it is returned.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        cipher = Cipher.getInstance(TRANSFORMATION);
        // Initialising without parameters lets the cipher choose a random IV, which getIvBase64
        // reads back. That IV must be stored with the ciphertext, because decryption cannot work
        // without it.
        cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
    }

    public String encryptString(String plain) {
        try {
            // doFinal returns the ciphertext with the GCM authentication tag appended. NO_WRAP
            // keeps the Base64 on one line, and checked crypto failures become an unchecked
            // IllegalStateException.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getIvBase64() {
        // Reads the IV the cipher chose when it was initialised, so it is valid only after
        // initCipher.
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
    }

    public void loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // Passing null to load is how the Android keystore is opened, since it has no stream or
        // password to read.
        keyStore.load(null);
    }

    /** A token that doesn't decrypt (another key, a wrong IV) is reported as a KeyStoreException. */
    public String decryptString(String cipherBase64, String ivBase64) throws KeyStoreException {
        try {
            Cipher decipher = Cipher.getInstance(TRANSFORMATION);
            // The key is looked up under the fixed ALIAS, not a parameter. The 128-bit tag length
            // must match the one used when encrypting, and keyStore is null unless loadKeyStore
            // ran first.
            decipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(ALIAS, null),
                    new GCMParameterSpec(128, Base64.decode(ivBase64, Base64.NO_WRAP)));
            // Reverses encryptString: Base64-decode, decrypt and check the tag, then turn the
            // UTF-8 bytes back into the string.
            return new String(decipher.doFinal(Base64.decode(cipherBase64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("The token can't be decrypted", e);
        }
    }
}
