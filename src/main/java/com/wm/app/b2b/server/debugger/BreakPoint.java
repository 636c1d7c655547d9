/*
 * Describes a debugger breakpoint as a host, port, service name and path, plus a map flag and an
 * oid, and converts it to and from IData records. setIData reads the four location keys from a
 * record, getIData writes them into a BreakPointData, and the static getBreakPoints and
 * getIData(List) do the same for a whole repository whose entries are named breakPoint1,
 * breakPoint2 and so on. Equality and hashing use only the four location fields, which lets
 * sessions key their maps by breakpoint.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreakPoint implements IDataCodable, Serializable  {
	/**
	 * Record keys written by getIData and matched by setIData; any other key in an incoming record
	 * is skipped.
	 */
	private static final String KEY_HOST_NAME = "hostName";
	private static final String KEY_PORT = "port";
	private static final String KEY_SERVICE_NAME = "serviceName";
	private static final String KEY_PATH = "path"; 
	/**
	 * Prefix for repository entry names, to which getIData(List) appends a 1-based index.
	 */
	protected static final String BREAK_POINT_NAME = "breakPoint";

    private static final long serialVersionUID = 1L;

	/**
	 * These defaults stay in place when a record or constructor does not supply the value.
	 */
	private String hostName = "localhost";
	private int port = 5555;
	private String serviceName;
	private String path;
	/**
	 * The oid is not written to IData and takes no part in equals or hashCode.
	 */
	private String oid;
	/**
	 * The map flag is left out of IData as well, so a breakpoint rebuilt from a record has map
	 * false; the session's isInMap reads this flag from its call stack top.
	 */
	private boolean map; 

	/**
	 * Lets a subclass build an empty instance and fill it itself, as BreakPointIData does through
	 * setIData.
	 */
	protected BreakPoint() {
	}

	public BreakPoint(IData bp) {
		this.setIData(bp);
	}

	public BreakPoint(String hostname, int port, String serviceName, String path) {
		this.hostName = hostname;
		this.port = port;
		this.serviceName = serviceName;
		this.path = path;
	}

	public BreakPoint(String hostname, int port, String serviceName, String path, boolean map) {
		this.hostName = hostname;
		this.port = port;
		this.serviceName = serviceName;
		this.path = path;
		this.map = map;
	}

	public String toString() {
        StringBuffer strbuf = new StringBuffer(48);
        strbuf.append("Host Name : ");
        strbuf.append(hostName);
        strbuf.append(" Port : ");
        strbuf.append(port);
        strbuf.append(" Service Name : ");
        strbuf.append(serviceName);
        strbuf.append(" Path : ");
        strbuf.append(path);

		return strbuf.toString();
	}
	/**
	 * @return Returns the map.
	 */
	public boolean isMap() {
		return map;
	}
	/**
	 * Just combines the hostname, port, servicename and path into 
	 * one string and returns the hash code of that string. 
	 */
	public int hashCode() {
	    // Joins the same four fields that equals compares, so equal breakpoints hash alike; host1,
	    // 5555, service1, /0 gives the string host15555service1/0.
	    String tmp = this.hostName + this.port + this.serviceName + this.path;
	    return tmp.hashCode();
	}

	public boolean equals(Object o) {

		if(o instanceof BreakPoint) {
			BreakPoint bp = (BreakPoint)o;

			// Map and oid are not compared, so two breakpoints that differ only there count as one
			// key in a session's holder map.
			return((bp.hostName.equals(this.hostName)) &&
					(bp.port == this.port) &&
					(bp.serviceName.equals(this.serviceName)) &&
					(bp.path.equals(this.path)) ? true : false);
		}

		return false;
	}

	/**
	 * Returns the oid.
	 * @return String
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * Sets the oid.
	 * @param oid The oid to set
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * @return Returns the hostName.
	 */
	public String getHostName() {
		return hostName;
	}
	/**
	 * @param hostName The hostName to set.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * @return Returns the path.
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path The path to set.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return Returns the serviceName.
	 */
	public String getServiceName() {
		return serviceName;
	}
	/**
	 * @param serviceName The serviceName to set.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/* (non-Javadoc)
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setIData(IData bp) {
		// Each value is turned to text before matching, so the port may arrive as a number or a
		// string; fields whose key is absent keep their current values.
		IDataCursor cur = bp.getCursor();
		String key;
		String value;
		
		while(cur.next()) {
			key = cur.getKey();
			value = cur.getValue().toString();
			
			if(key.equals(KEY_HOST_NAME)) {
				this.setHostName(value);
			} else if (key.equals(KEY_PORT)) {
				// getIData stores the port as a boxed int whose text, such as 5555, parses back
				// here; text that is not a number makes parseInt throw NumberFormatException.
				this.setPort((Integer.parseInt(value)));
			} else if (key.equals(KEY_SERVICE_NAME)) {
				this.setServiceName(value);
			} else if (key.equals(KEY_PATH)) {
				this.setPath(value);
			} 
		}

		cur.destroy();
	}
	/* (non-Javadoc)
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	public IData getIData() {
		// Keys are inserted one after another in host, port, service, path order.
		IData bp = BreakPointData.create();
		IDataCursor cur = bp.getCursor();
	
		cur.insertAfter(KEY_HOST_NAME, this.hostName);
		cur.insertAfter(KEY_PORT, this.port);
		cur.insertAfter(KEY_SERVICE_NAME, this.serviceName);
		cur.insertAfter(KEY_PATH, this.path);
		cur.destroy();

		return bp;
	}

	/**
	 * Every value in the repository must be an IData record, since each is cast before conversion;
	 * entry names are ignored and list order follows cursor order.
	 */
	public static List<BreakPoint> getBreakPoints(IData repository) {
		List<BreakPoint> bps = new ArrayList<BreakPoint>();

		IDataCursor cur = repository.getCursor();

		while(cur.next()) {
			IData lbp = (IData)cur.getValue();
			bps.add(new BreakPoint(lbp));
		}

		cur.destroy();

		return bps;
	}

	public static IData getIData(List<BreakPoint> bps) {
		Values v = new Values();

		// Counting from 1 gives a list of three the names breakPoint1, breakPoint2 and
		// breakPoint3.
		for(int i=1; i<=bps.size(); i++) {
			BreakPoint bp = bps.get(i-1);
			v.put(BREAK_POINT_NAME+i, bp.getIData());
		}

		return v;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Round-trips four breakpoints through getIData(List) and getBreakPoints and prints each,
		// showing that the location fields survive the trip.
		List<BreakPoint> l = new ArrayList<BreakPoint>();
		String hostname = "host1";

		l.add(new BreakPoint(hostname, 5555, "service1", "/0"));
		l.add(new BreakPoint(hostname, 5555, "service1", "/0/1"));
		l.add(new BreakPoint(hostname, 5555, "service2", "/1"));
		l.add(new BreakPoint(hostname, 5555, "service2", "/4"));

		IData idata = BreakPoint.getIData(l);

		List<BreakPoint> l1 = BreakPoint.getBreakPoints(idata);

		for(BreakPoint bpi : l1) {
			System.out.println(bpi.toString());
		}
    }
}
