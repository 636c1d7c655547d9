package com.wm.util;

import java.util.Random;

/**
 * this class will return an 16 bytes hex-string that uniquely identifies this invokation
 * in space and time. not quite as strong as a true guid but orders of magnitude faster.
 */

public class UUID
{
    /**
     * Host address bytes packed little-endian into a long; it stays 0 if the local host cannot be
     * read.
     */
    static long hwid;
    static Random rand;
    
    static
    {
        hwid = 0;
        rand = new Random();
        try { 
            byte[] b = Config.getLocalHost().getAddress();
            
            for (int i = 0; i < b.length; i++) {
                hwid |= ((long)b[i] & (long)0xff) << (i * 8);
            }
        } catch (Exception e) {
            
        }
    }
    
    public static String generate ()
    {
        // Time is mixed with the host id so different hosts differ in the low half.
        long l1 =  System.currentTimeMillis() ^ hwid;
        
        byte[] b = new byte[8];
        
        rand.nextBytes(b);
        
        long l2 = 0;
        
        for (int i = 0; i < 8; i++) {
            l2 |= ((long)b[i] & (long)0xff) <<  (i * 8);
        }
        
        // toHexString drops leading zeros, so the result is at most 32 hex digits and may be
        // shorter.
        return Long.toHexString(l2) + Long.toHexString(l1);
    }
    
    public static void main(String[] args)
    {
        System.out.println( "sample1: " +  generate() );
        System.out.println( "sample2: " +  generate() );
        System.out.println( "sample3: " +  generate() );
        
        long time = System.currentTimeMillis();
        for (int i = 0; i < 10000; i++)
        {
            generate();
        }
        time  = System.currentTimeMillis() - time;
        System.out.println("generated 10000 uuid's in " + time + " ms");
    }
}
