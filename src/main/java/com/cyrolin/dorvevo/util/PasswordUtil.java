/*
 * Stores and checks passwords as a salt followed by a hex SHA-1 digest, and turns text into Base64
 * ciphertext and back with a DES key built from a password. generateSaltedHash produces the stored
 * form, and verifySaltedHash reads the first SaltLength characters of that form back as the salt
 * and hashes again, so both depend on the salt always sitting in exactly those leading characters.
 * encrypt and decrypt share getKey and the same cipher transformation. decrypt reads back a single
 * line, which matches the single println in encrypt. The only shared state is the SecureRandom
 * used for new salts.
 */
package com.cyrolin.dorvevo.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class PasswordUtil
{    
    /**
     * Shared by all callers; it is only read when a new salt has to be made.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Both hashing and verification cut the salt at this length, so changing it makes every
     * previously stored hash fail to verify.
     */
    private static final int SaltLength = 10;
    
    //===========================================================================
    // The following several methods are used to hash passwords.
    //===========================================================================
    /**
     * Simple method to salt then hash plain text for comparison with previously
     * salted and hashed string.  Hashing algorithm is SHA-1.  The salt is 10
     * characters.
     * 
     * @param plainText The password to be hashed and salted.
     * 
     * @return The hashed and salted password text.
     */
    public static String generateSaltedHash(String plainText)
    {
        // Invoke the more generalized method with a null value to cause
        // a new salt to be generated.
        return generateSaltedHash(plainText, null);
    }
    
    /**
     * Simple method to mix salted text with plain text then generate a hashed
     * value for this for later authentication.
     * 
     * @param plainText    The text to be hashed.
     * @param salt         The salt to use, or null to generate a new one.
     * 
     * @return A salted hash password string for storage.
     */
    public static String generateSaltedHash(String plainText, String salt)
    {
        String hashedText = null;
        
        try
        {
            final MessageDigest hasher = MessageDigest.getInstance("SHA-1");
            String saltedText = null;
            byte[] digest = null;
            StringBuffer hexBuffer = null;
            
            // If the salt is null, we're creating a new password to be stored.
            // If the salt isn't null, it came from a saved password to be
            // compared using verifySaltedHash for authentication.
            if (salt == null)
            {
                // 130 random bits written in base 32 give at most 26 digits (5 bits per digit),
                // drawn from 0-9 and a-v; only the first SaltLength of them are kept.
                salt = new BigInteger(130, random).toString(32).
                    substring(0, SaltLength);
            }
            else
            {
                // Chop the salt down to SaltLength if it's too big.
                if (salt.length() >= SaltLength)
                {
                    // A salt shorter than SaltLength is used unchanged.
                    salt = salt.substring(0, SaltLength);
                }
            }
            
            // Create the hash for this password now that we definitely have a
            // salt to use.
            saltedText = salt + plainText;
            hasher.update(saltedText.getBytes());
            digest = hasher.digest();
            hexBuffer = new StringBuffer("");
            
            for (int i = 0; i < digest.length; i++)
            {
                // Masking gives 0..255, and adding 0x100 forces three hex digits; dropping the
                // first keeps two with any leading zero, e.g. 0x0A -> 266 -> "10a" -> "0a", and -1
                // -> 255 -> 511 -> "1ff" -> "ff".
                hexBuffer.append(Integer.
                    toString(((digest[i]&0x000000FF)+0x100), 16).substring(1));
            }
            
            // SHA-1 yields 20 bytes, so the result is the salt plus 40 hex characters, 50
            // characters for a 10-character salt.
            hashedText = salt + hexBuffer.toString();
        }
        catch (NoSuchAlgorithmException noSuchAlgorithm)
        {
            // Turns the checked exception into an unchecked one so callers need no throws clause.
            throw new NullPointerException("The SHA-1 algorithm does not "
                + "exist on this system."); 
        }
        
        return hashedText;
    }
    
    /**
     * Repeat the generate logic using the salt already found in the password.
     * If the resulting hashed and salted password matches the original
     * password then we have a match.
     * 
     * @param plainText    The plain text to check against saltedHash.
     * @param saltedHash   The salted and hashed password to check.
     * 
     * @return True if saltedHash is a hash and salt of plainText.
     */
    public static boolean verifySaltedHash(String plainText, String saltedHash)
    {
        // Break apart the salt and reuse it for the hash.
        final String salt = saltedHash.substring(0, SaltLength);
        // saltedHash must have at least SaltLength characters or the substring above throws; the
        // strings are equal only when the same plain text was hashed with the same salt.
        final String check = generateSaltedHash(plainText, salt);
        return check.equals(saltedHash);
    }
    
    //===========================================================================
    // Encryption and Decryption Methods.
    //===========================================================================
    public static String encrypt(String plaintext, String password)
    {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        CipherOutputStream cipherOutput = null;
        ByteArrayOutputStream byteOutput = null;
        PrintWriter writer = null;

        try
        {
            // Get the encryption key based on the password provided.
            final SecretKey key = getKey(password);
            
            // Prepare the cipher for encrypting with our key input.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // getKey needs a password of at least 8 UTF-8 bytes; a shorter one throws
            // InvalidKeyException, which the catch below wraps.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            
            // Prepare the output stream for capturing the encrypted text while
            // writing and flushing it.
            byteOutput = new ByteArrayOutputStream();
            cipherOutput = new CipherOutputStream(byteOutput, cipher);            
            writer = new PrintWriter(cipherOutput);    
            // println appends a line separator, which readLine in decrypt strips again; text
            // containing a line break only comes back up to its first break.
            writer.println(plaintext);
            // Flushing pushes the writer's buffered characters into the cipher stream, but the
            // final padded block is only written when the cipher stream is closed.
            writer.flush();
        }
        // Collapse all the exceptions into an illegal argument.
        catch (Exception generic)
        {
            // Any failure, from a short key to a missing algorithm, reaches the caller as
            // IllegalArgumentException with the original exception as its cause.
            throw new IllegalArgumentException(generic);
        }
        finally
        {
            // Closing the writer closes the cipher stream, which finishes the cipher and writes
            // the last block; this must happen before toByteArray below reads the buffer.
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(cipherOutput);
            IOUtils.closeQuietly(byteOutput);
        }
        
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here
        // after the finally block.
        return new String(Base64.encodeBase64(byteOutput.toByteArray()));
    }

    /**
     * Reverses encrypt: Base64-decodes the text, decrypts it with the key from the same password,
     * and returns the first line, or null when the decrypted stream holds no characters.
     */
    public static String decrypt(String encryptedText, String password)
    {
        BufferedReader reader = null;
        CipherInputStream cipherInput = null;
        ByteArrayInputStream byteInput = null;
        String plainText = "";

        try
        {
            // Get the decryption key based on the password provided.
            final SecretKey key = getKey(password);
            
            // Prepare the cipher input streams and apply the decryption key.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            
            byteInput = new ByteArrayInputStream(
                Base64.decodeBase64(encryptedText.getBytes()));
            
            cipherInput = new CipherInputStream(byteInput, cipher);
            // Uses the platform default charset, the same one the PrintWriter in encrypt used to
            // write the text.
            reader = new BufferedReader(new InputStreamReader(cipherInput));
            
            // Read back from the streams, decrypting on-the-fly.
            plainText = reader.readLine();
        }
        // Collapse all the exceptions into an illegal argument.
        catch (Exception generic)
        {
            // Any failure in key setup, decoding or reading is rethrown with its cause, as in
            // encrypt.
            throw new IllegalArgumentException(generic);
        }
        finally
        {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(cipherInput);
            IOUtils.closeQuietly(byteInput);
        }
        
        return plainText;
    }
    
    /**
     * Encodes the password (which must be at least 8 bytes in UTF-8).
     * 
     * @param password  The password to be encoded.
     * 
     * @return The key generated by the password.
     * 
     * @throws java.security.InvalidKeyException
     * @throws java.security.spec.InvalidKeySpecException
     * @throws java.security.NoSuchAlgorithmException
     */
    private static SecretKey getKey(String password) throws InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException
    {
        // DESKeySpec takes only the first 8 bytes, so passwords that share their first 8 UTF-8
        // bytes produce the same key.
        byte[] key = StringUtil.getUTF8Bytes(password);
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(desKeySpec);
    }
}
