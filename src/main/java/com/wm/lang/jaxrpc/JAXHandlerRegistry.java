package com.wm.lang.jaxrpc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.soap.handler.HandlerExceptionErrorMsgType;
import com.wm.soap.handler.HandlerExceptionErrorMsgUtil;
import com.wm.soap.handler.HandlerType;
import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * 
 * Handler Registry. Keeps track of logical handlers.
 *
 */
public class JAXHandlerRegistry {
	/**
	 * This is the single shared instance returned by current(). The constructor is private, so no
	 * other registry can be created.
	 */
	static final JAXHandlerRegistry _JAXHandlerRegistry = new JAXHandlerRegistry();

	/**
	 * These constants are passed as the boolean direction flag: true selects the inbound maps and
	 * false selects the outbound maps.
	 */
	public static final boolean INBOUND = true;

	public static final boolean OUTBOUND = false;


	public static JAXHandlerRegistry current() {
		return _JAXHandlerRegistry;
	}

	/** Map:handler logical name -> Handler */
	private Map<String, Object> logical2HandlerIn = new Hashtable<String, Object>();

	/** Map:handler logical name -> Handler */
	private Map<String, Object> logical2HandlerOut = new Hashtable<String, Object>();
	
	/** Map:logical name -> HandlerInfo */
	private Map<String, HandlerInfo> logical2HandlerInfoIn = new Hashtable<String, HandlerInfo>();

	/** Map:logical name -> HandlerInfo */
	private Map<String, HandlerInfo> logical2HandlerInfoOut = new Hashtable<String, HandlerInfo>();	

	/** Map:Handler -> handler logical name */
	private Map<Object, String> handlerIn2Logical = new Hashtable<Object, String>();

	/** Map:Handler -> handler logical name */
	private Map<Object, String> handlerOut2Logical = new Hashtable<Object, String>();


	/** Map:qname -> List< handler logical name > */
	private Map<QName, ArrayList<String>> qname2HandlerIn = new Hashtable<QName, ArrayList<String>>();

	/** Map:qname -> List< handler logical name > */
	private Map<QName, ArrayList<String>> qname2HandlerOut = new Hashtable<QName, ArrayList<String>>();

	private JAXHandlerRegistry() {
	}

	/**
	 * Clear all handler maps
	 */
	public void clear() {
		qname2HandlerIn.clear();
		qname2HandlerOut.clear();

		logical2HandlerIn.clear();
		logical2HandlerOut.clear();
		
		logical2HandlerInfoIn.clear();
		logical2HandlerInfoOut.clear();

		handlerIn2Logical.clear();
		handlerOut2Logical.clear();
	}

	/**
	 * Get the logicalName by using the handler object. 
	 */
	public String getHandlerLogicalName(Object handler, boolean isInbound) {
		Map<Object, String> instance;
		
		if (isInbound) {
			instance = handlerIn2Logical;
		} else {
			instance = handlerOut2Logical;
		}
		
		return instance.get(handler);
	}

	/**
	 * Get the HandlerInfo by handler logical name
	 */
	public HandlerInfo getHandlerInfo(String logicalName, boolean isInbound) {
		Map<String, HandlerInfo> handlerInfo;
		
		if (isInbound) {
			handlerInfo = logical2HandlerInfoIn;
		} else {
			handlerInfo = logical2HandlerInfoOut;
		}
		
		return handlerInfo.get(logicalName);
	}
	
	/**
	 *  Register handler. Invokes handler init() method.
	 * @param logicalName  handler logical name 
	 * @param handler instance of the JAXRPC HandlerChain or com.wm.lang.jaxrpc.IHandler
	 */
	public boolean register(String logicalName, Object handler, boolean in)
			throws JAXRPCException {
		return register(logicalName, handler, (HandlerInfo) null, in);
	}

	/**
	 *  Register handler. Invokes handler init() method
	 * @param logicalName  handler logical name
	 * @param handler instance of the JAXRPC HandlerChain or com.wm.lang.jaxrpc.IHandler
	 * @param handlerInfo handler information for initialization
	 */
	public boolean register(String logicalName, Object handler,
			HandlerInfo handlerInfo, boolean in) throws JAXRPCException {
		return register(logicalName, handler, handlerInfo, in,
				HandlerType.JAXRPC_HANDLER);
	}

	/**
	 *  Register handler. Invokes handler init() method.
	 * @param logicalName  handler logical name
	 * @param handler instance of the JAXRPC HandlerChain or com.wm.lang.jaxrpc.IHandler
	 * @param handlerInfo handler information for initialization
	 * @param handlerType Type of handler to be registered
	 */
	public boolean register(String logicalName, Object handler,
			HandlerInfo handlerInfo, boolean in, HandlerType handlerType)
			throws JAXRPCException {
		if ((handler == null) || (logicalName == null))
			return false;

		// select registry maps
		
		Map<String, Object> logical;
		Map<String, HandlerInfo> logicalHandlerInfo;
		Map<Object, String> handler2Logical;
		Map<QName, ArrayList<String>> qname2Handler;

		if (in) {
			handler2Logical = handlerIn2Logical;
			logical = logical2HandlerIn;
			logicalHandlerInfo = logical2HandlerInfoIn;
			qname2Handler = qname2HandlerIn;
		} else {
			handler2Logical = handlerOut2Logical;
			logical = logical2HandlerOut;
			logicalHandlerInfo = logical2HandlerInfoOut;
			qname2Handler = qname2HandlerOut;
		}

		//
		// make sure the logical name is not registered yet
		// if already registered log an error.
		//

		if (logical.containsKey(logicalName)) {
			// The duplicate check covers only the chosen direction. The same logical name can be
			// registered once inbound and once outbound.
			int journalLogErrorMsg = FAC_SERVICE_HANDLER_ALREADY_REGISTERED;
			if (HandlerType.JAXRPC_HANDLER == handlerType) {
				journalLogErrorMsg = FAC_SOAP_HANDLER_ALREADY_REGISTERED;
			}

			// Every journal call in this class passes the same second argument, 88.
			JournalLogger.logError(journalLogErrorMsg,
					JournalLogger.FAC_SOAP, logicalName);

			throw HandlerExceptionErrorMsgUtil
					.buildJAXRPCException(
							handlerType,
							HandlerExceptionErrorMsgType.HANDLER_ALREADY_REGISTERED,
							"", logicalName);
		}

		//
		// initialize
		//

		try {
			// Any object that is neither a Handler nor an IHandler is registered without init()
			// being called, and it contributes no header QNames.
			if(handler instanceof Handler){
				((Handler)handler).init(handlerInfo);
			} else if(handler instanceof IHandler){
				((IHandler)handler).init(handlerInfo);
			} 
		} catch (Exception ex) {
			int journalLogErrorMsg = FAC_SERVICE_HANDLER_INIT_ERROR;

			if (HandlerType.JAXRPC_HANDLER == handlerType) {
				journalLogErrorMsg = FAC_SOAP_HANDLER_INIT_ERROR;
			}

			JournalLogger.logError(journalLogErrorMsg,
					JournalLogger.FAC_SOAP, logicalName, ex
							.getMessage());
			throw HandlerExceptionErrorMsgUtil.buildJAXRPCException(handlerType,
					HandlerExceptionErrorMsgType.HANDLER_INIT_ERROR, "",
					new Object[] { logicalName, ex });
		}

		//
		// put all the maps
		//
		QName[] qnames = null;
		
		// getHeaders() runs after init(), so a handler can report headers that depend on its
		// HandlerInfo. If init() throws, no map has been touched and the registry is left
		// unchanged.
		if(handler instanceof Handler){
			qnames = ((Handler)handler).getHeaders();
		} else if(handler instanceof IHandler){
			qnames = ((IHandler)handler).getHeaders();
		} 

		
		if (qnames != null) {
			for (int i = 0; i < qnames.length; i++) {
				ArrayList<String> existingList = qname2Handler.get(qnames[i]);
				if (existingList == null) {
					existingList = new ArrayList<String>();
				}

				// The name is appended without a duplicate check, so the list order follows
				// registration order. findHandlers returns the handlers in that same order.
				existingList.add(logicalName);
				qname2Handler.put(qnames[i], existingList);
			}
		}
		
		// The handler is stored only after init() succeeds and its QNames are indexed. A failed
		// registration therefore leaves no partial entry under the logical name.
		logical.put(logicalName, handler);
		
		if(handlerInfo != null){
			Map handlerConfig = handlerInfo.getHandlerConfig();
			
			if(handlerConfig != null){
				// The handler type is written into the caller's own config map. unregister reads
				// it back to choose between SOAP and service error codes. A HandlerInfo with a
				// null config map is still stored, but the type falls back to SERVICE_HANDLER on
				// unregister.
				handlerConfig.put("handlerType", handlerType);				
			} 
			
			logicalHandlerInfo.put(logicalName, handlerInfo);
		}
		
		// This reverse map is keyed by the handler object itself. If the same instance is
		// registered under a second logical name, the new name overwrites the old one, so the
		// reverse lookup only returns the most recent name.
		handler2Logical.put(handler, logicalName);

		return true;
	}

	/**
	 *  Unregister handler. Invokes handler destroy() method.
	 * @param logicalName handler logical name 
	 * @return true if handler unregistered successfully; a JAXRPCException is thrown if it is not registered.
	 */
	public boolean unregister(String logicalName, boolean in)
			throws JAXRPCException {
		// select registry maps
		
		Map<Object, String> handler2Logical;
		Map<String, Object> logical;		
		Map<String, HandlerInfo> logicalHandlerInfo;
		Map<QName, ArrayList<String>> qname2Handler;

		if (in) {
			handler2Logical = handlerIn2Logical;
			logical = logical2HandlerIn;
			logicalHandlerInfo = logical2HandlerInfoIn;
			qname2Handler = qname2HandlerIn;
		} else {
			handler2Logical = handlerOut2Logical;
			logical = logical2HandlerOut;
			logicalHandlerInfo = logical2HandlerInfoOut;
			qname2Handler = qname2HandlerOut;
		}

		//
		// validate name
		//		

		if ((logicalName == null) || !logical.containsKey(logicalName)) {
			// The type is not known yet at this point, so an unknown or null name is always
			// reported with the service-handler code.
			JournalLogger.logError(FAC_SERVICE_HANDLER_NOT_REGISTERED,
					JournalLogger.FAC_SOAP, logicalName);

			throw HandlerExceptionErrorMsgUtil
					.buildJAXRPCException(HandlerType.SERVICE_HANDLER,
							HandlerExceptionErrorMsgType.HANDLER_NOT_REGISTERED,
							"", new Object[] { logicalName });
		}

		HandlerType handlerType = HandlerType.SERVICE_HANDLER;
		
		//
		// get the type of handler being removed
		//
		
		if(logicalHandlerInfo != null){
			HandlerInfo handlerInfo = logicalHandlerInfo.get(logicalName);

			if(handlerInfo != null){
				Map handlerConfig = handlerInfo.getHandlerConfig();

				if(handlerConfig != null){
					handlerType = (HandlerType)handlerConfig.get("handlerType");

					if(handlerType == null){
						handlerType = HandlerType.SERVICE_HANDLER;
					}
				} 
			}
		}

		//
		// remove the handler
		//
		Object handler = logical.remove(logicalName);

		//
		// by getting null from the map containing handlers viz JAXHandlerRegistry.logical2HandlerIn and JAXHandlerRegistry.logical2HandlerOut
		// the logical name for handler was not found. Log an error.
		//

		if(handler == null){
			int journalLogErrorMsg = FAC_SERVICE_HANDLER_NOT_REGISTERED;
			if (HandlerType.JAXRPC_HANDLER == handlerType) {
				journalLogErrorMsg = FAC_SOAP_HANDLER_NOT_REGISTERED;
			}

			JournalLogger.logError(journalLogErrorMsg,
					JournalLogger.FAC_SOAP, logicalName);

			throw HandlerExceptionErrorMsgUtil.buildJAXRPCException(
					handlerType,
					HandlerExceptionErrorMsgType.HANDLER_NOT_REGISTERED, "",
					logicalName);
		}

		// The entries are removed before destroy() is called. A handler whose destroy() throws is
		// therefore already gone from the name, info and reverse maps.
		logicalHandlerInfo.remove(logicalName);
		handler2Logical.remove(handler);

		// The headers are fetched before destroy() so that the QName entries can still be cleaned
		// up afterwards.
		QName[] qnames = null;
		
		if(handler instanceof Handler){
			qnames = ((Handler)handler).getHeaders();
		} else if(handler instanceof IHandler){
			qnames = ((IHandler)handler).getHeaders();
		} 
			
		//
		// call destroy()
		//

		try {
			if(handler instanceof Handler){
				((Handler)handler).destroy();
			} else if(handler instanceof IHandler){
				((IHandler)handler).destroy();
			} 
		} catch (Exception ex) {
			
			int journalLogErrorMsg = FAC_SERVICE_HANDLER_DESTROY_FAILED;
			if (HandlerType.JAXRPC_HANDLER == handlerType) {
				journalLogErrorMsg = FAC_SOAP_HANDLER_DESTROY_FAILED;
			}

			JournalLogger.logError(journalLogErrorMsg,
					JournalLogger.FAC_SOAP, logicalName, ex
							.getMessage());

			throw HandlerExceptionErrorMsgUtil.buildJAXRPCException(handlerType,
					HandlerExceptionErrorMsgType.HANDLER_DESTROY_ERROR, "",
					new Object[] { logicalName, ex, ex.getMessage() });
		} finally {
			//
			// remove all qnames
			//

			if (qnames != null) {
				for (int i = 0; i < qnames.length; i++) {
					ArrayList<String> handlerList = qname2Handler.get(qnames[i]);
					if (handlerList != null) {
						

						// Only the first occurrence is removed. If getHeaders() listed the same
						// QName twice at registration, one entry stays in the list.
						handlerList.remove(logicalName);

						// Empty lists are dropped so that a later findHandlers call returns null
						// instead of an empty array.
						if (handlerList.isEmpty()) {
							qname2Handler.remove(qnames[i]);
						} else {
							qname2Handler.put(qnames[i],
									handlerList);
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 *  Lookup handler by the logical handler name
	 * @param logicalName handler logical name
	 * @return handler instance previously registered under the logical name, otherwise return null.
	 */
	public Object find(String logicalName, boolean in) {
		if (in)
			return logical2HandlerIn.get(logicalName);
		else
			return logical2HandlerOut.get(logicalName);
	}

	/**
	 * Lookup logical handler name by the handler instance.
	 * @param handler handler instance
	 * @return logical handler name or null if there is no
	 * previously registered handler with the logical name.
	 */
	public String find(Object handler, boolean in) {
		if (in)
			return handlerIn2Logical.get(handler);
		else
			return handlerOut2Logical.get(handler);
	}

	/**
	 * Lookup all handlers that process a header qualified by the QName
	 * @param qname header name
	 * @return array of physical handlers (javax.xml.rpc.handler.Handler) or null if there aren't any handlers registered.
	 */
	public Object[] findHandlers(QName qname, boolean in) {
		// select registry maps
		
		Map<String, Object> logical;		
		Map<QName, ArrayList<String>> qname2Handler;

		if (in) {
			logical = logical2HandlerIn;
			qname2Handler = qname2HandlerIn;
		} else {
			logical = logical2HandlerOut;
			qname2Handler = qname2HandlerOut;
		}

		// qname2Handler is always one of the two final instance maps, so this null check never
		// fires.
		if (qname2Handler == null)
			return null;

		ArrayList<String> list = qname2Handler.get(qname);
		if ((list == null) || (list.isEmpty())) {
			return null;
		} else {

			Object[] handlers = new Object[list.size()];

			// Array slots match the order of the list. A slot can hold null only if a name was
			// indexed without a stored handler.
			for (int i = 0; i < handlers.length; i++)
				handlers[i] = find(list.get(i), in);
			return handlers;
		}
	}
	
	/**
	 * Lookup all handlers that process a header qualified by the QName
	 * @param qname header name
	 * @param compatibilityMode flag to indicate if it is called from server compatibility mode or JAXRPC 1.1 flow
	 * @return array of physical handlers (javax.xml.rpc.handler.Handler) or null if there aren't any handlers registered.
	 * 
	 * Same as findHandlers(QName qname, boolean in) except based the flag compatibilityMode,
	 * the method will either return all registered handlers that process a header qualified by the QName
	 * or only return the IHandlers. If compatibilityMode is set to true, all registered handlers
	 * will be returned, otherwise only the IHandlers.
	 */
	public Object[] findHandlers(QName qname, boolean in, boolean compatibilityMode) {
		// select registry maps
		
		Map<String, Object> logical;		
		Map<QName, ArrayList<String>> qname2Handler;

		if (in) {
			logical = logical2HandlerIn;
			qname2Handler = qname2HandlerIn;
		} else {
			logical = logical2HandlerOut;
			qname2Handler = qname2HandlerOut;
		}

		if (qname2Handler == null)
			return null;

		ArrayList<String> list = qname2Handler.get(qname);
		if ((list == null) || (list.isEmpty())) {
			return null;
		} else {
			List<Object> handlers = new ArrayList<Object>(list.size());
			
			int size = list.size();
			
			for (int i = 0; i < size; i++) {
				Object handlerObj = find(list.get(i), in);
				
				// With compatibilityMode false, only IHandler instances are returned; plain
				// JAX-RPC Handlers are skipped. For example, a QName served by one Handler and one
				// IHandler yields a single-element array.
				if(compatibilityMode || handlerObj instanceof IHandler){
					// find() is called a second time here, but it returns the same object as
					// handlerObj.
					handlers.add(find(list.get(i), in));
				}
			}
			
			// If nothing passes the filter, the method returns null rather than an empty array,
			// which matches the other findHandlers overload.
			if(handlers.isEmpty()){
				handlers = null;
			}
			
			return handlers == null ? null : handlers.toArray(new Object[handlers.size()]);
		}
	}	
	
	/**
	 * Returns descriptions of the registered handlers.
	 */
	public IData[] list(boolean in) {
		Vector v = new Vector();
		
		Map<String, Object> logical;
		Map<String, HandlerInfo> logicalHandlerInfo;
		Map<QName, ArrayList<String>> qname2Handler;

		if (in) {
			logical = logical2HandlerIn;
			logicalHandlerInfo = logical2HandlerInfoIn;
			qname2Handler = qname2HandlerIn;
		} else {
			logical = logical2HandlerOut;
			logicalHandlerInfo = logical2HandlerInfoOut;
			qname2Handler = qname2HandlerOut;
		}

		// The iteration order over the Hashtable is unspecified, so the order of the returned
		// entries is not stable. Concurrent register or unregister calls during this loop are not
		// guarded against.
		for (String key: logical.keySet()) {
			Object handler = find(key, in);
			IData tuple = IDataFactory.create();
			IDataCursor tuplecr = tuple.getCursor();
			tuplecr.insertAfter("descriptiveName", key);
			// handler is taken from the same map that is being iterated, and register never stores
			// null, so getClass() does not see null unless the map changes concurrently.
			tuplecr.insertAfter("className", handler.getClass().getName());
			
			HandlerInfo handlerInfo = logicalHandlerInfo.get(key);
			
			if(handlerInfo != null){
				Map handlerConfig = handlerInfo.getHandlerConfig();
				
				if(handlerConfig != null){
					String policyType = (String)handlerConfig.get("policyType");
					
					// Config values that are blank or whitespace-only are left out of the
					// description. A non-String value in any of these keys causes a
					// ClassCastException.
					if(policyType != null && policyType.trim().length() > 0){
						tuplecr.insertAfter("policyType", policyType);
					}
					
					String hReq = (String)handlerConfig.get("handleRequestService");
					
					if(hReq != null && hReq.trim().length() > 0){
						tuplecr.insertAfter("handleRequestService", hReq);
					}
					
					String hResp = (String)handlerConfig.get("handleResponseService");
					
					if(hResp != null && hResp.trim().length() > 0){
						tuplecr.insertAfter("handleResponseService", hResp);
					}
					
					String hFault = (String)handlerConfig.get("handleFaultService");
					
					if(hFault != null && hFault.trim().length() > 0){
						tuplecr.insertAfter("handleFaultService", hFault);
					}					
				} 
			}
			
			QName[] qnames = null;
			
			if(handler instanceof Handler){
				qnames = ((Handler)handler).getHeaders();
			} else if(handler instanceof IHandler){
				qnames = ((IHandler)handler).getHeaders();
			} 

			if (qnames != null) {
				IData[] qn = new IData[qnames.length];
				for (int i = 0; i < qnames.length; i++) {
					qn[i] = IDataFactory.create();
					IDataCursor qncr = qn[i].getCursor();
					qncr.insertAfter("namespace", qnames[i]
							.getNamespaceURI());
					qncr.insertAfter("localName", qnames[i].getLocalPart());
					qncr.destroy();
				}
				// The Headers field is present only when getHeaders() returned non-null. For an
				// empty array it is added with no entries.
				tuplecr.insertAfter("Headers", qn);
			}
			v.addElement(tuple);
		}
		
		IData[] list = new IData[v.size()];
		for (int i = 0; i < v.size(); i++) {
			list[i] = (IData) v.elementAt(i);
		}
		return list;
	}
	
	/**
	 * Returns descriptions of the registered handlers.
	 * @param compatibilityMode flag to indicate if it is called from server compatibility mode or JAXRPC 1.1 flow
	 */
	public IData[] list(boolean in, boolean compatibilityMode) {
		Vector v = new Vector();
		
		Map<String, Object> logical;
		Map<String, HandlerInfo> logicalHandlerInfo;
		Map<QName, ArrayList<String>> qname2Handler;

		if (in) {
			logical = logical2HandlerIn;
			logicalHandlerInfo = logical2HandlerInfoIn;
			qname2Handler = qname2HandlerIn;
		} else {
			logical = logical2HandlerOut;
			logicalHandlerInfo = logical2HandlerInfoOut;
			qname2Handler = qname2HandlerOut;
		}

		for (String key: logical.keySet()) {
			Object handler = find(key, in);
			
			//
			// list the handler if it is in compatibility mode or instance of com.wm.lang.jaxrpc.IHandler
			//
			
			if(compatibilityMode || handler instanceof IHandler){
			
				IData tuple = IDataFactory.create();
				IDataCursor tuplecr = tuple.getCursor();
				tuplecr.insertAfter("descriptiveName", key);
				tuplecr.insertAfter("className", handler.getClass().getName());
				
				HandlerInfo handlerInfo = logicalHandlerInfo.get(key);
				
				if(handlerInfo != null){
					Map handlerConfig = handlerInfo.getHandlerConfig();
					
					if(handlerConfig != null){
						String policyType = (String)handlerConfig.get("policyType");
						
						if(policyType != null && policyType.trim().length() > 0){
							tuplecr.insertAfter("policyType", policyType);
						}
						
						String hReq = (String)handlerConfig.get("handleRequestService");
						
						if(hReq != null && hReq.trim().length() > 0){
							tuplecr.insertAfter("handleRequestService", hReq);
						}
						
						String hResp = (String)handlerConfig.get("handleResponseService");
						
						if(hResp != null && hResp.trim().length() > 0){
							tuplecr.insertAfter("handleResponseService", hResp);
						}
						
						String hFault = (String)handlerConfig.get("handleFaultService");
						
						if(hFault != null && hFault.trim().length() > 0){
							tuplecr.insertAfter("handleFaultService", hFault);
						}					
					} 
				}
				
				QName[] qnames = null;
				
				if(handler instanceof Handler){
					qnames = ((Handler)handler).getHeaders();
				} else if(handler instanceof IHandler){
					qnames = ((IHandler)handler).getHeaders();
				} 
	
				if (qnames != null) {
					IData[] qn = new IData[qnames.length];
					for (int i = 0; i < qnames.length; i++) {
						qn[i] = IDataFactory.create();
						IDataCursor qncr = qn[i].getCursor();
						qncr.insertAfter("namespace", qnames[i]
								.getNamespaceURI());
						qncr.insertAfter("localName", qnames[i].getLocalPart());
						qncr.destroy();
					}
					tuplecr.insertAfter("Headers", qn);
				}
				v.addElement(tuple);
			}
		}
		
		IData[] list = new IData[v.size()];
		for (int i = 0; i < v.size(); i++) {
			list[i] = (IData) v.elementAt(i);
		}
		return list;
	}	

	/**
	 * String representation of the handler registry
	 */
	@Override
	public String toString() {
		return toString("List of registered handlers:");
	}

	/**
	 * String representation with the given title
	 */
	public String toString(String verbose) {
		StringBuffer sb = new StringBuffer();

		// The title is printed as given. A null title appears as the literal text "null".
		sb.append(verbose).append("\n Inbound:\n");

		// Numbering is 1-based and restarts for each direction. For example, two inbound handlers
		// are shown as (1) and (2), and the first outbound handler is shown as (1) again.
		int i = 1;

		for (String key: logical2HandlerIn.keySet()) {
			Object handler = find(key, true);

			String handlerName = handler.getClass().getName();

			sb.append("  (").append(i).append(") ").append(key).append(" : ")
					.append(handlerName).append("\n");


			i++;
		}

		sb.append("\n\n Outbound:\n");
		i = 1;

		for (String key: logical2HandlerOut.keySet()) {
			Object handler = find(key, false);

			String handlerName = handler.getClass().getName();

			sb.append("  (").append(i).append(") ").append(key).append(" : ")
					.append(handlerName).append("\n");

			i++;
		}

		return sb.toString();
	}

	// error codes

	public static final int FAC_SOAP_HANDLER_ALREADY_REGISTERED = 8;

	public static final int FAC_SOAP_HANDLER_INIT_ERROR = 9;

	public static final int FAC_SOAP_HANDLER_DESTROY_FAILED = 10;

	public static final int FAC_SOAP_HANDLER_NOT_REGISTERED = 12;


	// errors for IHandler

	public static final int FAC_SERVICE_HANDLER_ALREADY_REGISTERED = 28;

	public static final int FAC_SERVICE_HANDLER_INIT_ERROR = 29;

	public static final int FAC_SERVICE_HANDLER_DESTROY_FAILED = 30;

	public static final int FAC_SERVICE_HANDLER_NOT_REGISTERED = 32;
}
