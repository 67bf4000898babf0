/*
 * Prompts after a password sign-in and, on Yes, encrypts the user name and password under one AES
 * key kept in the Android keystore. checkFirstTimeLogin decides whether to ask. storeCredentials
 * finds or creates the key and calls save once per value. save writes each ciphertext and its IV
 * to shared preferences under separate names. The stored "userid" preference is both the record of
 * who has been stored and the test that suppresses the prompt for that user.
 */
package com.lansaria.clearthreadjob.Biometric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.Utils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * After a user's first sign-in with a password, offers to keep the user name and password for
 * fingerprint sign-in. They are stored encrypted with the key "Key" of the AndroidKeyStore, the
 * way LoginActivity reads them back.
 */
public class BiometricUtils {
    private final Context context;
    private final String userName;
    private final String password;
    private final Activity activity;
    private final MyApplication myApplication;

    public BiometricUtils(Context context, String userName, String password, Activity activity, MyApplication myApplication) {
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.activity = activity;
        this.myApplication = myApplication;
    }

    /** Asks once for each new user name; the credentials are stored only when the user agrees. */
    public void checkFirstTimeLogin() {
        // The flag is cleared before any check, so it ends false even when no dialog is shown.
        myApplication.runBiometricDialog = false;
        // The comparison ignores case, so a stored "ann" suppresses the prompt for "Ann"; a null
        // name or password never prompts.
        if (userName == null || password == null || userName.equalsIgnoreCase(storedUserName())) {
            return;
        }
        // No dialog is built for an activity that is already finishing, since the window it would
        // attach to is going away.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Fingerprint sign-in")
                    .setMessage("Sign in with your fingerprint next time?")
                    .setPositiveButton("Yes", (dialog, which) -> storeCredentials())
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    private String storedUserName() {
        return Utils.getStringFromSp(context, "userid");
    }

    private void storeCredentials() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, with a null parameter, before its keys
            // can be read.
            ks.load(null);
            SecretKey key = (SecretKey) ks.getKey("Key", null);
            // The key is made only once and later stores reuse it, so values saved earlier can
            // still be decrypted.
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder("Key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                key = generator.generateKey();
            }
            save(key, userName, "username", "encryptionIv_2");
            save(key, password, "password", "encryptionIv");
            // Saved last, so the user counts as stored only after both values are written; if
            // anything throws first, the exception is printed and the prompt appears again on the
            // next sign-in.
            Utils.saveStringToSp(context, "userid", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save(SecretKey key, String value, String valueName, String ivName) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Initialising without an IV lets the cipher pick a fresh random one, so each of the two
        // values gets its own IV; that is why getIV is saved beside the ciphertext for decryption.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
        Utils.saveStringToSp(context, valueName, Base64.encodeToString(encrypted, Base64.DEFAULT));
        Utils.saveStringToSp(context, ivName, Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
    }
}
