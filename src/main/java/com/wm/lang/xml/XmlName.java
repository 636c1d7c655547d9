package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * Contains a qualified XML name, such as <i>doc:book</i>.
 * Offers utility methods to perform operations on it.
 */
public class XmlName {

    /**
     * The namespace prefix part of this qualified name.
     */
    public Name nsPrefix;

    /**
     * The namespace local name part of this qualified name.
     */
    public Name localName;


    /**
     * Creates a new <code>XmlName</code> object.
     */
    public XmlName() {
    }

    /**
     * Creates a new <code>XmlName</code> object from a given string.
     *
     * @param name   the string to parse as the qualified name.  Must
     *               be formatted as <i>doc:book</i>.
     */
    public XmlName(String name) {
        setName(name);
    }

    /**
     * Creates a new <code>XmlName</code> object from two existing Name objects.
     *
     * @param nsPrefix   the namespace prefix part of the name.
     * @param localName   the local name part of the name.
     */
    public XmlName(Name nsPrefix, Name localName) {
        this.nsPrefix = nsPrefix;
        this.localName = localName;
    }

    /**
     * Sets or changes the value of this name.
     *
     * @param name   the string to parse as the qualified name.  Must
     *               be formatted as <i>doc:book</i>.
     */
    public final void setName(String name) {
        // Examples: "doc:book" gives prefix doc and local book; ":book" gives local book only;
        // "doc:" gives prefix doc only. Only the first colon splits.
        int offset = name.indexOf(':');
        if (offset < 0) {
            this.localName = Name.create(name);
            this.nsPrefix = null;
        } else if (offset == 0) { // leading colon, no prefix
            this.localName = Name.create(name.substring(1));
            this.nsPrefix = null;
        } else if (offset + 1 == name.length()) { // trailing colon, no local name
            this.localName = null;
            this.nsPrefix = Name.create(name.substring(0, name.length() - 1));
        } else {
            this.localName = Name.create(name.substring(offset + 1));
            this.nsPrefix = Name.create(name.substring(0, offset));
        }
    }

    /**
     * Returns this qualified name as a string.
     *
     * @return   this qualified name formatted as doc:book.
     */
    public String toString() {
        // A name with no local part prints as empty, even if it has a prefix.
        if (this.localName == null) {
            return "";
        }
        if (this.nsPrefix == null) {
            return this.localName.toString();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(this.nsPrefix.toString());
        sb.append(':');
        sb.append(this.localName.toString());
        return sb.toString();
    }

    /**
     * Returns <code>true</code> if the specified XML name is identical
     * to this one.  For two names to be identical, both the local name
     * and namespace prefix must match.
     *
     * @return   <code>true</code> if the two <code>XmlName</code> objects
     *           are identical; <code>false</code> otherwise.
     */
    public boolean equals(XmlName name) {
        // Identity comparison; it relies on Name instances being shared for equal strings. This
        // overloads equals rather than overriding equals(Object).
        return this.localName == name.localName &&
                this.nsPrefix == name.nsPrefix;
    }
}
