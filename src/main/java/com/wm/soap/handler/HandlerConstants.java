/*
 * Holds only public static final String constants. Because these are compile-time constants, Java
 * copies their values into the classes that use them, so changing a value needs those callers
 * recompiled as well.
 */
package com.wm.soap.handler;

/**
 * Declared final with no explicit constructor, so the default public one still allows instances,
 * though they hold no state.
 */
public final class HandlerConstants {

    // Handler IData keys
    public static final String OUTPUT_BODY_DOCUMENT = "outputBodyDocument";
    /**
     * Its value is a dotted name, unlike the camel-case key strings around it.
     */
    public static final String WMROOT_IFC = "wm.server.soap";
    /**
     * The values keep their own mixed case, such as "QName" and "QNameList", which the upper-case
     * constant names do not show.
     */
    public static final String QNAME = "QName";
    public static final String HEADERDOCUMENT = "headerDocument";
    public static final String OUTPUTHEADERDOCUMENT = "outputHeaderDocument";
    public static final String DOCUMENTTYPE = "documentType";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String STATUS = "status";
    public static final String SOAPMESSAGE = "SOAPMessage";
    public static final String INITIAL_SOAPMESSAGE = "initialSOAPMessage";
    public static final String DESCRIPTIVENAME = "descriptiveName";
    public static final String QNAMELIST = "QNameList";
    public static final String NAMESPACENAME = "namespaceName";
    public static final String LOCALNAME = "localName";
    public static final String INDEX = "index";
    /**
     * The three INTERNAL_ values begin with "$$", which sets them apart from the plain keys in
     * this class.
     */
    public static final String INTERNAL_NSRECORD_NAME = "$$nsRecordName";
    public static final String INTERNAL_NAMESPACE_NAME = "$$namespaceName";
    public static final String INTERNAL_LOCAL_NAME = "$$localName";
    public static final String HANDLER_TYPE = "handlerType";
    public static final String BODY_DOCUMENT = "bodyDocument";
    public static final String INPUT_HEADER_BLOCK = "inputHeaderBlock";
    public static final String OUTPUT_HEADER_BLOCK = "outputHeaderBlock";
    public static final String HEADER_BLOCK_QNames = "headerBlockQNames";
    public static final String WSDL_URL = "wsdlURL";
    public static final String WSDL_STRING = "wsdlString";
    public static final String TARGET_PACKAGE_NAME = "targetPackageName";
    public static final String TARGET_FOLDER_NAME = "targetFolderName";
    public static final String SERVICE_PIPELINE = "servicePipeline";
    public static final String HAS_FAULT_MESSAGE = "hasFaultMessage";
    public static final String SOAP_ACTION = "soapAction";
    public static final String BINDER_NAME = "binderName";
    public static final String BINDING = "binding";
    public static final String PORT_TYPE = "portType";
    public static final String INBOUND = "inbound";
    public static final String SOAP_VERSION = "soapVersion";
    public static final String MESSAGE_CONTEXT = "messageContext";
    public static final String OPERATION_QNAME = "operationQName";
}
