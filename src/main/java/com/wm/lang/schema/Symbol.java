package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A grammar symbol of a content model. Terminals are identified by the
 * element QName they match, non-terminals by a name of the form "S#".
 * Symbol.NULL stands for the empty string (epsilon).
 */
class Symbol
{
    /** Epsilon: the empty alternative. create(null, ...) returns it. */
    static final Symbol NULL = new Symbol(null, true);

    /**
     * create turns a null id into the shared NULL symbol.
     */
    Object _id;

    boolean _isTerminal;

    /** Index of this non-terminal's production. */
    int grammarIndex = -1;

    /** Row (non-terminal) or column (terminal) of this symbol in the parsing table. */
    int parsingTableIndex = -1;

    protected Symbol(Object id, boolean isTerminal)
    {
        _id = id;
        _isTerminal = isTerminal;
    }

    static Symbol create(Object id, boolean isTerminal)
    {
        if (id == null) {
            // Every null id yields this one instance. Two distinct symbols with null ids are never
            // equal, so only NULL equals itself.
            return NULL;
        }
        return new Symbol(id, isTerminal);
    }

    Object getID()
    {
        return _id;
    }

    boolean isTerminal()
    {
        return _isTerminal;
    }

    /**
     * True for the terminals that stand for a wildcard (AnySymbol).
     */
    boolean isWildCard()
    {
        return false;
    }

    /**
     * Called when this terminal matches an input name; wildcards annotate it.
     */
    void contribute(QName name)
    {
    }

    /**
     * A terminal equals an input QName with the same identity; two symbols
     * are equal when their ids are.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (other instanceof Symbol) {
            Symbol s = (Symbol)other;
            // Wildcards define their own matching, so the comparison is handed to them whichever
            // side of equals they are on.
            if (s.isWildCard()) {
                return s.equals(this);
            }
            return _id != null && _id.equals(s._id) && _isTerminal == s._isTerminal;
        }
        if (other instanceof QName) {
            // Only terminals can match input names; a non-terminal never equals a QName.
            return _isTerminal && _id != null && _id.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Based only on the id, matching equals. A terminal and a non-terminal with the same id
        // share a hash but are unequal.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString()
    {
        return _id == null ? "<null>" : _id.toString();
    }
}
