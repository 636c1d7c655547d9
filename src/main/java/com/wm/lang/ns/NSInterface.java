package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * NSInterface represents an interface.
 * 
 */
public abstract class NSInterface
	extends NSNode
{
	// is common to all of the Interfaces and Services
	public static final String        TYPE_KEY  = "interface";
    public static final NSType        TYPE      = NSType.create(TYPE_KEY);
	public static final String        KEY_NSI_NODES = "ifc_nodes";

	/**
	 * Protected constructor for use by subclasses only
	 */
	protected NSInterface(Namespace ns, NSName nsName)
	{
		// Interfaces built this way have no package.
		super(ns, null, nsName, TYPE);
	}
	
	/**
	 * Protected constructor for use by subclasses only
	 */
	protected NSInterface(Namespace ns, NSPackage pkg, NSName nsName)
	{
		super(ns, pkg, nsName, TYPE);
	}

	/**
	 * Protected constructor for use by subclasses only
	 */
	protected NSInterface(Namespace ns, IData values)
	{
		super(ns, values);
	}

	/**
	 * Protected constructor for use by subclasses only
	 */
	protected NSInterface(Namespace ns, Values values)
	{
		// Values is used through its IData form, the same path as the IData constructor.
		super(ns, (IData) values);
	}
	
	public abstract NSNode [] getNodes();
	
	/**
	 * The package and filter are ignored, so all nodes are returned.
	 */
	public NSNode [] getNodes(NSPackage pkg,NSType [] filter) {return getNodes();};

	public abstract NSNode [] getNodesByType(NSType [] filter);

	public abstract IData[] getNodeList( NSPackage search_package );

	public abstract NSNode[] getNodesByType(int typeId);
}
