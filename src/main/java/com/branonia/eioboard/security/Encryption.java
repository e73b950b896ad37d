package com.branonia.eioboard.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with Base64 text. The AES key is the SHA-256 digest of the key bytes and the
 * IV the first 16 bytes of the SHA-256 digest of the iv bytes, so any lengths work. Uses no Android
 * class, so it also runs on a plain JVM.
 */
public class Encryption
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public Encryption(byte[] key, byte[] iv)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            this.key = new SecretKeySpec(digest.digest(key), "AES");
            this.iv = new IvParameterSpec(Arrays.copyOf(digest.digest(iv), 16));
        }
        catch(Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A new Cipher on each call, so one instance may be shared between threads.
     */
    public String encryptString(String input)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.getEncoder().encodeToString(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        }
        catch(Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public String decryptString(String input) throws Exception
    {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getDecoder().decode(input)), StandardCharsets.UTF_8);
    }
}
