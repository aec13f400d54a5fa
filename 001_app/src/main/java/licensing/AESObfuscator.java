package licensing;

import android.util.Base64;
import javax.crypto.Cipher;

/**
 * Obfuscates stored licence values with AES (ciphers set up by app.core.LicenseManager). Each
 * value is bound to its key, so a value copied under another key does not read back.
 */
public final class AESObfuscator {
    public static final byte[] iv = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};
    private static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";

    public Cipher encryptor;
    public Cipher decryptor;

    public static final class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }

    public String obfuscate(String original, String key) {
        if (original == null) {
            return null;
        }
        try {
            return Base64.encodeToString(encryptor.doFinal((HEADER + key + original).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            String result = new String(decryptor.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), "UTF-8");
            if (result.indexOf(HEADER + key) != 0) {
                throw new ValidationException("Header not found (invalid data or key):" + obfuscated);
            }
            return result.substring(HEADER.length() + key.length());
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            throw new ValidationException(e.getMessage() + ":" + obfuscated);
        }
    }
}
