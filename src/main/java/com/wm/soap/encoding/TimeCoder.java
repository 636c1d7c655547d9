package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A <code>TimeCoder</code> provides codering and decoding services mapping String
 *	solely for time values, schema <code>time</code> format.
 */


public class TimeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
  public static final String COLON = ":";
  public static final String ZERO = "0";

	public boolean isSimpleTypeCoder()
	{
		return true;
	}

	public boolean isComplexTypeCoder()
	{
		return false;
	}

	/**
	 * This is captured when the coder is built, so a later change to the JVM default zone is not
	 * seen.
	 */
	TimeZone defaultTimeZone = SimpleTimeZone.getDefault();

  public String encode(Object data)
  {
  		// A String passes through unformatted.
  		if (data instanceof String)
  			return (String)data;

			StringBuffer sb = new StringBuffer();
		if (data instanceof GregorianCalendar)
		{
			GregorianCalendar cal = (GregorianCalendar)data;
			int i = cal.get(Calendar.HOUR_OF_DAY);
			if (i < 10)
				sb.append(ZERO);
			sb.append(String.valueOf(i));
			sb.append(COLON);
			i = cal.get(Calendar.MINUTE);
			if (i < 10)
				sb.append(ZERO);
			sb.append(String.valueOf(i));
			sb.append(COLON);
			i = cal.get(Calendar.SECOND);
			if (i < 10)
				sb.append(ZERO);
			sb.append(String.valueOf(i));
			i = cal.get(Calendar.MILLISECOND);
			// Milliseconds are zero-padded to three digits, so 5 ms is written as ".005".
			if(i > 0) {
				sb.append(".");
				if (i < 100)
					sb.append(ZERO);
				if (i < 10)
					sb.append(ZERO);
				sb.append(String.valueOf(i));
			}
			int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
			// No zone suffix is written when the offset, including daylight saving, equals the
			// JVM default zone's offset at that instant.
			if (offset != defaultTimeZone.getOffset(cal.getTimeInMillis())) {
				if (offset == 0) {
					sb.append("Z");
				}
				else
				{
					int hours = offset/3600000;
					Integer H = new Integer((hours > 0) ? hours : -hours);
					// The minutes keep the offset's sign, e.g. -19800000 ms gives hours -5 and
					// minutes -30, written as "-05:30".
					int minutes = offset%3600000/60000;
					Integer M = new Integer((minutes > 0) ? minutes : -minutes);
					// A negative offset of less than one hour has hours 0 and is written with "-".
					if (hours > 0)
						sb.append("+");
					else
						sb.append("-");

					if(hours < 10 && hours > -10)
						sb.append("0");
					sb.append(H.toString());
					sb.append(COLON);

					if(minutes < 10 && minutes > -10)
						sb.append("0");
					sb.append(M.toString());
				}
			}
			return sb.toString();
		}
  	// if it's a date object don't bother with time zone.
		if (data instanceof Date)
		{
			Date d = (Date)data;
			// These deprecated Date getters read the JVM default zone, and no zone or milliseconds
			// are written.
			int i = d.getHours();
			if(i < 10) sb.append("0");
			sb.append(String.valueOf(i));
			sb.append(COLON);
			i = d.getMinutes();
			if(i < 10) sb.append("0");
			sb.append(String.valueOf(i));
			sb.append(COLON);
			i = d.getSeconds();
			if(i < 10) sb.append("0");
			sb.append(String.valueOf(i));
		}

		return sb.toString();
  }

  public Object decode(String data)
  {
    // The zone sign is taken only from the first '-' or '+' after index 0, so time text must not
    // begin with a sign.
    int dash = data.indexOf("-");
    String tz = null;

    int colon;
    String gmt = null;
    int addHours = 0;
    int addMinutes = 0;
    int millis = 0;
    int Z = data.indexOf("Z");
    // if "Z" is not found, Z is -1
    if (Z > 0){
    	data = data.substring(0, Z);
    	gmt = "+"+ 0 +":"+0 ;
    }
    
    if(dash > 0)
    {
      gmt = data.substring(dash);
      tz = data.substring(dash + 1);
      data = data.substring(0, dash);
      colon = tz.indexOf(COLON);
      // The parsed offset is stored in addHours and addMinutes, which nothing else here reads;
      // only the gmt string below affects the result.
      addHours = 0 - Integer.parseInt(tz.substring(0, colon));
      addMinutes = 0 - Integer.parseInt(tz.substring( colon + 1));
    }
    else
    {
      dash = data.indexOf("+");
      if(dash > 0)
      {
        gmt = data.substring(dash);
        tz = data.substring(dash + 1);
        data = data.substring(0, dash);
        colon = tz.indexOf(COLON);
        addHours = Integer.parseInt(tz.substring(0, colon));
        addMinutes = Integer.parseInt(tz.substring( colon + 1));
      }
    }

    colon = data.indexOf(COLON);
    int hour=0, minute=0, second=0;
    if(colon > 0)
    {
      hour = Integer.parseInt(data.substring(0, colon));
      data = data.substring(colon + 1);

      colon = data.indexOf(COLON);
      minute = Integer.parseInt(data.substring(0, colon));
      data = data.substring(colon + 1);
			colon = data.indexOf(".");

			int second1 = 0;
			if (colon > 0) {
				// Text after the dot is a decimal fraction of a second, read to millisecond
				// precision, so ".5" adds 500 ms.
				second1 = Integer.parseInt(data.substring(0, colon));
				String frac = data.substring(colon+1) + "00";
				millis = Integer.parseInt(frac.substring(0, 3));
			} else {
				second1 = Integer.parseInt(data);
			}

      second = second1 ;
    }

    // The date is fixed at 30 Dec 1899; only the time of day carries
    // meaning. Values out of range, such as hour 24, roll over because the calendar is lenient.
    GregorianCalendar cal = new GregorianCalendar(1899,Calendar.DECEMBER,30,hour,minute,second);
    if(gmt != null)
        {
        	TimeZone t = TimeZone.getTimeZone("GMT" + gmt);
        	// Setting the zone after the fields are set makes the fields count as local time in
        	// that zone.
        	cal.setTimeZone(t);
        }

  	if (millis > 0)
  	{
  		cal.add(Calendar.MILLISECOND, millis);
  	}

  	return cal;

  }


	public Class getJavaClass()
	{
		return GregorianCalendar.class;
	}

	public static void main(String[] args)
	{
		TimeCoder tc= new TimeCoder();
		DateTimeCoder dtc = new DateTimeCoder();

		System.out.println(TimeZone.getDefault().toString());
		String[] tests =
			{"02:03:04","12:13:14","5:6:7","23:23:23-05:00",
			 "02:03:04.678", "02:03:04",     "0:0:0",        "24:1:2",
			 "3:4:5-05:00",     "3:4:5+06:00",
			 "2:2:2-2:0",     "3:3:3-5:30",
			 "4:4:4Z",     "5:5:5+1:1",
			 "7:7:7+23:59", "8:8:8-23:59"};

		for(int i = 0; i < tests.length; i++)
		{
			try
			{
				GregorianCalendar d = (GregorianCalendar)tc.decode(tests[i]);
				String en = dtc.encode(d);
				System.out.println(tests[i] + "\t round trips to:  " + en);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
