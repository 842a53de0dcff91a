/*
 * Encrypts and decrypts text with AES in CBC mode without cipher padding, taking the key and IV as
 * UTF-8 strings and exchanging ciphertext as hex. Encryption pads the plaintext with NUL
 * characters itself, and decryption trims them off again, so the two methods are used as a pair.
 */
package jowo;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {
    public static String encrypt(String plainText, String key, String iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // AES needs 16, 24 or 32 key bytes and a 16-byte IV, or init throws.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        StringBuilder plainTextBuilder = new StringBuilder(plainText);
        // Padding counts UTF-8 bytes: 20 ASCII characters get 12 NULs to make 32 bytes, "é" (two
        // bytes) gets 14, and an exact multiple of 16 gets none.
        int byteLength = plainText.getBytes(StandardCharsets.UTF_8).length;
        if (byteLength % 16 != 0) {
            int padlen = 16 - byteLength % 16;
            for (int i = 0; i < padlen; i++) {
                plainTextBuilder.append('\0');
            }
        }
        byte[] content = plainTextBuilder.toString().getBytes(StandardCharsets.UTF_8);
        byte[] cipherText = cipher.doFinal(content);

        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[cipherText.length * 2];
        for (int j = 0; j < cipherText.length; j++) {
            // Each byte becomes two hex digits, high nibble first; for example, 0x3F becomes "3F".
            int v = cipherText[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars).toUpperCase(Locale.ROOT);
    }

    public static String decrypt(String cipherText, String key, String iv) {
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // Input must be an even-length hex string whose byte count is a multiple of 16; an odd
            // length throws at charAt(i + 1).
            final byte[] output = new byte[cipherText.length() / 2];
            for (int i = 0, j = 0; i < cipherText.length(); i += 2, j++) {
                output[j] = (byte) ((Character.digit(cipherText.charAt(i), 16) << 4)
                        + Character.digit(cipherText.charAt(i + 1), 16));
            }

            byte[] decrypted = cipher.doFinal(output);
            String content = new String(decrypted, StandardCharsets.UTF_8);
            // trim strips the NUL padding added by encrypt, along with any leading or trailing
            // whitespace.
            return content.trim();
        } catch (Throwable ex) {
            // Any failure is rethrown unchanged, checked exceptions included, and JowoSdk.init
            // catches it.
            throw sneakyThrow(ex);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
