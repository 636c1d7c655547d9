package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 *
 *          Default implementation of the IContext interface.
 */
class Context implements IContext, CoderConstants {

  // the current number of spaces for padding
  private int _padding;

  // the namespace name-XML prefix pairs that role up the tree
  private Namespaces _cachedURIPrefixPairs;

  // the namespaces that are "in-scope" for the current component
  private Namespaces _inScope;
  /**
   * Holds one ComponentInformation per node being coded, innermost on top. Each entry records the
   * namespaces declared while it was on top.
   */
  private Stack _components;

  // If we are coding SAGA fragments, then we may want to add
  // xsi:type and xsi:arrayType attributes to the XML.
  private boolean _useSagAttributes;

  // Tracing
  private boolean _trace;
  private int _offset = 0;

  private Stack _isExtensionFlags;

  /**
   * Tags
   */
  private Tags _tags;

  /**
   * Convenience constructor to create a IContext holding the given namespaces
   * and proper padding offset. Does not use Sag attributes.
   * 
   * @param givenURIPrefixPairs
   * 
   * @param initialPadding
   */
  Context(Namespaces givenURIPrefixPairs, int initialPadding) {
    this(givenURIPrefixPairs, initialPadding, false);
  }

  /**
   * Constructor is package access. Any object outside of the coder should use
   * the interface.
   * 
   * @param givenURIPrefixPairs
   *          the namespace name-XML prefix pair that role up the tree
   * 
   * @param initialPadding
   *          the initial number of spaces to pad XML for readability
   * 
   * @param useSagAttributes
   *          use sagxsi attributes when coding sagas fragments
   */
  Context(Namespaces givenURIPrefixPairs, int initialPadding,
      boolean useSagAttributes) {
    _padding = initialPadding;
    // givenURIPrefixPairs must not be null. Prefixes created while coding go into
    // _cachedURIPrefixPairs, which getCachedURIPrefixPairs returns.
    _cachedURIPrefixPairs = (Namespaces) givenURIPrefixPairs.clone();
    _inScope = XSComponentFactory.createNamespaces();

    _tags = new Tags();
    _components = new Stack();

    _useSagAttributes = useSagAttributes;

    _isExtensionFlags = new Stack();
  }

  public Stack getIsExtensionFlags() {
    return _isExtensionFlags;
  }

  int getPadding() {
    return _padding;
  }

  void incrementPadding() {
    // Padding moves in steps of two spaces. Unlike the trace offset, it is not held at zero.
    _padding += 2;
  }

  void decrementPadding() {
    _padding -= 2;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#useSagAttributes(boolean)
   */
  public void useSagAttributes(boolean use) {
    _useSagAttributes = use;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#useSagAttributes()
   */
  public boolean useSagAttributes() {
    return _useSagAttributes;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#setTrace(boolean)
   */
  public void setTrace(boolean trace) {
    _trace = trace;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#isTracing()
   */
  public boolean isTracing() {
    return _trace;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#incr()
   */
  public void incr() {
    _offset = _offset + 2;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#decr()
   */
  public void decr() {
    // The offset never drops below zero, so an extra decr leaves it at 0.
    _offset = _offset - 2;
    if (_offset < 0)
      _offset = 0;
  }

  private static final String nullPad = "                              ";

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#indent()
   */
  public String indent() {
    // Returns the first _offset characters of nullPad. _offset must stay within its 30 characters,
    // which is fifteen levels at two spaces each.
    return nullPad.substring(0, _offset);
  }

  /**
   * Add the given component to the current set.
   * 
   * @param component
   */
  void pushComponent(Object component) {
    // Each push is matched by one popComponent when the coder leaves this level.
    ComponentInformation componentInfo = new ComponentInformation(component);
    _components.push(componentInfo);
  }

  /**
   * Removes and returns the last added component, dropping the namespaces it
   * declared from the in-scope cache.
   * 
   * @return The removed component.
   */
  Object popComponent() {
    // Throws EmptyStackException when no component is pushed. Removing the namespaces this
    // component declared takes them out of scope as coding leaves its level.
    ComponentInformation componentInfo = (ComponentInformation) _components
        .pop();
    Name[] uris = componentInfo.getDeclaredNamespaces();
    if (uris != null) {
      for (int i = 0; i < uris.length; ++i) {
        _inScope.remove(uris[i]);
      }
    }
    return componentInfo.getComponent();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#previousComponent()
   */
  public Object previousComponent() {
    // Returns the component just below the top, which is the parent of the node being coded.
    // Returns null when fewer than two are on the stack.
    int size = _components.size();
    if (size > 1) {
      ComponentInformation ci = (ComponentInformation) _components
          .elementAt(size - 2);
      return ci.getComponent();
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#createXMLPrefix(com.wm.util.Name)
   */
  public Name createXMLPrefix(Name namespace) {
    // A namespace seen before always gets its cached prefix back, so every component shares it. A
    // new namespace is stored with PREFIX_FOR_GENERATED_NAMESPACE_PREFIX, and whatever prefix the
    // cache then holds is returned.
    if (_cachedURIPrefixPairs.contains(namespace))
      return _cachedURIPrefixPairs.getPrefix(namespace);
    else
      _cachedURIPrefixPairs.put(namespace, PREFIX_FOR_GENERATED_NAMESPACE_PREFIX);
    return _cachedURIPrefixPairs.getPrefix(namespace);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#addNamespaceDeclToInScope(com.wm.util.Name,
   * com.wm.util.Name)
   */
  public void addNamespaceDeclToInScope(Name namespace, Name prefix) {
    _inScope.put(namespace, prefix);
    // Also, add it to the current component so it can be removed later.

    try {
      // With no component on the stack, the declaration stays in scope until removed explicitly,
      // because no popComponent can find it.
      ComponentInformation componentInfo = (ComponentInformation) _components
          .peek();
      componentInfo.addDeclaredNamespaces(namespace);
    } catch (EmptyStackException e) {
      // Do nothing
      // We shouldn't get this, but if we do, there won't be any to remove
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#removeNamespaceDeclFromInScope(com.wm.util.Name)
   */
  public void removeNamespaceDeclFromInScope(Name namespace) {
    _inScope.remove(namespace);
    // Also, remove it from the current component.

    try {
      ComponentInformation componentInfo = (ComponentInformation) _components
          .peek();
      componentInfo.removeDeclaredNamespaces(namespace);
    } catch (EmptyStackException e) {
      // Do nothing
      // We shouldn't get this, but if we do, there won't be any to remove
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#getXMLPrefixFromInScope(com.wm.util.Name)
   */
  public Name getXMLPrefixFromInScope(Name namespace) {
    return _inScope.getPrefix(namespace);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.wm.xsd.coder.IContext#isNamespaceDeclInScope(com.wm.util.Name)
   */
  public boolean isNamespaceDeclInScope(Name namespace) {
    return _inScope.contains(namespace);
  }

  /**
   * Gets the tags for this component. Tags can store any element, attribue, etc
   * describing the component.
   * 
   * @return Reference to the ITags array.
   */
  public ITags getTags() {
    return _tags;
  }

  /**
   * Returns the namespace cache.
   * 
   * @return The cached namespace name-XML prefix pairs.
   */
  Namespaces getCachedURIPrefixPairs() {
    return _cachedURIPrefixPairs;
  }
}
