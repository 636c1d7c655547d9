package com.wm.lang.schema;

/**
 * A non-terminal symbol of the content model grammar, named "S#".
 */
class NonTerminal extends Symbol
{
    NonTerminal(Object id)
    {
        // Never a terminal, so it never equals an input QName.
        super(id, false);
    }
}
