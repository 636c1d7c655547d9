package com.wm.xsd.coder;

import com.wm.util.Name;

import java.util.Stack;

/**
 * Contexts are used by the coders to pass information as a tree is
 * traversed. A custom context can be created and used to communicate between
 * parent and child components.
 * 
 *  The Context's responsibilties:
 * 1) Provides a place to add attributes and values that relate to the current
 * component. 
 * 2) Cache namespaces that are declared as the tree unrolls so that they can be referenced.
 */
public interface IContext {
	/**
	 * Creates an XML prefix for the namespace and adds the prefix to the
	 * cache. The cache provides a way for each component in the tree to request
	 * a prefix and get the same one back.
	 * 
	 * @param namespace
	 *          The namespace to which the prefix should map.
	 * @return The XML prefix for the namespace.
	 */
	public Name createXMLPrefix(Name namespace);

	/**
	 * Adds the given namespace to the in-scope cache. The in-scope cache is where
	 * all namespaces that are defined in the current scope are stored. Adding a
	 * prefix to the cache in this method does not change what prefixes are shared
	 * between parent and child components.
	 * 
	 * @param namespace
	 *          The namespace to which the prefix should map.
	 * @param prefix
	 *          The XML prefix for the namespace.
	 */
	public void addNamespaceDeclToInScope(Name namespace, Name prefix);

	/**
	 * Removes the namespace from the in-scope cache. The in-scope cache is where
	 * all namespaces that are defined in the current scope are stored. Removing a
	 * prefix from the cache in this method does not change what prefixes are
	 * shared between parent and child components. If the namespace doesn't exist,
	 * calling this method has no effect.
	 * 
	 * @param namespace
	 *          The namespace to remove.
	 */
	public void removeNamespaceDeclFromInScope(Name namespace);

	/**
	 * Gets the XML Prefix in the "in-scope" cache for the given namespace.
	 * 
	 * @param namespace
	 * @return XML Prefix for the namespace or null, if not found.
	 */
	public Name getXMLPrefixFromInScope(Name namespace);

	/**
	 * Checks if the namespace declaration exists. A namespace declaration
	 * consists of a namespace and its associated XML Prefix.
	 * 
	 * @return true if it is in the in-scope cache, false otherwise.
	 */
	public boolean isNamespaceDeclInScope(Name namespace);

	/**
	 * Gets the Array of ITags for this component. ITags can store any element, attribue, etc
	 * describing the component.
	 * 
	 * @return Reference to the ITags array.
	 */
	public ITags getTags();

	/**
	 * When processing the component hierarchy, each component will pair off with
	 * its surrounding components. During processing, it is helpful to reference
	 * the previous component. Note: Since many components can reference a single
	 * previous component, this previous component will not necessarily be the
	 * same component container. Subclasses must have as part of the definition for
	 * previousComponent that it is the same component-container.
	 * 
	 * @return The previous component.
	 */
	public Object previousComponent();

	/**
	 * Sag fragments can optionally declare types and array types using sagxsi
	 * attributes.
	 * 
	 * @param use
	 *          Specifies whether to add the attributes.
	 */
	public void useSagAttributes(boolean use);

	/**
	 * Gets whether to use sagxsi attributes.
	 * 
	 * @return true, if attributes are used to declare types, false otherwise.
	 * @see useSagAttributes(boolean use)
	 */
	public boolean useSagAttributes();

	/**
	 * Initiates item tracing. If true, items will be traced to stdout as they
	 * visit the coder.
	 * 
	 * @param trace
	 *          Specifies whether to trace the item.
	 */
	public void setTrace(boolean trace);

	/**
	 * Gets whether this item is being traced. Item tracing is initiated by
	 * setTrace(true).
	 * 
	 */
	public boolean isTracing();

	/**
	 * Increments the indent offset. The indent offset is used to shift tracing
	 * code as the indent changes.
	 */
	public void incr();

	/**
	 * Decrements the indent offset. The indent offset is used to shift tracing
	 * code as the indent changes.
	 */
	public void decr();

	/**
	 * Gets the spaces necessary to indent item tracing code properly. Spaces are
	 * added to increment the system.out output as it currently stands in the
	 * tree.
	 * 
	 */
	public String indent();

  /**
   * Returns the stack of flags coders keep while moving through nested components. The Context
   * implementation hands out its own live stack, created empty with the context and never null
   * there. Pushes and pops by one coder are therefore seen by every other coder using the same
   * context.
   */
  public Stack getIsExtensionFlags();
}
