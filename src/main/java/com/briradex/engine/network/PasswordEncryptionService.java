/*
 * Derives a password hash with PBKDF2 and makes random salts. The same password and salt always
 * give the same bytes, so the salt must be kept to recompute the hash.
 */
package com.briradex.engine.network;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 password hashing: the salt is sent with the new account, the hash replaces the password.
 */
public class PasswordEncryptionService {

    public byte[] getEncryptedPassword(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 160 bits is the length of a SHA-1 hash
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 20000, 160);
        // The factory name fixes HMAC-SHA1 as the function; getInstance throws
        // NoSuchAlgorithmException on a platform that lacks it.
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return f.generateSecret(spec).getEncoded();
    }

    public byte[] generateSalt() throws NoSuchAlgorithmException {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        return salt;
    }
}
