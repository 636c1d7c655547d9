package com.wm.lang.websvc;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSWSDescriptor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Class is used to access the parts and pieces of a request line for a WS
 * Descriptor name.
 */
public class WSDServiceName {
	NSName name;

	boolean wsdlOnDemand;

	String port;

	String params;

	String uri;

	/** Creates a new WSDServiceName for the specified WS descriptor. */
	public WSDServiceName(NSWSDescriptor desc, boolean wsdlOnDemand) {
		name = getNSName(desc);
		this.wsdlOnDemand = wsdlOnDemand;
	}

	protected NSName getNSName(NSWSDescriptor desc) {
		return desc.getNSName();
	}

	/**
	 * Creates a new WSDServiceName using a full path.
	 * 
	 * @param to
	 *            the full path to service (on server).
	 * @param directive
	 *            the directive that precedes the service path.
	 */
	public static WSDServiceName createWSDServiceName(String to,
			String directive) {
		// The last occurrence of directive plus "/" is used, so the path keeps the directive, as
		// in "ws/a:b". With no match the whole string is parsed as given.
		int indexOfServicePath = to.lastIndexOf(directive + "/");
		if (indexOfServicePath > -1) {
			to = to.substring(indexOfServicePath);
		}
		return new WSDServiceName(to);
	}

	public WSDServiceName(String uri) {
		this.uri = uri;
		if (uri != null
				&& (uri.toUpperCase().endsWith("?WSDL") || uri.toUpperCase()
						.contains("?WSDL=")
						|| uri.toUpperCase().contains("?XSD="))) {
			wsdlOnDemand = true;
			if (uri.toUpperCase().endsWith("?WSDL")) {
				// Only the exact trailing "?wsdl" is cut, matched case-insensitively, so
				// "/ws/a.b?WSDL" becomes "/ws/a.b" and params stays null. The "?wsdl=" and "?xsd="
				// forms keep their query for the split below.
				uri = uri.substring(0, uri.length() - 5);
			}
		}

		// A full URL such as "http://host:80/invoke/pub.soap.utils:checkStatus"
		// is reduced to its path part before parsing.
		 if (uri != null && !uri.startsWith("/")) 
        {
            try 
            {
                // A string that is neither a path nor a valid URL is kept as it stands when
                // parsing fails.
                URL url = new URL(uri);
                uri = url.getFile();
            }
            catch (MalformedURLException e) { }
        }        

		if (uri != null) {
			int parmStart = uri.indexOf('?');
			if (parmStart != -1) {
				params = uri.substring(parmStart + 1);
				uri = uri.substring(0, parmStart);
			}
		}
		if (uri != null) {
			StringTokenizer st = new StringTokenizer(uri, "/");
			int tokenCount = st.countTokens();
			// Only one to three segments are parsed: optional folder, service, optional port. Any
			// other count leaves name null, and every name getter then returns null.
			if (tokenCount > 0 && tokenCount < 4) {
				// skip folder
				if (tokenCount > 1)
					st.nextToken();

				// service
				String serviceName = st.nextToken();
				int index = serviceName.indexOf(':');
				// A name with no colon has its last dot turned into one, so "a.b.svc" becomes
				// "a.b:svc" and the dotted form resolves to the same NSName.
				if (index < 0) {
					index = serviceName.lastIndexOf('.');
					if (index >= 0) {
						// need to replace with a colon
						char[] cray = serviceName.toCharArray();
						cray[index] = ':';
						serviceName = new String(cray);
					}
				}
				name = NSName.create(serviceName);

				// port
				if (st.hasMoreTokens())
					port = st.nextToken();
			}
		}
	}

	/** Returns true if client wants the WSD's WSDL. */
	public boolean isWsdlOnDemand() {
		return wsdlOnDemand;
	}

	/** Sets the WSD WSDL on demand flag. */
	public void setWsdlOnDemand(boolean value) {
		wsdlOnDemand = value;
	}

	/**
	 * Returns The NSName for service.
	 */
	public NSName getWsdNSName() {
		return name;
	}

	/**
	 * Returns the service name, with "?wsdl" appended when the WSDL is
	 * requested.
	 */
	public String getServiceName() {
		if (wsdlOnDemand)
			return getNCName() + "?wsdl";
		return getNCName();
	}

	/**
	 * Returns the service name.
	 */
	public String getNCName() {
		if (name == null)
			return null;
		if (name.isInterface())
			return name.getInterfaceName().toString();
		// Joined with a dot for the NCName here, whereas getName joins with a colon.
		return name.getInterfaceName().toString() + "."
				+ name.getNodeName().toString();
	}

	/**
	 * Returns the service name.
	 */
	public String getName() {
		if (name == null)
			return null;
		if (name.isInterface())
			return name.getInterfaceName().toString();
		return name.getInterfaceName().toString() + ":"
				+ name.getNodeName().toString();
	}

	/**
	 * Returns the service port.
	 */
	public String getPortName() {
		return port;
	}

	/**
	 * Returns the service interface name.
	 */
	public String getInterfaceName() {
		return name == null ? null : name.getInterfaceName().toString();
	}

	/**
	 * Returns the node name of the service, or null for an interface.
	 */
	public String getWSDName() {
		return name == null ? null : name.isInterface() ? null : name
				.getNodeName().toString();
	}

	/**
	 * Returns the request line URI.
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Returns the request line parameters.
	 */
	public String getParams() {
		return params;
	}

	public String getWSDLImportLocation() {
		// The bare "wsdl" parameter means the main document rather than an import, so it gives no
		// import location.
		if (params == null || params.trim().equalsIgnoreCase("wsdl"))
			return null;
		return getNCName() + "?" + params;
	}

	/**
	 * Returns the value of a specified parameter, matched case-insensitively,
	 * or null if it is not present.
	 */
	public String getParameter(String name) {
		if (params == null)
			return null;
		// Matching is by prefix on "name=", so a search for "xsd" finds "XSD=x.xsd" and returns
		// "x.xsd". Only the first match is returned.
		String searchName = name.endsWith("=") ? name : name + "=";
		searchName = searchName.toLowerCase();
		String[] parameters = params.split("&");
		for (int i = 0; i < parameters.length; i++)
			if (parameters[i].toLowerCase().startsWith(searchName))
				return parameters[i].substring(searchName.length());
		return null;
	}
}
