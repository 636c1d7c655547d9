package com.wm.lang.xml.token;

import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

/**
* An XML Entity.
*/
public abstract class Entity
{
    /**
     * Set once at construction and never changed.
     */
    final Name name;


    Entity(Name name)
    {
        this.name = name;
    }


    /**
    * Gets the name of this entity.
    */
    public Name getName() { return name; }


    /**
    * Adds this entity as a child of the specified list.
    *
    * @param children   list of children to add to
    */
    abstract void addAsChild(List children) throws TokenException;


    /**
    * Gets the expanded text value of this entity.
    */
    public abstract String getExpandedValue() throws IOException, TokenException;


    /**
    * Writes this parsed entity to the given input.
    */
    abstract void write(InputBuffer input) throws IOException, TokenException;


    /**
    * Gets the system ID of this entity.
    */
    public String getSystemID() { return null; }


    /**
    * Gets the public ID of this entity.
    */
    public String getPublicID() { return null; }


    /**
    * Gets the notation name of this entity.
    */
    public String getNotationName() { return null; }
}
