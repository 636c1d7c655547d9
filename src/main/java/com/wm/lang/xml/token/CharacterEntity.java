/*
 * An entity standing for a single character: its text is built once from the character code, then
 * handed unchanged to a child list, to callers asking for its expanded value, or to an input
 * buffer.
 */
package com.wm.lang.xml.token;

import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

class CharacterEntity extends Entity
{
    private final String charStr;

    
    CharacterEntity(final Name name, final int chr)
    {
        super(name);
        // Converting once here lets every later call reuse the same string rather than convert the
        // code again.
        charStr = EntityTable.toString(chr);
    }

    
    void addAsChild(final List children)
      throws TokenException
    {
        children.addElement(charStr);
    }

    
    public String getExpandedValue()
      throws IOException, TokenException
    {
        return charStr;
    }

    
    void write(final InputBuffer input)
      throws IOException, TokenException
    {
        input.write(charStr);
    }
}
