/*
 * Renders text templates into report output. A constructor loads a template into a root
 * TemplateToken from a file, a string or the shared static template cache; a report or
 * reportToOutput call then resets the walk state, pushes the input IData on the value stack and
 * lets the root token evaluate itself against this object. While evaluating, tokens call back into
 * get and getCursor to resolve slash-separated paths, into pushVal and popVal to descend into
 * nested data, and into append to emit text in the output encoding or to collect it for
 * MessageFormat. Template files may be picked per locale, DSP pages under a pub directory may get
 * CSRF script header and footer spliced in, and parsed templates are cached by file path and swept
 * by a Cron job.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.security.csrf.CSRFGuardJS;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.Cron;
import com.wm.util.CronJob;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedRuntimeException;
import com.wm.util.Table;
import com.wm.util.Trace;
import com.wm.util.Values;
import com.wm.util.coder.Codable;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.template.resources.TemplateExceptionBundle;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reporter provides a simple report-writing
 * facility that uses text templates to specify
 * the layout of the report, and populates the
 * report using data specified in a Codable at
 * report-time.
*/
public class Reporter extends Coder
{
	/**
	 * Bundle read by appendBundleString; replaced by setBundle and saved and restored through
	 * bundleStack.
	 */
	private ResourceBundle reportBundle;
	/**
	 * Directory name, resolved beside the template directory, in which findBundle looks for
	 * property files.
	 */
	private static final String RESOURCEDIR = "lib";

	private boolean filter = false;

	// os/locale specific characters
	static String lsepStr = System.getProperty("line.separator");
	/**
	 * Used to build the "<sep>pub<sep>" marker that decides whether a DSP page gets the CSRF
	 * script.
	 */
	static String fileSeparator = System.getProperty("file.separator");


	// tunable parameters
	String outputEncoding = null;

	// state data
	Date date;
	/**
	 * Local host name captured by setHost and emitted by appendHost.
	 */
	String host;
	/**
	 * Input rendered by the no-argument report(); set by the constructors that take a Codable or
	 * IData.
	 */
	IData inputs;
	File templateDir;
	/**
	 * Sibling "lib" directory of templateDir, e.g. /srv/app/templates gives /srv/app/lib; null
	 * when no template directory was given.
	 */
	File resourceDir;
	Locale locale;
	Namespace ns;
	/**
	 * When non-null, append writes encoded bytes here; when null it writes characters to writer
	 * instead.
	 */
	OutputStream os;
	Writer writer;
	/**
	 * Parsed template tree; a cached tree can be shared by several Reporter instances, which is
	 * why reportNoReset locks it.
	 */
	TemplateToken rootToken;
	/**
	 * Returned by getContentType to satisfy Coder; only changed through setContentType.
	 */
	String contentType;

/**
 * Delegates with no template encoding, so decoding relies on byte-order-mark or UTF-8 detection.
 */
public Reporter(String templateFile, File templateDir) throws FileNotFoundException {
	this(templateFile, null, templateDir);
}

public Reporter(String templateFile, String tmplEncoding, File templateDir) throws FileNotFoundException {
	this(templateFile, tmplEncoding, templateDir, null);
}
/**
 * Finds the file through getTemplate, which tries locale subdirectories first. If tmplEncoding
 * maps to a Java charset name it becomes the output encoding; otherwise the encoding detected
 * while reading the file is used. A null locale leaves the field null here, whereas the
 * five-argument file constructor defaults it to en_US.
 */
public Reporter(String templateFile, String tmplEncoding, File templateDir, Locale locale) throws FileNotFoundException {
	setHost();
	if (locale != null)
		this.locale = locale;

	this.templateDir = templateDir;
	// File(templateDir.getParent(), "lib") makes the bundle directory a sibling of the template
	// directory, not a child of it.
	this.resourceDir = templateDir != null ? new File(templateDir.getParent(), RESOURCEDIR) : null;
	rootToken = getTemplate(templateFile, false, tmplEncoding);
	// Applied after parsing, so an explicit encoding overrides rootToken.dfltEncoding and only a
	// null result falls back to it.
	outputEncoding = EncodingNames.getJavaName( tmplEncoding );
	if( outputEncoding == null )
		outputEncoding = rootToken.dfltEncoding;

	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, templateFile, rootToken.toString() );
}
/**
 * Construct a report generator object from a template file.
 *
 * @param templateFile A FILE containing the report template
 */
public Reporter(String templateFile, File templateDir, String encoding) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, (Locale)null, false);
}

public Reporter(String templateFile, File templateDir, String encoding, Locale locale) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, locale, false);
}

public Reporter(String templateFile, File templateDir, String encoding, boolean remove) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, (Locale)null, remove);
}

/**
 * The output encoding is resolved before the template is read, so an explicit encoding wins over
 * the detected one. With remove true, getTemplate takes any cached copy out of the cache instead
 * of leaving it there.
 */
public Reporter(String templateFile, File templateDir, String encoding, Locale locale, boolean remove) throws FileNotFoundException {
	outputEncoding = EncodingNames.getJavaName( encoding );
	setHost();
	this.templateDir = templateDir;
	this.resourceDir = templateDir != null ? new File(templateDir.getParent(), RESOURCEDIR) : null;
	if (locale == null)
	{
		this.locale = new Locale("en","US");
	} else
	{
		this.locale = locale;
	}
	// No encoding is passed on, so the file is decoded by byte-order-mark or UTF-8 detection.
	rootToken = getTemplate(templateFile, remove);
	if( outputEncoding == null )
		outputEncoding = rootToken.dfltEncoding;
}

/**
 * Construct a report generator object from a string which contains a template
 *
 * @param stringTemplate String containing a template
 */
public Reporter(String stringTemplate) {
	// The string is parsed with modification time 0, so appendLastMod emits nothing, and
	// outputEncoding stays null, so append uses EncUtil.getNetEncoding().
	setHost();
	rootToken = createTemplateFromString(stringTemplate, 0);
	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, stringTemplate, rootToken.toString() );
}
/**
 * Construct a report generator object from a string which contains a template
 *
 * @param stringTemplate String containing a template
 */
public Reporter(String stringTemplate, String encoding) {
	// Unlike the Codable string constructor, dfltEncoding is never consulted here; a null result
	// from getJavaName leaves append on the network encoding.
	outputEncoding = EncodingNames.getJavaName( encoding );
	setHost();
	rootToken = createTemplateFromString(stringTemplate, 0);
	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, stringTemplate, rootToken.toString() );
}
/**
 * Construct a report generator object with an empty template
 * for the given input.
 *
 * @param input IData
 */
public Reporter(IData input) {
	// Starts with an empty root token and pushes input at once, so get and getCursor can resolve
	// paths without a report run.
	setHost();
	rootToken = new TemplateToken();
	initStack(input);
}


public Reporter(String templateFile, String templateDir, Codable input) throws FileNotFoundException {
	// A null directory name stays null, which later makes the template path relative to the
	// working directory.
	this(templateFile, templateDir != null ? new File(templateDir) : (File)null, input);
}

/**
 * Construct a report generator object from a template file.
 *
 * @param templateFile A FILE containing the report template
 * @param input        The source IData for the report
 */
public Reporter(String templateFile, File templateDir, Codable input)  throws FileNotFoundException {
	// Tries the template cache first, then logs the directory rather than the parsed tree.
	this(templateFile, templateDir, input, true, null);

	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, templateFile, templateDir != null ? templateDir.toString() : "null" );
}


/**
 * Construct a report generator object from a template file.
 *
 * @param templateFile A FILE containing the report template
 * @param input        The source IData for the report
 */
public Reporter(String templateFile, File templateDir, Codable input, boolean tryCache)  throws FileNotFoundException{
	this(templateFile, templateDir, input, tryCache, null);

	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, templateFile, rootToken.toString() );
}

/**
 * Construct a report generator object from a template file.
 *
 * @param templateFile A FILE containing the report template
 * @param input        The source Codable for the report
 */
public Reporter(String templateFile, File templateDir, Codable input, boolean tryCache, String encoding)  throws FileNotFoundException {
	// Resolved before parsing so that only a null result lets the template's detected encoding
	// apply.
	outputEncoding = EncodingNames.getJavaName( encoding );
	setHost();
	this.templateDir = templateDir;
	this.resourceDir = templateDir != null ? new File(templateDir.getParent(), RESOURCEDIR) : null;
	inputs = (IData) input;
    // With no directory the template name is used as a path on its own.
    File tfile = templateDir != null ? new File(templateDir, templateFile) : new File(templateFile);
    rootToken = null;
    if (tryCache)
    	rootToken = getCachedTemplate(tfile);
    if (rootToken == null)
		rootToken = createTemplateFromFile(tfile);
	if( outputEncoding == null )
		outputEncoding = rootToken.dfltEncoding;

	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, templateFile, rootToken.toString() );
}

/**
 * Parses the file on every construction, bypassing the cache even when one is set up.
 */
public Reporter(String templateFile, File templateDir, Codable input, String encoding)  throws FileNotFoundException {
	outputEncoding = EncodingNames.getJavaName( encoding );
	setHost();
	this.templateDir = templateDir;
	this.resourceDir = templateDir != null ? new File(templateDir.getParent(), RESOURCEDIR) : null;
	inputs = (IData) input;
    File tfile = templateDir != null ? new File(templateDir, templateFile) : new File(templateFile);
    rootToken = null;
    if (rootToken == null)
		rootToken = createTemplateFromFile(tfile);
	if( outputEncoding == null )
		outputEncoding = rootToken.dfltEncoding;

	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, templateFile,  templateDir != null ? templateDir.toString() : "null" );
}

public Reporter(String templateFile, File templateDir, String encoding, IData input) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, input, (Locale)null);
}

public Reporter(String templateFile, File templateDir, String encoding, IData input, Locale locale) throws FileNotFoundException {
	this(templateFile, templateDir, encoding, input, locale, true);
}

/**
 * A null directory becomes ".", whose parent is null, so resourceDir ends up as the relative path
 * "lib". The template is looked up first in a locale subdirectory via getLocalizedFile, then
 * parsed directly, and includeCSRFMagic lets the caller turn CSRF script insertion off.
 */
public Reporter(String templateFile, File templateDir, String encoding, IData input, Locale locale, boolean includeCSRFMagic) throws FileNotFoundException {
	outputEncoding = EncodingNames.getJavaName( encoding );
	setHost();

	if (templateDir == null)
	{
		templateDir = new File(".");
	}

	this.templateDir = templateDir;
	this.resourceDir = new File(templateDir.getParent(), RESOURCEDIR);
	this.inputs = input;
	this.locale = locale;
	File tfile = null;
	// getLocalizedFile returns null when the locale is null or no localized copy exists.
	tfile = getLocalizedFile(templateFile, templateDir.toString());
	if (tfile == null)
		tfile = templateDir != null ? new File(templateDir, templateFile) : new File(templateFile);
    rootToken = null;
    if (rootToken == null)
	rootToken = createTemplateFromFile(tfile, null, includeCSRFMagic, locale);
	if( outputEncoding == null )
		outputEncoding = rootToken.dfltEncoding;

	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, templateFile, templateDir != null ? templateDir.toString() : "null" );
}

/**
 * Construct a report generator object from a string which contains a template
 *
 * @param stringTemplate String containing a template
 * @param input        The source Codable for the report
 */
public Reporter(String stringTemplate, Codable input) {
	this(stringTemplate, input, null);
}
/**
 * Construct a report generator object from a string which contains a template
 *
 * @param stringTemplate String containing a template
 * @param input        The source Codable for the report
 */
public Reporter(String stringTemplate, Codable input, String encoding) {
	// Same flow as the file constructors: explicit encoding first, then the parsed template's
	// default.
	outputEncoding = EncodingNames.getJavaName( encoding );
	setHost();
	inputs = (IData) input;
	rootToken = createTemplateFromString(stringTemplate, 0);
	if( outputEncoding == null )
		outputEncoding = rootToken.dfltEncoding;
	if( JournalLogger.isLogEnabledDebugPlus( 6, 1, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 1, JournalLogger.FAC_REPORTER, stringTemplate, rootToken.toString() );
}

/**
 * Any failure, not only lookup errors, leaves the host as "localhost".
 */
void setHost() {
	// Get the name of the localhost,
	// used by appendHost
	try {
		host = Config.getLocalHost().getHostName();
	} catch (Throwable e) {
		host = "localhost";
	}
}
/**
 * Retrieve the value that the current configuration
 * has selected from the input data.
 *
 * @return com.wm.data.IData
 */
public IData getCurrent() {
	return current;
}
/**
 * Resets per-report state so dates and the key stack start fresh; the input becomes stack element
 * 0, the root that "/" paths start from.
 */
private void initStack(IData input) {
	date = new Date();
	stack = new List();
	keys = new Stack<String>();
	if( JournalLogger.isLogEnabledDebugPlus( 6, 8, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 8, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ) );
	pushVal(input);
}
/**
 * The report will be written to the writer provided.
 */
public void setWriter(Writer writer) {
	this.writer = writer;
}

/**
 * Saved bundles for nested bundle scopes, last in first out.
 */
private List bundleStack = new List();

/**
 * Returns null when the file is absent or cannot be read, which findBundle takes as a cue to try
 * the next candidate.
 */
private ResourceBundle loadBundle(File f) {
	ResourceBundle rb = null;
	if (f.exists()) {
		try {
			FileInputStream fis = new FileInputStream(f);
			rb = new PropertyResourceBundle(fis);
			fis.close();
		} catch(IOException ioe) { /* ignore */ }
	}
	return rb;
}

/**
 * Tries property files under resourceDir from most to least specific locale, then the class-path
 * bundle. A null locale is replaced with en_US on the field itself, so later getLocale calls see
 * it too.
 */
private ResourceBundle findBundle(String bundleName) throws MissingResourceException {

	/* Locale *
	 * attempt to find the proper resource bundle
	 * if we really cant find the specified one, try
	 * using the system default bundle. */

	ResourceBundle rb = null;
	if (locale == null)
	{
		locale = new Locale("en", "US");
	}

	// Dots become directory levels: bundle "a.b" with en_US is first sought as
	// resourceDir/a/b_en_US.properties, then a/b_en.properties, then a/b.properties.
	String bundleNamePath = bundleName.replace('.', File.separatorChar);
	if  (rb == null)
	{
		try {
			// look for <resourceDir>/<bundlename>_<language>_<country>.properties
			File full = new File(resourceDir, bundleNamePath+"_"+locale.getLanguage()+"_"+locale.getCountry()+".properties");
			rb = loadBundle(full);
			if (rb == null) {
				// look for <resourceDir>/<bundlename>_<language>.properties
				File lang = new File(resourceDir, bundleNamePath+"_"+locale.getLanguage()+".properties");
				rb = loadBundle(lang);
			}
			if (rb == null) {
				// look for <resourceDir>/<bundlename>.properties
				File none = new File(resourceDir, bundleNamePath+".properties");
				rb = loadBundle(none);
			}
		} catch( Exception e) { /* ignore */ }
	}

	if (rb == null)
	{
		// Last resort; ResourceBundle.getBundle throws MissingResourceException when no bundle
		// exists, which setBundle swallows, leaving the previous bundle in place.
		rb = ResourceBundle.getBundle(bundleName);
	}
	return rb;
}
/**
 * Nothing is saved while no bundle is set, so pushes and pops pair up only while a bundle is
 * present.
 */
void pushBundle() { if (reportBundle != null) bundleStack.addElement(reportBundle); }
/**
 * An empty stack leaves reportBundle unchanged.
 */
void popBundle() {
	int len = bundleStack.size();
	if (len > 0) {
		reportBundle = (ResourceBundle)bundleStack.lastElement();
		bundleStack.removeElementAt(len-1);
	}
}
public void setLocale(Locale locale) { this.locale = locale; }
public Locale getLocale() { return locale; }
public void setBundle(String bundleName) {
	try {
		reportBundle = findBundle(bundleName);
	} catch(MissingResourceException mre) { /* ignore */ }
}
/**
 * With no bundle set the token itself is written, so templates still produce readable text without
 * resources.
 */
public void appendBundleString(String token) {
	if (reportBundle != null) {
		String temp = getBundleString(token);
		if (temp != null) {
			append(temp);
		} else {
			append(token);
		}
	} else {
		append(token);
	}
}
/**
 * Requires a bundle to be set; ResourceBundle.getString throws MissingResourceException for an
 * unknown key.
 */
public String getBundleString(String token) { return reportBundle.getString(token); }

/**
 * This coder only writes reports; decoding always yields null.
 */
@Override
public Values decode(InputStream is) throws IOException {
	return null;
}
@Override
public void encode(OutputStream os, Values val) throws IOException {
	reportToOutput(os, val);
}

@Override
public String getContentType() {
	return contentType;
}

public void setContentType(String cType) {
	contentType = cType;
}



 // state data
private Vector tokenStore = new Vector();

/**
 * While true, append collects strings in tokenStore instead of writing them.
 */
private boolean store = false;

// caching for templates

static Cron cron = null;
/**
 * Keyed by template file path, holding TokenCacheEntry values; stays null until
 * setupTemplateCache, and null means every template is parsed anew.
 */
static IData cache = null;
/**
 * Periodic job that removes cache entries unused for longer than the configured period.
 */
static CronJob cacheFlush = null;

// Stack of the data structures we are walking over
List stack;
/**
 * Runs parallel to stack: pushVal saves the previous key and popVal restores it.
 */
Stack keys;
/**
 * Current key name, returned for a "$key" path segment and used as the key name for "#$key".
 */
String key;
/**
 * Cursor that getCursor hands back for a "$key" segment.
 */
IDataCursor keyCursor;
/**
 * Current loop position, returned as a decimal string for a "$index" path segment.
 */
int INDEX;

// our current location in the input tree
IData current;
IData currentCodable;

/**
 * This convenience method turns store mode on.
 * In this mode, calls to the append method will store
 * tokens in a list which can be formatted using the
 * releaseTokens method.
 */
public void storeTokens() {
	// Stored strings are later used as MessageFormat arguments by releaseTokens.
	store = true;
}
/**
 * This convenience method will format the stored tokens and append
 * them to the output data stream.  After the formatting, the token store is
 * emptied, and the store mode is turned off.
 */
public void releaseTokens(String message) {
	// Stored strings become arguments in order: with store ["a","b"], the message "{1}, {0}"
	// yields "b, a".
	Object[] tokens = new Object[tokenStore.size()];
	tokenStore.copyInto(tokens);
	String local = MessageFormat.format(message, tokens);
	// Store mode is switched off before appending, so the formatted text reaches the output
	// instead of being stored again.
	store = false;
	append(local);
	tokenStore = new Vector();
}
/**
 * Writes text to the stream in the output encoding, or to writer when no stream is set; in store
 * mode it collects the text instead. Write errors are swallowed, so a broken stream silently
 * truncates the report.
 */
void append(String s) {
	if (s == null)
		return;
	if (store) {
		// Whitespace-only strings are dropped so template layout between tokens does not take
		// argument slots.
		if (s.trim().length() == 0)
			return;
		tokenStore.addElement(s);
	} else {
		try {
			if( os != null )
			{
				if( outputEncoding != null )
				{
					// The two UTF-16 byte orders are encoded by hand and carry no byte-order mark;
					// reportToOutput writes the mark once at the start.
					if( outputEncoding.equals( "Unicode" ) || outputEncoding.equals( "UnicodeBig" ) )
						os.write( toUnicode( s ) );
					else if( outputEncoding.equals( "UnicodeLittle" ) )
						os.write( toUnicodeLittle( s ) );
					else
						os.write(s.getBytes(outputEncoding));
				}
				else {
					// With no output encoding chosen, the network encoding from EncUtil applies.
					os.write( s.getBytes( EncUtil.getNetEncoding() ) );
				}
			}
			else
				writer.write(s);
		} catch (IOException ioe) {
			// write errors are ignored
		}
	}
}

/**
 * Big-endian UTF-16: each char becomes high byte then low byte, e.g. "A" (0x0041) gives 0x00 0x41,
 * and the array is twice the string length.
 */
byte[] toUnicode( String s )
{
	int len = s.length();
	byte[] ret = new byte[ len << 1 ];
	char c;
	int i1;
	for( int i = 0; i < len; i++ )
	{
		c = s.charAt( i );
		i1 = i << 1;
		ret[ i1 ] = (byte)( ( c >> 8 ) & 0xff );
		ret[ i1 + 1 ] = (byte)( c & 0xff );
	}
	return ret;
}

/**
 * Little-endian UTF-16: low byte first, so "A" gives 0x41 0x00.
 */
byte[] toUnicodeLittle( String s )
{
	int len = s.length();
	byte[] ret = new byte[ len << 1 ];
	char c;
	int i1;
	for( int i = 0; i < len; i++ )
	{
		c = s.charAt( i );
		i1 = i << 1;
		ret[ i1 ] = (byte) ( c & 0xff );
		ret[ i1 + 1 ] = (byte)( ( c >> 8 ) & 0xff );
	}
	return ret;
}

/**
 * Uses the date captured when the report started, so every date in one report agrees; the format
 * comes from the watt.server.dateStampFmt property, with the Trace default as fallback.
 */
void appendDate() {
	String dateString = DateTimeDT.convertDate(date,
			Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt"), null, getLocale());
	append(dateString);
}
void appendHost() {
	append(host);
}
void appendLastMod() {
	// Templates parsed from strings have modification time 0 and emit nothing here.
	if (rootToken.lastmod > 0) {
		Date d = new Date(rootToken.lastmod);
		String lastmodstring = DateTimeDT.convertDate(d,
				Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt"), null, getLocale());
		append(lastmodstring);
	}
}
void newline() {
	append(lsepStr);
}
/**
 * Setup the template cache.  The cache is an IData (with synchronized access)
 * which caches templates based on the file name in the <code>getTemplate()</code>
 * and <code>getCachedTemplate()</code> methods.  The template cache is swept
 * regularly to remove templates not used within <code>period</code>.
 * Note that the time base used to determine cache validity is the access time...
 * that is to say that if template A was just accessed, and period P time units
 * passed, A really isn't 'timed out' (It was used recently before P elapsed so it
 * would still be in the cache when next accessed).  So, the templates are really
 * aged from their last access instead of their last caching.
 * <p>
 * If this method is not called to setup the cache, all templates are parsed again each time.
 */
public static void setupTemplateCache(Cron aCron, int cacheSize, int period) {
	// The sweep runs every period/4*1000 ms with integer division, e.g. a period of 600 gives
	// 150000 ms and any period below 4 gives 0.
	cron = aCron;
	cache = IDataFactory.create(cacheSize);
	cacheFlush = new CronJob("Template Cache Sweeper", new ReportFlush(period), 0, period/4*1000);
	cron.scheduleTask(cacheFlush);

	if( JournalLogger.isLogEnabledDebugPlus( 5, 2, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 5, 2, JournalLogger.FAC_REPORTER, new Integer(cacheSize).toString(), new Integer(period).toString() );
}


/**
 * Shorthand for a lookup with no encoding and no locale.
 */
private static synchronized TemplateToken getCachedTemplate(File file, boolean remove) throws FileNotFoundException {
	return getCachedTemplate(file, remove, null, null);
}

/**
 * Returns the cached tree for the file, re-reading it when the entry is missing or stale. With
 * remove true the entry is taken out of the cache and a freshly parsed tree is not stored. Returns
 * null when no cache exists or reading fails, so callers fall back to parsing.
 */
private static synchronized TemplateToken getCachedTemplate(File file, boolean remove, String encoding, Locale locale) throws FileNotFoundException {
	if( JournalLogger.isLogEnabledDebugPlus( 5, 3, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 5, 3, JournalLogger.FAC_REPORTER, file.toString() );
	if (cache == null)
		return null;

	TokenCacheEntry entry = (TokenCacheEntry)getTemplateFromCache(file.toString(), remove);
	// An entry is stale if the file's modification time changed or the encodings differ; a null
	// encoding matches only a null entry encoding, and non-null ones compare ignoring case.
	if (entry == null || entry.fileMod != file.lastModified()
		|| (encoding == null && entry.encoding != null)
		|| (encoding != null && entry.encoding == null)
		|| (encoding != null && entry.encoding != null && !encoding.equalsIgnoreCase( entry.encoding ) )
	) {
		// The entry for a vanished file is removed before throwing, so later lookups do not keep
		// finding it.
		if (!file.exists()) {
			// invoke again to remove entry (ignore result value)
			getTemplateFromCache(file.toString(), true);
			throw new FileNotFoundException(file.toString());
		}
		try {
			TemplateToken root = createTemplateFromFile(file, encoding, true, locale);
			entry = new TokenCacheEntry(file, root, encoding);
			if (!remove)
				addTemplateToCache(file.toString(), entry);
		} catch (IOException e) {
			// return null entry and use an non-cached template
			return null;
		}
	} else {
		// update the acccess time
		entry.fileMod = file.lastModified();
		// Entries age from their last use, which is what flushTemplateCache compares against.
		entry.lastUse = System.currentTimeMillis();
	}

	return entry.root;
}


/**
 * Lookup without encoding or locale that keeps the entry cached.
 */
static TemplateToken getCachedTemplate(File file) throws FileNotFoundException {
	return getCachedTemplate(file, false);
}


/**
 * Appends an entry to the template cache under the given file name.
 */
public static void addTemplateToCache(String file, Object entry) {
	// Appends at the end without replacing an existing entry of the same key; getTemplateFromCache
	// uses the first match.
	synchronized (cache) {
		IDataCursor idc = cache.getCursor();
		idc.last();
		idc.insertAfter(file, entry);
		idc.destroy();
	}
}


/**
 * Appends this reporter's root token to the template cache under the given file.
 */
public void addRootTokenToCache(File file) {
	synchronized (cache) {
		// The entry carries no encoding, so a later lookup that asks for an encoding treats it as
		// stale and re-reads the file.
		TokenCacheEntry tce = new TokenCacheEntry(file, rootToken);
		IDataCursor idc = cache.getCursor();
		idc.last();
		idc.insertAfter(file.toString(), tce);
		idc.destroy();
	}
}


private static Object getTemplateFromCache(String file, boolean remove) {
	Object ret = null;
	synchronized (cache) {
		IDataCursor idc = cache.getCursor();
		// Finds the first entry with this path; with remove true it is deleted under the same lock
		// as the read.
		if (idc.first(file)) {
			ret = idc.getValue();
			if (remove)
				idc.delete();
		}
		idc.destroy();
	}

	return ret;
}


/**
 * Set the namespace used for service
 * invocation in the reports
 * @param ns  com.wm.lang.ns.Namespace
 */
public void setNamespace(Namespace ns) {
	this.ns = ns;
}


/**
 * Invoke the service specified by <code>service</code>
 *
 */
public IData invoke(NSName service, IData input) throws Exception {
	// With no namespace set, service calls from templates produce null rather than an error.
	if (ns == null)
		return null;
	NSNode svc = ns.getNode(service);
	// A missing node or one that is not a service raises a localized exception naming the service.
	if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE)) {

		if( JournalLogger.isLogEnabledDebugPlus( 6, 4, JournalLogger.FAC_REPORTER ) )
			JournalLogger.logDebugPlus( 6, 4, JournalLogger.FAC_REPORTER, svc.toString(), input != null ? input.toString() : "null" );
		IData ret = ns.invoke((NSService)svc, Values.use(input));
		if( JournalLogger.isLogEnabledDebugPlus( 6, 5, JournalLogger.FAC_REPORTER ) )
			JournalLogger.logDebugPlus( 6, 5, JournalLogger.FAC_REPORTER, ret.toString() );
		return ret;
	}
	throw new LocalizedException(TemplateExceptionBundle.class,
			TemplateExceptionBundle.REPORTER_1, "", service.toString());
}


TemplateToken getTemplate(String url, boolean remove) throws FileNotFoundException {
	return getTemplate(url, remove, null);
}

/**
 * Locates the file in this order: templateDir/<locale>, templateDir/<language>, then, unless the
 * locale's language is English, the JVM default locale and language directories, and finally
 * templateDir itself or the bare name.
 */
TemplateToken getTemplate(String url, boolean remove, String encoding) throws FileNotFoundException {

	if( JournalLogger.isLogEnabledDebugPlus( 6, 6, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 6, JournalLogger.FAC_REPORTER, url );
	File file = null;

	if (locale != null)
	{
		// For locale de_DE and file x.dsp this tries templateDir/de_DE/x.dsp, then
		// templateDir/de/x.dsp.
		File locale_dir = new File(templateDir + File.separator + locale.toString());
		if (!locale_dir.exists())
			locale_dir = new File(templateDir + File.separator + locale.getLanguage());
		if (locale_dir.exists())
		{
			file = new File(locale_dir, url);
			if (!file.exists())
				file = null;
		}
	}
	if (file == null)
	{
	   // unless the locale is English, look for the entry in the default locale
		if (locale==null || !locale.getLanguage().equalsIgnoreCase("en") )
		{
		File locale_dir = new File(templateDir, Locale.getDefault().toString());
		file = new File(locale_dir, url);
		if (!file.exists())
		{
			locale_dir = new File(templateDir,
			Locale.getDefault().getLanguage());
			file = new File(locale_dir, url);
			if (!file.exists())
				file = null;
			}
		}
	}
	if (file == null)
	{
		if (templateDir == null)
			file = new File(url);
		else
			file = new File(templateDir, url);
	}

	// Fails before touching the cache, so a missing file never leaves an entry behind.
	if (!file.exists())
	{
		throw new FileNotFoundException(file.toString());
	}

	// Cached lookups also check modification time, so edited files are re-parsed.
	if( cache != null )
		return getCachedTemplate(file, remove, encoding, locale );
	else
		return createTemplateFromFile(file, encoding, true, locale );
}

/**
 * modTime feeds appendLastMod; 0 makes it emit nothing.
 */
public static TemplateToken createTemplateFromString(String tmplString, long modTime) {
	return TemplateTokenizer.newRootToken(tmplString, modTime);
}

/**
 * Decodes by detection and always allows CSRF script insertion.
 */
public static TemplateToken createTemplateFromFile(File tmplFile) throws FileNotFoundException {
	return createTemplateFromFile(tmplFile, null, true, null );
}


public static TemplateToken createTemplateFromFile(File tmplFile, String encoding) throws FileNotFoundException {
	return createTemplateFromFile(tmplFile, null, true, null);
}

/**
 * Reads the whole file, picks a charset, optionally splices in the CSRF script, and parses the
 * text. Charset choice: an explicit encoding first, then a UTF-16 byte-order mark, then EncUtil's
 * UTF-8 check, then EncUtil's file encoding. I/O errors other than a missing file become a
 * LocalizedRuntimeException.
 */
private static TemplateToken createTemplateFromFile(File tmplFile, String encoding, boolean includeCSRFMagic, Locale locale) throws FileNotFoundException {

	if( JournalLogger.isLogEnabledDebugPlus( 5, 7, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 5, 7, JournalLogger.FAC_REPORTER, ( tmplFile != null ? tmplFile.toString() : "null" ) );

	TemplateToken ret = null;
	if (!tmplFile.exists())
		throw new FileNotFoundException(tmplFile.toString());
	try {
		InputStream is = new BufferedInputStream(new FileInputStream(tmplFile));
		// The buffer is sized from the file length, and the loop keeps reading until that many
		// bytes are in.
		byte[] b = new byte[(int) tmplFile.length()];
		int total = b.length;
		while (total > 0 ) {
			total -= is.read(b, b.length - total, total);
		}
		is.close();
		boolean isReqestedFileIsDSP = false;
		// Only files ending in .dsp or .DSP are considered for CSRF insertion.
		isReqestedFileIsDSP = tmplFile.getName().endsWith(".dsp") || tmplFile.getName().endsWith(".DSP");
		if (encoding != null) {
			String s = new String(b, encoding);
			s = insertCSRFJSTemplate(s, isReqestedFileIsDSP, encoding, includeCSRFMagic, tmplFile, locale);
			ret = createTemplateFromString(s, tmplFile.lastModified());
		} else if( b.length > 1 && ( ( ( b[ 0 ] & 0xff ) == 0xfe && ( b[ 1 ] & 0xff ) == 0xff ) ||
			( ( b[ 0 ] & 0xff ) == 0xff && ( b[ 1 ] & 0xff ) == 0xfe ) ) ) {
			String s = new String(b, "Unicode");
			s = insertCSRFJSTemplate(s, isReqestedFileIsDSP, "Unicode", includeCSRFMagic, tmplFile, locale);
			ret = createTemplateFromString(s, tmplFile.lastModified());
			// Recording the encoding makes the output UTF-16 too, with a mark written by
			// reportToOutput, unless the caller chose one.
			ret.dfltEncoding = "Unicode"; // detected from the byte order mark
		} else if( EncUtil.isUTF8( b ) ) {
			String s = new String(b, "UTF8");
			s = insertCSRFJSTemplate(s, isReqestedFileIsDSP, "UTF8", includeCSRFMagic, tmplFile, locale);
			ret = createTemplateFromString(s, tmplFile.lastModified());
			ret.dfltEncoding = "UTF8"; // detected from the content
		} else {
			// The template's dfltEncoding is left as TemplateToken sets it, so output follows the
			// caller's encoding or the network default.
			String s = new String(b, EncUtil.getFileEncoding());
			s = insertCSRFJSTemplate(s, isReqestedFileIsDSP, EncUtil.getFileEncoding(), includeCSRFMagic, tmplFile, locale);
			ret = createTemplateFromString(s, tmplFile.lastModified());
		}
	} catch (FileNotFoundException fe) {
		throw fe;
	} catch (IOException ie) {
		throw new LocalizedRuntimeException(TemplateExceptionBundle.class, TemplateExceptionBundle.REPORTER_2, "", ie.toString());
	}
	return ret;
}

// Inserts the CSRF guard script header (and footer) into DSP pages below a pub directory.
private static String insertCSRFJSTemplate(String dspFileData, boolean isReqestedFileIsDSP, String encoding, boolean includeCSRFMagic, File dspFile, Locale locale) throws UnsupportedEncodingException {
	CSRFGuardJS csrfInstance = CSRFGuardJS.getInstance();
	if (csrfInstance == null) {
		return dspFileData;
	}
	boolean isCSRFGuardEnabled = csrfInstance.isCSRFGuardEnabled();
	if (isReqestedFileIsDSP && includeCSRFMagic && isCSRFGuardEnabled) {
		String dspPath = dspFile.getAbsolutePath();
		// On Unix this is "/pub/", on Windows "\pub\".
		String pubDirPath = fileSeparator + "pub" + fileSeparator;
		boolean isPathContainsPubDir = (dspPath.indexOf(pubDirPath)!=-1);
		if (!isPathContainsPubDir) {
			return dspFileData;
		}
		// Converts the file path to the package-relative URL the guard uses for its decision.
		String url = extractURL(dspFile, locale, dspPath, pubDirPath);
		boolean needToInsertToken = csrfInstance.needToInsertToken(url);
		if (!needToInsertToken) {
			return dspFileData;
		}
		boolean html5 = false;
		int startHTMLTag = -1;
		int endHTMLTag = -1;
		// A DOCTYPE html declaration means the header goes right after the declaration; otherwise
		// it goes before the text, provided an <html tag exists.
		String patternStr = "(<!(\\s*)(DOCTYPE)(\\s*)(html))";
		Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(dspFileData);
		if (matcher.find())
			startHTMLTag = matcher.start();
		if (startHTMLTag!=-1) {
			html5 = true;
			String tillHTMLTag = dspFileData.substring(startHTMLTag);
			// Offset of the closing '>' within the substring, not within the whole text.
			endHTMLTag = tillHTMLTag.indexOf(">");
			if (endHTMLTag==-1) {
				// A DOCTYPE with no closing '>' leaves the page unchanged.
				return dspFileData;
			}
		} else {
			patternStr = "(<(\\s*)(html))";
			pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(dspFileData);
			if (matcher.find())
				startHTMLTag = matcher.start();
			endHTMLTag = -1;
			// Pages without an <html tag, or whose tag never closes, get no script at all.
			if (startHTMLTag==-1) {
				return dspFileData;
			}
			String tillHTMLTag = dspFileData.substring(startHTMLTag);
			endHTMLTag = tillHTMLTag.indexOf(">");
			if (endHTMLTag==-1) {
				return dspFileData;
			}
		}
		byte[] csrfHeaderContent = csrfInstance.getJsHeaderContent();
		String csrfGurdHeaderString = new String(csrfHeaderContent, encoding);
		// needToInsertToken is true at this point, so the placeholder becomes "true".
		csrfGurdHeaderString = csrfGurdHeaderString.replace("_IS_NEED_TO_INSERT_CSRF_TOKEN_", ""+needToInsertToken);
		if (html5) {
			// With DOCTYPE at 0 and '>' at offset 14, the header goes after index 14 and text
			// resumes at 16, so the one character after '>' is replaced by line separators around
			// the header; fewer than two characters after '>' means no header.
			if ((startHTMLTag+endHTMLTag+1)<dspFileData.length() && (startHTMLTag+endHTMLTag+2)<dspFileData.length()) {
				String tillDoctypeTag = dspFileData.substring(0,startHTMLTag+endHTMLTag+1);
				String afterDoctypeTag = dspFileData.substring(startHTMLTag+endHTMLTag+2);
				dspFileData = tillDoctypeTag + lsepStr + csrfGurdHeaderString+lsepStr+afterDoctypeTag;
			}
		} else {
			// Without a DOCTYPE the header is prepended to the whole text.
			dspFileData = csrfGurdHeaderString+dspFileData;
		}
		// The footer is appended to the end of the text.
		if (includeCSRFMagic && isCSRFGuardEnabled && needToInsertToken) {
			byte[] csrfFooterContent = csrfInstance.getJsFooterContent();
			String csrfGurdFooterString = new String(csrfFooterContent, encoding);
			dspFileData = dspFileData+csrfGurdFooterString;
		}
		return dspFileData;
	} else {
		return dspFileData;
	}
}

/**
 * Builds "<package>/<path below pub>" from a path such as /srv/pkgs/Foo/pub/en/a/b.dsp: the
 * package is Foo, and with locale en the result is Foo/a/b.dsp. Locale directories are tried as
 * locale, language, default locale, default language; with none matching, only the file name
 * follows the package, e.g. Foo/b.dsp.
 */
private static String extractURL(File dspFile, Locale locale, String dspPath, String pubDirPath) {
	String pkgPath = dspPath.substring(0, dspPath.indexOf(pubDirPath));
	String pkgNm = pkgPath.substring(pkgPath.lastIndexOf(fileSeparator)+1);
	if (locale != null) {
		String localeDir = locale.toString();
		String pubLocDir = pubDirPath+localeDir+fileSeparator;
		if (-1!=dspPath.indexOf(pubLocDir)) {
			return getURL(dspPath, fileSeparator, pkgNm, pubLocDir);
		}
		localeDir = locale.getLanguage();
		pubLocDir = pubDirPath+localeDir+fileSeparator;
		if (-1!=dspPath.indexOf(pubLocDir)) {
			return getURL(dspPath, fileSeparator, pkgNm, pubLocDir);
		}
		localeDir = Locale.getDefault().toString();
		pubLocDir = pubDirPath+localeDir+fileSeparator;
		if (-1!=dspPath.indexOf(pubLocDir)) {
			return getURL(dspPath, fileSeparator, pkgNm, pubLocDir);
		}
		localeDir = Locale.getDefault().getLanguage();
		pubLocDir = pubDirPath+localeDir+fileSeparator;
		if (-1!=dspPath.indexOf(pubLocDir)) {
			return getURL(dspPath, fileSeparator, pkgNm, pubLocDir);
		}
	} 
	return pkgNm + "/" + dspFile.getName();
}

/**
 * Takes the path after the locale directory and, on Windows, turns backslashes into slashes so the
 * result has URL form.
 */
private static String getURL(String dspPath, String fs,
		String pkgNm, String pubLocDir) {
	String otherFolderPath = dspPath.substring(dspPath.indexOf(pubLocDir));
	otherFolderPath = otherFolderPath.substring(pubLocDir.length());
	if(File.separator.equals("\\")) { // on windows the file path is changed into URL format
		otherFolderPath = otherFolderPath.replaceAll("\\\\","/");
	}			
	return pkgNm + "/" + otherFolderPath;  // URLs use "/" only, so fs is not used.
}

/**
 * Renders the input given at construction; returns null if rendering hits an I/O error.
 */
public byte[] report() {
	return reportIData(inputs);
}
public byte[] report(Codable input) {

	if( JournalLogger.isLogEnabledDebugPlus( 6, 8, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 8, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ) );

	// Renders into memory and returns null instead of partial bytes on an I/O error.
	ByteOutputBuffer bob = new ByteOutputBuffer();
	try {
		reportToOutput(bob, (IData)input);
	} catch (IOException e) {
		return null;
	}
	return bob.toByteArray();
}

/**
 * Same as report(Codable) but for a plain IData.
 */
public byte[] reportIData(IData input) {

	if( JournalLogger.isLogEnabledDebugPlus( 6, 8, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 8, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ) );

	ByteOutputBuffer bob = new ByteOutputBuffer();
	try {
		reportToOutput(bob, input);
	} catch (IOException e) {
		return null;
	}
	return bob.toByteArray();
}

public void reportToFile(Codable input, File target) throws IOException {

	if( JournalLogger.isLogEnabledDebugPlus( 6, 9, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 9, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ), (target != null ? target.toString() : "null" ) );

	// The file is replaced from the start; an exception from reporting leaves the stream unclosed
	// here.
	FileOutputStream fo = new FileOutputStream(target);
	reportToOutput(fo, (IData)input);
	fo.flush();
	fo.close();
}
public void reportToFile(File target, IData input) throws IOException {

	if( JournalLogger.isLogEnabledDebugPlus( 6, 9, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 9, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ), (target != null ? target.toString() : "null" ) );

	// Same as the Codable variant with arguments swapped.
	FileOutputStream fo = new FileOutputStream(target);
	reportToOutput(fo, input);
	fo.flush();
	fo.close();
}
/**
 * Points output at the stream, writes the byte-order mark for UTF-16 encodings, resets the date
 * and walk state, pushes the input as the root and evaluates the template.
 */
public void reportToOutput(Codable input, OutputStream os) throws IOException {
	this.os = os;
	if ( outputEncoding != null &&
		( outputEncoding.equals( "Unicode" ) || outputEncoding.equals( "UnicodeBig" ) || outputEncoding.equals( "UnicodeLittle" ) )
	) {
		// Passed through append, so it becomes FE FF in big-endian and FF FE in little-endian.
		append( "\ufeff" ); // add unicode BOM
	}
	date = new Date();
	stack = new List();
	keys = new Stack<String>();
	if( JournalLogger.isLogEnabledDebugPlus( 6, 8, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 8, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ) );
	pushVal((IData)input);
	reportNoReset();
}
/**
 * Same steps as the Codable variant; the input is already an IData.
 */
public void reportToOutput(OutputStream os, IData input) throws IOException {
	this.os = os;
	if ( outputEncoding != null &&
		( outputEncoding.equals( "Unicode" ) || outputEncoding.equals( "UnicodeBig" ) || outputEncoding.equals( "UnicodeLittle" ) ) )
	{
		append( "\ufeff" ); // add unicode BOM
	}
	date = new Date();
	stack = new List();
	keys = new Stack<String>();
	if( JournalLogger.isLogEnabledDebugPlus( 6, 8, JournalLogger.FAC_REPORTER ) )
		JournalLogger.logDebugPlus( 6, 8, JournalLogger.FAC_REPORTER, (input != null ? input.toString() : "null" ) );
	pushVal(input);
	reportNoReset();
}

/**
 * The instance lock keeps two reports on this Reporter from mixing walk state; the root-token lock
 * serializes evaluation of a tree shared through the cache.
 */
synchronized void reportNoReset() {
	synchronized (rootToken) {
		rootToken.eval(this, outputEncoding);
	}
}


/**
 * One-line snapshot of the walk state for debug logging.
 */
public String debug() {
	return "CURRENT [" + current + "] INDEX [" + INDEX + "] DEPTH [" + stack.size() + "] KEY [" + key + "] KEYSIZE [" + keys.size() + "]";
}

/**
 * Also saves the current key so that popVal can restore it after a nested block.
 */
public void pushVal(IData o) {
	stack.addElement(o);
	current = o;
	keys.push(key);
}

/**
 * Drops the top value and makes the new top current, restoring the key saved by the matching
 * pushVal; calls must pair with pushVal.
 */
public IData popVal() {
	int len = stack.size();
	stack.removeElementAt(len - 1);
	current = (IData) stack.lastElement();
	key = (String)keys.pop();
	return current;
}

/**
 * Index 0 is the root input; any out-of-range index yields null, which ends ".." paths.
 */
IData peekVal(int index) {
	int len = stack.size();
	if (index < len && index >= 0) {
		return (IData) stack.elementAt(index);
	} else {
		return null;
	}
}




/**
 * Replaces the first value under key, or appends a new pair at the end when the key is absent.
 */
public static void mergeOutput(IDataCursor id, String key, Object value) {
	if (id.first(key))
	{
		id.setValue(value);
	} else
	{
		id.last();
		id.insertAfter(key, value);
	}

}

/**
 * Resolves a path against the current value on the stack.
 */
Object get(String name) {
	return get(name, current);
}

// Walk down the data structure looking for an item with name 'name'.
// Supports switching from Table to IData at any point in tree with
// support for Vector (with a numeric index specified in parent Stag)
Object get(String name, IData nextVal) {

	Object next = null;
	int i;

	// Empty names and a null start value both yield null.
	if (name == null || name.length() == 0 || nextVal == null)
	{
		return null;
	}
	// If the name starts with '/',
	// Start at the root element,
	// override the current value
	if (name.charAt(0) == '/')
		nextVal = peekVal(0);
	// Syntax: a leading "/" starts from the root, ".." moves one stack level up, "name(n)" picks
	// the n-th repeat of a key, "name[i]" indexes an array, Vector or Table, and "$key", "$index",
	// "#$key" refer to loop state. E.g. "a/b[2]" finds "a", then element 2 of its "b" value.
	StringTokenizer st = new StringTokenizer(name, "/");
	// ".." walks the value stack from the top, independent of how far the path has descended.
	int stackPos = stack.size() - 1;
	while (st.hasMoreTokens()) {
		int index = -1;
		int sibling = -1;
		String t = st.nextToken();
		if (t.equals("..")) {
			--stackPos;
			nextVal = peekVal(stackPos);
			if (nextVal == null) {
				return null;
			}
			continue;
		}
		String keyName = t;
		// For "name(1)[2]" the key name is taken before '(', sibling is 1 and index 2; a
		// non-numeric count becomes 0.
		if ((i = t.indexOf('(')) > 0) {
			int iePos = t.indexOf(')', i);
			try {
				sibling = Integer.parseInt(t.substring(i + 1, iePos));
			} catch (NumberFormatException nfe) {
				sibling = 0;
			}
			keyName = t.substring(0, i);
		}

		if ((i = t.indexOf('[')) > 0) {
			int iePos = t.indexOf(']', i);
			try {
				index = Integer.parseInt(t.substring(i + 1, iePos));
			} catch (NumberFormatException nfe) {
				index = 0;
			}
			// When a sibling count was given, the key name was already cut at '(' and is kept.
			if (sibling == -1)
				keyName = t.substring(0, i);
		}

		if (keyName.equals("$key")) {
			return key;
		}
		if (keyName.equals("$index")) {
			return Integer.toString(INDEX);
		}
		if (key != null && keyName.equals("#$key")) {
			keyName = key;
		}
		// The cursor advances sibling+1 times, so sibling 1 yields the second value stored under
		// the key.
		if (sibling > 0) {
			IData id = null;
			if (nextVal instanceof IData)
				id = nextVal;
			else if (nextVal instanceof IDataCodable)
				id = ((IDataCodable)nextVal).getIData();
			else if (nextVal instanceof IDataPortable)
				id = ((IDataPortable)nextVal).getAsData();
			if (id == null)
				next = ValuesEmulator.get(nextVal, keyName);
			else {
				IDataCursor idhc = id.getCursor();
				for (i = 0; i <= sibling; i++) {
					if (idhc.next(keyName))
						next = idhc.getValue();
					else
						next = null;
				}
				idhc.destroy();
			}
		} else
			next = ValuesEmulator.get(nextVal, keyName);
		// A missing key ends the walk with null rather than an exception.
		if (next == null) {
			return null;
		}

		// An out-of-range index is logged and ignored, leaving next as the whole collection.
		if (index > -1) {
			try {
				if (next instanceof Object[]) {
					next = ((Object[])next)[index];
				} else if (next instanceof Vector) {
					next = ((Vector)next).elementAt(index);
				} else if (next instanceof Table) {
					next = ((Table)next).getRow(index);
				}
			} catch (Exception e) {
				// ignore exception
				if( JournalLogger.isLogEnabledDebugPlus( 5, 10, JournalLogger.FAC_REPORTER ) )
					JournalLogger.logDebugPlus( 5, 10, JournalLogger.FAC_REPORTER, new Integer(index).toString(), t );
			}
		}
		// Wrapper types are unwrapped to IData or Values so the walk can continue into them; Table
		// values are kept as they are.
		if (!(next instanceof Table)) {
			if (next instanceof IDataCodable) {
				next = ((IDataCodable)next).getIData();
			} else if (!(next instanceof IData) && next instanceof ValuesCodable) {
				next = ((ValuesCodable)next).getValues();
			} else if (next instanceof IDataPortable) {
				next = ((IDataPortable)next).getAsData();
			}
		}

		// A leaf value ends the walk at once, even if path segments remain.
		if (!(next instanceof IData)) {
			return next;
		}
		nextVal = (IData) next;
	}
	return next;
}
/**
 * Looks for a locale-specific copy in a subdirectory of the file's own directory: parent/sub/x.dsp
 * with de_DE gives parent/sub/de_DE/x.dsp, then parent/sub/de/x.dsp. Returns null with no locale
 * or no such file.
 */
File getLocalizedFile(String child, String parent)
{
	File  tmpFile = new File( parent, child );
	String filename = tmpFile.getName();
	String dir = tmpFile.getParent();
	File file = null;

	if (locale != null)
	{
		File locale_dir = null;
		if (dir != null)
			locale_dir = new File(dir + File.separator + locale.toString());
		else
			locale_dir = new File(locale.toString());
		if (!locale_dir.exists())
		{
			if (dir != null)
				locale_dir = new File(dir + File.separator + locale.getLanguage());
			else
				locale_dir = new File(locale.getLanguage().toString());
		}
		if (locale_dir.exists())
		{
			file = new File(locale_dir, filename);
			if (!file.exists())
				file = null;
		}
	}
	return file;
}

/**
 * Same path syntax as get, but returns the IData cursor positioned on the key in the last IData
 * visited, for callers that need the key and its neighbours. "$index" is not handled here.
 */
IDataCursor getCursor(String name, IData nextVal) {
	Object next = null;
	int i;
	if (name == null || name.length() == 0 || nextVal == null) {
		return null;
	}
	if (name.charAt(0) == '/')
		nextVal = peekVal(0);
	StringTokenizer st = new StringTokenizer(name, "/");
	IDataCursor idhc = null;
	int stackPos = stack.size() - 1;
	while (st.hasMoreTokens()) {
		int index = -1;
		int sibling = -1;
		String t = st.nextToken();
		String keyName = t;
		if (t.equals("..")) {
			--stackPos;
			nextVal = peekVal(stackPos);
			if (nextVal == null) {
				return null;
			}
			continue;
		}
		if ((i = t.indexOf('(')) > 0) {
			int iePos = t.indexOf(')', i);
			try {
				sibling = Integer.parseInt(t.substring(i + 1, iePos));
			} catch (NumberFormatException nfe) {
				sibling = 0;
			}
			keyName = t.substring(0, i);
		}
		if ((i = t.indexOf('[')) > 0) {
			int iePos = t.indexOf(']', i);
			try {
				index = Integer.parseInt(t.substring(i + 1, iePos));
			} catch (NumberFormatException nfe) {
				index = 0;
			}
			if (sibling == -1)
				keyName = t.substring(0, i);
		}
		if (keyName.equals("$key")) {
			return keyCursor;
		}
		if (key != null && keyName.equals("#$key")) {
			keyName = key;
		}
		IData id = null;
		if (nextVal instanceof IData)
			id = nextVal;
		else if (nextVal instanceof IDataCodable)
			id = ((IDataCodable)nextVal).getIData();
		else if (nextVal instanceof IDataPortable)
			id = ((IDataPortable)nextVal).getAsData();
		if (id == null)
			next = ValuesEmulator.get(nextVal, keyName);
		else {
			idhc = id.getCursor();
			// Positions on the first match; sibling n then moves forward n more times, selecting
			// the same occurrence as get.
			idhc.first(keyName);
			next = idhc.getValue();
			if (sibling > 0) {
				for (i = 0; i < sibling; i++) {
					if (idhc.next(keyName))
						next = idhc.getValue();
					else
						next = null;
				}
			}
		}
		if (next == null) {
			return null;
		}
		if (index > -1) {
			try {
				// After indexing, the cursor no longer points at the value, so an indexed final
				// segment yields null.
				idhc = null;
				if (next instanceof Object[]) {
					next = ((Object[])next)[index];
				} else if (next instanceof Vector) {
					next = ((Vector)next).elementAt(index);
				} else if (next instanceof Table) {
					next = ((Table)next).getRow(index);
				}
			} catch (Exception e) {
				// ignore exception
				if( JournalLogger.isLogEnabledDebugPlus( 5, 10, JournalLogger.FAC_REPORTER ) )
					JournalLogger.logDebugPlus( 5, 10, JournalLogger.FAC_REPORTER, new Integer(index).toString(), t );
			}
		}
		if (!(next instanceof Table)) {
			if (next instanceof IDataCodable) {
				next = ((IDataCodable)next).getIData();
			} else if (!(next instanceof IData) && next instanceof ValuesCodable) {
				next = ((ValuesCodable)next).getValues();
			} else if (next instanceof IDataPortable) {
				next = ((IDataPortable)next).getAsData();
			}
		}
		// Remaining segments below a leaf cannot be followed and give null.
		if (!(next instanceof IData)) {
			if (st.hasMoreTokens())
				// there are more levels of hierarchy, but we don't support it
				return null;
			else
				return idhc;
		} else
			nextVal = (IData) next;
	}
	return idhc;
}


/**
 * This method removes all of the stale entries from
 * the template cache.
 */
public static void flushTemplateCache(long period) {
	if (cache == null)
		return;
	synchronized (cache) {
		long now = System.currentTimeMillis();
		IDataCursor idc = cache.getCursor();
		while (idc.next()) {
			TokenCacheEntry tke = (TokenCacheEntry)idc.getValue();
			if (now - tke.lastUse > period)
				idc.delete();
		}
		idc.destroy();
	}
}


/**
 * Removes all .dsp, .html and .htm templates from the template cache.
 */
public static boolean removeDSPsFromCache() {
	if (cache == null)
		return true;

	boolean hasMoreData = false;

	synchronized (cache) {
		IDataCursor idc = cache.getCursor();
		if( idc.first() ) {
			do {
				String key = (idc.getKey()).toUpperCase();
				if( key.endsWith( ".DSP" ) || key.endsWith( ".HTML" ) || key.endsWith( ".HTM" ) ) {
					// hasMoreData is read before delete or next moves the cursor, deciding whether
					// another entry follows.
					hasMoreData = idc.hasMoreData();
					idc.delete();
				} else {
					hasMoreData = idc.hasMoreData();
					idc.next();
				}

			} while( hasMoreData );
		}
		idc.destroy();
	}
	return true;
}


/**
 * Sets the filter flag.
 */
public void setFilter() {
	filter = true;
}
}
