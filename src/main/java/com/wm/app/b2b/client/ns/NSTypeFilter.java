/*
 * Decides which namespace nodes a filter admits, according to an integer mode that can be changed
 * at any time. isIncluded switches on the mode; most modes admit packages and folders plus one
 * further kind of node. Each kind is tested by a predicate that either compares the node's type
 * object with a type constant or asks the node's service type. Modes without a case, such as
 * MODE_SAVE_NODE, MODE_SAVE_FOLDER and MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES_DISABLED, admit
 * everything.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.NamespaceFilter;

public class NSTypeFilter implements NamespaceFilter {
	public static final int MODE_ALLOW_ALL = -1;
	public static final int MODE_SAVE_NODE = 0;
	public static final int MODE_ALLOW_FOLDERS = 2;
	public static final int MODE_SAVE_FOLDER = 3;
	public static final int MODE_ALLOW_SERVICES = 4;
	public static final int MODE_ALLOW_PACKAGES_DOCUMENT_TYPES = 5;
	public static final int MODE_ALLOW_JAVASERVICES = 6;
	public static final int MODE_ALLOW_FLOWSERVICES = 7;
	public static final int MODE_ALLOW_SPECSERVICES = 8;
	public static final int MODE_ALLOW_PACKAGES = 9;
	public static final int MODE_ALLOW_SCHEMAS = 10;
	public static final int MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES = 11;
	public static final int MODE_OPEN_SVC_REC = 12;
	public static final int MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES = 13;
	public static final int MODE_ALLOW_FLATFILE_DOCUMENTTYPES = 14; 
		// only for flat file schema
	public static final int MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES_DISABLED = 15;
	public static final int MODE_ALLOW_WEB_SERVICE_DISCRIPTORS = 16;
	

	/**
	 * Flat file schemas are recognised by this type description string, not by a type constant.
	 */
	private static final String FLAT_FILE_SCHEMA_TYPE_DESCRIPTION = "Flat File Schema";
	
	private int filterMode = MODE_ALLOW_ALL;

	public NSTypeFilter(int mode) {
		setFilterMode(mode);
	}

	public int getFilterMode() {
		return this.filterMode;
	}

	public static NamespaceFilter create(int mode) {
		return new NSTypeFilter(mode);
	}

	static boolean isNSPackage(Object node) {
		return (node instanceof NSPackage);
	}

	/**
	 * Folders are nodes whose type object equals NSInterface.TYPE; anything that is not an NSNode
	 * gives false.
	 */
	static boolean isFolder(Object node) {
		if (!(node instanceof NSNode)) {
			return false;
		}
		NSNode nsNode = (NSNode) node;
		NSType nodeType = nsNode.getNodeTypeObj();
		return nodeType.equals(NSInterface.TYPE);
	}
	
	/**
	 * Matches when the node type's getType() text equals the flat file schema description.
	 */
	static boolean isFlatFileSchema(Object node) {
		NSNode nsNode = (NSNode) node;

		NSType nodeType = nsNode.getNodeTypeObj();
		return nodeType.getType().equals(FLAT_FILE_SCHEMA_TYPE_DESCRIPTION);
	}

	static boolean isNSService(Object node) {
		if (!(node instanceof NSNode)) {
			return false;
		}
		NSNode nsNode = (NSNode) node;
		NSType nodeType = nsNode.getNodeTypeObj();
		return nodeType.equals(NSService.TYPE);
	}

	/**
	 * Reads the service type from either a full NSService or an NSNodeStub, so both kinds of
	 * service node are classified the same way; any other node gives null.
	 */
	static NSServiceType getType(NSNode node) {
		if (node instanceof NSService) {
			NSService service = (NSService) node;
			return service.getServiceType();
		} else if (node instanceof NSNodeStub) {
			NSNodeStub service = (NSNodeStub) node;
			return service.getServiceType();
		}
		return null;
	}

	/**
	 * Packages are admitted in every listed mode, and folders in every listed mode except
	 * MODE_ALLOW_PACKAGES. For example, with MODE_ALLOW_JAVASERVICES a flow service fails all
	 * three tests and is excluded.
	 */
	public boolean isIncluded(Object node) {
		switch (getFilterMode()) {
		case MODE_ALLOW_ALL:
			return true;

		case MODE_ALLOW_PACKAGES:
			return isNSPackage(node);

		case MODE_ALLOW_FOLDERS:
			return (isNSPackage(node) || isFolder(node));

		case MODE_ALLOW_SPECSERVICES:
			return (isNSPackage(node) || isFolder(node) || isSpecService(node));

		case MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES:
			return (isNSPackage(node) || isFolder(node) || isFlowService(node) || isNSRecord(node));

		case MODE_ALLOW_SERVICES:
			// Admits every service except spec services, so Java and flow services pass.
			return (isNSPackage(node) || isFolder(node) || (isNSService(node) && !isSpecService(node)));
			
		case MODE_ALLOW_SCHEMAS:
			return (isNSPackage(node) || isFolder(node) || isNSSchema(node));
			
		case MODE_ALLOW_JAVASERVICES:
			return (isNSPackage(node) || isFolder(node) || isJavaService(node));
			
		case MODE_ALLOW_FLOWSERVICES:
			return (isNSPackage(node) || isFolder(node) || isFlowService(node));
			
		case MODE_ALLOW_PACKAGES_DOCUMENT_TYPES:
			return (isNSPackage(node) || isFolder(node) || isNSRecord(node));
		
		case MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES:
			return (isNSPackage(node) || isFolder(node) || isPublishableNSRecord(node));

		case MODE_ALLOW_FLATFILE_DOCUMENTTYPES:
			return (isNSPackage(node) || isFolder(node) || isFlatFileSchema(node));
			
		case MODE_OPEN_SVC_REC:
			// Unlike MODE_ALLOW_SERVICES, spec services are admitted here, along with document
			// types.
			return (isNSPackage(node) || isFolder(node) || (isNSService(node) || isNSRecord(node)));

		case MODE_ALLOW_WEB_SERVICE_DISCRIPTORS:
			return (isNSPackage(node) || isFolder(node) || (isWebServiceDescriptor(node)));

		}

		// Reached for any mode without a case above, including unknown values, which include every
		// node.
		return true;

	}

	boolean isWebServiceDescriptor(Object node) {
		if (!(node instanceof NSNode)) {
			return false;
		}
		NSNode nsNode = (NSNode) node;
		NSType nodeType = nsNode.getNodeTypeObj();
		return nodeType.equals(NSWSDescriptor.TYPE);
	}

	/**
	 * A stub answers through isPublishableRecord; any other record node is cast to NSRecord and
	 * asked isPublishable.
	 */
	boolean isPublishableNSRecord(Object node) {

		if (!isNSRecord(node)) {
			return false;
		}
		if (node instanceof NSRecordStub) {
			return ((NSRecordStub) node)
					.isPublishableRecord();
		}
		return ((NSRecord) node).isPublishable();
	}

	/**
	 * The service-type check comes first, so non-service nodes return false before getType is
	 * called.
	 */
	boolean isJavaService(Object node) {
		if (!isNSService(node)) {
			return false;
		}
		NSServiceType serviceType = getType((NSNode) node);
		return serviceType.isJavaService();
	}

	boolean isFlowService(Object node) {
		if (!isNSService(node)) {
			return false;
		}
		NSServiceType serviceType = getType((NSNode) node);
		return serviceType.isFlowService();
	}

	boolean isSpecService(Object node) {
		if (!isNSService(node)) {
			return false;
		}
		NSServiceType serviceType = getType((NSNode) node);
		return serviceType.isSpecService();
	}

	static boolean isNSSchema(Object node) {
		if (!(node instanceof NSNode)) {
			return false;
		}
		NSNode nsNode = (NSNode) node;
		NSType nodeType = nsNode.getNodeTypeObj();
		return nodeType.equals(NSSchema.TYPE);
	}

	static boolean isNSRecord(Object node) {
		if (!(node instanceof NSNode)) {
			return false;
		}
		NSNode nsNode = (NSNode) node;
		NSType nodeType = nsNode.getNodeTypeObj();
		return nodeType.equals(NSRecord.TYPE);
	}

	/**
	 * Any int is stored without validation; an unlisted value makes isIncluded return true for
	 * every node.
	 */
	@Override
	public void setFilterMode (int filterMode) {
		this.filterMode = filterMode;
	}
}
