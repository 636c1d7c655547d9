package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.net.EncodeURL;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Trace;
import com.wm.util.coder.Codable;
import com.wm.util.xform.DateTimeDT;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A template token that outputs a named value.
 */
public class ValueToken extends EmptyToken {

  /** @undocumented */
  String name;

  /** @undocumented */
  int index;

  /** @undocumented */
  String nullval;

  /** @undocumented */
  String emptyval;

  /** @undocumented */
  int wmEncoding;

  /** @undocumented */
  int decShift;

  /** @undocumented */
  int decShow;

  public static final String WATT_CORE_TEMPLATE_ENABLESECUREURLREDIRECTION = "watt.core.template.enableSecureUrlRedirection";

  /** Constants for encoding: */
  public static final int NONE = 0;

  /** Constants for URL Encoding */
  public static final int URL_ENCODE = 1;

  /** Constants for URL Decoding */
  public static final int URL_DECODE = 2;

  /** Constants for Base64 Encoding */
  public static final int BASE64_ENCODE = 3;

  /** Constants for Base64 Decoding */
  public static final int BASE64_DECODE = 4;

  /** Constants for XML (encode) */
  public static final int XML_ENCODE = 5;

  /** Constants for XML Attribute */
  public static final int XML_ATTR_ENCODE = 8;

  /** Constants for XML (decode) */
  public static final int XML_DECODE = 6;

  /** Constants for HTML (decode) */
  public static final int HTML_DECODE = 7;

  /** Constants for UTF8/BASE64 encoding */
  public static final int B64UTF8_ENCODE = 9;

  /** Constants for UTF8/BASE64 decoding */
  public static final int B64UTF8_DECODE = 10;

  /** Constants for Unicode (encode) */
  public static final int UNICODE_ENCODE = 11;

  /** Constants for Code (encode) */
  public static final int CODE_ENCODE = 12;

  /** Constants for Localize (encode) */
  public static final int LOCALIZE_ENCODE = 13;

  /** Constants for HTML Attribute */
  public static final int HTML_ATTR_ENCODE = 14;

  /** Constants for HTML */
  public static final int HTML_ENCODE = 15;

  /** Constants for JavaScript */
  public static final int JAVASCRIPT_ENCODE = 16;

  /** Constants for HTML Code */
  public static final int HTML_CODE_ENCODE = 17;

  /** Constants for encoding all HTML special characters */
  public static final int HTML_ALL_ENCODE = 18;

  /** String names */
  public static final String ENCODING_NAME[] = { 
      /** NONE */
      "none",
      /** URL_ENCODE */
      "url",
      /** URL_DECODE */
      "url",
      /** BASE64_ENCODE */
      "b64",
      /** BASE64_DECODE */
      "b64",
      /** XML_ENCODE */
      "xml",
      /** XML_DECODE */
      "xmlattr",
      /** HTML_DECODE */
      "xml",
      /** XML_ATTR_ENCODE */
      "html",
      /** B64UTF8_ENCODE */
      "b64utf8",
      /** B64UTF8_DECODE */
      "b64utf8",
      /** UNICODE_ENCODE */
      "unicode",
      /** CODE_ENCODE */
      "code",
      /** LOCALIZE_ENCODE */
      "localize",
      /** HTML_ATTR_ENCODE */
      "htmlattr",
      /** HTML_ENCODE */
      "html",
      /** JAVASCRIPT_ENCODE */
      "javascript",
      /** HTML_CODE_ENCODE */
      "htmlcode",
      /** HTML_ALL_ENCODE */
      "htmlall"
  };

  /**
   * Creates a ValueToken from the specified argument string.
   *
   * @param args the token arguments, passed on to the superclass
   */
  public ValueToken(String args) {
    super(args);
  }

  /**
   * Creates a ValueToken with the specified attributes.
   *
   * @param key The key to use with Reporter.get() to lookup the data
   * @param index0 if value in Reporter.get() is an array, use this index to lookup data.
   *   -1 indicates no index
   * @param nullval value to use if data is null
   * @param emptyval value to use if data is empty
   * @param encoding an ENCODE constant indicating how the data should be encoded
   * @param shift factor with which to shift the decimal point of a number (10^shift)
   * @param show number of decimal places to show
   */
  public ValueToken(String key, int index0, String nullval, String emptyval, int encoding, int shift, int show) {
    this.name = key;
    this.index = index0;
    this.nullval = nullval;
    this.emptyval = emptyval;
    this.wmEncoding = encoding;
    this.decShift = shift;
    this.decShow = show;
  }

  /**
   * Inherited
   *
   * @see com.wm.util.template.EmptyToken#init()
   */
  public void init() {
    super.init();
    // -1 means no encoding was chosen, which getEncoded handles in its default branch.
    index = -1;
    nullval = null;
    emptyval = null;
    wmEncoding = -1;
  }

  /**
   * Inherited
   *
   * @see com.wm.util.template.EmptyToken#processArg(java.lang.String, int)
   */
  public boolean processArg(String arg, int argNum) {
    if (!super.processArg(arg, index))  {
      if (arg.equals("none")) {
        wmEncoding = NONE;

      } else if (arg.equals("-urlencode")) {
        wmEncoding = URL_ENCODE;

      } else if (arg.equals("-u")) {
        wmEncoding = UNICODE_ENCODE;

      } else if (arg.equals("-code")) {
        wmEncoding = CODE_ENCODE;

      } else if (arg.equals("-localize")) {
        wmEncoding = LOCALIZE_ENCODE;

      } else if (arg.equals("-htmlcode")) {
        wmEncoding = HTML_CODE_ENCODE;

      } else if (arg.equals("-htmlall")) {
        wmEncoding = HTML_ALL_ENCODE;

      } else if (arg.startsWith("encode(") && arg.endsWith(")")) {
        String encname = arg.substring(7,arg.length()-1);

        if (encname.equals(ENCODING_NAME[BASE64_ENCODE])) {
          wmEncoding = BASE64_ENCODE;

        } else if (encname.equals(ENCODING_NAME[B64UTF8_ENCODE])) {
          wmEncoding = B64UTF8_ENCODE;

        } else if (encname.equals(ENCODING_NAME[URL_ENCODE])) {
          wmEncoding = URL_ENCODE;

        } else if (encname.equals("xmlattr")) {
          wmEncoding = XML_ATTR_ENCODE;

        } else if (encname.equals(ENCODING_NAME[HTML_ATTR_ENCODE])) {
          wmEncoding = HTML_ATTR_ENCODE;

        } else if (encname.equals(ENCODING_NAME[XML_ENCODE])) {
          wmEncoding = XML_ENCODE;

        } else if (encname.equals(ENCODING_NAME[CODE_ENCODE])) {
          wmEncoding = CODE_ENCODE;

        } else if (encname.equals(ENCODING_NAME[HTML_ENCODE])) {
          wmEncoding = HTML_ENCODE;

        } else if (encname.equals(ENCODING_NAME[JAVASCRIPT_ENCODE])) {
          wmEncoding = JAVASCRIPT_ENCODE;

        } else if (encname.equals(ENCODING_NAME[HTML_CODE_ENCODE])) {
          wmEncoding = HTML_CODE_ENCODE;

        } else if (encname.equals(ENCODING_NAME[HTML_ALL_ENCODE])) {
          wmEncoding = HTML_ALL_ENCODE;

        } else if (encname.equals(ENCODING_NAME[NONE])) {
          wmEncoding = NONE;

        } 
      } else if (arg.startsWith("decode(") && arg.endsWith(")")) {
        String decname = arg.substring(7,arg.length()-1);

        if (decname.equals(ENCODING_NAME[BASE64_ENCODE])) {
          wmEncoding = BASE64_DECODE;

        } else if (decname.equals(ENCODING_NAME[B64UTF8_ENCODE])) {
          wmEncoding = B64UTF8_DECODE;

        } else if (decname.equals(ENCODING_NAME[URL_ENCODE])) {
          wmEncoding = URL_DECODE;

        } else if (decname.equals(ENCODING_NAME[XML_ENCODE])) {
          wmEncoding = XML_DECODE;

        } else if (decname.equals(ENCODING_NAME[HTML_ENCODE])) {
          wmEncoding = HTML_DECODE;
        }

      } else if (arg.startsWith("decimal(") && arg.endsWith(")")) {
        String inner = arg.substring(8,arg.length()-1);
        StringTokenizer st = new StringTokenizer(inner,",");
        try {
          // Exactly two comma-separated numbers are needed; other counts are ignored. If the
          // second fails to parse, decShift keeps the first value.
          if (st.countTokens() == 2) {
            decShift = java.lang.Integer.parseInt(st.nextToken());
            decShow = java.lang.Integer.parseInt(st.nextToken());
          }
        } catch (Exception ex) {
          // malformed decimal arguments are ignored
        }
      } else if (arg.indexOf("null=") == 0 && arg.length() > 5) {
        nullval = arg.substring(5);
      } else if (arg.indexOf("empty=") == 0 && arg.length() > 6) {
        emptyval = arg.substring(6);
        // The empty= value also becomes the null value unless one is already set, so null= only
        // overrides it when it comes after empty=.
        if (nullval == null)
          nullval = emptyval;
      } else if (arg.indexOf("index=") == 0 && arg.length() > 6) {
        // A non-numeric index throws NumberFormatException to the caller.
        index = Integer.parseInt(arg.substring(6));
      } else {
        // Any argument not matched above becomes the name, so the last such argument wins.
        name = arg;
      }
    } // end if

    // Every argument is taken, recognised or not.
    return true;
  }

  /* Evaluates the token.
   *
   * @param r Reporter to which the token's output will be written.
   */
  /**
   * Inherited
   *
   * @see com.wm.util.template.EmptyToken#eval(com.wm.util.template.Reporter)
   */
  public void eval(Reporter r) {
    eval(r, null);
  }

  /* Evaluates the token.
   *
   * @param r Reporter to which the token's output will be written.
   * @param encoding XML_ENCODE/XML_DECODE/etc
   */
  /**
   * Inherited
   *
   * @see com.wm.util.template.EmptyToken#eval(com.wm.util.template.Reporter, java.lang.String)
   */
  public void eval(Reporter r, String encoding) {
    Object o = null;

    if ( name == null ) {
      if (JournalLogger.isLogEnabledDebugPlus(6, 11, JournalLogger.FAC_REPORTER))
        JournalLogger.logDebugPlus(6, 11, JournalLogger.FAC_REPORTER, r.key);    
      return;
	}

    // The value is looked up in the reporter first and then in the current codable; $date, $host
    // and $lastmod apply only when both give null.
    o = r.get(name);
    if (o == null && r.currentCodable != null) {
      o = ValuesEmulator.get(r.currentCodable, name);
    }
    if (o == null) {
      if (name.equals("$date")) {
        r.appendDate();
      } else if (name.equals("$host")) {
        r.appendHost();
      } else if (name.equals("$lastmod")) {
        r.appendLastMod();
      } else if (nullval != null) {
        // nullval is written as is, without the token's encoding.
        r.append(nullval);
      }
    } else {
      eval(r,o,encoding);
    }
  }

  /** @undocumented */
  public void eval(Reporter r, Object o, String encoding) {    
    // String[] must be tested before Object[], since every String[] is also an Object[].
    if (o instanceof String[]) {
      evalStringArray(r, (String[])o, encoding);
    } else if (o instanceof Object[]) {
      evalObjectArray(r, (Object[])o, encoding);


    } else {
      evalObject(r, o, encoding);
    }
  }

  /** @undocumented */
  public void evalObject(Reporter r, Object o, String encoding) {
    String out = "";
    String tempname = "";
    String tempobj = "";
    // Retrieve the value from the watt.core.template.enableSecureUrlRedirection property.	
    String enableSecuredUrlRedirection = Config.getProperty("true", WATT_CORE_TEMPLATE_ENABLESECUREURLREDIRECTION);
  
    // The redirection check applies only when the setting reads "true" in any case, and only to
    // tokens named url or returnurl, compared case-insensitively.
    if(enableSecuredUrlRedirection.equalsIgnoreCase("true")){
    	if (name != null)
    		tempname = name.toLowerCase();
    	if (o != null)
    		tempobj = toComparableUrl(o.toString()).toLowerCase(); 
		
    	if(tempname != null && (tempname.equalsIgnoreCase("url") || 
    			tempname.equalsIgnoreCase("returnurl"))){

    		// The test runs on the normalised, lower-cased copy, so "HTTPS:", " http:" and
    		// "\\host" all count; a hit replaces the value with error.dsp?data= followed by the
    		// unnormalised original text.
    		if (tempobj != null && (tempobj.startsWith("http:") || 
    				tempobj.startsWith("//") || 
    				tempobj.startsWith("https:")||
    				tempobj.startsWith("www.") ||
    				tempobj.startsWith("javascript")))			
    		{
    			out = "error.dsp?data=" + (String)o;
    			o = out;        			        			
    		}      	
    	}
    }    
    
    // The marker ValidConstToken puts before a checked link is never written out.
    if (o instanceof String && ((String)o).startsWith(ValidConstToken.MARKER))
      o = ((String)o).substring(ValidConstToken.MARKER.length());
    r.append( getEncoded(o, encoding) );
  }

  /**
   * Returns the URL in the form a browser interprets it: whitespace and
   * control characters are dropped and backslashes are read as slashes.
   */
  private static String toComparableUrl(String url) {
    // Characters up to and including space, other whitespace and ISO controls are dropped, and
    // each backslash becomes a slash, so "\t/\\host" yields "//host" and matches the "//" check.
    StringBuffer sb = new StringBuffer(url.length());
    for (int i = 0; i < url.length(); i++) {
      char c = url.charAt(i);
      if (c <= ' ' || Character.isWhitespace(c) || Character.isISOControl(c))
        continue;
      sb.append(c == '\\' ? '/' : c);
    }
    return sb.toString();
  }

  /** @undocumented */
  public void evalString(Reporter r, String s, String encoding) {
    r.append( getEncoded(s, encoding) );
  }

  /** @undocumented */
  public void evalStringArray(Reporter r, String[] ary, String encoding) {
    // An explicit index wins; only -1 falls back to the reporter's INDEX. Other negative or
    // out-of-range indexes write nothing, and a null element goes through getEncoded, which gives
    // nullval or emptyval.
    if (index >= 0 && index < ary.length) {
      evalString(r, ary[index], encoding);
    } else if (index == -1 && r.INDEX >= 0 && r.INDEX < ary.length) {
      evalString(r, ary[r.INDEX], encoding);
    }
  }
  
  /** @undocumented */
  public void evalObjectArray(Reporter r, Object[] ary, String encoding) {
    // Null elements write nothing here, so nullval and emptyval are not applied to them.
    if (index >= 0 && index < ary.length && ary[index] != null) {
        evalString(r, ary[index].toString(), encoding);
    } else if (index == -1 && r.INDEX >= 0 && r.INDEX < ary.length && ary[r.INDEX] != null) {
      evalString(r, ary[r.INDEX].toString(), encoding);
    }
  }

  /** @undocumented */
  public String getEncoded(Object obj, String encoding) {
    return getEncoded(obj, encoding, null);
  }

  /** @undocumented */
  public String getEncoded(Object obj, String encoding, Locale loc) { 
    // check for object which might be encoded
    String val = null;

    if ( obj != null ) {
      if ( obj instanceof String )
        val = (String)obj;
      else 
        val = obj.toString();
    }

    String myVal = "";

    if ( val != null )
      myVal = val;

    // deal with empty and null 
    if (emptyval != null && myVal.trim().length() == 0) {
      myVal = emptyval;
    } else if (nullval != null && val == null) {
      myVal = nullval;
    }

    // perform encoding 
    switch (wmEncoding) {
      case BASE64_ENCODE:
        myVal = Base64.encode(myVal);
        break;
      case BASE64_DECODE:
        myVal = Base64.decode(myVal);
        break;
      case B64UTF8_ENCODE:
        myVal = Base64.encodeUTF8(myVal);
        break;
      case B64UTF8_DECODE:
        myVal = Base64.decodeUTF8(myVal);
        break;
      case URL_ENCODE:
        myVal = EncodeURL.encode(myVal);
        break;
      case URL_DECODE:
        myVal = EncodeURL.decode(myVal);
        break;
	case XML_ATTR_ENCODE:
        myVal = com.wm.lang.xml.token.EntityTable.getXmlString(myVal,true);
        break;
	  case HTML_ATTR_ENCODE:
        myVal = com.wm.lang.xml.token.EntityTable.getXmlString(myVal,true);
	  case CODE_ENCODE:
        char[] buffer = myVal.toCharArray();
        int len = buffer.length;
        StringBuffer sb = new StringBuffer(len * 2);

        // go through the chars and output any escapes 
        for (int i = 0; i < len; i++) {

          // Puts a backslash before each quote, double quote and backslash: a'b becomes a\'b.
          switch(buffer[i]) {
            case '\'':
            case '\"':
            case '\\':
              sb.append('\\');
              break;
          } 
          sb.append(buffer[i]);
        }

        myVal = sb.toString();
        break;
      case XML_ENCODE:
        myVal = com.wm.lang.xml.token.EntityTable.getXmlString(myVal,false);
        break;
      case UNICODE_ENCODE:
        myVal = EncUtil.encodeUnicode(myVal);
        break;
      case LOCALIZE_ENCODE:
        // Works on the original object, not on myVal, so nullval and emptyval take effect here
        // only when obj is null.
        if ( obj != null )
          myVal = displayObject(obj, loc);
        break;
      case HTML_ENCODE:
        myVal = EncUtil.filterHTML(myVal);
        break;
      case JAVASCRIPT_ENCODE:
        myVal = EncUtil.filterForJavaScript(myVal);
        break;
      case HTML_CODE_ENCODE:
        char[] buffer1 = myVal.toCharArray();
        int len1 = buffer1.length;
        StringBuffer sb1 = new StringBuffer(len1 * 2);
        // go through the chars and output any escapes 
        for (int i = 0; i < len1; i++) {
          switch(buffer1[i]) {
            case '\'':
            case '\\':
                sb1.append('\\');
                break;
          } 
          sb1.append(buffer1[i]);
        }
        // Backslashes are added before the HTML filter runs, so the filter also sees the added
        // escapes.
        myVal = sb1.toString(); // Escaping single quote and backslash
        myVal = EncUtil.filterHTML(myVal); // Filtering HTML
        break;
      case HTML_ALL_ENCODE:
        myVal = EncUtil.filterAllHTMLSpecialChars(myVal);
        break;
      case NONE:
        break;
      default:		
    	  // This branch is reached by -1 from init() and by any value not listed above; HTML
    	  // filtering then depends on the watt.core.template.enableFilterHtml setting.
    	  String enableFilterHtmlByDefault = Config.getProperty("true", "watt.core.template.enableFilterHtml");
          if(enableFilterHtmlByDefault.equalsIgnoreCase("true")){
        	  //If no encoding is set, filter HTML by default
              myVal = EncUtil.filterHTML(myVal);
          	} 
        break;
    }

    // do decimal stuff if requested 
    if ( decShift != 0 || decShow != 0 ) {
      try {
        // Non-numeric text throws here, and the catch leaves myVal as it was after encoding.
        Double d = new Double(myVal);
        double dd = d.doubleValue();
        if (decShift != 0)
          dd *= Math.pow(10.0 , decShift);

        // Double.toString uses exponential notation for large magnitudes,
        // so large values are formatted as longs instead
        if (Math.abs(dd) >= 9.9999995E06)
          myVal = Long.toString((long)dd) + ".0";
        else
          myVal = Double.toString(dd);

        // Cuts the text decShow places after the point, or at the point when decShow is 0. For
        // example, "3.14159" with decimal(0,1) gives idx 1+2 = 3 and "3.1"; "12.5" with
        // decimal(1,0) gives 125.0 and "125". If the cut lies past the end, substring throws and
        // the shifted text is returned uncut.
        int idx = myVal.indexOf('.');
        if (decShow != 0)
          idx += decShow > 0 ? decShow+1 : decShow-1;

        if ( idx >= 0 )
          myVal = myVal.substring(0, idx);

      } catch (Exception ex) {
		if (JournalLogger.isLogEnabledDebugPlus(5, 12, JournalLogger.FAC_REPORTER))
			JournalLogger.logDebugPlus(5, 12, JournalLogger.FAC_REPORTER, ex);
      }
    }

    return myVal;
  }

  /** @undocumented */
  public void evalLoopValue(Reporter r, String encoding, String loopVal,
                            boolean struct) {
    Object v;

    // With a name set, the reporter is tried first; for structures the value then comes from the
    // record under r.key. Without a name, the key cursor is preferred when it sits on r.key.
    if (name != null) {
      v = r.get(name);
      if (v == null && struct) {
        Object p = r.get(r.key);

        if ( p instanceof Codable )
          v = ((Codable)p).getValue(name);
        else if ( p instanceof IData )
          v = ValuesEmulator.get((IData)p,name);
      }
    } else if (struct) {
      if (r.keyCursor != null && r.keyCursor.getKey().equals(r.key)) {
        v = r.keyCursor.getValue();
      } else {
        v = r.get(r.key);
      }
    } else {
      v = r.get(loopVal);
    }

    if (v == null)
      return;

    if (v instanceof String) {
      r.append( getEncoded((String)v, encoding) );
    } else if (v instanceof String[]){
      if (r.INDEX < ((String[])v).length && r.INDEX > -1){
        r.append( getEncoded(((String[])v)[r.INDEX], encoding) );
      }
    } else if (v instanceof String[][] && r.INDEX > -1) {
      eval(r,((String[][])v)[r.INDEX],encoding);

    } else if (v instanceof Integer) {
      // Integers bypass getEncoded, so no encoding, null or decimal handling applies.
      r.append(String.valueOf(v));

    } else if (v instanceof Object[]) {      
      if (r.INDEX < ((Object[])v).length && r.INDEX > -1) {
        Object q = ((Object[])v)[r.INDEX];
        if ( q != null )
          r.append( getEncoded(q, encoding, r.locale) );
      }
    } else {
      r.append( getEncoded(v, encoding, r.locale) );
    }
  }

  /** @undocumented */
  protected String displayObject(Object o, Locale loc) {
    // Without a locale the JVM default is used; dates take their format from the
    // watt.server.dateStampFmt setting.
    if ( loc == null )
      loc = java.util.Locale.getDefault();

    if (o instanceof String) {
      return (String)o;
    } else if (o instanceof Date) {
      return DateTimeDT.convertDate((Date)o,Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt"), null, loc);
    } else {
      return o.toString();
    }
  }

  /**
   * @return value for name
   */
  public String getName() {
    return name;
  }

  /**
   * @return value for index
   */
  public int getIndex() {
    return index;
  }

  /**
   * @return value for nullVal
   */
  public String getNullVal() {
    return nullval;
  }

  /**
   * @return value for emptyVal
   */
  public String getEmptyVal() {
    return emptyval;
  }

  /**
   * @return value for wmEncoding
   */
  public int getEncoding() {
    return wmEncoding;
  }

  /**
   * @return value for decShift
   */
  public int getDecShift() {
    return decShift;
  }

  /**
   * @return value for decShow
   */
  public int getDecShow() {
    return decShow;
  }

}
