/*
 * Keeps a position in the doubly linked entry list of a BasicXmlData, and moves, reads, edits,
 * inserts and deletes relative to it. A null current entry is the home position: next and
 * insert-before start from the list's head, while previous and insert-after start from its tail.
 * The role-and-key searches are shared by the public moves and by subclasses. A String key for an
 * element or attribute is wrapped in a QName so it compares with QName keys.
 */
package com.wm.data;

import javax.xml.namespace.QName;

class BasicCommonCursor
{
	/**
	 * Entry the cursor sits on; null means home, and every accessor below throws
	 * UnpositionedCursor when it is null.
	 */
	protected BasicXmlDataEntry current;

	protected BasicXmlData data;


	// cursor mode: 1 = XmlData mode
	int mode;
	


	/**
	 * The entry may be null to start at home; mode decides whether insertMetadataAfter is allowed.
	 */
	BasicCommonCursor(BasicXmlDataEntry now, BasicXmlData data, int mode) 
	{ 
		current = now; 
		this.data = data; 
		this.mode = mode; // 1= XmlData, 
	}
	
	
    // Roles: 0 = any, 1 = element, 5 = attribute, 6 = namespace declaration, 7 = metadata

    public int count()
    {
        // Elements count their values: an Object[] of length 3 gives 3, and any other value gives
        // 1; every other role gives 0.
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        if (current.role() != Role.ELEMENT) return  0;
        if (current.value instanceof Object[]) return ((Object[])current.value).length;
        return 1;
    }

    public void delete()
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        // After removal the cursor moves to the following entry, else to the preceding one, else
        // to home.
        commonDelete();
    }
    
    public boolean equals(XmlDataCursor c)
    {
        if (!(c instanceof BasicXmlDataCursor)) return false;
        BasicXmlDataCursor bc = (BasicXmlDataCursor)c;
        // Equal only when both point at the very same entry of the very same data object;
        // identity, not content, is compared.
        return current == bc.current && data == bc.data;
    }

    public boolean first()
    {
        return firstItem(Role.ANY, null);
    }

    public XmlDataCursor getCopy()
    {
        // The copy starts at the same entry and mode, then moves on its own.
        return new BasicXmlDataCursor(current, data, mode);
    }
   
    public Object getKey()
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        return current.key;
    }

    public Object getValue()
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        return current.value;
    }

    /**
     * Indicates whether the item to which the cursor is positioned has the 
     * specified role.
     *
     * @param role  The role for which the cursor is tested.
     */
    public boolean hasRole(int role)
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        // Role.ANY (0) is rejected here, so only a concrete role up to XMLROLELIMIT can be tested.
        if (role <= 0 || role > XmlData.XMLROLELIMIT) throw new XmlDataException.InvalidRole();
        return current.role() == role;
    }

    /**
     * Moves the cursor to its home position, next to the null entry that 
     * marks the beginning and end of the iteration.
     */
    public void home()
    { 
        current = null;
    }


    boolean isEmpty()
    {
        // first and last must be null together; one set without the other means the links are
        // broken, so it throws rather than answer.
        if (data.first == null) {
            if (data.last == null) {
                return true;
            }
            else
                throw new RuntimeException("Inconsistent XmlData state");
        }
        else {
            if (data.last == null)
                throw new RuntimeException("Inconsistent XmlData state");
        }
        return false;
    }

    /**
     * Tests whether the cursor is at its home position.
     */
    public boolean isHome()
    {
        return current == null;
    }

    
    public boolean last()
    {
        return lastItem(Role.ANY, null);
    }

    public boolean next()
    {
        return nextItem(Role.ANY, null);
    }

    public boolean previous()
    {
        return prevItem(Role.ANY, null);
    }
    
    
    public int role()
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        return current.role();
    }

    public void setValue(Object value)
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        // Only String values are accepted; anything else throws and leaves the entry unchanged.
        if (!(value instanceof String)) throw new XmlDataException.ValueIsNotString();
        current.value = value;
    }




    // -----------------------------------------------------------------------
    // --- For internal use
    // -----------------------------------------------------------------------



    static boolean isEmptyObject(Object o)
    {
        return "".equals(o);
    }




    void commonInsertBefore(BasicXmlDataEntry e)
    {
        BasicXmlDataEntry target = current;
        // At home the target is the head, so the new entry becomes the first one; either way the
        // cursor then sits on it.
        if (current == null)
            target = data.first;
        data.basicInsertBefore(e, target);
        current = e;
    }


    void commonInsertAfter(BasicXmlDataEntry e)
    {
        BasicXmlDataEntry target = current;
        // At home the target is the tail, so the entry is appended at the end.
        if (current == null)
            target = data.last;
        data.basicInsertAfter(e, target);
        current = e;
    }


    void commonDelete()
    {
        // Neighbours are captured first so the cursor can land on one of them once the entry is
        // unlinked.
        BasicXmlDataEntry n = current.next;
        BasicXmlDataEntry p = current.prev;
        data.deleteEntry(current);
        if (n != null)
            current = n;
        else if (p != null)
            current = p;
        else
            current = null;
    }


    boolean firstItem(int role, Object key)
    {
        BasicXmlDataEntry e = data.first;
        // get a QName object if role is an element or attribute
        if ((role == Role.ELEMENT || role == Role.ATTRIBUTE) && key instanceof String) 
        {
            // Example: role ATTRIBUTE with key "id" becomes QName("id"), which has an empty
            // namespace, so it matches only an unqualified id attribute.
            key = new QName((String)key);
        }
        while (e != null)
        {
            // With Role.ANY neither role nor key filters, so the head matches; a null key matches
            // any key of the given role.
            if (role != Role.ANY && e.role() != role)
            {
                e = e.next; 
                continue;
            }
            if (role != Role.ANY && key != null && !e.key.equals(key))
            {
                e = e.next; 
                continue;
            }
            current = e;
            return true;
        }
        // On no match current keeps its old position.
        return false;
    }
     
    void insertMetadataAfter(int role, Object key, Object value) 
    {
    	BasicXmlDataEntry de = null;    	

        // Only cursors in metadata mode may add attributes, namespace declarations or xsi
        // metadata.
        if(mode != BasicXmlData.MODE_METADATA) {
        	throw new XmlDataException.InconsistentXmlDataState();
        }
            
        switch (role)
        {
            case Role.ATTRIBUTE:
                de = new BasicXmlDataAttribute(key, value);
                break;
            case Role.NS:                
                de = new BasicXmlDataNsDeclaration(key, value);
                break;
            case Role.XSI:
                de = new BasicXmlDataMetadata(key, value);
                break;
            default:
            	// Any other role, element included, cannot be inserted this way.
            	throw new XmlDataException.InconsistentXmlDataState();
        }
        
        commonInsertAfter(de);        
    }


    boolean lastItem(int role, Object key)
    {
        BasicXmlDataEntry e = data.last;
        // As in firstItem, element and attribute keys are turned into QName here.
        if ((role == Role.ELEMENT || role == Role.ATTRIBUTE) && key instanceof String)
            key = new QName((String)key);
        while (e != null)
        {
            if (role != Role.ANY && e.role() != role) 
            {
                e = e.prev; 
                continue;
            }
            if (role != Role.ANY && key != null && !e.key.equals(key)) 
            {
                e = e.prev; 
                continue;
            }
            current = e;
            return true;
        }
        return false;
    }

    boolean nextItem(int role, Object key)
    {
        // From home the search begins at the head, so next after home finds the first match.
        if (current == null) return firstItem(role, key);
        if ((role == Role.ELEMENT || role == Role.ATTRIBUTE) && key instanceof String) 
            key = new QName((String)key);
        BasicXmlDataEntry n = current.next;
        while (n != null)
        {
            if (role != Role.ANY && n.role() != role) 
            {
                n = n.next; 
                continue;
            }
            if (role != Role.ANY && key != null && !n.key.equals(key))
            {
                n = n.next; 
                continue;
            }
            current = n;
            return true; 
        }
        return false;
    }

    boolean prevItem(int role, Object key)
    {
        if (current == null) return lastItem(role, key);
        if ((role == Role.ELEMENT || role == Role.ATTRIBUTE) && key instanceof String)
            key = new QName((String)key);
        // The search starts one step back so the current entry itself is never matched again.
        BasicXmlDataEntry n = current.prev;
        while (n != null)
        {
            if (role != Role.ANY && n.role() != role)
                { n = n.prev; continue; }
            if (role != Role.ANY && key != null && !n.key.equals(key))
                { n = n.prev; continue; }
            current = n;
            return true; 
        }
        return false;
    }


    // -----------------------------------------------------------------------
}
