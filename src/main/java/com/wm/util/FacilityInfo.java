package com.wm.util;

import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.impl.sc.SCLogConsumer;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Facility information
*/
public class FacilityInfo implements IFacilityInfo {
	//_____________________________________________________________________________
	/**
	* Product ID for VCS
	*/
	private static final String PROD_CODE_VCS = "VCS";

	/**
	* Product ID for Mainframe
	*/
	private static final String PROD_CODE_MNP = "MNP";

	/**
	* Product ID for .NET
	*/
	private static final String PROD_CODE_NET = "NET";

	/**
	* Product ID for TSL
	*/
	private static final String PROD_CODE_BAT = "BAT";

	/**
	* Product ID for FS
	*/
	private static final String PROD_CODE_BAS = "BAS";

	/**
	* Product ID for JBS
	*/
	private static final String PROD_CODE_JBS = "JBS";

	/**
	* Product ID for SCC
	*/
	private static final String PROD_CODE_SCC = "SCC";

	/**
	* Product ID for MOD
	*/
	private static final String PROD_CODE_MOD = "MOD";

	/**
	* Product ID for Monitoring
	*/
	private static final String PROD_CODE_MON = "MON";

	/**
	* Product ID for Adapter runtime
	*/
	private static final String PROD_CODE_ART = "ART";

	/**
	* Product ID for IS Platform
	*/
	private static final String PROD_CODE_ISP = "ISP";

	/**
	* Product ID for IS Connectors
	*/
	private static final String PROD_CODE_ISC = "ISC";

	/**
	* Product ID for IS Utils
	*/
	private static final String PROD_CODE_ISU = "ISU";

	/**
	* Product ID for IS Server
	*/
	private static final String PROD_CODE_ISS = "ISS";

	/**
	* Facility description bundle name
	*/
	private static final String FAC_DESC_BUNDLE_NAME = "com.wm.util.resources.FacilitiesBundle";

	/**
	* String format for major facility codes
	*/
	private static final DecimalFormat MAJOR_FMT = new DecimalFormat("0000");


	/**
	* Identifies the B2B core message bundle
	*/
    private static final String CORE_BUNDLE_NAME = "com.wm.resources.B2BCoreMsgBundle";


	/**
	* Identifies the B2B server message bundle
	*/
    private static final String SERVER_BUNDLE_NAME = "com.wm.resources.B2BServMsgBundle";

	/**
	* Identifies the LDAP bundle
	*/
    private static final String LDAP_BUNDLE_NAME = "com.wm.app.b2b.server.ldap.resources.LDAPBundle";

	/**
	* Identifies the Wm Root message bundle
	*/
    private static final String ROOT_BUNDLE_NAME = "com.wm.resources.WmRootMsgBundle";

	/**
	* Identifies the Cache message bundle
	*/
    private static final String CACHE_BUNDLE_NAME = "com.wm.resources.CacheMsgBundle";

	/**
	* Identifies the Win32 message bundle
	*/
    private static final String WIN32_BUNDLE_NAME = "com.wm.resources.WmWin32MsgBundle";

	/**
	* Identifies the PUB message bundle
	*/
    private static final String PUB_BUNDLE_NAME = "com.wm.resources.WmPublicMsgBundle";

	/**
	* Identifies the Art message bundle
	*/
    private static final String ART_BUNDLE_NAME = "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle";

	/**
	* Identifies the PM message bundle
	*/
    private static final String PM_BUNDLE_NAME = "com.wm.monitor.util.PMMessages";

	/**
	* Identifies the DB message bundle
	*/
    private static final String DB_BUNDLE_NAME = "com.wm.monitor.common.util.DBMessages";

	/**
	* Identifies the JCA tran log bundle
	*/
    private static final String JCA_BUNDLE_NAME = "com.wm.app.b2b.server.jca.transactions.resources.TranLogBundle";

	/**
	* Identifies the FS Data Log bundle
	*/
    private static final String FSDATA_BUNDLE_NAME = "com.wm.driver.data.fs.resource.FSDataLogMsgs";

	/**
	* Identifies the JCA connection bundle
	*/
    private static final String CONN_BUNDLE_NAME = "com.wm.app.b2b.server.jca.resources.WmConnectionBundle";

	/**
	* Identifies the TSL log message bundle
	*/
    private static final String TSLOG_BUNDLE_NAME = "com.wm.app.store.resources.TSLogMsgs";

	/**
	* Identifies the .NET web service bundle
	*/
    private static final String DOTNET_BUNDLE_NAME = "com.wm.dotnet.pkg.resources.PackageBundle";

	/**
	* Identifies the Mainframe adapter package bundle
	*/
    private static final String MAINFRAME_BUNDLE_NAME = "com.wm.pkg.mainframe.resources.PackageBundle";

	/**
	* Identifies the VCS message bundle
	*/
	private static final String VCS_BUNDLE_NAME = "com.webmethods.vcs.resources.VCSMessageBundle";

    private static final String DOM_BUNDLE_NAME = "com.wm.dom.resources.DOMMessageBundle";

    private static final String JMS_BUNDLE_NAME = "com.wm.app.b2b.server.jms.resources.JMSBundle";

    private static final String MESSAGING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.MessagingBundle";

    private static final String JNDI_BUNDLE_NAME = "com.wm.app.b2b.server.jndi.resources.JNDIBundle";

    private static final String WEB_CONTAINER_BUNDLE_NAME = "com.wm.app.b2b.server.web.WebContainerBundle";

    private static final String SCHED_BUNDLE_NAME = "com.wm.app.b2b.server.scheduler.resources.SchedBundle";

    private static final String AP_BUNDLE_NAME = "com.softwareag.is.metadata.resources.APMessageBundle";

    private static final String KEY_STORE_BUNDLE_NAME = "com.wm.security.keystore.resources.ISKeyStoreBundle";

    private static final String DESIGNER_BUNDLE_NAME = "wm.designer.DesignerMessages";

    private static final String SERVER_XMLSEC_BUNDLE_NAME = "pub.resources.XMLSecBundle";

    private static final String QUIESE_BUNDLE_NAME = "com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle";

    private static final String ENTERPRISE_GATEWAY_BUNDLE_NAME = "com.softwareag.is.enterprisegateway.resources.EnterpriseGatewayMsgBundle";

    private static final String SPM_BUNDLE_NAME = "wm.server.resources.SPMBundle";

    private static final String CMP_BUNDLE_NAME = "com.wm.app.b2b.server.monitoring.resources.MonitoringBundle";

    private static final String CORS_BUNDLE_NAME = "com.softwareag.is.cors.resources.CORSErrorBundle";

    private static final String ILIVE_BUNDLE_NAME = "com.softwareag.is.integrationlive.ILiveMsgBundle"; 

	/**
	* Information for each facility code
	*/
    private static final FacilityInfo[] FAC_TABLE = {
    new FacilityInfo(CORE_BUNDLE_NAME	,0	,PROD_CODE_ISU),
    new FacilityInfo(SERVER_BUNDLE_NAME	,1	,PROD_CODE_ISS),
    new FacilityInfo(LDAP_BUNDLE_NAME	,2	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,3	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,4	,PROD_CODE_ISS),
    null,
    new FacilityInfo(CORE_BUNDLE_NAME	,6	,PROD_CODE_ISC),
    new FacilityInfo(SERVER_BUNDLE_NAME	,7	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,8	,PROD_CODE_ISS),
    new FacilityInfo(CORE_BUNDLE_NAME	,9	,PROD_CODE_ISC),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME	,11	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,12	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,13	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,14	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,15	,PROD_CODE_ISS),
    new FacilityInfo(CACHE_BUNDLE_NAME	,16	,PROD_CODE_ISS),
    new FacilityInfo(CACHE_BUNDLE_NAME	,17	,PROD_CODE_ISS),
    new FacilityInfo(CORE_BUNDLE_NAME	,18	,PROD_CODE_ISC),
    null,
    null,
    new FacilityInfo(ILIVE_BUNDLE_NAME	,21	,PROD_CODE_ISS),
    new FacilityInfo(CORE_BUNDLE_NAME	,22	,PROD_CODE_ISC),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME	,24	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,25	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,26	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,27	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,28	,PROD_CODE_ISS),
    null,
    null,
    null,
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,33	,PROD_CODE_ISS),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,35	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,36	,PROD_CODE_ISS),
    new FacilityInfo(CORE_BUNDLE_NAME	,37	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,38	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,39	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,40	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,41	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,42	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,43	,PROD_CODE_ISC),
    null,
    null,
    new FacilityInfo(ROOT_BUNDLE_NAME	,46	,PROD_CODE_ISP),
    new FacilityInfo(ROOT_BUNDLE_NAME	,47	,PROD_CODE_ISP),
    new FacilityInfo(SERVER_BUNDLE_NAME,48	,PROD_CODE_ISS),
    new FacilityInfo(CORE_BUNDLE_NAME	,49	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,50	,PROD_CODE_ISC),
    new FacilityInfo(SERVER_BUNDLE_NAME,51	,PROD_CODE_ISS),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,53	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,54	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,55	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,56	,PROD_CODE_ISS),
    new FacilityInfo(ROOT_BUNDLE_NAME	,57	,PROD_CODE_ISP),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,59	,PROD_CODE_ISS),
    null,
    new FacilityInfo(ROOT_BUNDLE_NAME	,61	,PROD_CODE_ISP),
    new FacilityInfo(CORE_BUNDLE_NAME	,62	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,63	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,64	,PROD_CODE_ISC),
    null,
    null,
    null,
    new FacilityInfo(ROOT_BUNDLE_NAME	,68	,PROD_CODE_ISP),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,70	,PROD_CODE_ISS),
    new FacilityInfo(ROOT_BUNDLE_NAME	,71	,PROD_CODE_ISP),
    new FacilityInfo(CORE_BUNDLE_NAME	,72	,PROD_CODE_ISC),
    null,
    null,
    new FacilityInfo(WIN32_BUNDLE_NAME,75	,PROD_CODE_ISP),
    new FacilityInfo(CORE_BUNDLE_NAME	,76	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,77	,PROD_CODE_ISC),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME	,79	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME	,80	,PROD_CODE_ISS),
    new FacilityInfo(CORE_BUNDLE_NAME	,81	,PROD_CODE_ISC),
    new FacilityInfo(CORE_BUNDLE_NAME	,82	,PROD_CODE_ISC),
    null,
    null,
    new FacilityInfo(ROOT_BUNDLE_NAME	,85	,PROD_CODE_ISP),
    null,
    new FacilityInfo(WIN32_BUNDLE_NAME,87	,PROD_CODE_ISP),
    new FacilityInfo(CORE_BUNDLE_NAME	,88	,PROD_CODE_ISC),
    null,
    new FacilityInfo(PUB_BUNDLE_NAME	,90	,PROD_CODE_ISP),
    new FacilityInfo(ROOT_BUNDLE_NAME	,91	,PROD_CODE_ISP),
    null,
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,94	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,95	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,96	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,97	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,98	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,99	,PROD_CODE_ISS),
    new FacilityInfo(WEB_CONTAINER_BUNDLE_NAME,100 ,PROD_CODE_ISS),
    null,
    null,
    null,
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,105	,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,106	,PROD_CODE_ISS),
    null,
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME,109	,PROD_CODE_ISS),
    null,
    null,
    null,
    null,
    new FacilityInfo(ART_BUNDLE_NAME	,114 ,PROD_CODE_ART),
    new FacilityInfo(ART_BUNDLE_NAME	,115 ,PROD_CODE_ART),
    new FacilityInfo(ART_BUNDLE_NAME	,116 ,PROD_CODE_ART),
    new FacilityInfo(ART_BUNDLE_NAME	,117 ,PROD_CODE_ART),
    new FacilityInfo(ART_BUNDLE_NAME	,118 ,PROD_CODE_ART),
    new FacilityInfo(PM_BUNDLE_NAME,119 , PROD_CODE_MON),
    new FacilityInfo(DB_BUNDLE_NAME			,120 ,PROD_CODE_MOD),
    new FacilityInfo(JCA_BUNDLE_NAME			,121 ,PROD_CODE_SCC),
    null,
    new FacilityInfo(FSDATA_BUNDLE_NAME		,123 ,PROD_CODE_BAS ),
    null,
    new FacilityInfo(SERVER_BUNDLE_NAME		,125 ,PROD_CODE_ISS),
    new FacilityInfo(CONN_BUNDLE_NAME		,126 ,PROD_CODE_SCC),
    new FacilityInfo(TSLOG_BUNDLE_NAME		,127 ,PROD_CODE_BAT),
    new FacilityInfo(SERVER_BUNDLE_NAME		,128 ,PROD_CODE_ISS),
    new FacilityInfo(DOTNET_BUNDLE_NAME		,129 ,PROD_CODE_NET),
    new FacilityInfo(MAINFRAME_BUNDLE_NAME	,130 ,PROD_CODE_MNP),
    new FacilityInfo(SERVER_BUNDLE_NAME		,131 ,PROD_CODE_ISS),
    new FacilityInfo(VCS_BUNDLE_NAME   		,132 ,PROD_CODE_VCS),
    new FacilityInfo(DOM_BUNDLE_NAME        ,133 ,PROD_CODE_ISC),
    new FacilityInfo(JMS_BUNDLE_NAME        ,134 ,PROD_CODE_ISS),
    new FacilityInfo(JNDI_BUNDLE_NAME       ,135 ,PROD_CODE_ISS),
    null,
    new FacilityInfo(SCHED_BUNDLE_NAME      ,137 ,PROD_CODE_ISS),
    new FacilityInfo(AP_BUNDLE_NAME         ,138 ,PROD_CODE_ISS),
    new FacilityInfo(KEY_STORE_BUNDLE_NAME  ,139 ,PROD_CODE_ISS),
    new FacilityInfo(DESIGNER_BUNDLE_NAME   ,140 ,PROD_CODE_ISP),
    new FacilityInfo(SERVER_BUNDLE_NAME     ,141 ,PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME     ,142 ,PROD_CODE_ISS),
    null,
    new FacilityInfo(SERVER_XMLSEC_BUNDLE_NAME ,144 ,PROD_CODE_ISP), //xmlsec facility
    new FacilityInfo(QUIESE_BUNDLE_NAME ,145 ,PROD_CODE_ISS), //quiese mode
    null,
    new FacilityInfo(PUB_BUNDLE_NAME    ,147 ,PROD_CODE_ISP), //pubcommon facility
    null,
    new FacilityInfo(ENTERPRISE_GATEWAY_BUNDLE_NAME ,149, PROD_CODE_ISS),
    new FacilityInfo(SPM_BUNDLE_NAME	,150, PROD_CODE_ISS), //server process monitor
    new FacilityInfo(CMP_BUNDLE_NAME,151, PROD_CODE_ISS),
    new FacilityInfo(CORS_BUNDLE_NAME,152, PROD_CODE_ISS),  //Cross-Origin Resource Sharing Facility
    new FacilityInfo(MESSAGING_BUNDLE_NAME,153, PROD_CODE_ISS),  // end to end messaging
    new FacilityInfo(CORE_BUNDLE_NAME,154, PROD_CODE_ISS),
    new FacilityInfo(SERVER_BUNDLE_NAME,155, PROD_CODE_ISS),
    };

	/**
	* List of all currently known IS product IDs
	*/
	private static ArrayList<String> IS_PRODUCT_IDS = null;

	/**
	* List of all currently known component product IDs
	*/
	private static ArrayList<String> COMP_PRODUCT_IDS = null;
	

	//___________________________________________________________________

	static {
		initIDs();
	}
	
	/**
	 * Initializes the default values of the facility info IDs.	
	 * 
	 */
	static void initIDs() {
		String[] IDs = {
			FacilityInfo.PROD_CODE_ISS,
			FacilityInfo.PROD_CODE_ISP,
			FacilityInfo.PROD_CODE_ISU,
			FacilityInfo.PROD_CODE_ISC,
			FacilityInfo.PROD_CODE_ART,
			FacilityInfo.PROD_CODE_MON,
			FacilityInfo.PROD_CODE_MOD,
			FacilityInfo.PROD_CODE_SCC,
			FacilityInfo.PROD_CODE_JBS,
			FacilityInfo.PROD_CODE_BAS,
			FacilityInfo.PROD_CODE_BAT,
			FacilityInfo.PROD_CODE_VCS
		};	
		
		IS_PRODUCT_IDS = new ArrayList<String>(Arrays.asList(IDs));
		
		String[] CompIDs = {
			"BAA",
			"BAJ",
			"BAL",
			"BAP",
			"BAR",
			"BAU",
			"BAC",
			"BAB",
			"BAF",
			"BAQ",
			"BAS",
			"BAT"
		};		
		COMP_PRODUCT_IDS = new ArrayList<String>(Arrays.asList(CompIDs));
	
	}	
	
    /**
    * Construct a new facility.
    * @param 	facStr	the facility code (as a string)
    * @param 	facDesc	the facility description
    */
    FacilityInfo(String facStr, String facDesc) {
        // Facilities built with these constructors have no table entry, logger ID or bundle, and
        // report disabled until enabled is set.
        this(facStr, facDesc, null, null);
    }

    /**
    * Construct a new facility.
    * @param 	facStr	the facility code (as a string)
    * @param 	facDesc	the facility description
    * @param 	facGroup the group to which this facility belongs
    * @param 	facComp	the facility component
    */
    FacilityInfo(String facStr, String facDesc, String facGroup, String facComp) {
        facilityStr = facStr;
        facilityDesc = facDesc;
        facilityComp = facComp;
        facilityGroup = facGroup;

    }

	//_____________________________________________________________________________

	/**
	* Construct a new facility.
	* @param inBundleName Facility description bundle name
	* @param inFacCode the facility code (as an integer)
	* @param inProdId the product identifier
	*/
	private FacilityInfo(final String inBundleName, final int inFacCode, final String inProdId) {
		bundle = inBundleName;
		facId = inFacCode;
		prodId   = inProdId;
		// The logger ID is fixed at construction, for example product "ISS" and code 7 give
		// "SERVER.ISS.0007".
		loggerId = assembleLoggerId(inProdId, inFacCode);
		desc = "";
		enabled = true;
	}


   /**
    * Construct an empty facility.
    */
    public FacilityInfo(){
        super();
    }

    /**
    * Get the message bundle name of the facility.
    * @return the bundle resource name
    */
    public String getBundleName() {
        return this.bundle;
    }

	/**
	* Get the facility code.
	* @return int facility code
	* @see IFacilityInfo
	*/
	public int getFacilityCode() {
        return this.facId;
    }

	//_____________________________________________________________________________

	/**
	* Get the facility description.
	* @return String
	* @see IFacilityInfo
	*/
	public String getFacilityDescription() {
		return this.desc;
	}

    /**
    * Get the product ID that corresponds to this facility code
    * @return the product ID, e.g. "ISS"
    */
    public String getProductId() {
        return this.prodId;
    }
    
    /*
     * Get the logger ID of the facility.
     * @return String
     * @see IFacilityInfo
     */
     public String getLoggerId() {
        return this.loggerId;
    }
     
     /*
      * Get the logger ID of the facility code.
      * @return String
      * @see IFacilityInfo
      */
      @Override
      public String getLoggerId(int facility) {     	 
         // Codes past the end of the table fall back to entry 0, but a negative code throws and a
         // code that lands on a null slot throws when getLoggerId is called.
         FacilityInfo fi = (facility >= FAC_TABLE.length)? FAC_TABLE[0] : FAC_TABLE[facility];
         return fi.getLoggerId();
     }

    //_____________________________________________________________________________

	/**
	* Is the facility enabled?
	* @return boolean true = enabled
	* @see IFacilityInfo
	*/
	public boolean isEnabled() {
		return this.enabled;
	}

	//_____________________________________________________________________________
	
	/**
	* Assemble the underlying logger ID from the specified product and facility IDs
	* @param inProdId the product identifier
	* @param inFacId the facility identifier
	* @return String
	*/
	private String assembleLoggerId(final String inProdId, final int inFacId) {
	    final StringBuilder buff = new StringBuilder("SERVER");
        buff.append(".");
        buff.append(inProdId);
        buff.append(".");
        // MAJOR_FMT pads to at least four digits, so 154 becomes "0154"; codes of 10000 or more
        // would simply print wider.
        buff.append(MAJOR_FMT.format(inFacId));
    	return buff.toString();
	}

    /**
    * Get the component ID that corresponds to the specified EventLog 
    * facility code 
    * @return String the component ID, such as "BAS"
    */
    public static String getComponentId(final int facility){
        // Unlike lookup, this returns an empty string rather than falling back to entry 0, but a
        // negative code still throws.
        return (facility < FAC_TABLE.length && FAC_TABLE[facility] != null)
                                            ? FAC_TABLE[facility].prodId
                                            : "";
    }
    /**
     * Returns true if the code falls within the range of
     * valid facility codes and false otherwise.
     * @param int facility code
     * @return boolean true if valid, false otherwise
     */
	public static boolean isValidCode(int facility) {
        return facility >= 0 &&
        facility < FAC_TABLE.length && FAC_TABLE[facility] != null;
    }

	/**
	 * Retrieve the information corresponding to the specified facility code.
	 * If the code falls outside the valid range then information
	 * for the default base facility code is returned.
	 * @param int facility code
	 * @return FacilityInfo object for the specified facility code.
	 */
	public static FacilityInfo lookup(int facility) {
        // Only codes past the end fall back to entry 0; a negative code throws
        // ArrayIndexOutOfBoundsException and a code on a null slot returns null, so callers should
        // check isValidCode first when the code is untrusted.
        return (facility >= FAC_TABLE.length
						   ? FAC_TABLE[0]
						   : FAC_TABLE[facility]);
    }

    /**
    * Enable the specified facility.
    * @param int		facility code
    */
    public static void enableFacility(final int facility) {
    	setFacilityEnabled(facility, true);
    }

    /**
    * Disable the specified facility.
    * @param int		facility code
    */
    public static void disableFacility(final int facility) {
    	setFacilityEnabled(facility, false);
    }

    /**
    * Enable or disable the specified facility.
    * @param int		facility code
    * @param boolean	enabled
    */
    protected static void setFacilityEnabled(final int facility, final boolean enabled) {
		// The range check does not cover null slots, so enabling or disabling a reserved code such
		// as 5 or 10 throws NullPointerException.
		if (facility >= 0 && facility < FAC_TABLE.length)
	    	FAC_TABLE[facility].enabled = enabled;
	}
	
	/**
	 * @return ArrayList<String> an array of all currently known
	 *                            Integration Server Product IDs
	 */
	@Override
	public ArrayList<String> getISProductIDs(){
		// The static initializer already fills both lists; the null check only helps if they are
		// cleared later. The returned list is the shared instance, so a caller's changes are
		// visible to every later caller.
		if (null == IS_PRODUCT_IDS){
			initIDs();
		}
		return IS_PRODUCT_IDS;
	}

	/**
	 * @return ArrayList<String> an array of all currently known Component Product IDs
	 */
	@Override
	public ArrayList<String> getBasisComponentProductIDs(){
		// Returns the shared list, so changes by a caller persist for all callers.
		if (null == COMP_PRODUCT_IDS){
			initIDs();
		}
		return COMP_PRODUCT_IDS;
	}

	//	 _____________________________________________________________________________
    
    static Values[] buildFacs(Locale locale)
    {
    	ArrayList<Values> v;

    	// begin with basis component
    	v = new ArrayList<Values>();
    	v.add(buildISFacs(locale));

    	Hashtable components = JournalLogger.getComponents();
    	Hashtable comp_facs = JournalLogger.getComponentFacilities();
    	comp_facs = buildCompFacs(comp_facs, locale);

    	if (comp_facs != null && components != null)
    	{
			Enumeration comp_keys = components.keys();
			while (comp_keys.hasMoreElements())
			{
			    String compCode = (String)comp_keys.nextElement();
			
			    Hashtable facs = (Hashtable)comp_facs.get(compCode);
			    if (facs == null)
				continue;
			
			    StringBuilder loggerPrefix = new StringBuilder("IS");
		        loggerPrefix.append(".");
		        loggerPrefix.append(compCode);
		        // A component's threshold comes from "IS.<comp>", then "IS", then the root logger;
		        // the root logger is expected to carry a level, as serverLvl is dereferenced
		        // below.
		        Level serverLvl = Logger.getLogger(loggerPrefix.toString()).getLevel();
		        if (serverLvl == null)
		        {
			        serverLvl = Logger.getLogger("IS").getLevel();
			        if (serverLvl == null)
				        serverLvl = Logger.getRootLogger().getLevel();
			    }
			    
			    Values component = new Values();
			
			    component.put("CompCode",compCode);
			    component.put("CompDesc",(String )components.get(compCode));
			    
			    component.put("Threshold",formatLevelString(serverLvl.toString()));
			
			    Enumeration		keys;
			    String 			facCode;
			    Values 			val = null;
			    ArrayList<Values> v2 = null;
	
			    keys = facs.keys();
	
			    v2 = new ArrayList<Values>();
			    while (keys.hasMoreElements())
			    {
			    	val = new Values();
			      	facCode = (String)keys.nextElement();
					val.put("FacCode",facCode);
					val.put("FacDesc",(String )facs.get(facCode));
	
					// Facility loggers are named "IS.<comp>.<facCode>", and facilities with no
					// level of their own show the component threshold.
					Level level = Logger.getLogger(loggerPrefix.toString() + "." + facCode).getLevel();
					val.put("Threshold",(level == null) ? formatLevelString(serverLvl.toString()) : formatLevelString(level.toString()));
	
					v2.add(val);
			    }
	
				Values[] faclist = v2.toArray(new Values[v2.size()]);
				if (faclist != null && faclist.length > 0)
				{
				    // Facilities are sorted by code so the list order does not depend on Hashtable
				    // iteration order.
				    faclist = (Values[]) IDataUtil.sortIDataArrayByKey(faclist,"FacCode",IDataUtil.COMPARE_TYPE_COLLATION,null,false);
				}
				component.put("Facs",faclist);
				
				v.add(component);
			} 
		}
	    Values comps[] = v.toArray(new Values[v.size()]);
	
		return comps;
    }
    
    private static String formatLevelString(String level) {
    	if ("FATAL".equalsIgnoreCase(level)) {
    		return "Fatal";
    	} else if ("ERROR".equalsIgnoreCase(level)) {
    		return "Error";
    	} else if ("WARN".equalsIgnoreCase(level)) {
    		return "Warn";
    	} else if ("INFO".equalsIgnoreCase(level)) {
    		return "Info";
    	} else if ("DEBUG".equalsIgnoreCase(level)) {
    		return "Debug";
    	} else if ("TRACE".equalsIgnoreCase(level)) {
    		return "Trace";
    	} else if ("OFF".equalsIgnoreCase(level)) {
    		return "Off";
    	} else {
    		return "Unknown";
    	}
    }
    
    static Values buildISFacs(Locale locale)
    {
    	ArrayList<Values> v;
    	Values component;
    	String serverLevel;
    	Level serverLvl;

		v = new ArrayList<Values>();

    	Properties props = readLoggersFile();

    	// format each facility code to always have 4 digits
    	DecimalFormat df = new DecimalFormat("####");
    	df.setMinimumIntegerDigits(4);
    	
    	ResourceBundle rb = ResourceBundle.getBundle(FAC_DESC_BUNDLE_NAME + "", locale);
    	// double-check that the locale acquired is the desired locale;
    	// if it isn't, then load the default, i.e. root locale
    	Locale loc = rb.getLocale();
    	// Only the language is compared, so a bundle resolved to another country variant of the
    	// same language is kept, while a fallback to the default JVM locale's bundle is replaced
    	// by the root bundle.
    	if (!loc.getLanguage().equals(locale.getLanguage())) {
    		rb = ResourceBundle.getBundle(FAC_DESC_BUNDLE_NAME + "", new Locale("",""));
    	}
    	
    	// A SERVER entry in the loggers file overrides the log4j level; otherwise the "IS" logger
    	// is used, then the root logger.
    	serverLevel = props.getProperty("SERVER");
    	if (serverLevel == null)
    	{
	    	serverLvl = Logger.getLogger("IS").getLevel();
	    	if (serverLvl == null)
	        	serverLvl = Logger.getRootLogger().getLevel();
    	    serverLevel = serverLvl.toString();
    	}
    	    
    	component = new Values();

    	component.put("CompCode","SERVER");
    	component.put("CompDesc","Integration Server");
    	component.put("Threshold",formatLevelString(serverLevel));

    	FacilityInfo fi;
    	Values val;
    	String desc;
    	String level;
    	for (int i=0; i<FAC_TABLE.length; i++)
    	{
    	    fi = FAC_TABLE[i];
    	    if (fi == null)
    	    	continue;
    	    
	    	val = new Values();
			// FacCode is zero-padded to four digits, so 7 becomes "0007", matching the suffix of
			// the logger ID and the key in the loggers file.
			val.put("FacCode", df.format(fi.getFacilityCode()));
	    	
	    	// Always retrieve the actual Product ID for use in the ResourceBundle key,
	    	// never the value reported with getLoggerId
	    	val.put("FacId",fi.getProductId());
			
			desc = "";
			try {
				// The description key is the unpadded code, e.g. "7", unlike the padded FacCode; a
				// missing key leaves the description empty.
				desc	= rb.getString(Integer.toString(fi.getFacilityCode()));
			}
			catch (MissingResourceException e){}
			val.put("FacDesc",desc);
	
			// A facility with no entry of its own inherits the server threshold.
			level	= props.getProperty("SERVER."+
							fi.getProductId() + "." +
							df.format(fi.getFacilityCode()));
			val.put("Threshold",(level == null) ? formatLevelString(serverLevel) : formatLevelString(level));
			
			v.add(val);
    	}
    	Values[] facs = v.toArray(new Values[v.size()]);
		component.put("Facs",facs);
		
		return component;
    }
    
    static Hashtable buildCompFacs(Hashtable comp_facs, Locale locale)
    {
    	Hashtable comp_bundles;
    	Hashtable facs;
    	String		compCode;
			String		bundle;
			String		facCode;
			String		desc;
    	ResourceBundle	rb;
    	Enumeration		fac_keys;
			Enumeration		comp_keys;
			final DecimalFormat FAC_FORMAT = new DecimalFormat("0000");
			
			comp_bundles = JournalLogger.getComponentBundles();
			if (comp_bundles == null
			||	comp_bundles.size() == 0)
				return comp_facs;
			if (comp_facs == null)
				comp_facs = new Hashtable();
			
			// for each known component
			comp_keys = comp_bundles.keys();
			while (comp_keys.hasMoreElements()) 
			{
	    		compCode = (String)comp_keys.nextElement();
	    		bundle = (String)comp_bundles.get(compCode);
	    		// Components without a bundle name are left as given in comp_facs.
	    		if (Strings.isEmpty(bundle))
	    			continue;
	    			
	    		// ensure we can get a hashtable
	    		facs = (Hashtable)comp_facs.get(compCode);
	    		if (facs == null)
	    			facs = new Hashtable();
	    			
		    	// Get the ResourceBundle for this component
				rb = null;
		    	try {
			    	rb	= ResourceBundle.getBundle(bundle, locale);
			    	// double-check that the locale acquired is the desired locale;
			    	// if it isn't, then load the default, i.e. root locale
			    	Locale loc = rb.getLocale();
			    	if (!loc.getLanguage().equals(locale.getLanguage())) {
			    		rb = ResourceBundle.getBundle(bundle, new Locale("",""));
			    	}
		    	}
		    	catch(MissingResourceException mre){
					// When the bundle cannot be loaded, the error text is shown as the description
					// of facility "0001" so the failure is visible in the list.
					facs.put(FAC_FORMAT.format(1L), mre.getLocalizedMessage());
					comp_facs.put(compCode, facs);
					continue;
		    	}
	    	    
				// Enumerate all of the keys
				// Each key corresponds to a component facility code
				fac_keys = rb.getKeys();
				while (fac_keys.hasMoreElements()) 
				{
					facCode = (String)fac_keys.nextElement();
					desc = "";
					try {
					desc	= rb.getString(facCode);
					}
					catch (MissingResourceException e){}
		    		// Every key in a component bundle must be an integer string; any other key
		    		// throws NumberFormatException and aborts the whole build. Keys are stored
		    		// padded, so "3" becomes "0003".
		    		facs.put(FAC_FORMAT.format(Integer.parseInt(facCode)),desc);
				}
				comp_facs.put(compCode, facs);
			}
			
			return comp_facs;
    }
    
    static void getSettings(Values out, Locale locale)
    {
    	out.put("Components",buildFacs(locale));
    	
    	Level level = Logger.getLogger("IS").getLevel();
    	if (level == null)
       		level = Logger.getRootLogger().getLevel();
    	out.put("DebugLevel",formatLevelString(level.toString()));
    }
    
    static void setSettings (Values 		in,
    						 SCLogConsumer  scLogConsumer)
    {
		String       	facility;
		String 			level;
		boolean 		logSettings;
		Properties 		prop;
		String 			prefix;
		int 			index;
		String[] 		facilityList;
		Enumeration 	keys;
		Properties 		currentProps;
		String 			loggerName;
		String 			fac;
		String 			val;
	
		level = (String) in.get("watt.debug.level");
		if (level != null)
		{
		    JournalLogger.setLevel(JournalLogger.getLogLevel(level));
		}
	
		logSettings = ValuesEmulator.getBoolean(in,"logSettings");
		// The debug level above is applied even when logSettings is false; only the per-facility
		// settings depend on the flag.
		if (!logSettings)
		    return;
	
		facilityList = (String[]) in.get("facilityList");
		if (facilityList == null)
		{
		    facility = in.getString("facility");
		    facilityList = new String[] { facility };
		}
	
		currentProps = readLoggersFile();
	
		prefix = "IS.";
	
		// Clear out all existing levels first
		keys = currentProps.keys();
		loggerName = null;
		while (keys.hasMoreElements())
		{
		    loggerName = (String) keys.nextElement();
		    Logger.getLogger(prefix+loggerName).setLevel(null);
		  	scLogConsumer.removeFilter(loggerName);    
		}
	
		prop = new Properties();
	
		// facilityList cannot be null here, since the single "facility" fallback above always
		// builds an array, so this branch does not run in the shown code.
		if (facilityList == null)
		{
			writeLoggersFile(prop);
	
		    // notify interested listeners of log level changes
		    notifyLevelChangeListeners();
	
		    return;
		}
	
		for (int i=0;i<facilityList.length;i++)
		{
		    if (facilityList[i] == null)
		    	continue;
		    
		    index = facilityList[i].indexOf('=');
		    // Entries with no '=' or with '=' as the first character are skipped silently.
		    if (index <= 0)
				continue;
	
		    fac = facilityList[i].substring(0,index);
			val = facilityList[i].substring(index+1);
	
			// A key containing "SERVER." is rewritten to "SERVER.<product>.<code>" so the stored
			// logger name matches the one assembleLoggerId builds; the text after the first dot
			// must parse as an integer or NumberFormatException ends the whole update after
			// earlier entries have already been applied but before the file is written.
			index = fac.indexOf("SERVER.");
			if (index >= 0)
			{
				index = fac.indexOf('.');
				if (index > 0)
				{
				    fac = fac.substring(index+1);
					// Passing the leading-zero form such as "0007" works, since Integer.parseInt
					// accepts leading zeros.
					FacilityInfo fi = FacilityInfo.lookup(Integer.parseInt(fac));
					// Because lookup falls back to entry 0 for codes past the end of the table, an
					// unknown high code is given the product of entry 0 here.
					fac = "SERVER."+fi.getProductId()+"."+fac;
				}
		    }
	
		    // Level.toLevel returns DEBUG for an unrecognised level string, and the raw string is
		    // still written to the file.
		    Logger.getLogger(prefix+fac).setLevel(Level.toLevel(val));
		  	scLogConsumer.setFilter(fac, Level.toLevel(val));    
		    prop.put(fac, val);
		}
	
		writeLoggersFile(prop);
	
		// notify interested listeners of log level changes
		notifyLevelChangeListeners();
    }
    
    static void notifyLevelChangeListeners()
    {
		IData oldData;
		String oldLevels[];
		ILogLevelChangeListener listener;
	
		Values currentData = new Values();
		Hashtable<String, IData> levelChangeListeners = JournalLogger.getLevelChangeListeners();
	
		if (levelChangeListeners == null ||
				levelChangeListeners.size() == 0)
			return;
		
		// Levels are re-read through getSettings, so the comparison reflects the loggers file and
		// log4j state after setSettings has rewritten them.
		getSettings(currentData, Locale.getDefault());
	
		Values[] allComps = (Values[]) currentData.get("Components");
	
		Enumeration<String> listeners = levelChangeListeners.keys();
		String compCode = null;
	
		while(listeners.hasMoreElements()){
			compCode = listeners.nextElement();
	
			Values componentData = null;
	
			for (int i = 0; i< allComps.length; i++){
				// Listener keys are matched to component codes without regard to case; a listener
				// whose code matches no component gets no callback.
				if (compCode.equalsIgnoreCase(
						(String)allComps[i].get("CompCode"))){
					componentData = allComps[i];
					break;
				}
			}
	
			if (componentData != null) {
				final String compLevel = (String) componentData.get("Threshold");
				final Values[] faclist = (Values[]) componentData.get("Facs");
				final String[] facs = new String[faclist.length];
				final String[] levels = new String[faclist.length];
				Values v = null;
				for (int i = 0; i < faclist.length; i++) {
				      v = faclist[i];
				      facs[i] = (String) v.get("FacCode");
				      levels[i] = (String) v.get("Threshold");
				}
	
				oldData = levelChangeListeners.get(compCode);
	
				oldLevels = ValuesEmulator.getStringArray(oldData, "oldFacLevels");
	
				final String oldCompLevel = ValuesEmulator.getString(oldData,"oldCompLevel");
	
				String notifyNewCompLevel = null;
				String notifyOldCompLevel = null;
				boolean notifyCompLevel = false;
	
				if (compLevel != null){
					if (!compLevel.equalsIgnoreCase(oldCompLevel)){
						notifyNewCompLevel = compLevel;
						notifyOldCompLevel = oldCompLevel;
	
						notifyCompLevel = true;
					}
				}
	
				Vector<Integer> notifyFacCodes = new Vector<Integer>();
				Vector<String> notifyNewFacLevels = new Vector<String>();
				Vector<String> notifyOldFacLevels = new Vector<String>();
				boolean notifyFacs = false;
	
				for (int k = 0; k< facs.length ; k++){
					// Assumes oldFacLevels holds at least as many entries as the current facility
					// list, in the same order; a shorter or missing array from the listener
					// registration throws here.
					if (!oldLevels[k].equalsIgnoreCase(levels[k])){
						try {
							// Facility codes that are not numeric are left out of the
							// notification, though their new level is still saved in the snapshot
							// below.
							notifyFacCodes.add(Integer.parseInt(facs[k]));
							notifyNewFacLevels.add(levels[k]);
							notifyOldFacLevels.add(oldLevels[k]);
							notifyFacs = true;
	
						} catch (NumberFormatException nfe) {
							// do nothing
						}
					}
				}
	
				if (notifyCompLevel || notifyFacs){
					listener = (ILogLevelChangeListener)ValuesEmulator.get(oldData,"listener");
	
					int facs1[] = null;
					String newFacLevels1[] = null;
					String oldFacLevels1[] = null;
					if (notifyFacs) {
					    facs1 = new int[notifyFacCodes.size()];
					    for(int y = 0; y < facs1.length; y++){
					    	facs1[y] = notifyFacCodes.elementAt(y).intValue();
					    }
	
					    newFacLevels1 = new String[notifyNewFacLevels.size()];
					    oldFacLevels1 = new String[notifyOldFacLevels.size()];
					    newFacLevels1 = notifyNewFacLevels.toArray(newFacLevels1);
					    oldFacLevels1 = notifyOldFacLevels.toArray(oldFacLevels1);
					}
	
					String newCompLevel1 = null;
					String oldCompLevel1 = null;
					if (notifyCompLevel) {
					    newCompLevel1 = notifyNewCompLevel;
					    oldCompLevel1 = notifyOldCompLevel;
					}
					// The stored snapshot is updated only when something changed, so the next call
					// compares against the levels last reported to this listener.
					ValuesEmulator.put(oldData,"facCodes",facs);
					ValuesEmulator.put(oldData,"oldFacLevels",levels);
					ValuesEmulator.put(oldData,"oldCompLevel",compLevel);
	
					listener.logLevelChanged(facs1,
											 newFacLevels1,
											 oldFacLevels1,
											 newCompLevel1,
											 oldCompLevel1);
				}
		    }
		}
    }
    
    private static Properties readLoggersFile()
    {
		Properties currentProps = null;
		FileInputStream fis = null;
		try {
	
		currentProps = new Properties();
		// A missing or unreadable loggers.cnf yields an empty Properties object rather than null,
		// so callers can use the result without a null check.
		fis = new FileInputStream(new File(JournalLogger._configDir, "loggers.cnf"));
		currentProps.load(fis);
		} catch (IOException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	
			return currentProps;
    }
    
    private static void writeLoggersFile(Properties prop)
    {
		FileOutputStream out = null;
		try {
		// The file is overwritten whole with only the entries in prop; write errors are ignored,
		// so a failed write leaves log4j updated while the file may hold old or partial content.
		out = new FileOutputStream(new File(JournalLogger._configDir, "loggers.cnf"));
		prop.store(out, "Integration Server logger settings");
		out.flush();
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
    }
    
    static Values [] buildComps()
    {
		Values val;
	
		val = new Values();
		val.put("dbgComp","SERVER");
		return new Values [] {val};
    }
    
    static void enableAllFacilities() {
    	
    	setAllFacilitiesEnabled(true);
    }


    static void disableAllFacilities() {
    	
    	setAllFacilitiesEnabled(false);
    }

    protected static void setAllFacilitiesEnabled(boolean enabled) {
    	
    	for (FacilityInfo fi : FAC_TABLE) {
    		
    		if (fi != null)
    			fi.enabled = enabled;
    	}
    }   
	//_____________________________________________________________________________

	/**
	* Initialize the facility descriptions
	*/
	static void initFacilityDescriptions() {

        try {
	        final ResourceBundle rb = ResourceBundle.getBundle(FAC_DESC_BUNDLE_NAME);

	        for (int i=0; i<FAC_TABLE.length; ++i) {
				try {
					// Descriptions use the array index as the bundle key, which equals the
					// facility code only while the table stays aligned.
					if (FAC_TABLE[i] != null)
		            	FAC_TABLE[i].desc = rb.getString(Integer.toString(i));
				}
				catch (MissingResourceException e){
				}
	        }

        }
        catch (MissingResourceException e) {
            // Each facility keeps its empty description when the bundle or its key is missing.
            ; // ignored -- just means no descriptions available
        }
    }

	//_____________________________________________________________________________
	// instance members:
	private String bundle;			// Facility description bundle name
	private String prodId;			// Product identifier, e.g. "ISS"
	private String loggerId;		// The logger ID
	private int  facId;			// Facility code
	private String  desc;			// Facility description
	private boolean enabled;              // Is facility enabled?


    // class members:
    public String facilityStr;
    public String facilityDesc;
    public String facilityComp;
    public String facilityGroup;
}
