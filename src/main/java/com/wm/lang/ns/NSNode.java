/*
 * Abstract base for namespace nodes: it holds a node's namespace, package, name, type, comment,
 * hints, fingerprint, public flag and lock state, and converts them to and from both Values and
 * IData records under the shared KEY_NSN_* keys. The constructors that take a record assign the
 * namespace first, because decoding looks the package up by name in that namespace. Node types
 * exist in two forms, NSType objects and bit-flag ints, and getNodeType, intToNSType and the
 * string enum translate between them. Sorting orders nodes by a type rank letter and then by a
 * locale-aware comparison of the node name.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Reportable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

public abstract class NSNode
	implements Sortable, ValuesCodable, Cloneable, Reportable, IDataPortable
{
	///////////////////////////////////////////////////////////////////////////
	// Static Constants
	///////////////////////////////////////////////////////////////////////////

	public static final NSType NODE_UNKNOWN_TYPE = NSType.create("unknown");

	///////////////////////////////////////////////////////////////////////////
	// Instance Variables
	///////////////////////////////////////////////////////////////////////////

	Namespace ns;
	NSPackage pkg;
	NSName nsName;
	String comment;
	Values hints;
	/**
	 * Defaults to the unknown type, so a node that never gets a type encodes as "unknown" and
	 * sorts last.
	 */
	NSType nodeType = NODE_UNKNOWN_TYPE;
	/**
	 * Filled only from a decoded record, since this class has no setter for it, so it passes
	 * through getValues and getAsData unchanged.
	 */
	String fingerprint;
	boolean isPublic;

	protected NSNode(Namespace ns, NSPackage pkg, NSName nsName,
			NSType nodeType) {
		this.ns = ns;
		this.pkg = pkg;
		this.nsName = nsName;
		this.nodeType = nodeType;
	}

	protected NSNode(Namespace ns, IData values) {
		// The namespace must be set before decoding, because setFromData resolves the package name
		// through it; with a null namespace the package stays null.
		this.ns = ns;
		setFromData(values);
	}

	protected NSNode(Namespace ns, Values values) {
		// Assigned first for the same reason, for the Values encoding.
		this.ns = ns;
		setValues(values);
	}

	///////////////////////////////////////////////////////////////////////////
	// Accessors
	///////////////////////////////////////////////////////////////////////////

	public NSPackage getPackage() {
		return pkg;
	}

	public NSName getNSName() {
		return nsName;
	}

	public String getComment() {
		return comment;
	}

	public NSType getNodeTypeObj() {
		return nodeType;
	}

	public Namespace getNamespace() {
		return ns;
	}

	public Values getHints() {
		return hints;
	}

	public void setNamespace(Namespace ns) {
		this.ns = ns;
	}

	public void setPackage(NSPackage pkg) {
		this.pkg = pkg;
	}

	public void setNSName (NSName name) {
		nsName = name;
	}

	public void setComment (String comment) {
		this.comment = comment;
	}

	public void setHints (Values hints) {
		this.hints = hints;
	}

	public void setHints (IData hints) {
		// Goes through Values.use so the field keeps a single type whichever encoding the hints
		// arrived in.
		this.hints = Values.use(hints);
	}

	private void setNodeType(NSType nodeType) {
		this.nodeType = nodeType;
	}
	///////////////////////////////////////////////////////////////////////////
	// ValuesCodable Implementation
	///////////////////////////////////////////////////////////////////////////
	public static final String KEY_NSN_TYPE = "node_type";
	public static final String KEY_NSN_PACKAGE = "node_pkg";
	public static final String KEY_NSN_NSNAME = "node_nsName";
	public static final String KEY_NSN_COMMENT = "node_comment";
	public static final String KEY_NSN_HINTS = "node_hints";
	public static final String KEY_NSS_UNIVERSAL_NAME = "svc_universal_name";
	public static final String KEY_NSN_FINGERPRINT = "fingerprint";
	public static final String KEY_NSN_PUBLIC = "is_public";
	public static final String KEY_NSN_SAVE_ASSET = "node_comment";

	public Values getValues() {
		// A null type is written as "unknown", and a null name or package as a null entry; the
		// public flag is written as the string "true" or "false", which setValues reads back with
		// getBoolean. getAsData builds the same seven entries as an IData.
		Object[][] entries = { { KEY_NSN_TYPE, (nodeType != null) ? nodeType.getValue()
				: "unknown" }, { KEY_NSN_NSNAME, (nsName != null) ? nsName.toString() : null },
				{ KEY_NSN_PACKAGE, (pkg != null) ? pkg.getName() : null },
				{ KEY_NSN_COMMENT, comment }, { KEY_NSN_HINTS, hints },
				{ KEY_NSN_FINGERPRINT, fingerprint }, { KEY_NSN_PUBLIC, Boolean.toString(isPublic) } };
		return new Values(entries);
	}

	public void setValues(Values values) {
		if (values == null) return;
		// Decoding mirrors getValues key for key, and each field is overwritten rather than
		// merged.
		setNodeType(NSType.create(values.getString(KEY_NSN_TYPE)));
		nsName = NSName.create(values.getString(KEY_NSN_NSNAME));
		// The record carries only the package name, so the package object can be recovered only
		// through the namespace; without one the current package is left as is.
		if (ns != null)
			setPackage(ns.getPackage(values.getString(KEY_NSN_PACKAGE)));
		setComment(values.getString(KEY_NSN_COMMENT));
		setHints(values.getValues(KEY_NSN_HINTS));
		fingerprint = values.getString(KEY_NSN_FINGERPRINT);
		isPublic = values.getBoolean(KEY_NSN_PUBLIC);
	}

	// implementation of the IDataPortable interface
	// (non-Javadoc)
	// @see com.wm.data.IDataPortable#getAsData()
	public IData getAsData() {
		Object[][] entries = { { KEY_NSN_TYPE, (nodeType != null) ? nodeType.getValue()
				: "unknown" }, { KEY_NSN_NSNAME, (nsName != null) ? nsName.toString() : null },
				{ KEY_NSN_PACKAGE, (pkg != null) ? pkg.getName() : null },
				{ KEY_NSN_COMMENT, comment }, { KEY_NSN_HINTS, hints },
				{ KEY_NSN_FINGERPRINT, fingerprint }, { KEY_NSN_PUBLIC, Boolean.toString(isPublic) } };
		return IDataFactory.create(entries);
	}

	// implementation of the IDataPortable interface
	// (non-Javadoc)
	// @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
	public void setFromData(IData values) {
		if (values == null) return;
		// Reads the same keys as setValues through a single cursor, which is destroyed after the
		// last read.
		IDataCursor ic = values.getCursor();
		setNodeType(NSType.create(IDataUtil.getString(ic, KEY_NSN_TYPE)));
		nsName = NSName.create(IDataUtil.getString(ic, KEY_NSN_NSNAME));
		if (ns != null)
			setPackage(ns.getPackage(IDataUtil.getString(ic, KEY_NSN_PACKAGE)));
		setComment(IDataUtil.getString(ic, KEY_NSN_COMMENT));
		// Hints arrive as a nested IData and go through setHints(IData), which converts them to
		// Values.
		setHints((IData) IDataUtil.get(ic, KEY_NSN_HINTS));
		fingerprint = IDataUtil.getString(ic, KEY_NSN_FINGERPRINT);
		isPublic = IDataUtil.getBoolean(ic, KEY_NSN_PUBLIC);
		ic.destroy();
	}

	public final static String KEY_OWNER = "OWNER";
	public final static String KEY_HOST = "HOST";
	public final static String KEY_LOCK_TIME = "LOCK_TIME";
	public final static String KEY_SYSTEM_USER = "WM_NS_SYSTEM_USER";
	public final static String KEY_LOCK_STATUS = "LOCK_STATUS";

	// =========================================================================

	public final static int LOCKED = 1;

	// =========================================================================

	public final static int UNLOCKED = 2;

	// =========================================================================

	public final static int LOCKED_USER_LOCKED = 3;

	// =========================================================================

	public final static int LOCKED_OTHER_LOCKED = 4;

	// =========================================================================

	public final static int LOCKED_SYSTEM_LOCKED = 5;
	// =========================================================================
	// Instance Variables
	// =========================================================================

	public int gLockState = UNLOCKED;

	// =========================================================================
	// Methods
	// =========================================================================

	public int getLockState() {
		// Returns the public gLockState field, which starts as UNLOCKED (2) and is not changed
		// anywhere in this class.
		return gLockState;
	}

	/**
	 * Orders two nodes by type rank first and then by name; an argument that is not an NSNode
	 * compares equal, and sortBy is not consulted.
	 */
	public int compare(Sortable cmp, boolean reverse, int sortBy) {
		if (cmp instanceof NSNode) {
			NSNode node = (NSNode) cmp;

 				String ctype = node.getNodeTypeSortName();
				String ntype = getNodeTypeSortName();
				// Rank letters compare lexically, so an interface ("a") precedes a service ("b"),
				// which precedes a record ("d"); comparing a service with a record gives a
				// negative result.
				int result = ntype.compareTo(ctype);
				if (result == 0) {
					// Within the same rank, a tertiary-strength Collator for the default locale
					// compares the node names, so differences in case and accents still decide the
					// order.
					Collator col = Collator.getInstance();
					col.setStrength(Collator.TERTIARY);
					result = col
							.compare(getNSName().getNodeName().toString(), node
									.getNSName().getNodeName().toString());
				}
				// Negating flips the order for descending sorts, for example -2 becomes 2.
				if (reverse) result = 0 - result;
			return result;
		}
		return 0;
	}

	public Object clone() {
		try {
			// Makes a shallow copy, so the copy shares the hints, name, package and namespace
			// objects with this node.
			return (NSNode) super.clone();
		}
		
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Object deepClone() {
		NSNode newNode = (NSNode) clone();

		// Only hints get their own copy, so changing the clone's hints leaves this node's hints
		// untouched; the setter calls below reassign the same references the shallow clone already
		// holds.
		if (newNode.hints != null)
			newNode.hints = (Values) newNode.hints.clone();
		newNode.setPackage(pkg);
		newNode.setComment(comment);
		newNode.setNodeType(nodeType);
		newNode.setNSName(nsName);
		newNode.setNamespace(ns);

		return newNode;
	} // deepClone()

	/**
	 * Get the Reportable representation of this node.
	 *
	 * @return The Reportable representation of this node.
	 */
	public Values getReportable() {
		// Use Values encoding...
		return getValues();
	}

	/**
	 * Register the data-types and/or services from a data-type file. Needed or
	 * reporting dependencies.
	 *
	 * @return If true the registration was successful
	 */
	public boolean register() {
		return true;
	}

	/**
	 * Unregister the data-types and/or services if this is a data-type file.
	 *
	 * @return If true the registration was successful
	 */
	public boolean unregister() {
		return true;
	}

	/**
	 * Mark the last known dependency of this node
	 *
	 * @return The dependencies for this node.
	 */
	public NSReference[] getDependencies() {
		return NSReference.REFERENCE_NONE;
	}

	/**
	 * A dependent node has changed. If necessary alter this nodes references to
	 * keep them consistent. If necessary update this nodes using 'associateRef'
	 * method. This default method does nothing.
	 *
	 * @param oldNode
	 *            The node name of the node that has changed.
	 * @param newNode
	 *            The new name of the node that has changed.
	 */
	public boolean nodeChanged(NSName oldNode, NSName newNode) {
		return false;
	}

	// -------- Node types
	
	public static final int NODE_UNKNOWN = -1;
	/**
	 * Each type is a distinct power of two, so types can be combined as bit masks; NODE_ALL is
	 * 1+2+4+...+128 = 255 = 0xff, with every flag set.
	 */
	public static final int NODE_INTERFACE = 1;
	public static final int NODE_SERVICE = 2;
	public static final int NODE_RECORD = 4;
	public static final int NODE_CONTENTTYPE = 8;
	public static final int NODE_DATATYPE = 16;
	public static final int NODE_SCHEMA = 32;
	public static final int NODE_WS = 64;
	public static final int NODE_PLUGIN = 128;

	public static final int NODE_ALL = 0xff;

	static final IntEnum nodeTypeEnum = new IntEnum(NODE_INTERFACE);
	
	static {
		// Maps the lowercase type strings to the int codes, for getNodeSType and
		// getNodeType(String).
		nodeTypeEnum.addInt("interface", NODE_INTERFACE);
		nodeTypeEnum.addInt("service", NODE_SERVICE);
		nodeTypeEnum.addInt("record", NODE_RECORD);
		nodeTypeEnum.addInt("contenttype", NODE_CONTENTTYPE);
		nodeTypeEnum.addInt("datatype", NODE_DATATYPE);
		nodeTypeEnum.addInt("schema", NODE_SCHEMA);
		nodeTypeEnum.addInt("webservice", NODE_WS);
		nodeTypeEnum.addInt("plugin", NODE_PLUGIN);
	}

	
    /**
     * Get the node type.
     *
     * @return The node type.
     */
	public int getNodeType() {
		// A null or unknown type gives NODE_UNKNOWN, and each listed NSType maps to its flag; any
		// other type falls through to NODE_PLUGIN.
		if (nodeType == null || nodeType.equals(NODE_UNKNOWN_TYPE)) return NODE_UNKNOWN;
		else if (nodeType.equals(NSInterface.TYPE)) return NODE_INTERFACE;
		else if (nodeType.equals(NSService.TYPE)) return NODE_SERVICE;
		else if (nodeType.equals(NSRecord.TYPE)) return NODE_RECORD;
		else if (nodeType.equals(NSContentType.TYPE)) return NODE_CONTENTTYPE;
		else if (nodeType.equals(NSDatatype.TYPE)) return NODE_DATATYPE;
		else if (nodeType.equals(NSSchema.TYPE)) return NODE_SCHEMA;
		else return NODE_PLUGIN;
	}
	
	public String getNodeSType() {
		// Converts through the int code, so a plugin node reports "plugin", and NODE_UNKNOWN (-1),
		// which is not in the enum, reports "unknown".
		return nodeTypeEnum.getString(getNodeType(),"unknown");
	}
	
	public static String getNodeSType(int nodeType) {
		return nodeTypeEnum.getString(nodeType,"unknown");
	}

	public static int getNodeType(String type) {
		// Reverse lookup: for example, "record" gives 4, and an unrecognised string gives
		// NODE_UNKNOWN.
		return nodeTypeEnum.getInt(type, NODE_UNKNOWN);
	}
	
	public static NSType intToNSType(int nodeType) {
		// Only the seven codes handled below have an NSType; NODE_WS, NODE_PLUGIN and any other
		// int return NODE_UNKNOWN_TYPE.
		switch (nodeType) {
			case NODE_UNKNOWN:
				return NODE_UNKNOWN_TYPE;
			case NODE_INTERFACE:
				return NSInterface.TYPE;
			case NODE_SERVICE:
				return NSService.TYPE;
			case NODE_RECORD:
				return NSRecord.TYPE;
			case NODE_CONTENTTYPE:
				return NSContentType.TYPE;
			case NODE_DATATYPE:
				return NSDatatype.TYPE;
			case NODE_SCHEMA:
				return NSSchema.TYPE;
		}
		return NODE_UNKNOWN_TYPE;
	}
	
	/**
	 * Rank letters used by compare: a lower letter sorts earlier, and unknown nodes rank last with
	 * "z".
	 */
	static final String IFC_SORT_NAME = "a";
	static final String SVC_SORT_NAME = "b";
	static final String TRIGGER_SORT_NAME = "c";
	static final String DOC_TYPE_SORT_NAME = "d";
	static final String SCHEMA_SORT_NAME = "e";
	static final String PLUGIN_SORT_NAME = "y";
	static final String DEFAULT_SORT_NAME = "z";
	
	private String getNodeTypeSortName() {
		// Content types, datatypes and any other type not checked here share rank "y" with
		// plugins; a null or unknown type gets "z".
		if (nodeType == null || nodeType.equals(NODE_UNKNOWN_TYPE)) return DEFAULT_SORT_NAME;
		else if (nodeType.equals(NSInterface.TYPE)) return IFC_SORT_NAME;
		else if (nodeType.equals(NSService.TYPE)) return SVC_SORT_NAME;
		else if (nodeType.equals(NSRecord.TYPE)) return DOC_TYPE_SORT_NAME;
		else if (nodeType.equals(NSTrigger.TYPE)) return TRIGGER_SORT_NAME;
		else if (nodeType.equals(NSSchema.TYPE)) return SCHEMA_SORT_NAME;
		else return PLUGIN_SORT_NAME;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getFingerprint() {
		return fingerprint;
	}
}

/* end of file */
