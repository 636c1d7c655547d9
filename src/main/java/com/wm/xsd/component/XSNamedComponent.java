package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNonTerminal;

/**
 * <tt>XSNamedComponent</tt> is an abstract class for named schema components
 * found in the XSD object model (with the exception of <tt>XSParticle</tt>).
 * This class will always have a qualified name and provides access to that qualified
 * name.
 *
 * @see XSComponent
 */
public abstract class XSNamedComponent extends XSComponent implements XSNonTerminal
{
    protected QName _name;

    /**
     * The name is not checked and may be null. XSList ignores a component with a null name when
     * adding.
     */
    XSNamedComponent(QName name)
    {
        super();
        _name = name;
    }

    /**
     * Returns the qulified name of this schema component.
     * @return the qulified name of this schema component
     */
    public QName getQName()
    {
        return _name;
    }

    /**
     * Indicates wheter this schema component is terminal.
     * This class is a nonterminal.
     * @return false
     */
    public boolean isTerminal()
    {
        return false;
    }
}
