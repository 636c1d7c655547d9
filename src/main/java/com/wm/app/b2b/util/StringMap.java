/*
 * Reversible character-scrambling and code-checking helpers that share one random generator and
 * one character range (base, length). mangle hides up to 14 characters in a 25-character string:
 * 10 random characters, a length character, the text, then random padding, each chained to the
 * previous one by modular addition; unmangle reverses it. extract undoes split, fixnum, encode and
 * flatten, in reverse order, through merge, unfixnum, decode and unflatten. isValid checks a
 * code's leading characters, an expiry date, a customer number or the local host address.
 */
package com.wm.app.b2b.util;

import com.wm.util.Config;

import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public
class StringMap
	{
	/**
	 * base is the lowest character code produced and length the span of codes; mode true gives
	 * 65..99, and false gives 32..125.
	 */
	int		base=65;
	int		length=35;
	Random	random = new Random();

	// Constructor
	public	StringMap( )
		{
		this(true);
		}

	// Constructor
	public	StringMap( boolean mode )
		{
		if ( mode ) { base = 65; length = 35; }
		else { base = 32; length = 94; }
		}

	// Unmangle a String
	public String unmangle( String string ) 
		{
		// Only 25-character input is accepted, which is the length mangle always produces.
		if ((string == null) || (string.length() != 25) )
			{
			return null;
			}
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[25];
		// Walks backwards so each character is unrolled against its predecessor; buf[0] only
		// seeded the chain and stays unset.
		for (int count=24; count>0; count--)
			{
			int last = string.charAt(count);
			buf[count] = (char)unroll(last,string.charAt(count-1));
			}
		// buf[10] holds the text length offset by base; with base 65, a value of 70 means 5
		// characters starting at index 11.
		int len = buf[10] - base;
		for (int i=11; i<11+len; i++)
			 sb.append(buf[i]);
		return sb.toString();
		}
	
	// Mangle a String
	public String mangle( String string ) 
		{
		if ( (string == null) || (string.length() == 0 ) )
			return null;

		char[] buf = new char[25];
		int next=0;
		int count=0;
		int last = nextChar();

		for (int i=0; i<10; i++)
			{
			last = roll(last);
			buf[count++] = (char)last;
			}
		int len = string.length();
		// Longer input is truncated, because 10 random characters, 1 length character and 14 text
		// characters fill the 25 slots.
		if (len > 14) len = 14;
		last = roll(last,len+base);
		buf[count++] = (char)last;
		for (int i=0; i<len; i++)
			{
			last = roll(last,string.charAt(i));
			buf[count++] = (char)last ;
			}
		// Random padding makes every output exactly 25 characters, whatever the input length.
		while (count < 25)
			{
			next = nextChar();
			last = roll(last,next);
			buf[count++] = (char)last ;
			}
		return new String(buf);
		}

	// Return a random character code within the range
	private int nextChar() 
		{  
		// nextFloat lies in [0,1), so the result lies between base and base+length-1.
		return (int)(random.nextFloat()*(float)length+(float)base); 
		}

	// roll for a random value
	private int roll(int last) 
		{  
		return roll(last,nextChar());  
		}
	
	// Roll for non random value 
	private int roll(int last, int key)
		{
		// Example with base 65 and length 35: roll(90, 80) gives 105, which is above 100, so it
		// wraps to 70; unroll(70, 80) gives 55, which is below 65, so it returns 90.
		int next=last+key-base;
		if (next > base+length) next = next-length;
		return next;
		}

	// Unroll for non random values
	private int unroll(int last, int key)
		{
		int next=last-key+base;
		if (next < base) next = next+length;
		return next;
		}
	
	// Reverse of combine: unroll each code character with the matching bit
	private String split(String bit, String code)
		{
		// Reverses combine one character at a time; null or unequal-length input yields null.
		if ( bit == null || code == null ) return null;
		if ( bit.length() != code.length() ) return null;
		char[] key = new char[bit.length()];
		for (int i = 0; i<key.length; i++)
			key[i] = (char)unroll( (int) code.charAt(i), (int) bit.charAt(i));
		return new String(key);
		}

	public String extract( String key )
		{
		return this.unflatten( this.decode( this.unfixnum( this.merge( key) ) ) );
		}

	public boolean isDemo( String code )
		{
		// A code counts as a demo code only when it starts with 'd'.
		if ( code == null || code.length() <= 0 ) return false;
		if ( code.charAt(0) == 'd' ) return true;
		else return false;
		}

	public Date getDate( String code )
		{
		if ( code == null || code.length() != 5 ) return null;

		Calendar	c = Calendar.getInstance();

		// Character 4 is the year after 1900, character 3 the zero-based Calendar month and
		// character 2 the day; the date ends at 23:59:59 local time.
		c.set(1900+code.charAt(4), code.charAt(3), code.charAt(2), 23, 59, 59);
		return (c.getTime());
		}

	public boolean isValid( char root, String code )
		{
		if ( code == null || code.length()<5 ) return false;

		// Demo codes are valid only until their date; every other code must start with root.
		if ( this.isDemo( code ) )
			{ 
			Date now = new Date();
			Date exp = this.getDate( code );
			if ( exp.getTime() >  now.getTime() ) 
				{
				return true;
				}
			} 
		else 
			{
			if ( code.charAt(0) != root ) return false;
			// Codes starting "tk" must match the host address, codes starting "t2" need a nonzero
			// customer id, and codes starting 's', 'b' or 'e' must match the host address.
			if ( code.charAt(0) == 't' )
				{
				if (code.charAt(1) == 'k')
					{
					return this.matchLocalHost( code );
					}
				else if ( code.charAt(1) == '2')
					{
					return ( this.getCustID( code ) == 0 ? false : true );
					}
				}
			else if ( code.charAt(0) == 's' || code.charAt(0) == 'b' || code.charAt(0) == 'e' )
				{
        return this.matchLocalHost( code ); 
				}
			else if ( code.substring(0,3).equals("rt2") )
			  {
				return true;
  			}
			else return false;
			}
		return false;
		}

	private boolean matchLocalHost( String code )
		{

		try 
			{ 
			byte[] h = this.getIP(code); 

			// Accepts the four bytes from getIP either in the host address's own byte order or
			// fully reversed.
			byte[] b = Config.getLocalHost().getAddress();

			if ( b.length != h.length )  return false;
			boolean bad = false;

			for (int i=0; i<b.length; i++)
				if( b[i] != h[i]) bad=true;

			if ( !bad ) return true;

			// also accept the address in reverse byte order
			for (int i=b.length; i>0; i--)
				if ( b[i-1] != h[h.length-i]) return false;

			return true;
			}
		catch (UnknownHostException e)
			{
			return false;
			}
		}

	private byte[] getIP( String code )
		{
		// Only 6-character codes carry an address: characters 2 to 5 each become one byte, keeping
		// the low 8 bits.
		if ( code == null || code.length() != 6 ) return null;

		byte[] b = new byte[4];
		b[0]= (byte) code.charAt(2);
		b[1]= (byte) code.charAt(3);
		b[2]= (byte) code.charAt(4);
		b[3]= (byte) code.charAt(5);

		return b;
		}

	public int getCustID( String code )
		{
		if ( code == null || code.length() != 7 ) return 0;
		
		int x2 = code.charAt(2);
		int x1 = code.charAt(3);
		int x0 = code.charAt(6);

		// Character 6 must repeat character 2 as a check; for example 'A','B' gives 65<<8|66 =
		// 16706.
		if ( x2 != x0 ) return 0;
	
		return (x2<<8 | x1);
		}

	public int getSeqID( String code )
		{
		if ( code == null || code.length() != 7 ) return 0;
		
		int x2 = code.charAt(4);
		int x1 = code.charAt(5);

		// The sequence id uses characters 4 and 5, high byte first, and has no check character.
		return (x2<<8 | x1);
		}

	public 	String merge( String key )
	{
		// Reverses split(String): in each 6-character group the first 4 characters are kept, the
		// 5th must equal the running checksum and the 6th must be a space; any mismatch returns
		// null.
		if ( key == null ) return null;

		StringBuffer sb = new StringBuffer();
		int crc = 1;
		for (int i = 0; i<key.length(); i++)
			{
			switch ( i % 6)	
				{
				case 4:
					{
					// The checksum is never reset, so each check character depends on every data
					// character before it.
					crc %= 35;
					crc += 65;
					crc = fixchar(crc);	
					if ( (char)crc != key.charAt(i) ) return null;
					break;
					}
				case 5:
					{
					if ( key.charAt(i) != ' ' ) return null;
					break;
					}
				default:
					{
					crc += (int)key.charAt(i);	
					sb.append( key.charAt(i) );
					}
				}
			}
		return sb.toString();
	}

	public 	String unflatten( String key )
		{
		if ( key == null ) return null;

		// Each pair of letters gives one character as a high and low nibble, for example "EB"
		// gives 4*16+1 = 65; an odd last character is dropped.
		char[] oldkey = new char[key.length()/2];
			for (int i = 0; i<oldkey.length; i++)
				oldkey[i] = (char)( ( (int)key.charAt(2*i) - 65) * 16 +(key.charAt(2*i+1)- 65) );
		return new String( oldkey );
		}

	private char fixchar( int in )
		{
		// Codes above 90 move down by 43, so 91 becomes 48; unfixchar moves codes below 65 back
		// up.
		if ( in > 90 ) return (char) ( in - 43);
		else return (char) in;
		}

	private char unfixchar( int in )
		{
		if ( in < 65 ) return (char) ( in + 43);
		else return (char) in;
		}

	public	String unfixnum( String key )
		{
		if ( key == null ) return null;

		char[] newkey = new char[key.length()];
		for (int i = 0; i<newkey.length; i++)
			newkey[i] = unfixchar((int)key.charAt(i));
		return new String( newkey );
		}



	public	String decode( String code )
		{
		if ( code == null ) return null;

		// The first half is the random key and the second half the combined text, matching what
		// encode builds.
		String bits = code.substring( 0, (code.length()/2) );
		return this.split( bits, code.substring( (code.length()/2) ) );

		}

	// Group into blocks of four, each followed by a check character and a space
	public 	String split( String key )
		{
		if ( key == null ) return null;

		StringBuffer sb = new StringBuffer();
		int crc = 1;
		for (int i = 0; i<key.length(); i++)
			{
			sb.append( key.charAt(i) );
			crc += (int)key.charAt(i);
			if ( i%4 == 3)
				{
				crc %= 35;
				crc += 65;
				crc = fixchar(crc);	

				sb.append( (char)crc );
				sb.append( ' ' );
				}
			}
		return sb.toString();
		}


	public	String flatten( String key )
		{
		if ( key == null ) return null;

		char[] newkey = new char[key.length()*2];
			for (int i = 0; i<key.length(); i++)
				{
				// Example: 'A' (65) becomes 'E' (65/16 = 4) followed by 'B' (65%16 = 1).
				newkey[2*i] = (char)(key.charAt(i) / 16 + 65);
				newkey[2*i+1] = (char)(key.charAt(i) % 16 + 65);
				}
		return new String( newkey );
		}

	public	String fixnum( String key )
		{
		if ( key == null ) return null;

		char[] newkey = new char[key.length()];
		for (int i = 0; i<newkey.length; i++)
			newkey[i] = fixchar((int)key.charAt(i));
		return new String( newkey );
		}

	public	String encode( String key )
		{
		if ( key == null ) return null;

		// The output is twice the input length: random characters first, then the input rolled
		// against them.
		String bits = this.randomString(key.length());

		return bits + this.combine( bits, key );
		}


	public	String randomString( int strlen )
		{
		char c[] = new char[strlen];
		for (int i = 0; i<c.length; i++)
			c[i] = (char)nextChar();
		return  new String(c);
		}

	public	String combine( String bit, String key )
		{
		if ( bit == null || key == null ) return null;
		if ( bit.length() != key.length() ) return null;
		char[] code = new char[bit.length()];
		for (int i = 0; i<code.length; i++)
			code[i] = (char)roll( (int) bit.charAt(i), (int) key.charAt(i));
		return new String(code);
		}

}
