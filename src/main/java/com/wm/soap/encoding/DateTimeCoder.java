package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder {
	final private static String DASH = "-";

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
	 * SimpleDateFormat is not thread-safe, and this instance is shared by every call on the same
	 * coder.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	TimeCoder tc = new TimeCoder();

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
    	String dateString = null;
        
        if ( data instanceof String )
 			return (String) data;
 			
        if ( data instanceof GregorianCalendar ) {
        	GregorianCalendar gc = (GregorianCalendar) data;
 			// The time part comes from TimeCoder, and the date part is padded: March 5 gives
 			// "2001-03-05T" plus that time.
 			String time = tc.encode(data);
			int year = gc.get(Calendar.YEAR);
 			int month = gc.get(Calendar.MONTH);
 			int day = gc.get(Calendar.DAY_OF_MONTH);
			StringBuffer sb = new StringBuffer();
			sb.append(year);
			sb.append(DASH);
			if ( month < 9 ) {
				sb.append("0");
			}
			sb.append(month+1);
			sb.append(DASH);
			if ( day < 10 ) {
				sb.append("0");
			}
			sb.append(day);
			sb.append("T");
			sb.append(time);
			return sb.toString();
		} else if (data.getClass() == Date.class ) {
        	dateString = formatter.format((Date)data);
			return dateString;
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
		Date d = new Date();
		int T = data.indexOf("T");
		// Only a 'T' after position 0 gives date and time; input without it is handed to
		// DateCoder, whose Date result is wrapped in a calendar.
		if ( T > 0 ) {
			String date = data.substring(0,T);
			String time = data.substring(T+1);
			GregorianCalendar cal = (GregorianCalendar) tc.decode(time);
			int colon = date.indexOf(DASH);
			int year = Integer.parseInt( date.substring(0,colon));
			String dummy = date.substring(colon+1);
			colon = dummy.indexOf(DASH);
			int month = Integer.parseInt( dummy.substring(0,colon));
			int day = Integer.parseInt( dummy.substring(colon+1));
			// The date is set on the calendar from TimeCoder; month-1 turns the month into a
			// zero-based Calendar month, and unpadded parts such as "2001-8-13" are accepted here.
			cal.set(year,month-1,day);
			return cal;
		}
		DateCoder dc = new DateCoder();
		Object decoded = dc.decode(data);
		if ( decoded instanceof Date ) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime((Date) decoded);
			return gc;
		}
		return decoded;
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return GregorianCalendar.class;
	}
	
	/**
	 * Test method exercises the coder functions.
	 * 
	 * @param args
	 *            The argument strings
	 */
	public static void main(String[] args) {
		DateTimeCoder coder = new DateTimeCoder();
		String[] tests = { "1991-01-01T12:12:12", "2001-8-13T2:2:2", "2000-12-31", "1970-9-2T0:0:0", "1966-4-23T23:23:23.234", "1850-10-4T12:12:12-7:00", "1066-5-6T13:13:13+4:00", "2055-5-5T22:22:22-6:54", "2222-2-22T22:22:22.22-2:22", "0001-12-31" };
		for (int i = 0; i < tests.length; i++) {
			try {
				GregorianCalendar cal = (GregorianCalendar) coder.decode(tests[i]);
				
				String en = coder.encode(cal);
				
				System.out.println(tests[i] + "\t round trips to " + en);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
