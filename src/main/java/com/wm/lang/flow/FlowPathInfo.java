package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.WmPathItem;

/**
 * FlowPathInfo is a version of ServicePathInfo for flow services.
 * <P>
 * 
 * Path names are built up from the flow types of the FlowElements and their
 * indexes, starting below the FlowRoot, optionally followed by an attribute
 * item (e.g. a FlowMapCopy field).
 */
public class FlowPathInfo extends ServicePathInfo
{
	/** Singleton */
	private static FlowPathInfo _instance = new FlowPathInfo();
	
	protected FlowPathInfo() {
	}
	
	/**
	 * Return the current (one and only) instance
	 */
	public static ServicePathInfo current() {
		return(_instance);
	}
	
	/**
	 * Return the version tag for a version of ServicePathInfo.
	 * @version subclass implementations should override this method
	 * with a hardcoded string such as:
	 * <P><pre class="eg">
	 * protected static final String VERSION_TAG = "My Paths";
	 * public String getVersionTag() {return(VERSION_TAG);}
	 * </pre>
	 */
	protected String getVersionTag() {
		return(VERSION_TAG);
	}
	
	/**
	 * Return the version number for a version of ServicePathInfo.
	 * @version subclass implementations should override this method
	 * with a hardcoded string such as:
	 * <P><pre class="eg">
	 * protected static final String VERSION_NUMBER = "1.0";
	 * public String getVersionNumber() {return(VERSION_NUMBER);}
	 * </pre>
	 */
	protected String getVersionNumber() {
		return(VERSION_NUMBER);
	}
	
	/** Name of this version */
	private static final String VERSION_TAG = "Flow Path";
	/** Version number of this implementation */
	private static final String VERSION_NUMBER = "1.0";
	
	
	
	
	/**
	 * Generate a path of internal names for a FlowElement in the service
	 * @param node			the FlowElement
	 * @param attr			optional attribute name
	 * @param attrPath		if attr is a NSRecord or IData, a relative path through
	 * 						the data using 'attr' as a pseudo-root.
	 */
	public String createPath(FlowElement node, String attr, String attrPath) {
		if (node == null) return(null);
		StringBuffer p = new StringBuffer(createVersion());
		createPath(p, node, attr, attrPath);
		return(p.toString());
	}
	
	public String createPath(FlowElement node) {
		return createPath(node, null, null);
	}
	
	
	private void createPath(StringBuffer path, FlowElement node, String attr, String attrPath) {
		// The path terminates at the wrapping FlowRoot.
		if (node instanceof FlowRoot) return;
		
		
		FlowElement parent = node.getParent();
		// The recursion runs before this node's item is appended, so items come out root-first;
		// attr and attrPath are dropped for ancestors and apply only to the node asked for.
		createPath(path, parent, null, null);		// Recurse to build correct path order.
		
		// A map under an invoke is written as a named attribute item with index -2, so get and set
		// can reach it through getInputMap or getOutputMap rather than by child position.
		if (parent instanceof FlowInvoke && node instanceof FlowMap) {
			// FlowInvoke handles this differently.  Its FlowMaps are addressed
			// as the attributes "input_map" and "output_map".
			if (parent.getInputMap() == node) {
				attr = "input_map";
			} else {
				attr = "output_map";
			}
			ServicePathItem item = new ServicePathItem(attr, -2, null);
			path.append(item.toString());
		} else {

			// The index is the position among the parent's children, or -1 when the node is not
			// found there; get and set both answer null for a -1 item.
			ServicePathItem item = new ServicePathItem(node.getFlowType(), indexOf(parent, node), null);
			path.append(item.toString());
	
			// optionally append an attribute (e.g. FlowMapCopy field)
			if (attr != null) {
				item = new ServicePathItem(attr, -2, attrPath);
				path.append(item.toString());
			}
		}
	}



	/**
	 * Matches by identity, not equals, so two equal but distinct children still get their own
	 * index.
	 */
	private int indexOf(FlowElement parent, FlowElement node) {
		int size = parent.nodes.size();
		for (int i = 0; i < size; i++) {
			if (node == parent.nodes.get(i)) {
				return(i);
			}
		}
		return(-1);
	}
	
	
	/**
	 * Get an element's value based on a path.  If the path points to a
	 * FlowElement, it will return a reference to that element so that modifications
	 * to it can be applied to it.  If the path points to an attribute like
	 * a FlowMapCopy's 'from_field', it will return a String copy of the value.
	 * 
	 * The service argument is always a FlowRoot.
	 */
	public Object get(FlowRoot root, String path) {
		if (root == null || path == null) {
			return(null);
		}
		
		ServicePathItem[] items = null;
		// A path that fails to parse gives the same null result as a null path.
		try {items = parsePath(path);} catch (Exception e) {}
		if (items == null) return(null);
		
		Object o;
		FlowElement parent = root;
		// Walks item by item; the first item that does not resolve to an element ends the walk and
		// its value, which may be null or a field String, is returned.
		for (int i = 0; i < items.length; i++) {
			o = get(parent, items[i]);
			if (o instanceof FlowElement) {
				parent = (FlowElement)o;
			} else {
				return(o);
			}
		}
		return(parent);
	}
	
	
	public Object[] getPathNodes(FlowRoot root, String path) {
		if (root == null || path == null) {
			return(null);
		}
		
		ServicePathItem[] items = null;
		try {items = parsePath(path);} catch (Exception e) {}
		if (items == null) return(null);
		
		Object[] nodes = new Object[items.length];
		
		Object o;
		FlowElement parent = root;
		// Each resolved step is kept; after the first non-element step the rest of the array stays
		// null.
		for (int i = 0; i < items.length; i++) {
			o = get(parent, items[i]);
			nodes[i] = o;
			if (o instanceof FlowElement) {
				parent = (FlowElement)o;
			} else {
				break;
			}
		}
		return(nodes);
	}
	
	/**
	 * Get the value of a single path item below the given parent.  If the item
	 * points to a FlowElement, it will return a reference to that element.  If
	 * the item points to an attribute like a FlowMapCopy's 'from_field', it
	 * will return a String copy of the value.
	 */
	public Object get(FlowElement parent, ServicePathItem item) {
		// Index 0 or more is a child position, -1 is an unresolved node, and any other negative
		// index marks an attribute item named by its type.
		if (item.getIndex() >= 0) {
			return(parent.getNodeAt(item.getIndex()));
		} else if (item.getIndex() == -1) {
			return (null);
		} else { // attribute item
			String attr = item.getType();
			if (parent instanceof FlowInvoke) {
				if ("input_map".equals(attr)) {
					return(parent.getInputMap());
				} else if ("output_map".equals(attr)) {
					return(parent.getOutputMap());
				}
			} else {
				//
				// The remaining paths will all point to parents which
				// have a FlowMap parent... so verify that that this is
				// the case.
				if (parent.getParent() instanceof FlowMap) { 
					String field = null;
					if (parent instanceof FlowMapCopy && "to_field".equals(attr)) {
						field = ((FlowMapCopy)parent).getMapTo();
					} else if (parent instanceof FlowMapCopy && "from_field".equals(attr)) {
						field = ((FlowMapCopy)parent).getMapFrom();
					} else if (parent instanceof FlowMapSet && "field".equals(attr)) {
						field = ((FlowMapSet)parent).getField();
					} else if (parent instanceof FlowMapDelete && "field".equals(attr)) {
						field = ((FlowMapDelete)parent).getField();
					}
					return(field);
				}
			}
		}
		return(null);
	}
	
	
	/**
	 * Set an element's value based on a path and return the value that was
	 * replaced, or null if nothing was set.
	 * The service argument is always a FlowRoot.
	 * @param	root			the root FlowSequence
	 * @param	node			the new node or string to set at the path
	 * @param	path			the path to a node within the service
	 */
	public Object set(FlowRoot root, Object node, String path) {
		if (root == null || path == null) {
			return(null);
		}
		
		ServicePathItem[] items = null;
		try {items = parsePath(path);} catch (Exception e) {}
		if (items == null) return(null);

		// Get (and verify) each parent down to the second to last
		Object o;
		FlowElement parent = root;
		// Every step but the last must resolve to an element; otherwise nothing is changed and
		// null is returned.
		for (int i = 0; i < items.length - 1; i++) {
			o = get(parent, items[i]);
			if (o instanceof FlowElement) {
				parent = (FlowElement)o;
			} else {
				return(null);
			}
		}
		
		// Now set the value on the 'parent' at the last component's index or attr.				
		int index = items[items.length - 1].getIndex();
		// A child position replaces the child only when the new value is an element; the old child
		// is returned.
		if (index >= 0 && node instanceof FlowElement) {
			FlowElement ret = parent.getNodeAt(index);
			parent.setNodeAt((FlowElement)node, index);
			return(ret);
		} else if (index == -1) {
			return (null);
		} else { // attribute item
			String attr = items[items.length - 1].getType();
			
			//
			// The remaining paths will all point to parents which
			// have a FlowMap parent... so verify that that this is
			// the case.
			if (parent.getParent() instanceof FlowMap && node instanceof String) {
				String field = (String)node;
				String ret = null;
				if (parent instanceof FlowMapCopy) {
					if ("to_field".equals(attr)) {
						ret = ((FlowMapCopy)parent).getMapTo();
						((FlowMapCopy)parent).setMapTo(field);
					} else if ("from_field".equals(attr)) {
						ret = ((FlowMapCopy)parent).getMapFrom();
						((FlowMapCopy)parent).setMapFrom(field);
					}
				} else if (parent instanceof FlowMapSet && "field".equals(attr)) {
					ret = ((FlowMapSet)parent).getField();
					((FlowMapSet)parent).setField(field);
				} else if (parent instanceof FlowMapDelete && "field".equals(attr)) {
					ret = ((FlowMapDelete)parent).getField();
					((FlowMapDelete)parent).setField(field);
				}
				return(ret);
			} else if (parent instanceof FlowInvoke && node instanceof FlowMap) {
				FlowMap ret = null;
				if ("input_map".equals(attr)) {
					ret = parent.getInputMap();
					parent.setInputMap((FlowMap)node);
				} else if ("output_map".equals(attr)) {
					ret = parent.getOutputMap();
					parent.setOutputMap((FlowMap)node);
				}
				return(ret);
			}
		}
		return(null);
	}
	
	/**
	 * This is pretty hacky, but it's necessary to support legacy path 
	 * validation, where certain field paths were not
	 * validated because the declared variable name in a field path for
	 * MapSet, MapDelete, MapCopy etc was not required to be the same
	 * name as the declared input record name.
	 * 
	 * To implement this, the algorithm takes similar steps to the standard
	 * way of validating field paths, but if any give field name does not
	 * match the root record name, then the path-field validation is never
	 * done, and the path is presumed valid.
	 * @param root			the flow service
	 * @param path			the absolute path of the given MapCopy, MapSet, or MapDelete
	 * @param record		the input or output record to validate a child path against
	 * @return				the invalid part of the path if any - or null if the path is presumed valid.
	 */
	public String validateMapPath(FlowRoot root, String path, NSRecord record) {
		if (root == null || path == null || record == null) {
			return(null);
		}
	
		// Only paths that resolve to a field String are checked; elements, nulls and bad paths all
		// count as valid.
		Object o = get(root, path);
		if (! (o instanceof String)) return(null);
	
		MapWmPathInfo pathInfo = MapWmPathInfo.create((String)o);
		if (pathInfo == null) return(null);

		WmPathItem[] items = pathInfo.getPathItems();
		
		// Iterate looking for the given record
		String targetName = record.getNSName().toString();
		// The last item is the field itself, so only earlier items can name the record where
		// checking starts.
		for (int i = 0; i < items.length - 1; i++) {
			if (targetName.equals( items[i].getNSName() )) {
				// The root of the path matches the input record, so we can
				// traverse through the 'parent' to validate that the path
				// is valid.
				NSRecord parent = record;
				int j;
				// Each step between the matched record name and the final item must be a record;
				// the first that is not stops the check.
				for (j = i + 1; j < items.length - 1; j++) {
					NSField field = NSRecordWmPathProcessor.get(parent, items[j]);
					if (field instanceof NSRecord) {
						parent = (NSRecord)field;
					} else {
						// No field or invalid record (doesn't match root wmpath)
						StringBuffer sb = new StringBuffer();
						// The reported part runs from the start of the field path to the failing
						// step, inclusive.
						for (int k = 0; k <= j; k++) {
							sb.append(items[k].toString());
						}
						return(sb.toString());
					}
				}
				// Finally try and get the given node
				if (NSRecordWmPathProcessor.get(parent, items[items.length - 1]) == null) {
					return((String)o);
				} else {
					return(null);
				}
			}
		}
		// No item names the record, so the path is taken as valid without checks.
		return(null);
	}

}
