package com.wm.lang.websvc;

import javax.xml.namespace.QName;

/**
 * Class that captures details required to locate service's binder from the
 * incoming soap request.
 *
 */
public abstract class BinderLookupInfo
{
    /**
     * Name of the service that the request must be mapped to.
     */
    protected WSDServiceName svcName;

    /**
     * The action used to lookup the link in the wsdd.
     * The action value is the same as what exists in the
     * SOAPAction (soap 1.1) or wsa:Action (soap 1.2) header.
     */
    protected String action;

    /**
     * Name of the SOAP protocol the request arrived with, stored as given; the lookup flags below
     * decide which request values choose the binder.
     */
    protected String soapProtocol;

    /**
     * flag to indicate whether to use SOAPAction value in incoming
     * request for looking up the specific binder
     */
    protected boolean useSOAPActionForLookup = false;

    /**
     * flag to indicate whether to use Addressing Action value in incoming
     * request for looking up the specific binder
     */
    protected boolean useAddressingActionForLookup = false;

    /**
     * flag to indicate whether to use first element of the soap body in incoming
     * request for looking up the specific binder
     */
    protected boolean useFirstElementOfMessageForLookup = false;

    /**
     * flag to indicate whether the binder is a consumer
     */
    private boolean isConsumer = false;

    /**
     * Contructor
     * @param svcName Name of the service that the request must be mapped to.
     * @param action The action used to lookup the link in the wsdd
     * @param soapProtocol SOAPProtocol
     * @param useSOAPActionForLookup flag to indicate whether to use SOAPAction value in incoming request for looking up the specific binder
     * @param useAddressingActionForLookup flag to indicate whether to use Addressing Action value in incoming request for looking up the specific binder
     * @param useFirstElementOfMessageForLookup flag to indicate whether to use first element of the soap body in incoming request for looking up the specific binder
     * @param isConsumer flag to indicate whether the binder is a consumer
     */
    public BinderLookupInfo(WSDServiceName svcName, String action, String soapProtocol, boolean useSOAPActionForLookup, boolean useAddressingActionForLookup, boolean useFirstElementOfMessageForLookup, boolean isConsumer)
    {
        // All fields are set as passed with no null checks, so svcName, action and soapProtocol
        // may be null and getters return them unchanged.
        this.svcName = svcName;
        this.action = action;
        this.soapProtocol = soapProtocol;
        this.useSOAPActionForLookup = useSOAPActionForLookup;
        this.useAddressingActionForLookup = useAddressingActionForLookup;
        this.useFirstElementOfMessageForLookup = useFirstElementOfMessageForLookup;
        this.isConsumer = isConsumer;
    }

    /**
     * Returns the service the request must map to, as given to the constructor.
     */
    public WSDServiceName getServiceName()
    {
        return this.svcName;
    }

    /**
     * Returns the SOAPAction or wsa:Action value used to find the link, which may be null.
     */
    public String getAction()
    {
        return this.action;
    }

    public String getSoapProtocol()
    {
        return this.soapProtocol;
    }
    
    /**
     * True only when the constructor was given true for isConsumer; the field has no setter.
     */
    public boolean isConsumer()
    {
        return this.isConsumer;
    }
    
    /**
     * Returns the QName of the first element of the message from incoming request
     * @return the QName of the first element of the message from incoming request
     */
    public abstract QName getFirstElementName();

}
