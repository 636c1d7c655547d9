package com.wm.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
  *
  * This class loads message bundles contained within a given package.
 */
public class MsgResources
{
	/**
	 * Facility code (Integer) maps to a Map from error key (Integer) to LogStringInfo.
	 */
	protected Hashtable gLogStringMap = new Hashtable(101, 0.8f);
	/**
	 * Facility code (Integer) maps to FacilityInfo; the first bundle registered for a code wins.
	 */
	protected Hashtable gFacilityMap = new Hashtable(101, 0.8f);
	private static final int INITIAL_LOAD_CAPACITY = 101;

    // -----------------------------------------------------------------------
    // Constructors for localizing product components
    // -----------------------------------------------------------------------

    // Dummy
    public MsgResources()
	{
	}
    /**
	 *Constructor that may be used by product applications to load all their message bundles
	 *that are present as compiled class files in a specific package. Subsequently
	 *these messages may be retrieved as per the Locale or default locale.
	 *
	 *@param resPath - Package string where message bundles are located.
	 *Only classes under the specified package that are B2BListResourceBundle
	 *instances without a locale suffix are registered.
	 */
	public MsgResources(String resPath)
    {
		// A null path leaves both maps empty, as the no-argument constructor does.
		if(resPath == null)
		{
			return; // give up
		}
		else
		{
             // we have a messaging bundle path to register
			 // with so lets load all the classes found there

			Vector v = getclassesInPackage(resPath);

            for (int i = 0; i < v.size(); i++)
			{
				Object o;
				try{
					// Names come from scanning the class path. Classes that fail to load or
					// instantiate are skipped without error.
					Class c = Class.forName(resPath+"."+v.elementAt(i));
					o = c.newInstance();
				} catch (Exception e) { continue; }

				if (o instanceof B2BListResourceBundle)
				{
					B2BListResourceBundle rb = (B2BListResourceBundle) o;
                    // Names containing an underscore are treated as locale variants and skipped.
                    // getBundle then picks the variant for the default locale, so each base bundle
                    // is registered once.
                    if( rb.getClass().getName().indexOf("_") == -1 )
                    {
						ResourceBundle loc_res_obj = ResourceBundle.getBundle(rb.getClass().getName());
						if (loc_res_obj != null)
							registerBundle((B2BListResourceBundle)loc_res_obj);
                    }
                }
            }

        } // else res path not null

    }

    /**
     * Registers a resource bundle by loading its contents into the facility
	 * and log string hashtables. If there are more that one message bundles
	 * with the same component, each of these bundles has to be registered
	 * individually.
     */		
    public void registerBundle(B2BListResourceBundle rb)
    {
		if (rb != null)
        { 
           	DecimalFormat nf = new DecimalFormat( "####" );
           	nf.setMinimumIntegerDigits( 4 );
           	// Each key must be a decimal facility code. A non-numeric key throws
           	// NumberFormatException out of this method and stops registration part way.
           	for (Enumeration e_f = rb.getKeys(); e_f.hasMoreElements(); ) {
			   	String fac_key = (String) e_f.nextElement();

				Integer fac_code = new Integer(fac_key);
				// Pads the code to four digits, so 7 becomes "0007"; wider codes are kept whole.
				String fac_str = nf.format( fac_code.intValue() );
			   	FacilityInfo facinfo = new FacilityInfo(fac_str, null, rb.getProdGroup(), rb.getProdComponent());

			   	if (!(gFacilityMap.containsKey(fac_code)))
				   	gFacilityMap.put(fac_code, facinfo);

			   	// Each value is rows of {Integer key, Integer severity, String text}. Rows whose
			   	// first cell is not an Integer are skipped.
			   	Object[][] ar = (Object[][]) rb.getObject(fac_key);
			   
			   	Map map = new Hashtable(10);
			   	for(int k=0;k<ar.length;k++)
		       	{
			   		int err_key = -1;
				   	if (ar[k][0] instanceof Integer)
					{
				   		err_key = ((Integer) ar[k][0]).intValue();
				   		String logstr = (String) ar[k][2];
               
				   		int severity;
						try{
					   		severity = ((Integer) ar[k][1]).intValue();
						} catch(Exception nfe) {
							// A missing or non-Integer severity falls back to 3.
							severity = 3;
						}

                   		LogStringInfo LogInfo = new LogStringInfo();
				   		LogInfo.gLogString = logstr;
				   		// A null text cell throws NullPointerException here.
				   		LogInfo.gLogString = LogInfo.gLogString.trim();
				   		LogInfo.gSeverity = severity;
				   
				   		if ((map != null) && (err_key != -1))
					   		map.put((Object) (new Integer(err_key)), LogInfo);
				   	}
			   	}
			   	// Unlike the facility map, this put replaces any earlier map for the same code, so
			   	// a later bundle discards earlier messages for that code.
			   	gLogStringMap.put(fac_code, map);
			}
        }
    }
	 

	/**
	 *Retrieve the Facility Map containing the Facility Code to FacilityInfo mapping.
	 */	 
	public Hashtable getFacilityMap()
    {
		return gFacilityMap;
    }
    /**
	 *Retrieve the Log String Map containing the Log Key to LogString mapping.
	 */	 
	public Hashtable getLogStringMap()
    {
   		return gLogStringMap;
    }
	 
	/**
	 * Returns simple class names, without package or ".class", found under pkg in the server class
	 * path and the JVM class path. Duplicates are kept and any failure returns the partial list.
	 */
	public static Vector getclassesInPackage(String pkg)
    {
        Vector v = new Vector(20);

        try{
            char fileseparator = java.io.File.separator.charAt(0);
            // Entries are matched with both slash styles, since archive paths may use either
            // separator.
            String pkgfs = pkg.replace('.','/');
            String pkgbs = pkg.replace('.','\\');
            pkg = pkg.replace('.',fileseparator);

            Properties prop = System.getProperties();

            // Build the list of class path entries to search
            String str = prop.getProperty("wm.server.class.path")+
                         java.io.File.pathSeparatorChar+prop.getProperty("java.class.path");

            StringTokenizer steTok = new StringTokenizer(str, java.io.File.pathSeparator);

            while(steTok.hasMoreElements()) {

                String tempStr = steTok.nextToken();
                String tolower = tempStr.toLowerCase().trim();

                // The suffix check is case-insensitive and ignores surrounding spaces, but the
                // file is opened with the raw entry.
                if(tolower.endsWith(".zip") || tolower.endsWith(".jar"))
                {
                    // we have a zip or jar file
                    // Create a ZipFile from this name
                    ZipFile file = null;

                    try { file = new ZipFile(tempStr); } catch (Exception ex) { }

                    if (file == null)
                        continue;

                    // for each entry in the zip file...
                    try {
                    for ( Enumeration enumvar = file.entries();
                            enumvar.hasMoreElements(); ) {

                        ZipEntry filefound = (ZipEntry)enumvar.nextElement();
                        String foundClassName = filefound.getName();

                        // a class file inside the package we're loading
                        if ( (foundClassName.startsWith(pkgbs) || foundClassName.startsWith(pkgfs)) 
									&& foundClassName.toLowerCase().endsWith(".class")) {
                            int start = foundClassName.lastIndexOf("/");
                            if ( start == -1)
                                start = foundClassName.lastIndexOf("\\");

                            // Strips the directory part and the six-character ".class" suffix, so
                            // "a/b/Msg.class" becomes "Msg".
                            foundClassName = foundClassName.substring(start+1, foundClassName.length() - 6);

                            v.addElement(foundClassName);

                        } // filefound is match

                    } // enum entries of zip file
                    } finally {
                        try { file.close(); } catch (Exception ex) { }
                    }

                } // file is a zip or jar
                else // try to open it as a directory
                {
                    // Lists only the top level of the package directory; subdirectories are not
                    // searched.
                    File file = new File(tempStr+fileseparator+pkg);

                    if ( file.exists() && file.isDirectory()) { // file exists and dir

                        String[] classnames = file.list();

						for(int i = 0; i < classnames.length; i++)
						{
							String foundClassName = classnames[i];
							if(foundClassName.toLowerCase().endsWith(".class"))
							{
                        		int start = foundClassName.lastIndexOf("/");
                        		if ( start == -1)
                            		start = foundClassName.lastIndexOf("\\");

                        		foundClassName = foundClassName.substring(start+1, foundClassName.length() - 6);
                        		v.addElement(foundClassName);
							}
                        }
					}

                } // try as file

            } // tokenize

        } catch (Exception ex) { }; // if all else fails return what we have found.

        return v;
    }
}
