package com.wm.xsd.component;

import com.wm.xsd.graph.XSNonTerminal;

/**
 * A particle of a content model: an element or a model group, with its
 * occurrence bounds (-1 for unbounded).
 */
public abstract class XSParticle extends XSComponent implements XSNonTerminal
{
    /**
     * Both bounds default to 1, meaning exactly one occurrence; a maxOccurs of -1 means unbounded.
     */
    private int _minOccurs = 1;

    private int _maxOccurs = 1;

    XSParticle()
    {
        super();
    }

    public int getMinOccurs()
    {
        return _minOccurs;
    }

    public int getMaxOccurs()
    {
        return _maxOccurs;
    }

    public void setMinOccurs(int minOccurs)
    {
        _minOccurs = minOccurs;
    }

    public void setMaxOccurs(int maxOccurs)
    {
        _maxOccurs = maxOccurs;
    }

    public boolean isTerminal()
    {
        return false;
    }
}
