package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.soap.coder.SoapCoderRuntimeException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateCoder extends BaseTypeCoder implements ISimpleTypeCoder {
	private final static String DASH = "-";

	/**
	 * Determines whether this coder codes for a simple data type.
	 * 
	 * @return true
	 */
	public boolean isSimpleTypeCoder() {
		return true;
	}

	/**
	 * Determines whether this coder codes for a complex data type. (List,
	 * Hashtable, IData, etc.)
	 * 
	 * @return false
	 */
	public boolean isComplexTypeCoder() {
		return false;
	}

	/**
	 * Converts the specified Java object into a SOAP compatible encoded string
	 * representation of the data.
	 * 
	 * This method is called as part of the encoding process.
	 * 
	 * @param data
	 *            The Java object to be converted into a string.
	 */
	public String encode(Object data) {
		
		if ( data instanceof String )
  			return (String) data;
  			
  		// Month and day are zero-padded, so 5 March 2001 encodes as "2001-03-05"; Calendar.MONTH
  		// is zero-based, hence +1.
  		if ( data instanceof GregorianCalendar ) {
  			GregorianCalendar d = (GregorianCalendar) data;
  			int year = d.get(Calendar.YEAR);
  			int month = d.get(Calendar.MONTH);
  			int day = d.get(Calendar.DAY_OF_MONTH);
	
	  		StringBuffer sb = new StringBuffer();
	  		sb.append(year);
	  		sb.append(DASH);
	  		if (month+1 < 10) sb.append('0');
	  		sb.append(month+1);
	  		sb.append(DASH);
	  		if (day < 10) sb.append('0');
	  		sb.append(day);
	  		return sb.toString();
		} else if (data instanceof java.util.Date) {
            // Plain Date values are formatted with padding, so the same date becomes "2001-03-05".
            return DateTimeDT.convertDate((java.util.Date)data, "yyyy-MM-dd", null);
		} else {
  			return (data.toString());
  		}
  	}

	/**
	 * Converts the specified SOAP encoded string representation of a datum into
	 * its Java object counterpart.
	 * 
	 * This method is called as part of the decoding process.
	 * 
	 * @param data
	 *            The SOAP encoded string representation of a datum to be
	 *            converted into an object.
	 */
	public Object decode(String data) {
	
	    try {
	  		
	  		// Expects exactly yyyy-MM-dd; any other shape, including "2001-8-13", ends in the
	  		// catch block and becomes INVALID_DATE_PATTERN.
	  		if ( data == null || data.length() < 1 ) {
	  			return null;
	  		}
	  		int dash = data.indexOf( DASH );
	  		String yyyy = data.substring(0, dash);
	  		if ( yyyy.length() != 4 ) {
	  			throw new Exception();
	  		}
	  		int year = Integer.parseInt( yyyy );
	
	  		
	  		data = data.substring( dash+1 );
	  		dash = data.indexOf( DASH );
	  		String MM = data.substring( 0, dash );
	  		if ( MM.length() != 2 ) {
	  			throw new Exception();
	  		}
	  		// Date months are zero-based, so "03" is stored as 2.
	  		int month = Integer.parseInt( MM ) - 1;
	  		
	  		String dd = data.substring( dash+1 );
	  		if ( dd.length() != 2 ) {
	  			throw new Exception();
	  		}
	  		int day = Integer.parseInt(dd);
	  		
	  		// The deprecated Date constructor takes the year minus 1900 and uses the default time
	  		// zone.
	  		return new Date(year-1900,month,day);
	  	} catch ( Exception e ) {
			throw new SoapCoderRuntimeException(
											SoapCoderRuntimeExceptionBundle.class
											,SoapCoderRuntimeExceptionBundle.INVALID_DATE_PATTERN
											,"",new Object[]{data});
	  	}
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return Date.class;
	}
	
	/**
	 * Test method exercises the coder functions.
	 * 
	 * @param args
	 *            The argument strings
	 */
	public static void main(String[] args) {
		DateCoder coder = new DateCoder();
		String[] tests = { "1991-01-01", "2001-8-13", "2000-12-31", "1970-9-2", "1966-4-23", "1850-10-4", "1066-5-6", "2055-5-5", "2222-2-22", "0001-12-31" };
		for (int i = 0; i < tests.length; i++) {
			// decode returns a Date, so the Calendar cast throws ClassCastException; each failure
			// is printed and the loop goes on.
			try {
				Calendar cal = (Calendar) coder.decode(tests[i]);
				
				String en = coder.encode(cal);
				
				System.out.println(tests[i] + "\t round trips to " + en);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
