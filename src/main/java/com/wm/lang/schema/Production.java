package com.wm.lang.schema;

/**
 * A production of the content model grammar: a non-terminal and its
 * alternatives, each a Symbol[].
 */
class Production
{
    Symbol nonTerminal;

    /**
     * Each entry must be a Symbol[]; toString casts to it.
     */
    Object[] alternatives;

    Production()
    {
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Prints like "S0 -> a S1 | <null>", where "<null>" is the epsilon alternative.
        sb.append(nonTerminal).append(" ->");
        if (alternatives != null) {
            for (int i = 0; i < alternatives.length; i++) {
                if (i > 0) {
                    sb.append(" |");
                }
                Symbol[] alternative = (Symbol[])alternatives[i];
                for (int j = 0; j < alternative.length; j++) {
                    sb.append(' ').append(alternative[j]);
                }
            }
        }
        return sb.toString();
    }
}
