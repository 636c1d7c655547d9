package com.wm.lang.ns;

import com.softwareag.g11n.util.iContext;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Internal base class for all service objects.
 *
 */
public abstract class NSService
    extends NSNode
    implements AuditableNSNode, UniversalNamedNSNode, Modifiable, HasOriginURI
{

	public static final String TYPE_KEY = "service";

	public static final NSType TYPE = NSType.create(TYPE_KEY);

	NSServiceType svcType; // type and subtype
	NSName spec;
	QName universalName;

	// alias for URL based invocation
	String urlInvokeAlias;

	// advanced imaging
	public iContext giContext;
	NSSignature sig;
	
 
	// signature version the service assumes (one of the SIG_JAVA_* values)
	int svcSigtype;

	String originURI;
	String modifiable;

	/**
	 * Determines whether the pipeline is saved after execution or
	 * restored (and optionally merged) before execution.
	 */
	int pipelineOption;

	/**
	 * File name to use for the saved pipeline if a file name other
	 * than the default is desired
	 */
	String pipelineFileName;

	/**
	 * Maps "none"/"default" to the validation constants; other values are not persisted.
	 */
	static final IntEnum vOptionEnum = new IntEnum(0);
	static {
		vOptionEnum.addInt("none", NSService.NO_VALIDATION);
		vOptionEnum.addInt("default", NSService.DEFAULT_VALIDATION);
	}


	public static final int SIG_JAVA_UNKNOWN   = -1;
	public static final int SIG_JAVA_ANCIENT   = 1;
	public static final int SIG_JAVA_2_x       = 2;
	public static final int SIG_JAVA_3_0       = 3;
	public static final int SIG_JAVA_3_5       = 4;



	/**
	 * Instantiate a new service node.
	 */
	protected
	NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType type)
	{
		super(ns, pkg, name, TYPE);

		svcType = type;

		// advanced imaging, default iContext policy
		// audit option
		init();
		modifiable = "true";
	}


	protected
	NSService(Namespace ns, IData data)
	{
		super(ns, data);
	}

	protected
	NSService(Namespace ns, Values values)
	{
		super(ns, values);
	}

	protected void
	init()
	{
		auditOption = 0;
		auditSettings = new AuditSettings();
		giContext = new iContext("$null");
	}

	/**
	 * Provide a string rep for display in diagnostic situations.
	 */
	public String
	toString()
	{
		return getNSName().toString();
	}

	public NSServiceType
	getServiceType()
	{
		return svcType;
	}

	public NSName
	getSpecification()
	{
		return spec;
	}

	public QName
	getUniversalName()
	{
		return universalName;
	}

	/**
     * URLInvoke alias
	 */
	public String
	getUrlInvokeAlias()
	{
		return urlInvokeAlias;
	}

	/**
	 * @return the advanced imaging policy, or a "$null" policy
	 * if none is set.
	 */
	public iContext
	getIContextPolicy()
	{
		// Never returns null: a fresh "$null" policy stands in when none is set, though that
		// instance is not stored.
		return giContext==null ? new iContext("$null") : giContext;
	}

	/**
	 * Callers should use this method to get the iContext they likely
	 *  want not the user specied iContext nor the null iContext.
	 */
	public iContext
	getIContext()
	{
		// User-default and explicit policies are returned as stored; only the server-default
		// marker is swapped for the global default. This dereferences giContext, so it must not be
		// null.
		if (giContext.isUserDefault()){
			return giContext;
		}
		else if (giContext.isServerDefault()){
			return iContext.getDefault();
		}
		return giContext;
	}

	/**
	 * The signature of a service. If the service refers to a
	 * spec service, the spec's signature is returned; otherwise
	 * the service's own signature.
	 */
	public NSSignature
	getSignature()
	{
		if (spec != null){
			NSNode snode = getNamespace().getNode(spec);
			// Guarding against snode == this stops a service naming itself as spec from recursing
			// endlessly through getSignature.
			if (snode != this && snode instanceof NSService){
				NSService ss = (NSService)snode;
				if (ss.getServiceType().isSpecService()){
					return ss.getSignature();
				}
			}
		}

		return sig;
	}

	/**
	 * A possibly faster way of checking if
	 * a real signature object exists for this service.
	 */
	public NSSignature
	getSig()
	{
		return sig;
	}


	public int
	getInputValidatorOptions()
	{
		return inValidatorOptions;
	}

	public int
	getOutputValidatorOptions()
	{
		return outValidatorOptions;
	}

	// pipeline methods

	/**
	 * Returns the pipeline option.
	 */
	public int 
	getPipelineOption() {
		return pipelineOption;
	}

	/**
	 * @return boolean as to whether the pipeline 
	 * should be saved to disk after execution.
	 */
	public boolean 
	isSavePipeline()
	{
		return (pipelineOption == SAVE_PIPELINE);
	}

	/**
	 * @return boolean as to whether the pipeline 
	 * should be recovered from disk if it exists, and
	 * employed for execution.
	 */
	public boolean 
	isRestorePipeline()
	{
		return (   pipelineOption == RESTORE_PIPELINE_MERGE
		        || pipelineOption == RESTORE_PIPELINE_NO_MERGE);
	}

	/**
	 * @return boolean as to whether the cached pipeline should 
	 * be merged with the runtime input pipeline before being 
	 * passed to the service.
	 */
	public boolean 
	mergePipeline()
	{
		return (pipelineOption == RESTORE_PIPELINE_MERGE);
	}
	/**
	 * Returns the String representation of mergePipeline()
	 */
	public String getMergePipelineAsString()
	{
		return String.valueOf(mergePipeline());
	}


	/**
	 * Get the default filename for a pipeline save/read.
	 */
	public String 
	getDefaultPipelineFileName()
	{
		// reformat service name from packageName:fileName to
		// packageName.fileName.xml
		String fileName = "";
		// Turns "pkg.folder:svc" into "pkg.folder.svc.xml"; all colons become dots. Empty string
		// when there is no name.
		if (getNSName() != null)
		{
			fileName = getNSName().getFullName();
			if (fileName != null)
				fileName = fileName.replace(":", ".") + ".xml";
		}
		return fileName;
	}

	/**
	 * @return boolean true if the developer has explicitly
	 * set a filename or pipeline save or restore
	 */
	public boolean 
	hasPipelineFileName() {
		// A whitespace-only name counts as unset, so it is neither serialized nor treated as an
		// override.
		return (pipelineFileName != null && pipelineFileName.trim().length() > 0);
	}

	/**
	 * @return String filename of the explicit
	 * developer set override.
	 */
	public String 
	getPipelineFileName() {
		return pipelineFileName;
	}


	// setters
	public void
	setServiceType(NSServiceType svcType)
	{
		this.svcType = svcType;
	}

	public void
	setSpecification(NSName spec)
	{
		// A null spec is ignored rather than clearing the spec, so spec and sig are never both
		// dropped by a null argument; setting a spec discards the own signature.
		if (spec != null){
			sig = null;
			this.spec = spec;
		}
	}

	public void
	setUniversalName(QName qname)
	{
		universalName = qname;
	}

	/**
	 * URL invoke alias
	 */
	public void
	setUrlInvokeAlias(String urlInvokeAlias)
	{
		if (urlInvokeAlias == null || urlInvokeAlias.equals("")) {
			this.urlInvokeAlias = null;
		} else {
			this.urlInvokeAlias = urlInvokeAlias;
		}
	}

	/**
	 * Runtime signature policy. Advanced Imaging.
	 */
	public void
	setIContextPolicy(iContext ic)
	{
		if (ic == null){
			ic = new iContext("$null");
		}

		this.giContext = ic;
	}

	/**
	 * Setting the signature implies discarding reference
	 * to a spec service.
	 */
	public void
	setSignature(NSSignature sig)
	{
		// Mirrors setSpecification: a null signature is ignored, a non-null one drops the spec
		// reference so the two never hold together.
		if (sig != null){
			spec = null;
			this.sig = sig;
		}
	}


	/**
	 * Set the input validator option to use.
	 */
	public void
	setInputValidatorOptions(int validatorOptions)
	{
		inValidatorOptions = validatorOptions;
	}


	/**
	 * Set the output validator option to use.
	 */
	public void
	setOutputValidatorOptions(int validatorOptions)
	{
		outValidatorOptions = validatorOptions;
	}


	/**
	 * Set the pipeline option
	 */
	public void 
	setPipelineOption(int option) {
		this.pipelineOption = option;
	}

	/**
	 * Set an explicit file name for the saved pipeline.
	 */
	public void 
	setPipelineFileName(String filename) {
		this.pipelineFileName = filename;
	}


	/**
	 * Set the signature type for this service
	 */
	public void
	setServiceSigtype(int sigtype)
	{
		svcSigtype = sigtype;
	}
	public void
	setServiceSigtype(String strSigtype)
	{
		// Unknown or null labels map to -1, which equals SIG_JAVA_UNKNOWN.
		svcSigtype = sigtypeEnum.getInt(strSigtype, -1);
	}

	public String
	getServiceSigtypeString()
	{
		return sigtypeEnum.getString(svcSigtype, "unknown");
	}

	public int getServiceSigtype ()
	{
		return svcSigtype;
	}


	/**
	 * Run this service.
	 *
	 * Specialize by type to execute.
	 */
	abstract public Values invoke(Values pipeline) throws Exception;


	/**
	 * Run this service. Argument is pipeline data.
	 */
	abstract public IData invoke(IData pipeline) throws Exception;


	/**
	 * Return an encapsulation of all entity info.
	 */
	public Values
	getValues()
	{
		Values values = super.getValues();

		svcType.setValues(values);

		if (spec != null){
			values.put(KEY_NSS_SPEC, spec);
		}
		else {
			values.put(KEY_NSS_SIG, sig);
		}

		values.put(KEY_NSS_SIGTYPE, sigtypeEnum.getString(this.getServiceSigtype(), "unknown"));

		// Only the two known validation values are written; any other int is dropped and reads
		// back as NO_VALIDATION.
		if (inValidatorOptions == NSService.NO_VALIDATION ||
		    inValidatorOptions == NSService.DEFAULT_VALIDATION) {
			values.put(KEY_NSS_IN_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getInputValidatorOptions(), "none"));
		}

		if (outValidatorOptions == NSService.NO_VALIDATION ||
		    outValidatorOptions == NSService.DEFAULT_VALIDATION) {
			values.put(KEY_NSS_OUT_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getOutputValidatorOptions(), "none"));
		}

		values.put(KEY_NSS_ICONTEXT_POLICY, giContext.toString());

		if (universalName != null) {
			values.put("svc_universal_name", universalName.getValues());
		}

		values.put(KEY_NSS_AUDIT_OPTION, (new Integer(auditOption).toString()));
		if (auditSettings != null) {
			values.put(KEY_NSS_AUDIT_SETTINGS, auditSettings.getAsData());
		}
		if (inputAuditFields != null) {
			values.put(KEY_NSS_AUDIT_FLDS_INPUT, inputAuditFields);
		}
		if (outputAuditFields != null) {
			values.put(KEY_NSS_AUDIT_FLDS_OUTPUT, outputAuditFields);
		}

		values.put(KEY_NSS_PIPELINE_OPTION, getPipelineOption());

		if (this.hasPipelineFileName()) {
			values.put(KEY_NSS_PIPELINE_FILENAME, getPipelineFileName());	
		}

		if (urlInvokeAlias != null) {
			values.put(SVC_INVK_URL_ALIAS, urlInvokeAlias);
		}

		if (originURI != null) {
			values.put(KEY_NSS_ORIGIN_URI,originURI);
		}

		values.put(KEY_NSS_MODIFIABLE, modifiable);

		return values;
	}


	/**
	 * Transcribe parameters from passed encapsulation.
	 */
	public void
	setValues(Values values)
	{
		// init() runs before the null check, so even a null input resets audit settings, audit
		// option and iContext to their defaults.
		init();

		if (values == null){
			return;
		}

		super.setValues(values);

		setServiceType(NSServiceType.create(values));

		String spec = values.getString(KEY_NSS_SPEC);
		if (spec != null && spec.length() > 0){
			setSpecification(NSName.create(spec));
		}
		else {
			Object sig = values.get(KEY_NSS_SIG);
			if (sig instanceof NSSignature){
				setSignature((NSSignature)sig);
			}
			else {
				setSignature(NSSignature.create(getNamespace(),
								values.getValues(KEY_NSS_SIG)));
			}
		}

		setServiceSigtype(sigtypeEnum.getInt(values.getString(KEY_NSS_SIGTYPE), -1));

		setInputValidatorOptions(vOptionEnum.getInt(values.getString(KEY_NSS_IN_VALIDATOR_OPTIONS), this.NO_VALIDATION));
		setOutputValidatorOptions(vOptionEnum.getInt(values.getString(KEY_NSS_OUT_VALIDATOR_OPTIONS), this.NO_VALIDATION));

		// pipeline
		this.setPipelineOption(values.getInt(KEY_NSS_PIPELINE_OPTION, NO_PIPELINE));
		this.setPipelineFileName(values.getString(KEY_NSS_PIPELINE_FILENAME));

		// advanced imaging and ucodes
		String icpol = values.getString(KEY_NSS_ICONTEXT_POLICY);
		// Replaces the "$null" iContext from init(); a missing key passes null to the iContext
		// constructor.
		giContext = new iContext(icpol);

		Values temp = values.getValues("svc_universal_name");
		if (temp != null) {
			universalName = QName.create(temp);
		}

		// audit
		String aOption = values.getString(KEY_NSS_AUDIT_OPTION);
		// A non-numeric audit option string makes Integer.parseInt throw NumberFormatException;
		// the value is not range-checked as setAuditOption does.
		if (aOption != null && aOption.length() > 0) {
			auditOption = Integer.parseInt(aOption);
		}
		else
			auditOption = 0;

		IData as = (IData)values.get(KEY_NSS_AUDIT_SETTINGS);
		if (as != null && auditSettings != null) {
			auditSettings.setFromData(as);
		}

		setInputAuditFields((String[][])values.get(KEY_NSS_AUDIT_FLDS_INPUT));
		setOutputAuditFields((String[][])values.get(KEY_NSS_AUDIT_FLDS_OUTPUT));

		// URL alias
		String alias = (String)values.get(SVC_INVK_URL_ALIAS);
		// Unlike setUrlInvokeAlias, an empty or absent alias leaves the existing alias in place
		// rather than clearing it.
		if (alias != null && ! alias.equals("")) {
			urlInvokeAlias = alias;
		}
		originURI = values.getString(KEY_NSS_ORIGIN_URI);
		// Unlike setFromData, an absent key is not turned into "true" here; a null modifiable
		// still reads as modifiable in isModifiable.
		modifiable = values.getNonEmptyString(KEY_NSS_MODIFIABLE);
	}

	/**
	 * Return an encapsulation of all entity info.
	 */
	public IData
	getAsData()
	{
		IData values = super.getAsData();
		IDataCursor ic = values.getCursor();

		svcType.setData(ic);

		if (spec != null){
			ic.insertAfter(KEY_NSS_SPEC, spec);
		}
		else {
			ic.insertAfter(KEY_NSS_SIG, sig);
		}

		// IDataUtil acts like values.put()
		IDataUtil.put(ic, KEY_NSS_SIGTYPE, sigtypeEnum.getString(this.getServiceSigtype(), "unknown"));

		if (inValidatorOptions == NSService.NO_VALIDATION ||
		    inValidatorOptions == NSService.DEFAULT_VALIDATION) {
			ic.insertAfter(KEY_NSS_IN_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getInputValidatorOptions(), "none"));
		}

		if (outValidatorOptions == NSService.NO_VALIDATION ||
		    outValidatorOptions == NSService.DEFAULT_VALIDATION) {
			ic.insertAfter(KEY_NSS_OUT_VALIDATOR_OPTIONS, vOptionEnum.getString(this.getOutputValidatorOptions(), "none"));
		}
		
		ic.insertAfter(KEY_NSS_PIPELINE_OPTION, getPipelineOption());

		if (this.hasPipelineFileName()) {
			ic.insertAfter(KEY_NSS_PIPELINE_FILENAME, getPipelineFileName());
		}

		// abstract policies are written by their key
		if (giContext.isAbstract()){
			ic.insertAfter(KEY_NSS_ICONTEXT_POLICY, giContext.getAbstractKey());
		}
		else {
			ic.insertAfter(KEY_NSS_ICONTEXT_POLICY, giContext.toString());
		}
		

		if (universalName != null) {
			ic.insertAfter("svc_universal_name", universalName.getAsData());
		}

		ic.insertAfter(KEY_NSS_AUDIT_OPTION, String.valueOf(auditOption));
		if (auditSettings != null) {
			ic.insertAfter(KEY_NSS_AUDIT_SETTINGS, auditSettings.getAsData());
		}
		if (inputAuditFields != null) {
			ic.insertAfter(KEY_NSS_AUDIT_FLDS_INPUT, inputAuditFields);
		}
		if (outputAuditFields != null) {
			ic.insertAfter(KEY_NSS_AUDIT_FLDS_OUTPUT, outputAuditFields);
		}
		if (originURI != null) {
			ic.insertAfter(KEY_NSS_ORIGIN_URI,originURI);
		}
		if (modifiable != null) {
			ic.insertAfter(KEY_NSS_MODIFIABLE, modifiable);
		}

		if (urlInvokeAlias != null) {
			ic.insertAfter(SVC_INVK_URL_ALIAS, urlInvokeAlias);
		}

		ic.destroy();
		return values;
	}

	/**
	 * Transcribe parameters from passed encapsulation.
	 */
	public void
	setFromData(IData values)
	{
		init();

		if (values == null){
			return;
		}

		super.setFromData(values);

		IDataCursor ic = values.getCursor();

		setServiceType(NSServiceType.create(ic));

		String spec = IDataUtil.getString(ic, KEY_NSS_SPEC);
		if (spec != null && spec.length() > 0){
			setSpecification(NSName.create(spec));
		}
		else {
			Object sig = IDataUtil.get(ic, KEY_NSS_SIG);
			if (sig instanceof NSSignature){
				setSignature((NSSignature)sig);
			}
			else {
				setSignature(NSSignature.create(getNamespace(),
								IDataUtil.getIData(ic, KEY_NSS_SIG)));
			}
		}

		setServiceSigtype(sigtypeEnum.getInt(IDataUtil.getString(ic, KEY_NSS_SIGTYPE), -1));

		setInputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(ic, KEY_NSS_IN_VALIDATOR_OPTIONS), this.NO_VALIDATION));
		setOutputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(ic, KEY_NSS_OUT_VALIDATOR_OPTIONS), this.NO_VALIDATION));

		// pipeline
		this.setPipelineOption(IDataUtil.getInt(ic, KEY_NSS_PIPELINE_OPTION, NO_PIPELINE));
		this.setPipelineFileName(IDataUtil.getString(ic, KEY_NSS_PIPELINE_FILENAME));

		// advanced imaging and ucodes
		String icpol = IDataUtil.getString(ic, KEY_NSS_ICONTEXT_POLICY);
		giContext = new iContext(icpol);

		IData temp = (IData)IDataUtil.get(ic, "svc_universal_name");
		if (temp != null) {
			universalName = QName.create(temp);
		}

		// audit
		if (ic.first(KEY_NSS_AUDIT_OPTION) &&
		    ic.getValue() != null) {
			// The value is cast to String, so a non-string stored value throws ClassCastException;
			// a non-numeric string throws NumberFormatException.
			auditOption = Integer.parseInt((String)ic.getValue());
		}
		else {
			auditOption = 0;
		}

		if (ic.first(KEY_NSS_AUDIT_SETTINGS) &&
		    ic.getValue() != null &&
		    auditSettings != null) {
			auditSettings.setFromData((IData)ic.getValue());
		}
		if (ic.first(KEY_NSS_AUDIT_FLDS_INPUT) &&
	        ic.getValue() != null) {
			setInputAuditFields((String[][])ic.getValue());
		}
		if (ic.first(KEY_NSS_AUDIT_FLDS_OUTPUT) &&
		    ic.getValue() != null) {
			setOutputAuditFields((String[][])ic.getValue());
		}

		if (ic.first(KEY_NSS_ORIGIN_URI)) {
			originURI = IDataUtil.getString(ic, KEY_NSS_ORIGIN_URI);
		}
		if (ic.first(KEY_NSS_MODIFIABLE)) {
			// An absent key defaults to "true"; a present but empty value leaves modifiable as
			// whatever getNonEmptyString returns for empty input.
			modifiable = IDataUtil.getNonEmptyString(ic, KEY_NSS_MODIFIABLE);
		}
		else
			modifiable = "true";

		// URL invoke alias
		if (ic.first(SVC_INVK_URL_ALIAS) && ic.getValue() != null) {
			urlInvokeAlias = (String)ic.getValue();
		}

		ic.destroy();
	}

 	/**
	 * Nothing to register; always succeeds.
	 */
	public boolean register()
	{
		return true;
	}

	/**
	 * Nothing to unregister; always succeeds.
	 */
	public  boolean unregister()
	{
		return true;
	}
	
	/**
	 * universal name must be unique. check architectural
	 * name against registry and check universal name is not
	 * a full name for any service in namespace
	 * 
	 * @return true if valid and false if invalid
	 * 
	 * @exception none
	 */
	public boolean validateUniversalName()
	{
	    boolean valid = true;

	    // universal name must be unique.
	    // architectural name must not conflict with registry
	    QName universalName = getUniversalName();
	    if (universalName != null) {
	        // A universal name already registered anywhere makes it invalid, even if registered
	        // for this same service.
	        Object aObj = UIDRegistry.find(universalName);
	        if (aObj != null) {
                valid = false;
	        }
	        else {
	            // check namespace for conflicting name
	            if (universalName.getNamespace() != null) {
                    // The universal name must also not collide with an existing namespace node
                    // built from its namespace and local name.
                    NSName name = NSName.create(universalName.getNamespace(),
                                                universalName.getNCName());
                    if (getNamespace().nodeExists(name)) {
                        valid = false;
                    }
	            }
	        }
	    }

	    return valid;
	}


	// AUDIT
	// regarding auditing of invoked services, 3 attributes are stored for each
	// node: (1) an enum giving the auditoption for the node, (2) the AuditSettings
	// object for the service itself, and (3) an array of input & output pipline fields
	// for auditing lookup object locations in the different pipelines

	protected int auditOption;

	protected AuditSettings auditSettings;

	protected String[][] inputAuditFields, outputAuditFields;

	/**
	 * <p>Returns the audit option for this service<p>
	 * 
	 * @return a value from 0 to 2
	 */
	public int getAuditOption()		{ return auditOption; }
	
	/**
	 * <p>Sets the audit option for this service; values outside 0..2 become 0<p>
	 * 
	 * @param option the audit option
	 */
	public void setAuditOption(int option) 
	{
		// Values outside 0..2 fall back to 0 rather than being rejected.
		if (option >= 0  &&  option <= 2) {
			auditOption = option;
		} else {
			auditOption = 0;
		}
	}

    /**
     * <p>Returns the audit settings of this service.</p>
     */
    public AuditSettings getAuditSettings()
    {
		return  auditSettings;
	}
	
    /**
     * <p>Copies the given options into the existing audit settings of this service;
     * no new settings object is created.<p>
     * 
     * @param source
     *      An AuditSettings object containing the options to be set.
     *      
     * @return
     *      the result of copying the settings.
     */
	public boolean setAuditSettings(AuditSettings source)
	{
	    // auditSettings must be non-null; it is set by init(), which the IData and Values
	    // constructors don't call themselves.
	    return auditSettings.setFromAuditSettings(source);
	}
	
    /**
     * <p>Returns the fields defined in the input roll for page auditing.</p>
     * 
     * @return
     *      A Nx2 String array, where N = number of fields.
     *      <ol>
     *          <li>index [0] specifies the name for the field to be audited</li>
     *          <li>index [1] specifies the alias under which the field should be audited.
     *              If no alias was explicitly defined, the default is derived from the
     *              last path segment of the name.</li>
     * 
     *      </ol>
     */
	public String[][] getInputAuditFields()		{ return inputAuditFields; }

	/**
	 * Takes the last "/" segment and cuts it at the first ";". For "doc/order;1" the alias is
	 * "order". An empty segment, e.g. a path ending in "/", makes charAt(0) throw.
	 */
	private String createDefaultAlias(String path) {
		String createdAlias;
		String[] pathTokens = path.split("/");
		String leafNode = pathTokens[pathTokens.length - 1];
		String[] leafNodeTokens = leafNode.split(";");
		createdAlias = leafNodeTokens[0];
		if (createdAlias.charAt(0) == '/') {
			createdAlias = createdAlias.substring(1);
		}
		return createdAlias;
	}

	private String[][] ensureAliasForEachField(String[][] fields) {
		if (fields != null) {
			for (String[] nameAlias : fields) {
				// Each row needs at least two entries; missing aliases are filled in place, so the
				// caller's array is modified too.
				if (nameAlias[1] == null || nameAlias[1].length() == 0) {
					nameAlias[1] = createDefaultAlias(nameAlias[0]);
				}
			}

		}
		return fields;
	}

	public void setInputAuditFields(String[][] fields) {
		inputAuditFields = this.ensureAliasForEachField(fields);
	}

    /**
     * <p>Returns the fields defined in the output roll for page auditing.</p>
     * 
     * @return
     *      A Nx2 String array, where N = number of fields.
     *      <ol>
     *          <li>index [0] specifies the name for the field to be audited</li>
     *          <li>index [1] specifies the alias under which the field should be audited.
     *              If no alias was explicitly defined, the default is derived from the
     *              last path segment of the name.</li>
     * 
     *      </ol>
     */
	public String[][] getOutputAuditFields()	{ return outputAuditFields; }

	public void setOutputAuditFields(String[][] fields) {
		outputAuditFields = this.ensureAliasForEachField(fields);
	}
	
	/**
	 * Returns the originURI attribute. 
	 *
	 * @see com.wm.lang.ns.HasOriginURI#getOriginURI()
	 */
	public String getOriginURI() {
		return originURI;
	}
	
	/**
	 * Sets the originURI ATTRIBUTE. To 
	 * clear the attribute's value pass in null.
	 * @see com.wm.lang.ns.HasOriginURI#setOriginURI(java.lang.String)
	 */
	public void setOriginURI(String originURI) {
		this.originURI = originURI;
	}
	
	/** 
	 * Returns true if modifiable; modifiable is default;
	 * 
	 * @return true if modifiable
	 */
	public boolean isModifiable() {
		// null counts as modifiable; any string other than "true" (e.g. "false" or "TRUE") does
		// not.
		return modifiable==null||modifiable.equals("true");
	} 

	/**
	 * Set modifiable to true or false.
	 * 
	 * @param modifiable flag for modifiability
	 */
	public void setModifiable(boolean modifiable) {
		this.modifiable = Boolean.toString(modifiable);
	}

	public static final int NO_PIPELINE = 1;
	public static final int SAVE_PIPELINE = 2;
	public static final int RESTORE_PIPELINE_NO_MERGE = 3;
	public static final int RESTORE_PIPELINE_MERGE = 4;

	/**
	 * Flag to determine validator options to use
	 */
	public final static int NO_VALIDATION = 1;
	public final static int DEFAULT_VALIDATION = 2;
	int inValidatorOptions;
	int outValidatorOptions;

	/**
	 * signature type enum.
	 */
	static final IntEnum sigtypeEnum = new IntEnum(0);
	static {
		sigtypeEnum.addInt("java ancient", SIG_JAVA_ANCIENT);
		sigtypeEnum.addInt("java 2.x"    , SIG_JAVA_2_x);
		sigtypeEnum.addInt("java 3.0"    , SIG_JAVA_3_0);
		sigtypeEnum.addInt("java 3.5"    , SIG_JAVA_3_5);
	}

	/**
	 * Roots of keys under which various instance values are found.
	 */
	public static final String KEY_NSS_TYPE            = "svc_type";
	public static final String KEY_NSS_SUBTYPE         = "svc_subtype";
	public static final String KEY_NSS_SIGTYPE         = "svc_sigtype";
	public static final String KEY_NSS_SPEC            = "svc_spec";
	public static final String KEY_NSS_SIG             = "svc_sig";
	public static final String KEY_NSS_IN_VALIDATOR_OPTIONS  = "svc_in_validator_options";
	public static final String KEY_NSS_OUT_VALIDATOR_OPTIONS = "svc_out_validator_options";
	public static final String KEY_NSS_PIPELINE_OPTION	= "pipeline_option";
	public static final String KEY_NSS_PIPELINE_FILENAME = "pipeline_filename";
	public static final String KEY_NSS_AUDIT_OPTION    = "auditoption";
	public static final String KEY_NSS_AUDIT_SETTINGS  = "auditsettings";
	public static final String KEY_NSS_AUDIT_FLDS_INPUT= "auditfields_input";
	public static final String KEY_NSS_AUDIT_FLDS_OUTPUT= "auditfields_output";
    public static final String KEY_NSS_ICONTEXT_POLICY = "icontext_policy";
	public static final String KEY_NSS_ORIGIN_URI      = "originURI";
	public static final String KEY_NSS_MODIFIABLE      = "modifiable";
	public static final String SVC_INVK_URL_ALIAS      = "svcInvkURLAlias";

}
