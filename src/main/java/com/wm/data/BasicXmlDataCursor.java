/*
 * Walks and edits one level of an XML-like document held as a doubly linked list of entries,
 * building on the positioning and insertion logic inherited from BasicCommonCursor. An element
 * entry has a QName key and a value. That value is a String, an XmlData child, or an Object[] of
 * these when the element repeats. A parallel metadata object holds the element's attributes,
 * namespace declarations and xsi items; it is either one BasicXmlData or an array with one slot
 * per value. Public methods check that the cursor is positioned on an element, then work on the
 * whole entry or, when given a trailing index, hand off to a package-level recurring-value helper.
 * Metadata reads go through a metadata-mode cursor, while metadata writes first make sure a
 * container exists, replacing the entry with an extended element if needed.
 */
package com.wm.data;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

/**
 * Concrete XmlDataCursor that declares no fields of its own. The positional state (current, data,
 * mode) is inherited, and this class adds XML-specific validation plus the handling of repeating
 * values and their parallel metadata.
 */
class BasicXmlDataCursor extends BasicCommonCursor implements XmlDataCursor {

    /**
     * Positions the cursor on now within data. The mode goes to the superclass; insertItemAfter
     * and insertItemBefore accept only MODE_DATA.
     */
    BasicXmlDataCursor(BasicXmlDataEntry now, BasicXmlData data, int mode) {
        super(now, data, mode);
    }

    BasicXmlDataCursor(BasicXmlDataEntry now, BasicXmlData data) {
        this(now, data, BasicXmlData.MODE_DATA);
    }

    // Begin public interface

    public void appendValue(Object value) {
        // Appending is an insertion before position count(), one past the last value, which
        // insertValueBefore accepts as the end slot. For example, with values [A,B] the new value
        // lands at index 2.
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        this.insertValueBefore(value, this.count());
    }

    public void delete(int...index) {
        // Both forms need a positioned cursor. With an index, only that value of a repeating
        // element is removed through deleteRecurringValue. Without one, XmlData children are
        // unlinked from this cursor and then the whole entry is dropped.
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (index.length > 0) {
            // delete indexed value
            this.deleteRecurringValue(index[0]);
        } else {
            // delete current entry
            this.deLinkParent(this.current.value);
            this.commonDelete();
        }
    }
    

    /**
     * ANY delegates to the inherited first(). Each of the four content roles scans for the first
     * entry of that role with any key. Every other role, including ATTRIBUTE, NS and XSI, throws
     * InvalidRole; in this class those roles are only looked up through metadata cursors.
     */
    public boolean first(int role) {
        if (role == Role.ANY) {
            return first();
        } else if (role == Role.ELEMENT || role == Role.TEXT || role == Role.COMMENT || role == Role.PI) {
            return this.firstItem(role, null);
        } else {
            throw new XmlDataException.InvalidRole();
        }
    }
        
    public boolean firstElement() {
        return this.firstItem(Role.ELEMENT, null);
    }

    /**
     * A String key is wrapped as a QName with no namespace, so it matches only elements whose
     * QName has an empty namespace URI and that local part. Any other key type throws.
     */
    public boolean firstElement(Object key) {
        if (key instanceof String) {key = new QName((String) key);}
        if (key instanceof QName)
            return this.firstItem(Role.ELEMENT, key);
        else
            throw new XmlDataException.KeyIsNotQNameOrString();
    }
    
    /**
     * Reads one attribute from the element's metadata. It returns null when the element has no
     * metadata or has no attribute with that key. A repeating element has one metadata slot per
     * value, so without an index the method refuses rather than picking a slot.
     */
    public String getAttributeValue(Object key, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            return getRecurringAttributeValue(index[0], key);
        }
        if (this.isRepeating()) {throw new XmlDataException.RepeatingValueRequiresIndex();}
        if (key instanceof String)
            key = new QName((String) key);
        else if (!(key instanceof QName)) {throw new XmlDataException.KeyIsNotQNameOrString();}
        BasicCommonCursor ac = this.getBasicMetadataCursor();
        if (ac == null) {return null;}
        // firstItem looks for an ATTRIBUTE item whose key equals the normalized QName; its value
        // is returned as a String.
        if (!ac.firstItem(Role.ATTRIBUTE, key)) {return null;}
        return (String) ac.getValue();
    }

    public XmlData getDocument() {
        return this.data;
    }

    public QName getKeyAsQName() {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        // Only element keys are QNames. Text, comment and PI entries keep plain String keys, so
        // they raise KeyIsNotQName instead of failing the cast.
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.KeyIsNotQName();}
        return (QName) this.current.key;
    }

    /**
     * A non-element key is returned as stored. An element key is returned as text only when it has
     * neither a namespace URI nor a prefix. For example, new QName("a") yields "a", while a
     * namespaced QName throws KeyIsNotString, so namespace information is never lost in the
     * conversion.
     */
    public String getKeyAsString() {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {
            return (String) this.current.key;
        } else {
            QName qn = (QName) this.current.key;
            if (qn.getNamespaceURI().isEmpty() && qn.getPrefix().isEmpty()) {
                return qn.getLocalPart();
            } else {
                throw new XmlDataException.KeyIsNotString();
            }
        }
    }

    /**
     * Looks up a namespace declaration by prefix among the NS metadata items and returns its URI.
     * The result is null when there is no metadata or no such prefix, and a null prefix throws.
     */
    public String getNsDeclaration(String prefix, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            return getRecurringNsDeclaration(index[0], prefix);
        }
        if (this.isRepeating()) {throw new XmlDataException.RepeatingValueRequiresIndex();}
        if (prefix == null) {throw new XmlDataException.KeyIsNotString();}
        BasicCommonCursor ac = this.getBasicMetadataCursor();
        if (ac == null) {return null;}
        if (!ac.firstItem(Role.NS, prefix)) {return null;}
        return (String) ac.getValue();
    }

    /**
     * A single value is wrapped in a new one-element array. A repeating element returns its own
     * stored array, so writes into the result change the element directly, without any parent
     * relinking.
     */
    public Object[] getRepeatingValues() {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (!this.current.isRecurring()) {
            return new Object[] { this.current.value };
        } else {
            return (Object[]) this.current.value;
        }
    }

    /**
     * Without an index, the inherited getValue returns the whole stored value, which may be an
     * Object[]. With an index, one value is returned through getRecurringValue, where index 0 also
     * works on a non-repeating element.
     */
    public Object getValue(int... index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (index.length == 0) {
            return super.getValue();
        } else {
            return this.getRecurringValue(index[0]);
        }
    }

    @Override
    public String getValueAsString(int... index) {
        // getValue supplies the index handling, so a repeating element read without an index
        // yields its Object[] and fails the String check.
        Object v = this.getValue(index);
        if (!(v instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        return (String) v;
    }

    @Override
    public XmlData getValueAsXmlData(int... index) {
        Object v = this.getValue(index);
        if (!(v instanceof XmlData)) {throw new XmlDataException.ValueIsNotXmlData();}
        return (XmlData) v;
    }

    /**
     * Unlike most accessors here, a non-element yields null rather than throwing. An element with
     * more than one value needs an index, because each value has its own metadata slot. The index
     * form is dispatched before the positioning check, and getRecurringXmlAttributeCursor makes
     * that check itself.
     */
    @Override
    public XmlAttributeCursor getXmlAttributeCursor(int... index) {
        if (index.length > 0) {
            return getRecurringXmlAttributeCursor(index[0]);
        }
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {return null;}
        if (this.count() > 1) {throw new XmlDataException.RepeatingValueRequiresIndex();}
        Object o = this.current.getMetadataObject();
        // An element with no metadata at all has no attribute cursor, and the result is null.
        if (o == null) {return null;}
        return new BasicXmlAttributeCursor(null, this.current.getMetadata());
    }

    /**
     * Same lookup as getNsDeclaration, but over XSI metadata items keyed by a plain String name.
     */
    public String getXsiValue(String key, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            return getRecurringXsiValue(index[0], key);
        }
        if (this.isRepeating()) {throw new XmlDataException.RepeatingValueRequiresIndex();}
        if (key == null) {throw new XmlDataException.KeyIsNotString();}
        BasicCommonCursor ac = this.getBasicMetadataCursor();
        if (ac == null) {return null;}
        if (!ac.firstItem(Role.XSI, key)) {return null;}
        return (String) ac.getValue();
    }

    /**
     * Metadata is either one BasicXmlData or an array with one slot per value, and slots may be
     * null. Any non-empty entry makes the result true; for example, slots [null, empty, {id}] give
     * true.
     */
    public boolean hasAttributes(int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (index.length > 0) {
            return hasRecurringAttributes(index[0]);
        }
        if (this.current.role() != Role.ELEMENT) {return false;}
        Object o = this.current.getMetadataObject();
        if (o == null) {return false;}
        else if (o instanceof BasicXmlData) {
            return !((BasicXmlData) o).isEmpty();
        } else {
            // Any metadata object other than a single BasicXmlData is treated as the per-value
            // array.
            BasicXmlData[] xa = (BasicXmlData[]) o;
            for (BasicXmlData x : xa)
                if (x != null && !x.isEmpty()) {return true;}
            return false;
        }
    }

    /**
     * Builds a comment entry and lets the inherited insertion place it after the current entry.
     * Unlike insertItemAfter, there is no mode check here.
     */
    public void insertCommentAfter(String key, String value) {
        BasicXmlDataComment e = new BasicXmlDataComment(key, value);
        this.commonInsertAfter(e);
    }

    public void insertCommentBefore(String key, String value) {
        BasicXmlDataComment e = new BasicXmlDataComment(key, value);
        this.commonInsertBefore(e);
    }

    /**
     * The key becomes a QName and a typed array becomes a plain Object[] before insertion, so the
     * new element has a QName key and any array it holds is of type Object[].
     */
    public void insertElementAfter(Object key, Object value) {
        QName qn = this.normalizeKey(key);
        value = this.normalizeValue(value);
        this.commonInsertElementAfter(qn, value);
    }

    public void insertElementBefore(Object key, Object value) {
        QName qn = this.normalizeKey(key);
        value = this.normalizeValue(value);
        this.commonInsertElementBefore(qn, value);
    }

    /**
     * Creates an empty child through the document's own factory, stores it as the value of the new
     * element and returns it, so the caller fills it in place. commonInsertElementAfter sets the
     * child's parent link.
     */
    public XmlData insertNewDataElementAfter(Object key) {
        XmlData x = this.data.create();
        if (key instanceof QName) {
            this.commonInsertElementAfter((QName) key, x);
        } else if (key instanceof String) {
            this.commonInsertElementAfter(new QName((String) key), x);
        } else {
            throw new XmlDataException.KeyIsNotQNameOrString();
        }
        return x;
    }

    public XmlData insertNewDataElementBefore(Object key) {
        XmlData x = this.data.create();
        if (key instanceof QName)
            this.commonInsertElementBefore((QName) key, x);
        else if (key instanceof String) {
            this.commonInsertElementBefore(new QName((String) key), x);
        } else {
            throw new XmlDataException.KeyIsNotQNameOrString();
        }
        return x;
    }

    /**
     * Generic insertion by role, allowed only in data mode. Elements go through insertElementAfter
     * with its key and value normalization. Other roles need a String key: text and comments also
     * need a String value, and PIs need a String[]. Any other role throws InvalidRole before
     * anything is inserted.
     */
    public void insertItemAfter(int role, Object key, Object value) {
        BasicXmlDataEntry de = null;
        if (this.mode != BasicXmlData.MODE_DATA) {throw new XmlDataException.InconsistentXmlDataState();}
        if (role == Role.ELEMENT) {
            this.insertElementAfter(key, value);
            return;
        }
        if (!(key instanceof String)) {throw new XmlDataException.KeyIsNotString();}
        switch (role) {
            case Role.TEXT:
                if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
                de = new BasicXmlDataText(key, value);
                break;
            case Role.COMMENT:
                if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
                de = new BasicXmlDataComment(key, value);
                break;
            case Role.PI:
                if (!(value instanceof String[]))
                    throw new XmlDataException.ValueIsNotStringArray();
                de = new BasicXmlDataPI(key, (String[]) value);
                break;
            default:
                throw new XmlDataException.InvalidRole();
        }
        this.commonInsertAfter(de);
    }

    /**
     * Same rules as insertItemAfter, but the new entry goes before the current one.
     */
    public void insertItemBefore(int role, Object key, Object value) {
        BasicXmlDataEntry de = null;
        if (this.mode != BasicXmlData.MODE_DATA) {throw new XmlDataException.InconsistentXmlDataState();}
        if (role == Role.ELEMENT) {
            this.insertElementBefore(key, value);
            return;
        }
        if (!(key instanceof String)) {throw new XmlDataException.KeyIsNotString();}
        switch (role) {
            case Role.TEXT:
                if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
                de = new BasicXmlDataText(key, value);
                break;
            case Role.COMMENT:
                if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
                de = new BasicXmlDataComment(key, value);
                break;
            case Role.PI:
                if (!(value instanceof String[])) {throw new XmlDataException.ValueIsNotStringArray();}
                de = new BasicXmlDataPI(key, (String[]) value);
                break;
            default:
                throw new XmlDataException.InvalidRole();
        }
        this.commonInsertBefore(de);
    }

    public void insertPIAfter(String key, String[] value) {
        BasicXmlDataPI e = new BasicXmlDataPI(key, value);
        this.commonInsertAfter(e);
    }

    public void insertPIBefore(String key, String[] value) {
        BasicXmlDataPI e = new BasicXmlDataPI(key, value);
        this.commonInsertBefore(e);
    }

    public void insertTextAfter(String key, String value) {
        BasicXmlDataText e = new BasicXmlDataText(key, value);
        this.commonInsertAfter(e);
    }

    public void insertTextBefore(String key, String value) {
        BasicXmlDataText e = new BasicXmlDataText(key, value);
        this.commonInsertBefore(e);
    }

    /**
     * Adds one value to the current element right after position index, turning a single value
     * into a two-element array when needed. index must name an existing value, from 0 to
     * count()-1. Any metadata grows in step, so each value keeps its own slot and the new value's
     * slot stays null.
     */
    public void insertValueAfter(Object value, int index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index > this.count() - 1) {throw new XmlDataException.IndexOutOfRange();}
        if (!(value instanceof String) && !(value instanceof XmlData))
            throw new XmlDataException.ValueIsNotStringOrXmlData();
        Object[] a, a2;
        XmlData[] m2;
        if (this.current.value instanceof Object[]) {
            if (index >= this.count() || index < 0)
                throw new XmlDataException.IndexOutOfRange();
            a = (Object[]) this.current.value;
            int len = a.length;
            // growTypedArray keeps the metadata array's runtime element type, which is what lets
            // the grown copy be cast to XmlData[].
            Object[] meta = (BasicXmlData[]) this.current.getMetadataAsArray();
            a2 = this.growObjectArray(a);
            m2 = null;
            if (meta != null) m2 = (XmlData[]) this.growTypedArray(meta);
            // Example: with values [A,B,C] and index 0, a[0] is copied to a2[0] and a[1..2] to
            // a2[2..3], then a2[1] takes the new value, giving [A,v,B,C]. Metadata moves the same
            // way, leaving slot 1 null.
            System.arraycopy(a, 0, a2, 0, index+1);
            System.arraycopy(a, index + 1, a2, index + 2, len - index - 1);
            if (meta != null) {
                System.arraycopy(meta, 0, m2, 0, index+1);
                System.arraycopy(meta, index + 1, m2, index + 2, len - index - 1);
            }
            a2[index + 1] = value;
            this.current.value = a2;
            if (m2 != null) {
                this.current.setMetadataObject(m2);
            }
        } else {
            // Single-value case: with index 0 the existing value stays first and the new one
            // follows. Existing metadata keeps slot 0, and the new value's slot is null.
            a = null;
            a = new Object[2];
            XmlData meta = this.current.getMetadata();
            m2 = null;
            if (meta != null) m2 = new BasicXmlData[2];
            if (index == 0) {
                a[0] = this.current.value;
                a[1] = value;
                if (m2 != null) m2[0] = meta;
            } else {
                a[0] = value;
                a[1] = this.current.value;
                if (m2 != null) m2[1] = meta;
            }
            this.current.value = a;
            if (m2 != null) this.current.setMetadataObject(m2);
        }
    }

    /**
     * Adds one value before position index. index may equal count(), which appends, and
     * appendValue relies on that. Values and metadata shift as in insertValueAfter, and the new
     * value gets a null metadata slot.
     */
    public void insertValueBefore(Object value, int index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index > this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (!(value instanceof String) && !(value instanceof XmlData))
            throw new XmlDataException.ValueIsNotStringOrXmlData();
        Object[] a, a2;
        XmlData[] m2;
        if (this.current.value instanceof Object[]) {
            if (index > this.count() || index < 0)
                throw new XmlDataException.IndexOutOfRange();
            a = (Object[]) this.current.value;
            Object[] meta = this.current.getMetadataAsArray();
            a2 = this.growObjectArray(a);
            m2 = null;
            if (meta != null) m2 = (XmlData[]) this.growTypedArray(meta);
            if (index == -1) index = a.length;
            // Example: with values [A,B,C] and index 1, a[0] goes to a2[0], a[1..2] to a2[2..3],
            // and a2[1] takes the new value, giving [A,v,B,C]. With index 3 the second copy moves
            // nothing, so the value is appended.
            System.arraycopy(a, 0, a2, 0, index);
            System.arraycopy(a, index, a2, index + 1, a.length - index);
            a2[index] = value;
            if (meta != null) {
                System.arraycopy(meta, 0, m2, 0, index);
                System.arraycopy(meta, index, m2, index + 1, meta.length - index);
            }
            this.current.value = a2;
            this.current.setMetadataObject(m2);
        } else {
            a = null;
            a = new Object[2];
            XmlData meta = this.current.getMetadata();
            m2 = null;
            if (meta != null) m2 = new BasicXmlData[2];
            // Index 0 puts the new value first and moves existing metadata to slot 1. Any other
            // index appends the new value, and the metadata stays in slot 0.
            if (index == 0) {
                a[0] = value;
                a[1] = this.current.value;
                if (meta != null) m2[1] = meta;
            } else {
                a[0] = this.current.value;
                a[1] = value;
                if (meta != null) m2[0] = meta;
            }
            this.current.value = a;
            if (m2 != null) this.current.setMetadataObject(m2);
        }
    }

    /**
     * Allowed on an unpositioned cursor or on an element. The declaration entry gets an empty key
     * and the given text.
     */
    public void insertXmlDeclarationBefore(String value) {
        if (this.current != null && this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        BasicXmlDataXmlDeclaration e = new BasicXmlDataXmlDeclaration("", value);
        this.commonInsertBefore(e);
    }

    public boolean isRepeating() {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        return this.current.isRecurring();
    }

    /**
     * Same role rules as first(int), but searching from the end.
     */
    public boolean last(int role) {
        if (role == Role.ANY) {
            return last();
        } else if (role == Role.ELEMENT || role == Role.TEXT || role == Role.COMMENT || role == Role.PI) {
            return this.lastItem(role, null);
        } else {
            throw new XmlDataException.InvalidRole();
        }
    }

    public boolean lastElement() {
        return this.lastItem(Role.ELEMENT, null);
    }

    public boolean lastElement(Object key) {
        if (key instanceof String) {key = new QName((String) key);}
        if (key instanceof QName)
            return this.lastItem(Role.ELEMENT, key);
        else {
            throw new XmlDataException.KeyIsNotQNameOrString();
        }
    }

    /**
     * On an unpositioned cursor, a content role starts from the first entry of that role. A
     * positioned cursor moves to the next matching entry after the current one.
     */
    public boolean next(int role) {
        if (role == Role.ANY) {
            return next();
        } else if (role == Role.ELEMENT || role == Role.TEXT || role == Role.COMMENT || role == Role.PI) {
            if (this.current == null)
                return this.firstItem(role, null);
            else
                return this.nextItem(role, null);
        } else {
            throw new XmlDataException.InvalidRole();
        }
    }

    public boolean nextElement() {
        return this.nextItem(Role.ELEMENT, null);
    }

    /**
     * Key rule as in firstElement(Object): a String becomes a QName with no namespace, and
     * anything else throws.
     */
    public boolean nextElement(Object key) {
        if (key instanceof String) key = new QName((String) key);
        if (key instanceof QName) {
            return this.nextItem(Role.ELEMENT, key);
        } else {
            throw new XmlDataException.KeyIsNotQNameOrString();
        }
    }

    /**
     * Mirror of next(int): an unpositioned cursor starts from the last entry of the role, and a
     * positioned one moves backwards.
     */
    public boolean previous(int role) {
        if (role == Role.ANY) {
            return previous();
        } else if (role == Role.ELEMENT || role == Role.TEXT || role == Role.COMMENT || role == Role.PI) {
            if (this.current == null)
                return this.lastItem(role, null);
            else
                return this.prevItem(role, null);
        } else {
            throw new XmlDataException.InvalidRole();
        }
    }

    public boolean previousElement() {
        return this.prevItem(Role.ELEMENT, null);
    }

    public boolean previousElement(Object key) {
        if (key instanceof String) key = new QName((String) key);
        if (key instanceof QName) {
            return this.prevItem(Role.ELEMENT, key);
        } else {
            throw new XmlDataException.KeyIsNotQNameOrString();
        }
    }

    /**
     * Deletes the first attribute with the key from the element's metadata and reports whether one
     * was found. The result is false when there is no metadata, and no metadata is created.
     */
    public boolean removeAttribute(Object key, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            return removeRecurringAttribute(index[0], key);
        }
        BasicCommonCursor ac = this.getBasicMetadataCursor();
        if (ac == null) {return false;}
        if (key instanceof String)
            key =  new QName((String) key);
        if (!ac.firstItem(Role.ATTRIBUTE, key)) {return false;}
        ac.delete();
        return true;
    }

    /**
     * Same flow as removeAttribute, but over NS items keyed by prefix.
     */
    public boolean removeNsDeclaration(String key, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            return removeRecurringNsDeclaration(index[0], key);
        }
        BasicCommonCursor ac = this.getBasicMetadataCursor();
        if (ac == null) {
            return false;
        }
        if(!ac.firstItem(Role.NS, key)) {
            return false;
        }
        ac.delete();
        return true;
    }

    /**
     * Same flow as removeAttribute, but over XSI items keyed by name.
     */
    public boolean removeXsi(String key, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            return removeRecurringXsi(index[0], key);
        }
        BasicCommonCursor ac = this.getBasicMetadataCursor();
        if (ac == null) {
            return false;
        }
        if(!ac.firstItem(Role.XSI, key)) {
            return false;
        }
        ac.delete();
        return true;
    }

    /**
     * Only elements take QName keys, and other entries throw KeyIsNotQName. The key is swapped in
     * place, leaving the value and metadata untouched.
     */
    public void rename(QName key) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (key == null)
            throw new XmlDataException.KeyIsNotQNameOrString();
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.KeyIsNotQName();}
        this.current.key = key;
    }

    /**
     * Keeps the key type that matches the entry's role: an element gets a QName with no namespace,
     * and any other entry gets the plain String.
     */
    public void rename(String key) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (key == null) {throw new XmlDataException.KeyIsNotQNameOrString();}
        if (this.current.role() != Role.ELEMENT)
            this.current.key = key;
        else
            this.current.key = new QName(key);
    }
    
    /**
     * Swaps the whole value of an element; with an index, only one value changes through
     * replaceRepeatingValue. Unlike setValue, this method leaves the element's metadata in place.
     */
    public void replaceValue(Object value, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            replaceRepeatingValue(index[0], value);
            return;
        }
        // String[] and XmlData[] are copied into a plain Object[]. Java arrays are covariant, so a
        // stored String[] would throw ArrayStoreException when setRecurringValue or
        // replaceRepeatingValue later writes an XmlData into one of its slots.
        if (value instanceof String[] || value instanceof XmlData[]) {
            int len = ((Object[]) value).length;
            Object[] newValue = new Object[len];
            System.arraycopy((Object[]) value, 0, newValue, 0, len);
            value = newValue;
        }
        if (value instanceof Object[]) {
            for (Object o : (Object[]) value)
                if (!(o instanceof XmlData) && !(o instanceof String))
                    throw new XmlDataException.ValueIsNotStringOrXmlData();
        }
        // The replaced children lose their link to this cursor before the new value is stored and
        // linked.
        this.deLinkParent(this.current.value);
        this.current.value = value;
        this.linkParent(value);
    }
    
    /**
     * Updates the attribute if it exists, otherwise appends it after the last metadata item.
     * Unlike the getters, this creates metadata on demand through
     * getUpdateableBasicMetadataCursor, which may replace the current entry with an extended
     * element.
     */
    public void setAttributeValue(Object key, String value, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            setRecurringAttributeValue(index[0], key, value);
            return;
        }
        BasicCommonCursor ac = this.getUpdateableBasicMetadataCursor();
        if (key instanceof String)
            key = new QName((String) key);
        else if (!(key instanceof QName)) {throw new XmlDataException.KeyIsNotQNameOrString();}
        if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        if (ac.firstItem(Role.ATTRIBUTE, key))
            ac.setValue(value);
        else {
            // Moving to the last item first makes the insertion an append, so existing metadata
            // keeps its order.
            ac.last();
            ac.insertMetadataAfter(Role.ATTRIBUTE, key, value);
        }
    }
    
    /**
     * Adds or updates the URI bound to a prefix, using the same update-or-append flow as
     * setAttributeValue. The uri is checked before any metadata is created.
     */
    public void setNsDeclaration(String prefix, String uri, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            setRecurringNsDeclaration(index[0], prefix, uri);
            return;
        }
        if (!(uri instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        BasicCommonCursor ac = this.getUpdateableBasicMetadataCursor();
        if (ac.firstItem(Role.NS, prefix))
            ac.setValue(uri);
        else {
            ac.last();
            ac.insertMetadataAfter(Role.NS, prefix, uri);
        }
    }
    
    /**
     * Replaces the value of any kind of entry. An element takes a String, an XmlData, or an array
     * of these, and loses all its metadata. A PI takes a String[], and every other role takes a
     * String. With an index, only one value of a repeating element changes, through
     * setRecurringValue.
     */
    public void setValue(Object value, int... index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (index.length > 0) {
            setRecurringValue(index[0], value);
            return;
        }
        // Argument validation
        if (this.current.role() == Role.ELEMENT) {
            if (!(value instanceof String) && !(value instanceof XmlData) &&
                    !(value instanceof String[]) && !(value instanceof XmlData[]) &&
                    !(value instanceof Object[]))
                throw new XmlDataException.ValueIsNotStringOrXmlData();
            // Metadata slots belong to the old values, so they are cleared. This happens before
            // the members of an array are checked.
            this.current.setMetadataObject(null);
            if (value instanceof Object[]) {
                for (Object o : (Object[]) value)
                    if (!(o instanceof String) && !(o instanceof XmlData))
                        throw new XmlDataException.ValueIsNotStringOrXmlData();
            }
            // Typed arrays are copied into Object[] for the same ArrayStoreException reason as in
            // replaceValue.
            if (value instanceof String[] || value instanceof XmlData[]) {
                int len = ((Object[]) value).length;
                Object[] newValue = new Object[len];
                System.arraycopy((Object[]) value, 0, newValue, 0, len);
                value = newValue;
            }
        } else if (this.current.role() == Role.PI) {
            if (!(value instanceof String[])) {throw new XmlDataException.ValueIsNotStringArray();}
        } else {
            if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        }
        // Finish update
        this.deLinkParent(this.current.value);
        this.current.value = value;
        this.linkParent(value);
    }
    
    /**
     * Adds or updates an xsi item by name, using the same flow as setNsDeclaration.
     */
    public void setXsiValue(String name, String value, int...index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index.length > 0) {
            setRecurringXsi(index[0], name, value);
            return;
        }
        if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        BasicCommonCursor ac = this.getUpdateableBasicMetadataCursor();
        if (ac.firstItem(Role.XSI, name))
            ac.setValue(value);
        else {
            ac.last();
            ac.insertMetadataAfter(Role.XSI, name, value);
        }
    }

    // Begin package access methods

    void commonInsertElementBefore(QName key, Object value) {
        // Shared by the public element inserts, which pass an already normalized value. The entry
        // is placed in the list first, then XmlData children get this cursor as their parent.
        BasicXmlDataElement e = new BasicXmlDataElement(key, value);
        this.commonInsertBefore(e);
        this.linkParent(value);
    }
    
    void commonInsertElementAfter(QName key, Object value) {
        BasicXmlDataElement e = new BasicXmlDataElement(key, value);
        this.commonInsertAfter(e);
        this.linkParent(value);
    }

    /**
     * Removes one value of an element along with its metadata slot. A value array never drops to
     * length 1: removing one of two values turns the entry back into a single plain value with a
     * single metadata object. On a non-repeating element, index 0 deletes the whole entry.
     */
    void deleteRecurringValue(int index) {
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        Object value = this.current.value;
        if (value instanceof Object[]) {
            Object a[] =  (Object[]) this.current.value;
            if (index >= a.length) {throw new XmlDataException.IndexOutOfRange();}
            // A one-element value array counts as an inconsistent state, because removals here
            // never produce one.
            if (a.length == 1) {throw new XmlDataException.InconsistentXmlDataState();}
            Object o = this.current.getMetadataObject();
            XmlData[] meta = null;
            if (o != null) {meta = (XmlData[]) o;}
            // Example: with values [A,B] and index 0, A is unlinked and the entry holds B as its
            // plain value, with meta[1] as its plain metadata.
            if (a.length == 2) {
                Object newVal = null;
                Object newMeta = null;
                if (index == 0) {
                    this.deLinkParent(a[0]);
                    newVal = a[1];
                    if (meta != null) {newMeta = meta[1];}
                } else {
                    this.deLinkParent(a[1]);
                    newVal = a[0];
                    if (meta != null) {newMeta = meta[0];}
                }
                this.current.value = newVal;
                if (meta != null) {this.current.setMetadataObject(newMeta);}
            } else {
                // Example: with values [A,B,C,D] and index 1, a[0] is copied to a2[0] and a[2..3]
                // to a2[1..2], giving [A,C,D], and metadata shifts the same way. The first two
                // branches are this same copy with one part empty.
                this.deLinkParent(a[index]);
                Object a2[] = this.shrinkObjectArray(a);
                XmlData m2[] = null;
                if (meta != null) {m2 = (XmlData[]) this.shrinkTypedArray(meta);}
                if (index == 0) {
                    System.arraycopy(a, 1, a2, 0, a.length-1);
                    if (meta != null) {System.arraycopy(meta, 1, m2, 0, meta.length-1);}
                } else if (index == a.length-1) {
                    System.arraycopy(a, 0, a2, 0, a.length-1);
                    if (meta != null) {System.arraycopy(meta, 0, m2, 0, meta.length-1);}
                } else {
                    System.arraycopy(a, 0, a2, 0, index);
                    System.arraycopy(a, index+1, a2, index, a.length-index-1);
                    if (meta != null) {
                        System.arraycopy(meta, 0, m2, 0, index);
                        System.arraycopy(meta, index+1, m2, index, meta.length-index-1);
                    }
                }
                this.current.value = a2;
                this.current.setMetadataObject(m2);
            }
        } else {
            // A single value has only index 0, and deleting it removes the entry itself through
            // delete().
            if (index > 0) {throw new XmlDataException.IndexOutOfRange();}
            this.delete();
        }
    }
    
    /**
     * Clears the parent of an XmlData value, or of each XmlData member of a value array. Strings,
     * nulls and nested arrays inside an array are skipped.
     */
    void deLinkParent(Object o) {
        if (o instanceof XmlData)
            ((XmlData) o).setParentElement(null);
        else if (o instanceof Object[]) {
            for (Object x : (Object[]) o)
                if (x instanceof XmlData)
                    this.deLinkParent(x);
        }
    }
    
    BasicCommonCursor getBasicMetadataCursor() {
        return this.getBasicMetadataCursor(0);
    }
    
    /**
     * Returns a metadata-mode cursor over the metadata of the index-th value, or null when that
     * value has none. Read and remove callers treat null as no metadata and create nothing.
     */
    BasicCommonCursor getBasicMetadataCursor(int index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        BasicXmlData meta = this.current.getMetadata(index);
        if (meta == null) {return null;}
        return new BasicCommonCursor(null, meta, BasicXmlData.MODE_METADATA);
    }
    
    /**
     * Index form of getAttributeValue: checks the index against count(), normalizes the key, then
     * reads from that value's metadata slot.
     */
    String getRecurringAttributeValue(int index, Object key) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (key instanceof String) {key = new QName((String) key);}
        else if (!(key instanceof QName)) {throw new XmlDataException.KeyIsNotQNameOrString();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac == null) {return null;}
        if (!ac.firstItem(Role.ATTRIBUTE, key)) {return null;}
        return (String) ac.getValue();
    }

    String getRecurringNsDeclaration(int index, String prefix) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (prefix == null) {throw new XmlDataException.KeyIsNotString();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac == null) {return null;}
        if (!ac.firstItem(Role.NS, prefix)) {return null;}
        return (String) ac.getValue();
    }

    /**
     * Index form of getXmlAttributeCursor. A value without metadata yields null.
     */
    XmlAttributeCursor getRecurringXmlAttributeCursor(int index) {
        if (this.current == null) {throw new XmlDataException.UnpositionedCursor();}
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (this.current.getMetadata(index) == null) {return null;}
        return new BasicXmlAttributeCursor(null, this.current.getMetadata(index));
    }

    String getRecurringXsiValue(int index, String key) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (key == null) {throw new XmlDataException.KeyIsNotString();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac == null) {return null;}
        if (!ac.firstItem(Role.XSI, key)) {return null;}
        return (String) ac.getValue();
    }

    /**
     * On a non-repeating element, index 0 returns its single value, so callers can address every
     * element by index.
     */
    Object getRecurringValue(int index) {
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (this.current.value instanceof Object[]) {
            Object[] v = (Object[]) this.current.value;
            return v[index];
        } else {
            return this.current.value;
        }
    }

    BasicCommonCursor getUpdateableBasicMetadataCursor() {
        return this.getUpdateableBasicMetadataCursor(0);
    }
    
    /**
     * Like getBasicMetadataCursor but never returns null, and it returns an attribute cursor.
     * Missing metadata is first created by replaceElementWithExtended. max is read before that
     * call, so a new metadata array is sized to the element's current value count. There is no
     * positioning or role check here; callers do that first.
     */
    BasicCommonCursor getUpdateableBasicMetadataCursor(int index) {
        int max = this.count();
        BasicXmlData meta = this.current.getMetadata(index);
        if (meta == null) {
            this.replaceElementWithExtended(index, max);
            meta = this.current.getMetadata(index);
        }
        return new BasicXmlAttributeCursor(null, meta);
    }
    
    /**
     * Only allocates a plain Object[] one slot longer; callers copy the contents.
     */
    Object[] growObjectArray(Object[] in) {
        int len = in.length;
        return new Object[len+1];
    }

    /**
     * Allocates an array one slot longer with the same runtime component type, so a BasicXmlData[]
     * stays a BasicXmlData[] and the caller's cast to XmlData[] holds.
     */
    Object[] growTypedArray(Object[] in) {
        int len = in.length;
        Class<?> c = in.getClass().getComponentType();
        return (Object[]) Array.newInstance(c, len+1);
    }

    /**
     * True when the index-th value has metadata that is not empty; a value without metadata gives
     * false.
     */
    boolean hasRecurringAttributes(int index) {
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac == null) {return false;}
        return !ac.isEmpty();
    }

    /**
     * Sets this cursor as the parent of each XmlData value, passing array members their position.
     * For example, ["x", D] gives D index 1, because i also counts String members.
     */
    void linkParent(Object o) {
        if (o instanceof Object[]) {
            int i = 0;
            for (Object x : (Object[]) o) {
                if (x instanceof XmlData)
                    ((XmlData) x).setParentElement(this, i);
                i++;
            }
        } else if (o instanceof XmlData)
            ((XmlData) o).setParentElement(this);
    }

    /**
     * Variant for one replaced array slot; a String value needs no link.
     */
    void linkParent(Object o, int index) {
        if (o instanceof String) {return;}
        ((XmlData) o).setParentElement(this, index);
    }
    
    /**
     * Accepts a String, wrapped as a QName with no namespace, or a QName. Anything else, including
     * null, throws.
     */
    QName normalizeKey(Object key) {
        QName qn = null;
        if (key instanceof String)
            qn = new QName((String) key);
        else if (key instanceof QName)
            qn = (QName) key;
        else {throw new XmlDataException.KeyIsNotQNameOrString();}
        return qn;
    }

    /**
     * Puts a value into storable form. String[] and XmlData[] are copied into a plain Object[], so
     * any mix of String and XmlData can later be stored in it. Object[] members are checked one by
     * one, and a single value must be a String or an XmlData. Null fails every instanceof test and
     * throws.
     */
    Object normalizeValue(Object value) {
        if (value instanceof String[]) {
            int len = ((String[]) value).length;
            Object[] oa = new Object[len];
            System.arraycopy(value, 0, oa, 0, len);
            value = oa;
        } else if (value instanceof XmlData[]) {
            int len = ((XmlData[]) value).length;
            Object[] oa = new Object[len];
            System.arraycopy(value, 0, oa, 0, len);
            value = oa;
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value)
                if (!(o instanceof String) && !(o instanceof XmlData))
                    throw new XmlDataException.ValueIsNotStringOrXmlData();
        } else if (!(value instanceof String) && !(value instanceof XmlData))
            throw new XmlDataException.ValueIsNotStringOrXmlData();
        return value;
    }
    
    /**
     * After the attribute is removed, an emptied metadata slot is set to null, so later reads of
     * that value find no metadata.
     */
    boolean removeRecurringAttribute(int index, Object key) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac ==  null) {return false;}
        if (key instanceof String)
            key =  new QName((String) key);
        if (!ac.firstItem(Role.ATTRIBUTE, key)) {return false;}
        ac.delete();
        if (ac.isEmpty())
            this.setMetadata(index, null);
        return true;
    }
    
    /**
     * Index form of removeNsDeclaration. Unlike removeRecurringAttribute, it leaves an emptied
     * metadata slot in place.
     */
    boolean removeRecurringNsDeclaration(int index, String key) {
        if (index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac == null) {
            return false;
        }
        if(!ac.firstItem(Role.NS, key)) {
            return false;
        }
        ac.delete();
        return true;
    }

    public boolean removeRecurringXsi(int index, String key) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        BasicCommonCursor ac = this.getBasicMetadataCursor(index);
        if (ac == null) {
            return false;
        }
        if(!ac.firstItem(Role.XSI, key)) {
            return false;
        }
        ac.delete();
        return true;
    }

    /**
     * Makes room for metadata on the current element. If the element has none at all, a
     * BasicXmlDataElementExtended built from this cursor takes its place in the doubly linked
     * list, and the cursor moves onto it. Otherwise the existing per-value metadata array gets a
     * fresh BasicXmlData at index.
     */
    void replaceElementWithExtended(int index, int max) {
        Object aux = this.current.getMetadataObject();
        if (aux == null) {
            // Replace BasicXmlDataElement with BasicXmlDataElementExtended
            BasicXmlDataElementExtended xe = new BasicXmlDataElementExtended(this);
            /* Link extended element into double-linked list */
            BasicXmlData d = this.data;
            // Link extended element in place of current element
            BasicXmlDataEntry prev = this.current.prev;
            // Splicing updates the neighbours or, at either end, the document's first and last
            // pointers, so list walks reach the new entry instead of the old one.
            if (prev == null) {d.first = xe;} else {prev.next = xe;}
            xe.prev = prev;
            BasicXmlDataEntry next = this.current.next;
            if (next == null) {d.last = xe;} else {next.prev = xe;}
            xe.next = next;
            // Reset current to point to new element
            this.current = xe;
            // Set up metadata which just changed to non-null
            if (index == 0 && !this.isRepeating()) {
                // A single value gets one BasicXmlData. A repeating element gets an array of max
                // slots with only index filled; for example, max 3 and index 2 give [null, null,
                // data].
                xe.metadata = new BasicXmlData();
            } else {
                xe.metadata = new BasicXmlData[max];
                ((BasicXmlData[]) xe.metadata)[index] = new BasicXmlData();
            }
        } else {
            // Create new XmlData element as entry at index where attribute is to be inserted
            XmlData data[] = null;
            // The slot is written into the array from getMetadataAsArray, and that array is then
            // stored as the extended element's metadata.
            data = this.current.getMetadataAsArray();
            data[index] = new BasicXmlData();
            ((BasicXmlDataElementExtended) this.current).metadata = data;
        }
    }

    /**
     * Replaces one value by index. In an array, the slot is overwritten in place and its metadata
     * is kept. A single value goes through setValue, which also drops an element's metadata.
     */
    void replaceRepeatingValue(int index, Object value) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (!(value instanceof XmlData) && !(value instanceof String))
            throw new XmlDataException.ValueIsNotStringOrXmlData();
        Object cvalue = this.current.value;
        if (cvalue instanceof Object[]) {
            Object a[] = (Object[]) cvalue;
            this.deLinkParent(a[index]);
            a[index] = value;
            this.linkParent(value, index);
        } else {
            if (index > 0) {throw new XmlDataException.IndexOutOfRange();}
            // Just replace value - and delete metadata object if any
            this.deLinkParent(cvalue);
            this.setValue(value);
            this.linkParent(value);
        }
    }
    
    /**
     * Writes one slot of the metadata array; removeRecurringAttribute uses it to null a slot it
     * has emptied.
     */
    void setMetadata(int index, Object item) {
        Object[] o = this.current.getMetadataAsArray();
        o[index] = item;
    }
    
    /**
     * Index form of setAttributeValue, creating that value's metadata slot on demand.
     */
    void setRecurringAttributeValue(int index, Object key, String value) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        BasicCommonCursor ac = this.getUpdateableBasicMetadataCursor(index);
        if (key instanceof String)
            key = new QName((String) key);
        else if (!(key instanceof QName)) {throw new XmlDataException.KeyIsNotQNameOrString();}
        if (ac.firstItem(Role.ATTRIBUTE, key))
            ac.setValue(value);
        else {
            ac.last();
            ac.insertMetadataAfter(Role.ATTRIBUTE, key, value);
        }
    }

    /**
     * Index form of setNsDeclaration, creating that value's metadata slot on demand.
     */
    void setRecurringNsDeclaration(int index, String prefix, String uri) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (!(uri instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        BasicCommonCursor ac = this.getUpdateableBasicMetadataCursor(index);
        if (ac.firstItem(Role.NS, prefix))
            ac.setValue(uri);
        else {
            ac.last();
            ac.insertMetadataAfter(Role.NS, prefix, uri);
        }
    }
    /**
     * Unlike replaceRepeatingValue, this also clears the replaced value's metadata. In the
     * repeating case it clears the array slot; in the single case it clears the whole metadata
     * object.
     */
    void setRecurringValue(int index, Object value) {
        if (this.current.role() != Role.ELEMENT) {throw new XmlDataException.CurrentItemIsNotElement();}
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (!(value instanceof XmlData) && !(value instanceof String))
            throw new XmlDataException.ValueIsNotStringOrXmlData();
        Object cvalue = this.current.value;
        if (cvalue instanceof Object[]) {
            // Replace indexed value, keep other values
            Object a[] = (Object[]) cvalue;
            this.deLinkParent(a[index]);
            a[index] = value;
            // Passing the index records the value's position in the array; a String value is
            // skipped.
            this.linkParent(a[index], index);
            // Delete indexed value from metadata which is parallel to it
            if (this.current.getMetadata(index) != null) {
                this.current.getMetadataAsArray()[index] = null;
            }
        } else {
            if (index > 0) {throw new XmlDataException.IndexOutOfRange();}
            // Just replace value - and delete metadata object if any
            this.deLinkParent(cvalue);
            this.setValue(value);
            this.linkParent(value);
            if (this.current.getMetadataObject() != null) {
                this.current.setMetadataObject(null);
            }
        }
    }
    
    /**
     * Index form of setXsiValue, creating that value's metadata slot on demand.
     */
    void setRecurringXsi(int index, String name, String value) {
        if (index < 0 || index >= this.count()) {throw new XmlDataException.IndexOutOfRange();}
        if (!(value instanceof String)) {throw new XmlDataException.ValueIsNotString();}
        BasicCommonCursor ac = this.getUpdateableBasicMetadataCursor(index);
        if (ac.firstItem(Role.XSI, name))
            ac.setValue(value);
        else {
            ac.last();
            ac.insertMetadataAfter(Role.XSI, name, value);
        }
    }
    
    /**
     * Allocates an array one slot shorter with the same component type, so the cast to XmlData[]
     * in deleteRecurringValue holds; callers copy the remaining entries.
     */
    Object[] shrinkTypedArray(Object[] in) {
        int len = in.length;
        return (Object[]) Array.newInstance(in.getClass().getComponentType(), len-1);
    }

    Object[] shrinkObjectArray(Object[] in) {
        int len = in.length;
        return new Object[len-1];
    }

}
