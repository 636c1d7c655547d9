package com.wm.security;

import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

public class PasswordUtil
{
    // algorithms
    public static final String ALGORITHM_SHA256 = "SHA-256"; 
    public static final String ALGORITHM_SHA384 = "SHA-384";
    public static final String ALGORITHM_SHA512 = "SHA-512";
    
    // headers
    public static final String HASH_STR_256_v1 = "{sha-256}"; //$NON-NLS-1$ 
    public static final String HASH_STR_256_v2 = "{sha-256_v2}"; //$NON-NLS-1$
    public static final String HASH_STR_256_CURRENT = HASH_STR_256_v2; 

    // encodings
    public static final String ENCODING_UTF8 = "UTF8"; //$NON-NLS-1$  

    private final static byte[] SAG = "SAG".getBytes();

    private final static int SALT_LENGTH_EIGHT = 8;

    private final static String PROP_ITERATION = "watt.server.auth.password.hashIterations"; 
    private static int hashIterations = 1000;
    /**
     * The iteration count is read once at class load. It must be positive, defaults to 1000, and
     * is capped at 99999, so the padded form never needs more than 5 digits.
     */
    static
    {
        hashIterations = Config.getPositiveIntProperty ( 1000, PROP_ITERATION );
        if ( hashIterations > 99999 )
        {
            JournalLogger.log ( 9999, JournalLogger.FAC_AUTHENTICATION, JournalLogger.ERROR, "watt.server.auth.password.hashIterations cannot be more than 99999. Resetting to 99999" );
            hashIterations = 99999;
        }
    }

    /**
     * Check if password string is hashed
     * 
     * @param passString password string
     * @return boolean value, <B>true<B> for hashed password string; <B>false<B> for not
     */
    public static boolean isPasswordSupported(String passString)
    {   
    	
        // Throws NullPointerException on null input. Only the v1 and v2 headers count as supported
        // hashes.
        if (passString.startsWith(HASH_STR_256_v1) || passString.startsWith(HASH_STR_256_v2)) 
        	return true;
        else 
        	return false;
    }
 
    /**
     * Generate a new salt of n bytes. Uses SecureRandom.
     * @param numberOfBytes number of byte for the salt
     * @return byte array of salt
     */
    public static byte[] getSecureSalt(int numberOfBytes)
    {
        SecureRandom random = new SecureRandom();
        byte[] newSalt = new byte[numberOfBytes];
        random.nextBytes(newSalt);
        return newSalt;
    }

    /**
     * Generate a new salt of n bytes. Uses Java util Random. Use getSecureSalt()
     * if security is required for analyzing the salt.
     * @param numberOfBytes number of bytes for the salt
     * @return byte array of salt
     */
    public static byte[] getSalt(int numberOfBytes)
    {
        // java.util.Random is predictable, so its salt is not used for password hashing here;
        // getPasswordHash uses getSecureSalt.
        Random random = new Random();
        byte[] newSalt = new byte[numberOfBytes];
        random.nextBytes(newSalt);
        return newSalt;
    }


    /**
     * Hashes the password with sha-256, a secure salt and the configured number of iterations.
     * 
     * @param password Password as token or byte[] as string
     * @param encoding charset identifier if necessary
     * @param fipsProvider fips provider if any
     * @return Hashed password
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws UnsupportedEncodingException 
     */
    public static String getPasswordHash(String password,String encoding,String fipsProvider)
	     throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException
	{
		// Null or empty passwords produce no hash, and callers receive null.
		if (password == null || password.equals("")) 
			return null;
		
		if (encoding == null)
			encoding = ENCODING_UTF8;

		byte[] salt = getSecureSalt(SALT_LENGTH_EIGHT);
		
		byte[] output = getSaltedDigest(getBytes(password,encoding), salt, fipsProvider,hashIterations);
		byte[] padedIterations = getPadedIterations (hashIterations);
		
		// Layout is digest + 8-byte salt + 5 ASCII iteration digits. With SHA-256 that is 32 + 8 +
		// 5 = 45 bytes, which Base64-encodes to 60 characters after the {sha-256_v2} header.
		byte[] hashed = new byte[output.length + salt.length + padedIterations.length];

		System.arraycopy(output, 0, hashed, 0, output.length);
		System.arraycopy(salt, 0, hashed, output.length, salt.length);
		System.arraycopy(padedIterations, 0, hashed, output.length + salt.length, padedIterations.length);

		// New hashes always carry the v2 header. v1 strings can still be verified but are never
		// produced.
		return HASH_STR_256_CURRENT + new String(Base64.encode(hashed));
	}
	
    /**
     * 
     * @param guess Attempted password. It can be token or byte[] as string
     * @param hashedString Hashed string  
     * @param encoding charset identifier if necessary
     * @param fipsProvider fips provider if any
     * @return <B>true<B> if they match; <B>false<B> if they don't match
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws UnsupportedEncodingException
     */
	public static boolean checkPassword(String guess, String hashedString, String encoding,String fipsProvider)
            throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException
    {

        // A v2 header is required here. v1 strings go to the older check, and anything else fails
        // without an exception.
        if (hashedString == null)
            return false;
    
  		// check against algorithm sha-256_v2
		if (!hashedString.startsWith(HASH_STR_256_v2))
		{
			// if password hashed with v1, use v1 check method
			if(hashedString.startsWith(HASH_STR_256_v1))
				return checkPassword_v1(guess, hashedString, encoding,fipsProvider);
    
			return false;
		}

		if (encoding == null)
			encoding = ENCODING_UTF8;
		
		// remove {sha-256_v2} from the string
		String passString2 = hashedString.substring(HASH_STR_256_v2.getBytes().length);
		// The header is stripped using its byte length, which equals its character length because
		// the header is ASCII.
		byte[] base64pass = getBytes(passString2, encoding);
		byte[] pass = Base64.decode(base64pass);

		byte[] salt = new byte[SALT_LENGTH_EIGHT];
		byte[] padedIterations = new byte[5];

		// The digest length is whatever remains after removing the 13 trailing bytes, so the field
		// is read from the end backwards.
		byte[] digest = new byte[pass.length - SALT_LENGTH_EIGHT - padedIterations.length];

		// copy the iterations 5 bytes (last 5 bytes)
		System.arraycopy(pass, (pass.length - padedIterations.length), padedIterations, 0, padedIterations.length);

		// copy the salt (next 8 bytes)
		System.arraycopy(pass, (pass.length - SALT_LENGTH_EIGHT - padedIterations.length), salt, 0, salt.length);

		// copy the digest data
		System.arraycopy(pass, 0, digest, 0, pass.length - SALT_LENGTH_EIGHT - padedIterations.length);

		// The iteration count is read from the stored hash, not from the current setting. Hashes
		// made under an older setting still verify after the property changes.
		int iterations = (Integer.valueOf(new String(padedIterations))).intValue ();

  		byte[] newDigest = getSaltedDigest( getBytes(guess,encoding), salt, fipsProvider,iterations);

		// MessageDigest.isEqual compares without stopping at the first differing byte. A null
		// guess gives a null digest and returns false.
		return newDigest != null && MessageDigest.isEqual(digest, newDigest);
    }
    
    
    /**
     * Same logic as checkPassword, but for hashes in the older {sha-256} format,
     * which carry no iteration count and always use 1000 iterations.
     * 
     * @param guess Attempted password. It can be token or byte[] as string
     * @param hashedString Hashed string  
     * @param encoding charset identifier if necessary
     * @param fipsProvider fips provider if any
     * @return <B>true<B> if they match; <B>false<B> if they don't match
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws UnsupportedEncodingException
     */
    public static boolean checkPassword_v1(String guess, String hashedString, String encoding,String fipsProvider)
    throws NoSuchAlgorithmException, NoSuchProviderException, UnsupportedEncodingException
	{

		if (hashedString == null || !hashedString.startsWith(HASH_STR_256_v1))
			return false;

		if (encoding == null)
			encoding = ENCODING_UTF8;
		
		// remove {sha-256} from the string
		String passString2 = hashedString.substring(HASH_STR_256_v1.getBytes().length);
		byte[] base64pass = getBytes(passString2, encoding);
		byte[] pass = Base64.decode(base64pass);

		byte[] salt = new byte[SALT_LENGTH_EIGHT];
		// The v1 layout is digest + 8-byte salt, e.g. 32 + 8 = 40 bytes for SHA-256.
		byte[] digest = new byte[pass.length - SALT_LENGTH_EIGHT];

		// copy the salt (last 8 bytes) to salt
		System.arraycopy(pass, (pass.length - SALT_LENGTH_EIGHT), salt, 0, salt.length);

		// copy the rest of the bytes
		System.arraycopy(pass, 0, digest, 0, pass.length - SALT_LENGTH_EIGHT);

      	// v1 hashes carry no iteration field and are always checked with 1000 iterations.
      	byte[] newDigest = getSaltedDigest(getBytes(guess,encoding), salt, fipsProvider,1000);

		return newDigest != null && MessageDigest.isEqual(digest, newDigest);

	}
    
	/**
	 * For internal use only
	 * Return null if input string is null
	 * If no encoding specified, use default system charset 
	 * 
	 * @param stringVal String input 
	 * @param encoding charset identifier if necessary
	 * @return byte[]
	 * @throws UnsupportedEncodingException
	 */
    private static byte[] getBytes(String stringVal, String encoding) throws UnsupportedEncodingException
    {
       if (stringVal == null)
       {
       		return null;
       }
       else if (encoding == null)
        {
        	// Without an encoding the platform default charset is used. Public callers always pass
        	// UTF8 when encoding is null.
        	return stringVal.getBytes();
        }
       else
       {
    	   return stringVal.getBytes(encoding);
       }
    }
    
    /**
	 * For internal use only
	 * Return null if input byte is null
	 * If no encoding specified, use default system charset 
     * @param bytes byte array
     * @param encoding charset identifier if necessary 
     * @return String.
     * @throws UnsupportedEncodingException
     */
    private static String getString(byte[] bytes, String encoding) throws UnsupportedEncodingException
    {
    	if (bytes == null)
    	{
    		return null;
    	}
    	else if (encoding == null)
        {
    		 return new String(bytes);
        }
    	else
    	{
    		return new String(bytes,encoding);
    	}
    }
    
    
	/**
     * Creates a SAG + salted hash + <iterations> of the password.
     * 
     * @param pass Password token, in byte array
     * @param salt Salt as byte array
     * @param fipsProvider FIPS provider name
     * @return Hashed byte array
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    private static byte[] getSaltedDigest(byte[] pass, byte[] salt, String fipsProvider, int iterations)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (pass == null)
        	return null;
              
        // password + "SAG" + salt concatenated, passed to a hash function
        // To match a hashed password to this password / salt pair, look for a
        // hash of this result
        byte[] input = new byte[pass.length + SAG.length + salt.length];
        System.arraycopy(pass, 0, input, 0, pass.length);
        System.arraycopy(SAG, 0, input, pass.length, SAG.length);
        System.arraycopy(salt, 0, input, pass.length + SAG.length, salt.length);
        
        return getDigest(input, iterations, ALGORITHM_SHA256, fipsProvider);
    }
    

    /**
     * Creates a hash of the byte array, using the provider and algorithm, then perform digest x times defined by 
     * iterations parameter
     * 
     * @param input Input as byte array
     * @param iterations Number of repeated execution of digest
     * @param algorithm Algorithm name. Eg: SHA-256
     * @param fipsProvider FIPS provider name
     * @return Hashed byte array
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    private static byte[] getDigest(byte[] input, int iterations, String algorithm,String fipsProvider)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (input == null)
            return null;

        MessageDigest digest = null;
        
		// A null or empty provider name selects the default provider. Otherwise the named provider
		// must exist, or NoSuchProviderException is thrown.
		if (fipsProvider == null || fipsProvider.equals(""))
			digest = MessageDigest.getInstance(algorithm);
		else
			digest = MessageDigest.getInstance(algorithm, fipsProvider);

    	byte[] output = null;
    	
    	// The total digest count is 1 + iterations. The default 1000 means 1001 SHA-256 passes,
    	// and verification must repeat exactly the same count.
    	output = digest.digest(input);
    	
    	if (iterations <= 0)
    	{
    		return output;
    	}
    	
    	int i = 0;
    	while ( i < iterations )
    	{
        	output = digest.digest(output);
    		i++;
    	}
    	return output;
    }
    
   /**
    * Internally use. Get 5 bytes representing the number of iteration. If the number is less than 5 characters,
    * pad it.
    *   
    * @param iterations Number of iteration
    * @return 5 bytes
    */
    private static byte[] getPadedIterations(int iterations)
    {
		if ( iterations > 99999 )
			iterations = 99999;
		// Left-pads to 5 digits, e.g. 1000 becomes "01000" and 10000 stays "10000". The cap above
		// keeps the pad index from going negative.
		String[] pad = new String[] { "", "0", "00", "000", "0000", "00000" };
		
		// number should be less than 99999
		StringBuilder sb = new StringBuilder(pad[5 - String.valueOf(iterations).length()]);   
		return sb.append(iterations).toString().getBytes();
    }
}
