package com.wm.lang.ns;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.wsd.FieldValidator;
import com.wm.lang.ns.wsd.NoAttributes;
import com.wm.lang.websvc.CompatibilityChangeStatus;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSBody;
import com.wm.lang.websvc.WSDServiceName;
import com.wm.lang.websvc.WSFault;
import com.wm.lang.websvc.WSHeader;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.WSPolicyAttachment;
import com.wm.lang.websvc.WSReqMessage;
import com.wm.lang.websvc.WSRespMessage;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.WSDLSource;
import com.wm.lang.wsdl.WSDUtil;
import com.wm.util.Config;
import com.wm.util.FileUtil;
import com.wm.util.Values;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Fault;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.xml.namespace.QName;

public class NSWSDescriptor extends NSNode implements Modifiable, HasOriginURI
{
    public static final int TYPE_PROVIDER = 1;
    public static final int TYPE_WSDL_FIRST = 2;
    public static final int TYPE_CONSUMER = 3;

    private Values[] warnings;
    private String _originURI;
    private String _modifiable;

    /**
     * Enum to indicate version (based on compatibility mode) of the WSD object
     * Note: here, we use enum instead of regular int, in order to do "greater than"
     * comparison
     */
    public static enum Version
    {
        _7_1_X,
        _8_0,
        _8_2,
        _9_0,
        _9_5,
        _9_6,
        _9_7,
        _9_8,
    };

    private Version _version;

    /**
     * Vector<WSBinder> ; created from the NSRecord
     */
    private Vector<WSBinder> _binders;

    /**
     * The identifier for the WSDL-First svc
     */
    private QName _externalServiceName;

    /**
     * Indicates if login credentials will be filtered or not
     */
    private boolean _filterLoginCredentials;

    /**
     * Dispatch Service name for callback to be invoked
     */
    private String _outboundCallbackServiceName;

    private int _wsdType = 0;


    /**
     * Checks what kind of WSD it is: provider, WSDL-first provider or consumer
     */
    public int getWSDType()
    {
        // The computed type is cached; 0 means not yet computed. Because the cache is never reset,
        // later changes to inbound state or the external WSDL do not change the returned type.
        if (_wsdType != 0) {
            return _wsdType;
        }
        if (!isInbound()) {
            _wsdType = TYPE_CONSUMER;
        } else if (isInbound() && getExternalWSDL() != null) {
            _wsdType = TYPE_WSDL_FIRST;
        } else {
            _wsdType = TYPE_PROVIDER;
        }
        return _wsdType;
    }

    /**
     * This method checks whether the binder values have mixed use in a WSD provider
     */
    public boolean isMixedUseInWSD(Values values) {
        if (values == null)        return false;

        Object f = null;
        Vector<WSBinder> binders = null;
        f = values.get("binderList");
        // A missing binder list (null) is passed on as an empty Vector to createBinders; any other
        // unrecognised type leaves binders null, which is reported as not mixed.
        if ((f instanceof Vector) || f == null){
            binders = createBinders((Vector) f);
        } else if (f instanceof ArrayList) {
            binders = createBinders((ArrayList) f);
        } else if (f instanceof IData[]) {
            binders = createBinders((IData[]) f);
        }

        if(binders == null || binders.isEmpty()) return false;

        // Every binder is compared with the first one only. If the first binder has a null use,
        // the result is always false even when later binders differ.
        String bindingUse = binders.get(0).getBindingUse();
        for (int i = 1; i < binders.size(); i++)
        {
            // A null use on a later binder counts as different from a non-null first use, because
            // equals(null) is false.
            if (bindingUse != null && !bindingUse.equals(binders.get(i).getBindingUse()))
                return true;
        }
        return false;
    }

    /**
     * This method checks whether the WSDL ports have mixed use (literal and encoded)
     *
     * @param allPorts
     * the ports of the WSDL service
     */
    public static boolean isMixedUseInWSDL(Map<?, ?> allPorts)
    {
        // One use value is shared across all ports, operations, inputs, outputs and faults, so a
        // literal body in one port and an encoded header in another counts as mixed.
        if ((allPorts == null) || (allPorts.values() == null))        return false;

        String tempUse  = null;
        List extElements        = null;
        Iterator elementIterator= null;
        ExtensibilityElement extElement = null;

        // Take use from first port and compare other ports with
        Iterator portIterator = allPorts.values().iterator();
        Port port = null;
        String firstUse = null;
        Binding binding = null;
        List bindingOperations = null;
        Iterator bindingOperationIterator = null;
        BindingOperation bindingOp        = null;
        BindingOutput bindingoutput       = null;
        BindingInput bindinginput         = null;
        BindingFault bindingFault         = null;

        Map bindingFaultsMap = null;
        Iterator faultIterator = null;

        while (portIterator.hasNext()){
            port = (Port)portIterator.next();

            binding = port.getBinding();

            bindingOperations = binding.getBindingOperations();
            bindingOperationIterator = bindingOperations.iterator();

            while (bindingOperationIterator.hasNext()) {
                bindingOp = (BindingOperation)bindingOperationIterator.next();

                bindinginput = bindingOp.getBindingInput();
                if (bindinginput != null) {
                    extElements = bindinginput.getExtensibilityElements();
                    elementIterator = extElements.iterator();
                    while (elementIterator.hasNext()) {
                        extElement = (ExtensibilityElement)elementIterator.next();
                        tempUse = getUse(extElement);

                        // The first non-null use becomes the reference; elements that carry no use
                        // (non-SOAP elements or an absent attribute) are ignored and never count
                        // as a difference.
                        if (firstUse == null)                        firstUse = tempUse;

                        if ((firstUse != null) && (tempUse != null) && (!firstUse.equals(tempUse)))
                            return true;
                    }
                }

                bindingoutput = bindingOp.getBindingOutput();
                if (bindingoutput != null) {
                    extElements = bindingoutput.getExtensibilityElements();
                    elementIterator = extElements.iterator();
                    while (elementIterator.hasNext()) {
                        extElement = (ExtensibilityElement)elementIterator.next();
                        tempUse = getUse(extElement);

                        if (firstUse == null)                        firstUse = tempUse;

                        if ((firstUse != null) && (tempUse != null) && (!firstUse.equals(tempUse)))                        return true;
                    }
                }

                bindingFaultsMap = bindingOp.getBindingFaults();
                if (bindingFaultsMap != null) {
                    faultIterator = bindingFaultsMap.values().iterator();
                    while (faultIterator.hasNext())
                    {
                        bindingFault = (BindingFault)faultIterator.next();
                        if (bindingFault != null) {
                            extElements = bindingFault.getExtensibilityElements();
                            elementIterator = extElements.iterator();
                            while (elementIterator.hasNext()) {
                                extElement = (ExtensibilityElement)elementIterator.next();
                                tempUse = getUse(extElement);

                                if (firstUse == null)                                firstUse = tempUse;

                                if ((firstUse != null) && (tempUse != null) && (!firstUse.equals(tempUse))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the use (literal or encoded) of the given SOAP extensibility element, or null
     *
     * @param extElement
     * the extensibility element to inspect
     */
    private static String getUse(ExtensibilityElement extElement) {
        if ((extElement instanceof SOAPBody))
            return ((SOAPBody)extElement).getUse();
        if ((extElement instanceof SOAP12Body))
            return ((SOAP12Body)extElement).getUse();
        if ((extElement instanceof SOAPHeader))
            return ((SOAPHeader)extElement).getUse();
        if ((extElement instanceof SOAP12Header))
            return ((SOAP12Header)extElement).getUse();
        if ((extElement instanceof SOAPFault))
            return ((SOAPFault)extElement).getUse();
        if ((extElement instanceof SOAP12Fault))
            return ((SOAP12Fault)extElement).getUse();
        return null;
    }

    /**
     * Validates the consistency of the Namespace document with what this class represents.
     * Finally delegates validation to the WSBinder layer.
     *
     * @throws NSException
     * if the operations, bindings or message signatures are invalid
     */
    private void validateInternal() throws NSException
    {

        boolean isLiteralUse = false;  // NOTE: set it to true if binding use is literal
        //check for the body for all wsrequest and wsresponse to see if they reference the * node and they have attributes


        WSBinder[] binders = getBinders();
        // A descriptor with no binders has nothing to check and is accepted.
        if (binders == null || binders.length == 0)
        {
            return;
        }
        // Outside compatibility mode, operations must be consistent across binders, and every
        // error is joined into a single message using "; " separators, e.g. "a; b; c". In
        // compatibility mode JMS bindings are rejected instead.
        if (isCompatibilityModeEnabled() == false)
        {
            CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
            if (validateConsistentOperations(retObj) == false)
            {
                StringBuffer sb = new StringBuffer();
                List<String> errors = retObj.getErrors();
                for (int errorCount = 0, errorSize = errors.size();
                     errorCount < errorSize;
                     errorCount++)
                {
                    sb = sb.append(errors.get(errorCount));
                    if (errorSize - (errorCount + 1) > 0)
                    {
                        sb.append(";");
                        sb.append(" ");
                    }
                }

                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_MULTI_BINDER_OPERATIONS, sb.toString());
            }
            //  To check for conflicts if received wsd is compatible
            //  E.g. same operation doesn't exists in both jms and http bindings
            validateConsistentBinders(retObj, true);
        }
        else {
            if (hasJMSBinding() == true)
            {
                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_JMSBINDER_USAGE, "");
            }

        }

        // Literal versus encoded is decided from the first binder alone; this is sound because
        // mixed use is detected elsewhere.
        if ("literal".equals(binders[0].getBindingUse())) {
            isLiteralUse = true;
        }

        WSOperation[] operations = getOperations();
        for (WSOperation operation : operations)
        {
            //validate the request
            WSReqMessage request = operation.getWSRequest();
            if(request!=null)
            {
                //check if the node exists or not
                String missingDocumentName = request.getMissingDocumentName(this);
                if (missingDocumentName != null)
                {
                    // Throw - inbound service will not work if IS document does not exist
                    throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.NSOWNER_NOT_EXISTS_OR_INVALID, "", new Object[]{missingDocumentName});
                }

                boolean startBodyOrAttributePresent  = false;
                // Body checks and the existence check for the backing service run only for plain
                // providers, not for WSDL-first providers or consumers. The header and fault
                // checks below run for every type whenever use is encoded.
                if (this.getWSDType() == TYPE_PROVIDER)
                {
                    // Check for * body or attributes in body - not allowed
                    validateOperationExists(operation);

                    // With literal use only the top level of the body is checked; with encoded use
                    // nested records are checked as well.
                    startBodyOrAttributePresent  = checkForStarBodyAndAttributesInTheBody(request.getWSBody(), isLiteralUse, getBodyValidators());
                    if (startBodyOrAttributePresent)     {
                        if(isLiteralUse)        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }        else {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }
                    }
                }

                if (!isLiteralUse)
                {
                    // Check for * body or attributes in input headers
                    WSHeader[] headers = request.getWSHeaders();

                    for (WSHeader header : headers)            {
                        startBodyOrAttributePresent  = checkForStarBodyAndAttributes(header.getNSRecordToMergeWSDL(), false, getHeaderValidators());
                        if (startBodyOrAttributePresent)      {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_REQUEST_HEADER_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName(), header.getName()});
                        }
                    }
                }


            }//end of the request handling

            //validate the response
            WSRespMessage response = operation.getWSResponse();

            if(response!=null)
            {
                //check if the node exists or not
                String missingDocumentName = response.getMissingDocumentName(this);
                if (missingDocumentName != null)
                {
                    // Throw - inbound service will not work if IS document does not exist
                    throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.NSOWNER_NOT_EXISTS_OR_INVALID, "", new Object[]{missingDocumentName});
                }


                boolean startBodyOrAttributePresent  = false;
                if (this.getWSDType() == TYPE_PROVIDER)
                {
                    // Check for * body or attributes in body - not allowed
                    startBodyOrAttributePresent  = checkForStarBodyAndAttributesInTheBody(response.getWSBody(), isLiteralUse, getBodyValidators());
                    if (startBodyOrAttributePresent)     {
                        if(isLiteralUse)        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }        else {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }
                    }
                }

                if (!isLiteralUse) {
                    // Check for * body or attributes in output headers
                    WSHeader[] headers = response.getWSHeaders();

                    for (WSHeader header : headers)
                    {
                        startBodyOrAttributePresent  = checkForStarBodyAndAttributes(header.getNSRecordToMergeWSDL(), false, getHeaderValidators());
                        if (startBodyOrAttributePresent)
                        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_RESPONSE_HEADER_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName(), header.getName()});
                        }
                    }

                    // Check for * body or attributes in faults if use=encoded
                    WSFault[] faults = response.getFaults();
                    for (WSFault fault : faults)
                    {
                        startBodyOrAttributePresent  = checkForStarBodyAndAttributes(fault.getNSRecordToMergeWSDL(), false, getFaultValidators());
                        if (startBodyOrAttributePresent)
                        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_FAULT_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName(), fault.getName()});
                        }
                    }
                }
            }

        }

        //At the very end, validate all the WSBinders
        for (WSBinder profile : binders) {
            profile.validate();
        }
    }

    private FieldValidator[] getBodyValidators() {
        // The body and fault validators are built with false and the header validators with true;
        // NoAttributes receives the field depth on each check.
        return new FieldValidator[]{new NoAttributes(false)};
    }

    private FieldValidator[] getHeaderValidators() {
        return new FieldValidator[]{new NoAttributes(true)};
    }

    private FieldValidator[] getFaultValidators() {
        return getBodyValidators();
    }

    public String validateAndReturnWSDL() throws NSException {
        String wsdl = writeWSDL();
        return wsdl;
    }

    private void validateOperationExists(WSOperation operation)  throws NSException
    {
        NSName dt = operation.getServiceName();
        NSNode n = ns.getNode (dt);

        if (n == null) {
            throw new NSException (NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.UNKNOWN_REFERENCE_EXCEPTION, "", new Object[] {dt, operation.getOperationName()});
        }
    }

    private boolean checkForStarBodyAndAttributesInTheBody(WSBody body, boolean isLiteralUse, FieldValidator[] validators) throws NSException
    {
        // An owner type of 0 means the body has no backing record, so there is nothing to check.
        if ((body == null) || (body.get_nsOwnerType() == 0))
        {
            return false;
        }

        NSRecord record = body.getNSRecord();
        if (isLiteralUse)        {
            return checkForStarBodyAndAttributes(record, true, validators);
        }

        return checkForStarBodyAndAttributes(record, false, validators);
    }

    private boolean checkForStarBodyAndAttributes(NSRecord record, boolean topLevelOnly, FieldValidator[] validators) {
        return recursiveCheckForStarBodyAndAttributes(record, topLevelOnly, new ArrayList<NSField>(), validators, 0);
    }

    /**
     * Check for *body and anonymous fields inside the @param record, and INTERNALLY recursively check
     * @param topLevelOnly - If true, don't check nested records. Only see if the @param record has *
     * @param visitedRecords - records visited so far
     * @param depth - how deep we are below the top-level record (0 for the top level)
     */
    private boolean recursiveCheckForStarBodyAndAttributes(NSRecord record, boolean topLevelOnly, List<NSField> visitedRecords, FieldValidator[] validators, int depth)
    {
        if (record == null) {
            return false;
        }

        // if the primary record is a record reference (type 4), then we need to get the actual record
        if (record.getType() == 4){
            record = ((NSRecordRef)record).getNSRecord();
            if (record == null) {
                return false;
            }
        }

        // The visited list stops infinite recursion through records that reference each other or
        // themselves. A record that is shared is checked only once per top-level call, because the
        // list lives for the whole call.
        if (visitedRecords.contains(record) == true){
            return false;
        }

        visitedRecords.add(record);

        NSField[] fields = record.getFields();
        if (fields == null || fields.length <= 0){
            return false;
        }
        for (NSField field : fields)
        {
            if (field == null || field.getName() == null)
                continue;

            // types 2 and 4 are record and record reference fields
            if (field.getType() == 4 || field.getType() == 2)
            {
                // nested records are skipped when only the top level is checked
                if (topLevelOnly) {
                    continue;
                } else {
                    // Handle nested records recursively
                    boolean startBodyOrAttributePresent  =  recursiveCheckForStarBodyAndAttributes((NSRecord)field, false, visitedRecords, validators, depth+1);
                    if (startBodyOrAttributePresent) {
                        return startBodyOrAttributePresent;
                    }
                }
            } else {
                for (FieldValidator validator : validators) {
                    // The first field rejected by any validator ends the whole search with true.
                    if (! validator.isValid(field, depth)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isUniqueSchemaDomian()
    {
        // Only the value "Default", in any letter case, turns unique schema domains off; the
        // fallback when the property is unset is "Unique". A property explicitly set to null would
        // throw here.
        String schemaDomainType = Config.getProperty("Unique", "watt.server.wsd.schemaDomain");// default is Unique
        return !schemaDomainType.equalsIgnoreCase("Default");
    }

    public boolean isVersionSameOrAbove(Version checkVersion) {
        // This relies on the declaration order of Version, so new constants must be appended in
        // ascending release order.
        return getVersion().ordinal() >= checkVersion.ordinal();
    }

    public String[] getPolicyIds()
    {
        String[] policyIds = null;

        List<WSPolicyAttachment> policyAttachmentList = getPolicyAttachmentList();
        if (policyAttachmentList != null)
        {
            Set<String> policyIdSet = new LinkedHashSet<String>();

            for (WSPolicyAttachment policyAttachment : policyAttachmentList)
            {
                // Attachments whose message type is 0 are left out; duplicate ids collapse while
                // first-seen order is kept. A null attachment list gives null rather than an empty
                // array.
                if (policyAttachment.getBindingOperationMessageType() != 0)
                {
                    policyIdSet.add(policyAttachment.getPolicyId());
                }
            }

            policyIds = policyIdSet.toArray(new String[0]);
        }

        return policyIds;
    }

    public void setPolicyIds(String[] policyIds)
    {
        List<WSPolicyAttachment> policyAttachmentList = null;
        if (policyIds != null)
        {
            policyAttachmentList = new LinkedList<WSPolicyAttachment>();
            for (String policyId: policyIds)
            {
                WSPolicyAttachment policyAttachment = new WSPolicyAttachment(policyId);
                // Every id set through this method gets message type 7, so getPolicyIds returns
                // all of them. A null array clears the attachment list.
                policyAttachment.setBindingOperationMessageType(7);
                policyAttachmentList.add(policyAttachment);
            }
        }
        setPolicyAttachmentList(policyAttachmentList);
    }

    /**
     * If we have more than 1 WSBinder objects (indicating more than 1 port in the
     * WSDL), then we need to ensure that all the portTypes within the WSD are same,
     * so that we have 1 portType in WSDL.
     */
    public void changePortTypeNames()
    {

        // The renaming happens only for plain providers with more than one binder outside
        // compatibility mode, so that the generated WSDL keeps a single port type.
        if (isCompatibilityModeEnabled() == false &&
             getWSDType() == TYPE_PROVIDER && _binders.size() > 1)
        {

            String portTypeName = generatePortTypeName();
            for (WSBinder oneBinder: _binders)
            {
                oneBinder.setPortTypeName(portTypeName);
            }
        }

    }

    /**
     * Get the version on which this object is created on
     */
    public String getCreatedOnVersion() {
        String retval = "?";
        // A null version makes this switch throw NullPointerException; a constant added later
        // without a case here returns "?".
        switch (_version) {
            case _7_1_X:
                retval = "7.1";
                break;
            case _8_0:
                retval = "8.0";
                break;
            case _8_2:
                retval = "8.2";
                break;
            case _9_0:
                retval = "9.0";
                break;
            case _9_5:
                retval = "9.5";
                break;
            case _9_6:
                retval = "9.6";
                break;
            case _9_7:
                retval = "9.7";
                break;
            case _9_8:
                retval = "9.8";
                break;

        }
        return retval;
    }

    @Override
    public String getOriginURI()
    {
        return _originURI;
    }

    @Override
    public void setOriginURI (String originURI)
    {
        _originURI = originURI;
    }

    @Override
    public boolean isModifiable()
    {
        // An unset value counts as modifiable; any stored string other than "true" counts as not
        // modifiable.
        return _modifiable == null || _modifiable.equals("true");
    }

    @Override
    public void setModifiable(boolean modifiable)
    {
        _modifiable = Boolean.toString(modifiable);
    }

    /**
     * This looks inside the @param WSDLSource externalWSDLSources and writes it to the import file on the @param filePath diskpath
     */
    public static void storeWSDLSources(NSWSDescriptor wsd, WSDLSource[] wsdlSources, File filePath) throws Exception {

        if (wsdlSources == null || wsdlSources.length == 0)        return;

        for (WSDLSource source : wsdlSources)
        {
            File file = getImportFile(wsd, filePath, source);

            if (file != null)
            {
                // An existing file is deleted and recreated so the written bytes fully replace
                // earlier content.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                byte[] bytes = source.getSource();
                FileUtil fileUtil = new FileUtil();
                fileUtil.writeFile(file, bytes);
            }
        }
    }

    /**
     * This looks inside the @param WSDLSource externalWSDLSources[wsdlSources] and reads it from the import file on the
     * @param filePath diskpath
     */
    public static void loadWSDLSources(NSWSDescriptor wsd, WSDLSource[] wsdlSources, File filePath) throws Exception {

        if (wsdlSources == null || wsdlSources.length == 0) return;

        for (WSDLSource source : wsdlSources)
        {

            File file = getImportFile(wsd, filePath, source);
            // Sources whose file is missing or rejected keep their current bytes unchanged.
            if (file != null && file.exists())
            {
                FileUtil fileUtil = new FileUtil();
                byte[] bytes = fileUtil.readFile(file);
                source.setSource(bytes);
            }
        }
    }

    private static File getImportFile(NSWSDescriptor wsd, File filePath, WSDLSource source) throws Exception {
        String locationURI = source.getLocationURI(); //this is a relative path inside the WSDL
        String fileName = null;
        File file = null;

        // If there is a locationURI we get the file name from it
        if (locationURI != null && locationURI.lastIndexOf('=') != -1) {
            fileName = locationURI.substring(locationURI.lastIndexOf('=') + 1, locationURI.length());
        } else {
            fileName = WSDUtil.getMessageDigest(null, wsd.getExternalWSDLURL());
        }

        if (fileName != null) {
            file = new File(filePath, fileName); //fileName is the name of the imported file, located in filePath
            // A file name taken from the location URI may contain ".." or an absolute path; any
            // name that resolves outside filePath yields null, and callers then skip that source
            // entirely instead of reading or writing it.
            if (!isInsideFolder(filePath, file)) {
                file = null;
            }
        }
        return file;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // A null folder is measured against the process working directory, matching how new
        // File(null, name) resolves a relative name.
        String base = (folder == null ? new File("") : folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended before the prefix test so a sibling folder whose name merely
        // starts with the base name (e.g. base "/a/imp" versus "/a/imports/x") is not accepted as
        // inside. Both paths are canonical, so ".." segments and symbolic links are resolved
        // before the comparison.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Helper method to reflect over the IData object and set externalWSDLSources string value as null
     *
     * @param values
     * the values holding externalWSDLSources
     */
    public static Values setWSDLSourceStringAsNull(Values values)
    {
        // The Values passed in are changed in place and returned, not copied. Sources are emptied
        // both in the object form and in the IData form, where the "source" key is set to null.
        Values out = values;
        Object wsdlSourceImportObj = out.get("externalWSDLSources");
        if (wsdlSourceImportObj != null) {
            if (wsdlSourceImportObj instanceof WSDLSource[]) {
                WSDLSource[] wsdlSources = (WSDLSource[])wsdlSourceImportObj;
                for (WSDLSource source : wsdlSources) {
                    source.setSource(null);
                }
            }
            if (wsdlSourceImportObj instanceof IData[]) {
                IData[] iDataArr = (IData[])wsdlSourceImportObj;
                IDataCursor cur = null;
                for (IData data : iDataArr) {
                    cur = data.getCursor();
                    IDataUtil.put(cur, "source", null);
                    cur.destroy();
                }
            }
            out.put("externalWSDLSources", wsdlSourceImportObj);
        }
        return out;
    }

    public void setExternalServiceName(QName qName) {
        _externalServiceName = qName;
    }

    public QName getExternalServiceName() {
        return _externalServiceName;
    }

    public boolean isFilterLoginCredentials() {
        return _filterLoginCredentials;
    }

    public void setFilterLoginCredentials(boolean filterLoginCredentials) {
        this._filterLoginCredentials = filterLoginCredentials;
    }

    public void setOutboundCallbackServiceName(String outboundCallbackServiceName) {
        this._outboundCallbackServiceName = outboundCallbackServiceName;
    }

    public String getOutboundCallbackServiceName() {
        return _outboundCallbackServiceName;
    }

    public QName getServiceName()
    {
        // Compatibility mode uses the node name directly; otherwise an NCName derived by
        // WSDServiceName is used, under the same target namespace.
        if (isCompatibilityModeEnabled()) {
            return new QName(getTargetNamespace(), getNSName().getNodeName().toString());
        } else {
            // Get derived name
            WSDServiceName wsdsn = new WSDServiceName(this, false);
            return new QName(this.getTargetNamespace(), wsdsn.getNCName());
        }
    }

    public void setWarnings(Values[] warnings) {
        this.warnings = warnings;
    }

    public Values[] getWarnings() {
        return warnings;
    }

}
