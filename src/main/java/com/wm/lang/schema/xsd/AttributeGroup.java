package com.wm.lang.schema.xsd;

import com.wm.lang.schema.WmAttribute;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named attribute group: its own attribute declarations and the groups
 * it refers to. Once every schema of a compile is prepared,
 * resolveReferences adds the attributes of the referred groups, so that
 * getAttributes gives the whole group.
 */
public class AttributeGroup
{
    final Hashtable _groups;

    final Vector _attributes = new Vector();

    final Vector _references = new Vector();

    boolean _resolved;

    /**
     * True while this group's references are being walked; a reference cycle that leads back here
     * returns at once instead of recursing forever.
     */
    boolean _resolving;

    /**
     * @param groups the table of all groups of the compile, by name
     */
    public AttributeGroup(Hashtable groups)
    {
        _groups = groups;
    }

    public void addAttribute(WmAttribute attribute)
    {
        _attributes.addElement(attribute);
    }

    public void addReference(QName groupName)
    {
        _references.addElement(groupName);
    }

    /**
     * Adds the attributes of the referred groups (recursively). A reference
     * to a group that does not exist, or back to a group being resolved, is
     * skipped.
     */
    public void resolveReferences()
    {
        // A resolved group is never walked again.
        if (_resolved || _resolving) {
            return;
        }
        _resolving = true;
        for (int i = 0; i < _references.size(); i++) {
            AttributeGroup group = (AttributeGroup)_groups.get(_references.elementAt(i));
            // A name with no group, or one naming this group, adds nothing.
            if (group == null || group == this) {
                continue;
            }
            group.resolveReferences();
            Vector attributes = group.getAttributes();
            for (int j = 0; j < attributes.size(); j++) {
                // Skips attributes already present, so a group reached along two paths adds them
                // only once.
                if (!_attributes.contains(attributes.elementAt(j))) {
                    _attributes.addElement(attributes.elementAt(j));
                }
            }
        }
        _resolving = false;
        _resolved = true;
    }

    /**
     * The attribute declarations (WmAttribute, including AnyAttribute) of the
     * group.
     */
    public Vector getAttributes()
    {
        return _attributes;
    }
}
