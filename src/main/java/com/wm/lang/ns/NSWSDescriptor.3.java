package com.wm.lang.ns;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSHandler;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.WSPolicyAttachment;
import com.wm.lang.wsdl.WSDLSource;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

public class NSWSDescriptor extends NSNode implements Modifiable, HasOriginURI {

    private boolean                         _inbound;
    private boolean                         _wsi;
    private String                          _soapProtocol;
    private String                          _targetNamespace;
    private boolean                         _attachmentEnabled;
    private int                             _mtomThreshold;
    private NamespaceDecl[]                 _nsdecls;
    private QName                           _definitionName;
    private String                          _originURI;
    private String                          _modifiable;
    Boolean                                 _compatibilityModeEnabled;
    private Boolean                         _cm_compliant;
    private Boolean                         _cm_lax;
    private Boolean                         _cm_preserve;
    private Boolean                         _optimizeForBase64Binary;
    private IData                           _userDefinedURIReferencePrefixPairs;
    private boolean                         _gen_all_types;
    private boolean                         _reg_doc;
    private Boolean                         _headersInPipelineEnabled;
    private Boolean                         _validateSOAPResponse;
    private boolean                         _validateUsingXerces;
    private Boolean                         _rawArray;

    /** Represents an enumerated version of version strings from 7.1.x to 9.8 */
    public enum Version {
        _7_1_X, _8_0, _8_2, _9_0, _9_5, _9_6, _9_7, _9_8
    }

    private Version                         _version;
    private String                          _schemaDomain;

    private Definition                      _wsdlDefinition = null;

    private Definition                      _cachedWSDLDefinition = null;

    private String                          _wsdlURL;

    private Map<String, WSOperation>         _operations;
    private Vector<WSBinder>                _binders;
    private Vector<WSHandler>               _handlers;
    private QName                           _externalServiceName;
    private List<WSPolicyAttachment>        _policyAttachmentList;
    private boolean                         _filterLoginCredentials;
    private String                          _outboundCallbackServiceName;

    /**
     * Renames an operation. Null arguments or an unknown old name leave the map unchanged.
     * Removing and adding again moves the operation to the end of the insertion-ordered map.
     */
    public void updateOperation(String oldOperationName, String newOperationName, WSOperation op) {
        if(oldOperationName == null || newOperationName == null || op == null) {
            return;
        }

        if(this._operations.containsKey(oldOperationName)) {
            this._operations.remove(oldOperationName);
            this._operations.put(newOperationName, op);
        }
    }

    /**
     * Returns the binders defined in this <code>NSWSDescriptor</code>.
     *
     * @return        a list of all binders defined in this <code>NSWSDescriptor</code>
     */
    public WSBinder[] getBinders() {
        // Throws NullPointerException if _binders was never set; setFromData always assigns a
        // Vector, though possibly an empty one.
        return (WSBinder[]) _binders.toArray(new WSBinder[_binders.size()]);
    }

    /**
     * Returns the specified binder as a <code>WSBinder</code> object.
     *
     * @param binderName    the name of the binder
     *
     * @return        the binder as a <code>WSBinder</code> object, or <code>null</code> if this node does not include a binder object with this name.
     */
    public WSBinder getBinder(String binderName) {
        WSBinder wsBinder = null;
        if (_binders != null && binderName != null) {
            Enumeration<WSBinder> binderList = _binders.elements();
            WSBinder wsb;
            while (binderList.hasMoreElements()) {
                wsb = binderList.nextElement();
                if (binderName.equals(wsb.getBinderName())) {
                    wsBinder = wsb;
                    break;
                }
            }
        }
        return wsBinder;
    }

    /**
     * Returns the specified binder as a <code>WSBinder</code> object.
     *
     * @param portName        the name of the port
     *
     * @return        the binder as a <code>WSBinder</code> object, or <code>null</code> if this node does not include a binder object for this port.
     */
    public WSBinder getBinderByPort(String portName) {
        WSBinder wsBinder = null;
        if (_binders != null && portName != null) {
            Enumeration<WSBinder> binderList = _binders.elements();
            WSBinder wsb;
            while (binderList.hasMoreElements()) {
                wsb = binderList.nextElement();
                if (portName.equals(wsb.getPortName())) {
                    wsBinder = wsb;
                    break;
                }
            }
        }
        return wsBinder;
    }

    /** Returns the values that define this <code>NSWSDescriptor</code>. */
    @Override
    public Values getValues() {
        IData data = getAsData();
        Values retval = Values.use(data);
        return retval;
    }

    /** Sets this <code>NSWSDescriptor</code> from the specified <code>Values</code>. */
    @Override
    public void setValues(Values values) {
        if (values == null) return;
        IData data = values.getIData();
        setFromData(data);
    }

    /** Returns the values that define this <code>NSWSDescriptor</code>. */
    @Override
    public IData getAsData() {
        IData retval = super.getAsData();
        IDataCursor ic = retval.getCursor();
        // Each insertAfter adds its entry after the previous one, so the keys keep the order
        // written here after the base node's entries.
        ic.insertAfter("inbound", _inbound);
        ic.insertAfter("WSICompliant", _wsi);
        ic.insertAfter("SOAPProtocol", _soapProtocol);
        ic.insertAfter("targetNamespace", _targetNamespace);
        ic.insertAfter("attachmentEnabled", _attachmentEnabled);
        ic.insertAfter("mtomThreshold", _mtomThreshold);

        // Either the source array or the single external WSDL string is written, never both;
        // setFromData reads whichever keys are present.
        if (this.getExternalWSDLSources() != null) {
            // Deep-copy the WSDLSource[] so that the stored sources are not modified.
            WSDLSource[] externalWSDLSources = this.getExternalWSDLSources();
            WSDLSource[] externalWSDLSourcesCopy = new WSDLSource[externalWSDLSources.length];
            for (int i = 0; i < externalWSDLSources.length; i++) {
                WSDLSource s = externalWSDLSources[i];
                // Each source is rebuilt through WSDLSource.create so that the returned data does
                // not share element objects with this node.
                externalWSDLSourcesCopy[i] = WSDLSource.create(s.getContextURI(), s.getLocationURI(), s.getType(), s.getSource());
            }
            ic.insertAfter("externalWSDLSources", externalWSDLSourcesCopy);
        } else {
            ic.insertAfter("externalWSDL", this.getExternalWSDL());
        }

        ic.insertAfter("externalWSDLURL", this.getExternalWSDLURL());
        ic.insertAfter("WSDLURL", _wsdlURL);
        ic.insertAfter("definitionName", (_definitionName != null) ? _definitionName.getLocalPart() : null);
        // _version must be set before this call; setFromData always assigns it, falling back to
        // _7_1_X when no version key is present.
        ic.insertAfter("version", _version.toString());
        ic.insertAfter("schemaDomain", _schemaDomain);
        ic.insertAfter("rawArray", _rawArray);

        IData[] handlerList = null;
        if (_handlers != null) {
            handlerList = new IData[_handlers.size()];
            for (int i = 0; i < handlerList.length; i++) {
                WSHandler wsHandler = (WSHandler) _handlers.get(i);
                if (wsHandler != null)
                    handlerList[i] = wsHandler.getAsData();
            }
        }
        ic.insertAfter("handlerList", handlerList);

        IData[] binderList = null;
        if (_binders != null) {
            binderList = new IData[_binders.size()];
            for (int i = 0; i < binderList.length; i++) {
                WSBinder wsBinder = (WSBinder) _binders.get(i);
                if (wsBinder != null)
                    binderList[i] = wsBinder.getAsData();
            }
        }
        ic.insertAfter("binderList", binderList);

        IData[] operationList = null;
        if (_operations != null) {
            operationList = new IData[_operations.size()];
            int i = 0;
            // The operations are written in map insertion order, which is the order they were
            // loaded or added.
            for (Iterator<WSOperation> opIterator = _operations.values().iterator(); opIterator.hasNext(); i++) {
                WSOperation wsOperation = opIterator.next();
                operationList[i] = wsOperation.getAsData();
            }
        }
        ic.insertAfter("operationList", operationList);

        // An empty IData is always written, even with no declarations, so readers find a
        // namespaces entry.
        IData nsvalues = IDataFactory.create(0);
        if (_nsdecls != null && _nsdecls.length > 0) {
            IDataCursor nsidc = nsvalues.getCursor();
            nsidc.last();
            for (int i = 0; i < _nsdecls.length; i++) {
                // Each declaration becomes one entry keyed by its prefix; a repeated prefix gives
                // repeated keys in the output.
                nsidc.insertAfter(_nsdecls[i].getPrefixWm().toString(), _nsdecls[i].getUri().toString());
            }
        }
        ic.insertAfter("namespaces", nsvalues);
        ic.insertAfter("HeadersInPipelineEnabled", _headersInPipelineEnabled);
        ic.insertAfter("validateSOAPResponse", _validateSOAPResponse);
        ic.insertAfter("validateSchemaUsingXerces", _validateUsingXerces);
        ic.insertAfter("enableCompatibility", _compatibilityModeEnabled);

        if ((this.getPolicyIds() != null)) {
            ic.insertAfter("policyIds", this.getPolicyIds());
        }

        // _cm_compliant is unboxed here, so it must be non-null; setFromData always assigns it.
        // The three cm keys are written only when compliant, and setFromData then defaults cmLax
        // and cmPreserve to false.
        if (_cm_compliant.booleanValue()) {
            ic.insertAfter("cmCompliant", _cm_compliant);
            ic.insertAfter("cmLax", _cm_lax);
            ic.insertAfter("cmPreserve", _cm_preserve);
        }
        if (_userDefinedURIReferencePrefixPairs != null) {
            ic.insertAfter("userDefinedURIReferencePrefixes", _userDefinedURIReferencePrefixPairs);
        }

        ic.insertAfter("registerDoctypes", _reg_doc);
        ic.insertAfter("allTypes", _gen_all_types);
        ic.insertAfter("generateXOPObjectForBase64Binary", _optimizeForBase64Binary);

        ic.insertAfter("originURI", _originURI);
        ic.insertAfter("modifiable", _modifiable);

        if (_externalServiceName != null) {
            ic.insertAfter("externalServiceName", _externalServiceName.toString());
        }

        // Each policy attachment is written through getIData; a null element in the list would
        // throw NullPointerException.
        IData[] policyAttachmentList = null;
        if (_policyAttachmentList != null) {
            policyAttachmentList = new IData[_policyAttachmentList.size()];
            for (int i = 0; i < policyAttachmentList.length; i++) {
                WSPolicyAttachment policyAttachment = (WSPolicyAttachment)_policyAttachmentList.get(i);
                policyAttachmentList[i] = policyAttachment.getIData();
            }
        }
        ic.insertAfter("policyAttachmentList", policyAttachmentList);
        ic.insertAfter("filterLoginCredentials", _filterLoginCredentials);

        if (_outboundCallbackServiceName != null) {
            ic.insertAfter("outboundCallbackServiceName", _outboundCallbackServiceName);
        }
        ic.destroy();
        return retval;
    }

    /** Sets this <code>NSWSDescriptor</code> from the specified <code>IData</code>. */
    @Override
    public void setFromData(IData idata) {
        if (idata == null) return;
        super.setFromData(idata);

        // Both parsed WSDL definitions are dropped first so a definition built from the previous
        // settings is not reused after new values are applied.
        _wsdlDefinition = null;
        _cachedWSDLDefinition = null;

        IDataCursor ic = idata.getCursor();
        if (ic.first("inbound")){
            _inbound = IDataUtil.getBoolean(ic);
        }
        if (ic.first("WSICompliant")){
            _wsi = IDataUtil.getBoolean(ic);
        }
        if (ic.first("SOAPProtocol")){
            _soapProtocol = IDataUtil.getString(ic);
        }
        if (ic.first("targetNamespace")){
            _targetNamespace = IDataUtil.getString(ic);
        }
        if (ic.first("attachmentEnabled")) {
            _attachmentEnabled = IDataUtil.getBoolean(ic);
        }
        if (ic.first("mtomThreshold")) {
            _mtomThreshold = IDataUtil.getInt(ic);
        }
        if (ic.first("externalWSDL")) {
            setExternalWSDL(IDataUtil.getString(ic));
        }
        if (ic.first("externalWSDLURL")) {
            setExternalWSDLURL(IDataUtil.getString(ic));
        }
        if (ic.first("externalWSDLSources")) {
            File nsPath = null;
            if (ic.first("nsPath"))
                nsPath = (File) ic.getValue();

            // The nsPath entry, if given, must hold a File, or the cast above throws
            // ClassCastException.
            setExternalWSDLSources(NSWSDescriptor.convertToWSDLSourceArray(this, IDataUtil.get(ic,"externalWSDLSources"), nsPath));
        }
        if (ic.first("definitionName")){
            // The QName takes _targetNamespace as read so far, so targetNamespace must be read
            // before definitionName; getAsData writes only the local part back.
            _definitionName = new QName(_targetNamespace, IDataUtil.getString(ic));
        }
	// The NSWSDescriptorFactory key marks a restore from a stored node; it is deleted so it is not
	// kept, and the stored WSDLURL is then ignored.
	boolean restoringFromNDF = false;
	if (ic.first("NSWSDescriptorFactory")) {
	  restoringFromNDF = true;
	  ic.delete();
	}
        if (!restoringFromNDF && ic.first("WSDLURL")){
          _wsdlURL = (String)ic.getValue();
        }
        // Whether or not a URL was read, a missing one is always rebuilt from the node name, so
        // _wsdlURL is never left null here.
        if (_wsdlURL == null) {
          _wsdlURL = this.buildWSDLURL(getNSName());
        }
        if (ic.first("version")) {
           // Version.valueOf throws IllegalArgumentException for a string that is not an exact
           // constant name such as "_9_0".
           _version = Version.valueOf(IDataUtil.getString(ic));
        }
        else {
            _version = Version._7_1_X;
        }
        if (ic.first("schemaDomain")) {
            _schemaDomain = IDataUtil.getString(ic);
        }
        if (ic.first("rawArray")) {
            _rawArray = IDataUtil.getBoolean(ic);
        }
        else {
            _rawArray = Boolean.FALSE;
        }

        boolean isEnabledFound = ic.first("enableCompatibility");
        if (isEnabledFound) {
            _compatibilityModeEnabled = IDataUtil.getBoolean(ic);
        }
        else {
            // Without the setting, compatibility mode is on.
            _compatibilityModeEnabled = true;
        }
        if (ic.first("HeadersInPipelineEnabled")) {
            _headersInPipelineEnabled = IDataUtil.getBoolean(ic);
        }
        else {
            // Without the setting, headers go into the pipeline only for 7.1.x nodes.
            _headersInPipelineEnabled = _version == Version._7_1_X;
        }

        if (ic.first("validateSOAPResponse")) {
            _validateSOAPResponse = IDataUtil.getBoolean(ic);
        }
        else {
            _validateSOAPResponse = true;
        }

        if (ic.first("validateSchemaUsingXerces")) {
            String xercesValidation = IDataUtil.getString(ic);
            // A blank or null value counts as true, the same as a missing key.
            if (xercesValidation==null || xercesValidation.trim().length() <= 0) {
                xercesValidation = "true";	// Xerces validation is on by default.
            }
            // Boolean parses case-insensitively: only "true" gives true, so any other non-blank
            // text turns Xerces validation off.
            _validateUsingXerces = new Boolean(xercesValidation);
        }
        else {
            _validateUsingXerces  = true;
        }

        // The lists may arrive as Vector, ArrayList or IData[]; a missing entry gives an empty
        // list. Any other type leaves the previous list in place.
        Object h = IDataUtil.get(ic,"handlerList");
        if (h instanceof Vector || h == null) {
            _handlers = createHandlers((Vector) h);
        }
        else if (h instanceof IData[]) {
            _handlers = createHandlers((IData[]) h);
        }
        else if (h instanceof ArrayList) {
            _handlers = createHandlers((ArrayList)h);
        }
        Object f = IDataUtil.get(ic,"binderList");
        if (f instanceof Vector || f == null) {
            _binders = createBinders((Vector) f);
        }
        else if (f instanceof ArrayList) {
            _binders = createBinders((ArrayList)f);
        }
        else if (f instanceof IData[]) {
            _binders = createBinders((IData[]) f);
        }
        Object o = IDataUtil.get(ic,"operationList");
        if (o instanceof Vector || o == null) {
            _operations = createOperations((Vector<?>) o);
        }
        else if (o instanceof ArrayList) {
            _operations = createOperations((ArrayList<?>)o);
        }
        else if (o instanceof IData[]) {
            _operations = createOperations((IData[]) o);
        }

        // When no namespaces are found, _nsdecls keeps its previous value instead of being
        // cleared.
        Object n = IDataUtil.get(ic, "namespaces");
        if (n != null && n instanceof IData) {
            IDataCursor idc = ((IData)n).getCursor();
            Vector<NamespaceDecl> nsdecls = new Vector<NamespaceDecl>();
            while (idc.next()) {
                String key = idc.getKey();
                String value = (String)idc.getValue();
                nsdecls.add(new NamespaceDecl(Name.create(key), Name.create(value)));
            }
            if (!nsdecls.isEmpty()) {
                _nsdecls = new NamespaceDecl[nsdecls.size()];
                nsdecls.toArray(_nsdecls);
            }
        }

        // This is called even when no policyIds key exists, so earlier IDs are then replaced with
        // whatever getStringArray returns for a missing key.
        this.setPolicyIds(IDataUtil.getStringArray(ic, "policyIds"));

        if (ic.first("cmCompliant")){
            _cm_compliant = IDataUtil.getBoolean(ic);
            if (ic.first("cmLax")) {
                _cm_lax = IDataUtil.getBoolean(ic);
            }
            else {
                _cm_lax = false;
            }
            if (ic.first("cmPreserve")) {
                _cm_preserve = IDataUtil.getBoolean(ic);
            }
            else {
                _cm_preserve = false;
            }
        }
        else {
            _cm_compliant = false;
            _cm_lax = false;
            _cm_preserve = false;
        }

        if (ic.first("userDefinedURIReferencePrefixes")) {
            _userDefinedURIReferencePrefixPairs = IDataUtil.getIData(ic);
        }
        if (ic.first("registerDoctypes")){
            _reg_doc = IDataUtil.getBoolean(ic);
        }
        else {
            _reg_doc = false;
        }
        if (ic.first("allTypes")){
                _gen_all_types = IDataUtil.getBoolean(ic);
        }
        else {
            _gen_all_types = false;
        }
        if (ic.first("modifiable")) {
            // Only a non-empty string is kept; a missing key leaves the earlier value unchanged.
            _modifiable = IDataUtil.getNonEmptyString(ic, "modifiable");
        }
        if (ic.first("originURI")) {
            _originURI = IDataUtil.getString(ic);
        }

        _optimizeForBase64Binary = IDataUtil.getBoolean(ic, "generateXOPObjectForBase64Binary", false);
        String serviceName = IDataUtil.getString(ic, "externalServiceName");
        // A value in the form "{ns}local" is split into namespace and local part, e.g.
        // "{urn:a}Svc" gives ns "urn:a" and local "Svc". Without a well-ordered brace pair, the
        // whole string is the local part with a null namespace.
        if (!Strings.isEmpty(serviceName)) {
            int bIndex1 = serviceName.indexOf('{');
            int bIndex2 = serviceName.indexOf('}');
            String ns   = null;
            String local = serviceName;

            if (bIndex1 != -1 && bIndex2 != -1 && (bIndex1 < bIndex2)) {
                ns    = serviceName.substring(bIndex1 + 1, bIndex2);
                local = serviceName.substring(bIndex2 + 1);
            }
            _externalServiceName = new QName(ns, local);
        }

        // A missing list leaves the earlier policy attachments in place.
        IData[] policyAttachmentIDataList = IDataUtil.getIDataArray(ic, "policyAttachmentList");
        if (policyAttachmentIDataList != null) {
            List<WSPolicyAttachment> policyAttachmentList = new LinkedList<WSPolicyAttachment>();
            for (int i = 0; i < policyAttachmentIDataList.length; i++) {
                WSPolicyAttachment policyAttachment = new WSPolicyAttachment();
                policyAttachment.setIData(policyAttachmentIDataList[i]);
                policyAttachmentList.add(policyAttachment);
            }
            this.setPolicyAttachmentList(policyAttachmentList);
        }

        if (ic.first("filterLoginCredentials")) {
            _filterLoginCredentials = IDataUtil.getBoolean(ic);
        } else {
            _filterLoginCredentials = false;
        }

        if (ic.first("outboundCallbackServiceName")) {
            _outboundCallbackServiceName = IDataUtil.getString(ic);
        }
        ic.destroy();
    }

    //Given a java object, if viable convert it to WSDLSource[]
    private static WSDLSource[] convertToWSDLSourceArray(NSWSDescriptor wsd, Object wsdlSourceImportObj, File filePath) {

        if(wsdlSourceImportObj instanceof WSDLSource[]) {
            try {
                loadWSDLSources(wsd, (WSDLSource[]) wsdlSourceImportObj, filePath);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return (WSDLSource[]) wsdlSourceImportObj;
        }
        else if(wsdlSourceImportObj instanceof IData[]) {
            IData[] iDataArr = (IData[]) wsdlSourceImportObj;
            WSDLSource[] wsdlSources = new WSDLSource[iDataArr.length];
            for (int i = 0; i < wsdlSources.length; i++) {
                wsdlSources[i] = new WSDLSource();
                IDataUtil.copy(iDataArr[i], wsdlSources[i]);
            }
            try {
                loadWSDLSources(wsd, wsdlSources, filePath);
                return wsdlSources;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Turns each entry into a WSHandler through setFromData on a blank handler. A null array gives
     * an empty Vector, never null.
     */
    private Vector<WSHandler> createHandlers(IData[] v)
    {
        if (v == null) {
            return new Vector<WSHandler>();
        }

        Vector<WSHandler> nv = new Vector<WSHandler>(v.length);
        for (int i = 0; i < v.length; i++) {
            WSHandler handler = new WSHandler(null, null, null, null, null);
            handler.setFromData(v[i]);
            if (handler != null) {
                nv.add(handler);
            }
        }
        return nv;
    }

    /**
     * Each element must be an IData, or the cast throws ClassCastException.
     */
    private Vector<WSHandler> createHandlers(ArrayList <?> v)
    {
        if (v == null) {
            return new Vector<WSHandler>();
        }
        int vSize = v.size();
        Vector<WSHandler> nv = new Vector<WSHandler>(vSize);
        for (int i = 0; i < vSize; ++i) {
                Object o = v.get(i);
            WSHandler handler = new WSHandler(null, null, null, null, null);
            handler.setFromData((IData)o);
            if (handler != null) {
                nv.add(handler);
            }
        }
        return nv;
    }

    private Vector<WSHandler> createHandlers(Vector<?> v)
    {
        if (v == null) {
            return new Vector<WSHandler>();
        }
        int vSize = v.size();
        Vector<WSHandler> nv = new Vector<WSHandler>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSHandler handler = new WSHandler(null, null, null, null, null);
            handler.setFromData((IData)o);
            if (handler != null) {
                nv.add(handler);
            }
        }
        return nv;
    }

    /**
     * Binders that WSBinder.create returns as null are skipped; every kept binder is linked back
     * to this descriptor.
     */
    private Vector<WSBinder> createBinders(IData[] v)
    {
        if (v == null) {
            return new Vector<WSBinder>();
        }

        Vector<WSBinder> nv = new Vector<WSBinder>(v.length);
        for (int i = 0; i < v.length; i++) {
            WSBinder binder = WSBinder.create(v[i], this.getNamespace());
            if (binder != null) {
                nv.add(binder);
                binder.setWSD(this);
            }
        }
        return nv;
    }

    private Vector<WSBinder> createBinders(Vector<?> v)
    {
        if (v == null) {
            return new Vector<WSBinder>();
        }
        int vSize = v.size();
        Vector<WSBinder> nv = new Vector<WSBinder>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSBinder binder = null;
            // Elements that are not IData are skipped silently.
            if (o instanceof IData) {
                    binder = WSBinder.create( (IData)o, this.getNamespace());
            }
            if (binder != null) {
                nv.add(binder);
                    binder.setWSD(this);
            }
        }
        return nv;
    }

    private Vector<WSBinder> createBinders(ArrayList<?> v)
    {
        if (v == null) {
            return new Vector<WSBinder>();
        }
        int vSize = v.size();
        Vector<WSBinder> nv = new Vector<WSBinder>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSBinder binder = null;
            if (o instanceof IData) {
                    binder = WSBinder.create( (IData)o, this.getNamespace());
            }
            if (binder != null) {
                nv.add(binder);
                    binder.setWSD(this);
            }
        }
        return nv;
    }

    /**
     * Operations are keyed by name in load order. A repeated name keeps its first position but
     * takes the later operation.
     */
    private Map<String, WSOperation> createOperations(IData[] v) {
        if (v == null) {
            return new LinkedHashMap<String, WSOperation>();
        }

        Map<String, WSOperation> nv = new LinkedHashMap<String, WSOperation>(v.length);
        for (int i = 0; i < v.length; i++) {
            WSOperation op = WSOperation.create(v[i], this.getNamespace());
            if (op != null) {
                nv.put(op.getOperationName(), op);
            }
        }
        return nv;
    }

    private Map<String, WSOperation> createOperations(Vector<?> v) {
        if (v == null) {
            return new LinkedHashMap<String, WSOperation>();
        }
        int vSize = v.size();
        Map<String, WSOperation> nv = new LinkedHashMap<String, WSOperation>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSOperation op = null;
            if (o instanceof IData) {
                op = WSOperation.create((IData)o, this.getNamespace());
            }
            if (op != null) {
                nv.put(op.getOperationName(), op);
            }
        }
        return nv;
    }

    private Map<String, WSOperation> createOperations(ArrayList<?> v) {
        if (v == null) {
            return new LinkedHashMap<String, WSOperation>();
        }
        int vSize = v.size();
        Map<String, WSOperation> nv = new LinkedHashMap<String, WSOperation>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSOperation op = null;
            if (o instanceof IData) {
                op = WSOperation.create((IData)o, this.getNamespace());
            }
            if (op != null) {
                nv.put(op.getOperationName(), op);
            }
        }
        return nv;
    }

}
