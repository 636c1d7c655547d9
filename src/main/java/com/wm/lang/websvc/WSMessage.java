/*
 * Holds one web-service message as an ordered list of headers, an optional body and an ordered
 * list of faults, and converts the whole structure to and from Values and IData maps keyed
 * "headers", "body" and "faults". getValues and getAsData ask each part for its own map. setValues
 * and setFromData rebuild headers and faults as new objects in this message's namespace. Headers
 * and faults sit in copy-on-write lists, so for-each loops and the array getters work on
 * snapshots. getMissingDocumentName checks headers, then the body, then faults, and stops at the
 * first unresolved document.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

public class WSMessage extends WSElement {


	public static final String KEY_WSO_HEADER = "headers";
	public static final String KEY_WSO_BODY = "body";
	public static final String KEY_WSO_FAULT = "faults";

	/**
	 * Null until headers are set, added or loaded; every reader treats null as "no headers".
	 */
	private CopyOnWriteArrayList<WSHeader> _headers;
	private WSBody _body;
	/**
	 * As with _headers, null means no faults; setFaults(null) does not reset it.
	 */
	private CopyOnWriteArrayList<WSFault> _faults;

	public WSMessage(Namespace ns) {
		super(ns, WS_MSG);
	}

	public WSMessage(Namespace ns, int type) {
		super(ns, type);
	}
	
	/**
	 * Returns a copy, so editing the array does not change the message; an empty array, never
	 * null, when no headers are held.
	 */
	public WSHeader[] getWSHeaders() {
		WSHeader[] headers = new WSHeader[0];
		if (_headers != null)
			headers = _headers.toArray(new WSHeader[0]);
		return headers;
	}

	/**
	 * A null array clears the headers; otherwise the elements are copied into a new list, so later
	 * edits to the caller's array are not seen.
	 */
	public void setWSHeaders(WSHeader[] headers) {
		if (headers == null)
			_headers = null;
		else
			_headers = new CopyOnWriteArrayList<WSHeader>(headers);
	}

	/**
	 * One name per header, in list order; an empty array when there are no headers.
	 */
	public String[] getHeaderNames() {
		if (_headers != null) {
			String[] headers = new String[_headers.size()];
			for (int i = 0; i < _headers.size(); i++)
				headers[i] = _headers.get(i).getName();
			return headers;
		} else
			return new String[0];
	}

	/**
	 * This method returns a list of QName objects, representing the SOAP
	 * headers for this operation.
	 */
	public QName[] getHeaderQNames() {
		// The QName comes from the record's universal name when the header has an NSRecord;
		// otherwise the header name is parsed in "{namespace}local" form.
		if (_headers != null) {
			QName[] headers = new QName[_headers.size()];
			for (int i = 0; i < _headers.size(); i++) {
				NSRecord rec = _headers.get(i).getNSRecord();
				if (rec != null)
					headers[i] = new QName(rec.getUniversalName()
							.getNamespace(), rec.getUniversalName().getNCName());
				else {
					String headerlocalpart = (_headers.get(i)).getName();
					String headernamespace = "";
					// Example: "{urn:x}Auth" gives indx 6, namespace "urn:x" (characters 1 to 5)
					// and local part "Auth"; a name with no "}" keeps the empty namespace and uses
					// the whole name as the local part.
					int indx = headerlocalpart.indexOf("}");
					if (indx > -1) {
						headernamespace = headerlocalpart.substring(1, indx);
						headerlocalpart = headerlocalpart.substring(indx + 1);
					}
					headers[i] = new QName(headernamespace, headerlocalpart);
				}
			}
			return headers;
		} else
			return new QName[0];
	}

	public WSBody getWSBody() {
		return _body;
	}

	public void setWSBody(WSBody body) {
		_body = body;
	}

	public WSFault[] getFaults() {
		WSFault[] faults = new WSFault[0];
		if (_faults != null)
			faults = _faults.toArray(new WSFault[0]);
		return faults;
	}

	/**
	 * Linear search that returns the first fault whose name equals faultName; a null faultName
	 * matches only a fault with a null name; returns null when there is no match or no faults.
	 */
	public WSFault getFault(String faultName) {
		if (_faults != null) {
			for (WSFault fault : _faults) {
				if ((fault.getName() != null && fault.getName().equals(
						faultName))
						|| (fault.getName() == null && faultName == null))
					return fault;
			}
		}

		// nothing was matched
		return null;
	}

	/**
	 * A null array is ignored and the current faults stay, unlike setWSHeaders, which clears on
	 * null.
	 */
	public void setFaults(WSFault[] faults) {
		if (faults != null)
			_faults = new CopyOnWriteArrayList<WSFault>(faults);
	}

	/**
	 * Overrides WSElement's method in order to wrap the WSHeader objects...
	 */
	@Override
	public Values getValues() {
		// Each array stays null when its list is null, so the map then holds null under "headers"
		// or "faults"; a null list entry leaves a null slot at its index.
		Values[] headerList = null;
		if (_headers != null) {
			headerList = new Values[_headers.size()];
			for (int i = 0; i < headerList.length; i++) {
				WSHeader wsHeader = _headers.get(i);
				if (wsHeader != null)
					headerList[i] = wsHeader.getValues();
			}
		}
		Values[] faultList = null;
		if (_faults != null) {
			faultList = new Values[_faults.size()];
			for (int i = 0; i < faultList.length; i++) {
				WSFault wsFault = _faults.get(i);
				if (wsFault != null)
					faultList[i] = wsFault.getValues();
			}
		}

		Values body = null;
		if (_body != null)
			body = _body.getValues();

		// These keys are the ones setValues reads back, so the two methods round-trip.
		Object[][] o = { { KEY_WSO_HEADER, headerList }, { KEY_WSO_BODY, body },
				{ KEY_WSO_FAULT, faultList } };

		return new Values(o);
	}

	/**
	 * Overrides WSElement's method in order to wrap the WSHeader objects...
	 */
	@Override
	public void setValues(Values values) {
		if (values == null)
			return;

		Object obj = values.get(KEY_WSO_HEADER);
		// Headers may arrive as a LinkedHashMap, whose values are taken in insertion order, or as
		// a Values array; any other type, including a missing key, yields an empty array, so the
		// existing headers are always replaced, possibly by none.
		Values[] headerList = new Values[0];

		if (obj instanceof LinkedHashMap) {
			headerList = (Values[]) ((LinkedHashMap) obj).values().toArray(
					headerList);
		} else if (obj instanceof Values[])
			headerList = (Values[]) obj;

		if (headerList != null) {
			_headers = new CopyOnWriteArrayList<WSHeader>();
			for (int i = 0; i < headerList.length; i++) {
				// Each entry becomes a fresh header in this message's namespace and fills itself
				// from its own map.
				WSHeader header = new WSHeader(getNamespace());
				header.setValues(headerList[i]);
				_headers.add(header);
			}
		}

		obj = values.get(KEY_WSO_FAULT);
		// Faults are decoded the same way as headers and are likewise always replaced.
		Values[] faultList = new Values[0];
		if (obj instanceof LinkedHashMap) {
			faultList = (Values[]) ((LinkedHashMap) obj).values().toArray(
					faultList);
		} else if (obj instanceof Values[])
			faultList = (Values[]) obj;

		if (faultList != null) {
			_faults = new CopyOnWriteArrayList<WSFault>();
			for (int i = 0; i < faultList.length; i++) {
				WSFault fault = new WSFault(getNamespace());
				fault.setValues(faultList[i]);
				_faults.add(fault);
			}
		}

		// The body is always recreated, even without a "body" entry; whatever getValues returns,
		// null included, goes to WSBody.setValues.
		Values body = values.getValues(KEY_WSO_BODY);
		_body = new WSBody(getNamespace());
		_body.setValues(body);
	}

	@Override
	public IData getAsData() {
		// Same shape as getValues but with IData; null lists give null arrays, and null entries
		// leave null slots.
		IData[] headerList = null;
		if (_headers != null) {
			headerList = new IData[_headers.size()];
			for (int i = 0; i < headerList.length; i++) {
				WSHeader wsHeader = _headers.get(i);
				if (wsHeader != null) {
					IData d = wsHeader.getAsData();
					headerList[i] = d;
				}
			}
		}
		IData[] faultList = null;
		if (_faults != null) {
			faultList = new IData[_faults.size()];
			for (int i = 0; i < faultList.length; i++) {
				WSFault wsFault = _faults.get(i);
				if (wsFault != null) {
					IData d = (wsFault).getAsData();
					faultList[i] = d;
				}
			}
		}

		IData body = null;
		if (_body != null)
			body = (_body).getAsData();

		Object[][] o = { { KEY_WSO_HEADER, headerList }, { KEY_WSO_BODY, body },
				{ KEY_WSO_FAULT, faultList } };

		return IDataFactory.create(o);
	}

	@Override
	public void setFromData(IData values) {
		if (values == null)
			return;

		IDataCursor ic = values.getCursor();

		// Headers and faults are reset to empty lists before reading, so keys missing from the
		// data clear them; the body, by contrast, is kept when its key is missing.
		_headers = new CopyOnWriteArrayList<WSHeader>();
		Object[] list = new IData[0];
		Object h = IDataUtil.get(ic, KEY_WSO_HEADER);
		// Accepts a Vector, an ArrayList, an IData array or a LinkedHashMap; any other type leaves
		// the list empty. Each element is then cast to IData.
		if (h != null) {
			if (h instanceof Vector)
				list = ((Vector) h).toArray();
			else if (h instanceof ArrayList)
				list = ((ArrayList) h).toArray();
			else if (h instanceof IData[])
				list = (IData[]) h;
			else if (h instanceof LinkedHashMap) {
				list = (IData[]) ((LinkedHashMap) h).values().toArray(list);
			}

			for (int i = 0; i < list.length; i++) {
				WSHeader head = new WSHeader(getNamespace());
				head.setFromData((IData) list[i]);
				_headers.add(head);
			}
		}

		_faults = new CopyOnWriteArrayList<WSFault>();
		h = IDataUtil.get(ic, KEY_WSO_FAULT);
		if (h != null) {
			list = new IData[0];
			if (h instanceof Vector)
				list = ((Vector) h).toArray();
			else if (h instanceof ArrayList)
				list = ((ArrayList) h).toArray();
			else if (h instanceof IData[])
				list = (IData[]) h;
			else if (h instanceof LinkedHashMap) {
				list = (IData[]) ((LinkedHashMap) h).values().toArray(list);
			}

			for (int i = 0; i < list.length; i++) {
				WSFault fault = new WSFault(getNamespace());
				fault.setFromData((IData) list[i]);
				_faults.add(fault);
			}
		}

		// The body is replaced only when the key holds an IData; otherwise the previous body
		// stays.
		IData body = IDataUtil.getIData(ic, KEY_WSO_BODY);
		if (body != null)
			_body = WSBody.create(body, getNamespace());

	}
	
	/**
	 * Creates the list on demand, so adding still works after setWSHeaders(null).
	 */
	public void addHeader(WSHeader header) {
		if(_headers == null)
			_headers = new CopyOnWriteArrayList<WSHeader>();
		_headers.add(header);
	}
	
	public void addFault(WSFault fault) {
		if(_faults == null)
			_faults = new CopyOnWriteArrayList<WSFault>();
		_faults.add(fault);
	}
	
	/**
	 * Matches by equality of the Values maps rather than by identity, and removes only the first
	 * match; null input or no match changes nothing.
	 */
	public void removeHeader(WSHeader header) {
		if (_headers != null && header != null)
		{
			for (int i=0; i<_headers.size(); i++) {
				if (_headers.get(i).getValues().equals(header.getValues())) {
					_headers.remove(i);					
					return;
				}
			}
		}
	}
	
	/**
	 * Same matching rule as removeHeader, applied to faults.
	 */
	public void removeFault(WSFault fault) {
		if (_faults != null && fault != null)
		{
			for (int i=0; i<_faults.size(); i++) {
				if (_faults.get(i).getValues().equals(fault.getValues())) {
					_faults.remove(i);					
					return;
				}
			}
		}
	}

	/**
	 * This method will return the name of any WSHeader, WSBody, or WSFault in
	 * the message where the name refers to a missing document (that is, a
	 * object name where there is no document node). If none exist, this method
	 * will return null.
	 * 
	 * @param wsd WSDescriptor is used for document name resolution.
	 * @return String name of the first encountered missing document, or null.
	 */
	public String getMissingDocumentName(NSWSDescriptor wsd) {
		// all headers, faults and the body are tested only for descriptor type 1;
		// otherwise only the headers and faults added by the client
		boolean shouldTestForMissing = (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER);
		
		// The first missing name found is returned, checking headers first, then the body, then
		// faults.
		if (_headers != null && _headers.size() > 0) {
			for (WSHeader header : _headers) {
				if (shouldTestForMissing || header.isAddedByClient()) {
					String docName = header.getMissingDocumentName();
					if (docName != null)
						return docName;
				}
			}
		}
		// The body has no client-added flag here, so it is checked only for provider descriptors.
		if (shouldTestForMissing && _body != null) {
			String docName = _body.getMissingDocumentName();
			if (docName != null)
				return docName;
		}
		if (_faults != null && _faults.size() > 0) {
			for (WSFault fault : _faults) {
				if (shouldTestForMissing || fault.isAddedByClient()) {
					String docName = fault.getMissingDocumentName();
					if (docName != null)
						return docName;
				}
			}
		}

		// nothing was found
		return null;
	}

}
