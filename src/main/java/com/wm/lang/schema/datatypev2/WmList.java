/*
 * Implements a list datatype whose values are whitespace-separated items of an item datatype
 * obtained through getDatatype(). setConstraints checks and stages length, minLength, maxLength
 * and enumeration facets from Constraint objects. It commits them to the inherited facet fields
 * only if no error was collected. getConstraints turns those fields back into Constraint objects,
 * and edges() exposes them along with the base or item type as graph nodes. validate parses the
 * text into a VList using the item type's primitive type, then checks the length facets and the
 * enumeration, writing errors to the ValidationWorkspace passed as context.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.cv.VList;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An implementation of the WmList datatype.
 */


public class WmList extends InterDatatype implements Datatype2Keys, XSNonTerminal {
    /**
     * Facet types that setConstraints rejects by throwing before any facet is staged; unlike the
     * atomic datatypes, these key arrays and the metadata record are per-instance fields.
     */
    int[] _invalidFacetKeys = {5, 6, 7, 8, 9, 10};

    /**
     * Facet types reported as valid; setConstraints handles them as length, minLength and
     * maxLength, and additionally handles type 4 as enumeration.
     */
    int[] _nFacetKeys = {0, 1, 2};
    /**
     * Filled lazily by getFacetsMetadata and kept per instance.
     */
    NSRecord _nsRecord = null;

    public WmList (QName targetName)
    {
        super(targetName, DATATYPE_LIST);
    }

    public WmList(Datatype targetType)
    {
        super(targetType);
        // The Datatype-based constructor sets _internalType itself after super(targetType),
        // whereas the QName constructor passes DATATYPE_LIST to super instead.
        _internalType =3;
    }

    public WmList() {
            // The cast selects the QName constructor; a bare null would be ambiguous with the
            // Datatype constructor.
            this((QName) null);
    }

    public WmList(String targetNS, String ncName) {
            this(QName.create(targetNS, ncName));
    }

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    public void setFacets(IData facets){
    }

    public void setFacets(Values facets){
    }

    /**
     * Rebuilds Constraint objects from the committed facet fields in the order enumeration,
     * length, minLength, maxLength, so the result mirrors the last successful setConstraints call.
     */
    public Constraint[] getConstraints() {
        Vector holder = new Vector();
        Constraint temp = null;
        String[] tArray = null;
        CanonicalValue cValue = null;

        // get enum
        if (_enum != null) {
            tArray = new String[_enum.length];
            for(int i=0; i<_enum.length; i++) {
                cValue = _enum[i].getValue();
                // An enumeration entry without a canonical value stays in the array as null,
                // keeping positions aligned with _enum.
                if (cValue != null)
                    tArray[i] = cValue.toString();
                else
                    tArray[i] = null;
            }
            // Enumeration constraints are always created as not fixed; only the length facets
            // carry their own fixed flag.
            temp = Constraint.create(FACET_ENUMERATION,tArray, false);
            holder.addElement(temp);
        }

        // get length
        if (_length != null) {
            tArray = new String[1];
            cValue = _length.getValue();
            // A length facet whose value is null is left out entirely, rather than emitted with a
            // null entry.
            if (cValue != null) {
                tArray[0] = cValue.toString();
                temp = Constraint.create(FACET_LENGTH,tArray, _length.isFixed());
                holder.addElement(temp);
            }
        }

        // get minLength
        if (_minLength != null) {
            tArray = new String[1];
            cValue = _minLength.getValue();
            if (cValue != null) {
                tArray[0] = cValue.toString();
                temp = Constraint.create(FACET_MIN_LENGTH,tArray, _minLength.isFixed());
                holder.addElement(temp);
            }
        }

        // get maxLength
        if (_maxLength != null) {
            tArray = new String[1];
            cValue = _maxLength.getValue();
            if (cValue != null) {
                tArray[0] = cValue.toString();
                temp = Constraint.create(FACET_MAX_LENGTH,tArray, _maxLength.isFixed());
                holder.addElement(temp);
            }
        }

        // recreate
        Constraint[] cArray = new Constraint[holder.size()];

        // Copies the Vector into a typed array; with no facets set the result is an empty array,
        // not null.
        for (int i=0; i < cArray.length; i++)
            cArray[i] = (Constraint)holder.elementAt(i);

        return cArray;
    }

    /**
     * Replaces all list facets at once: any facet absent from cArray is null after a successful
     * call, and the fields are untouched when any error is found. Errors from every constraint are
     * gathered in one Vector and reported together through throwNSException.
     */
    public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
        FLength length = null;
        FMinLength minLength = null;
        FMaxLength maxLength = null;
        FEnumeration[] enumvar = null;
        boolean foundLength = false;
        boolean foundMaxLength = false;
        boolean foundMinLength = false;
        VDecimal len = null;
        VDecimal minLen = null;
        VDecimal maxLen = null;
        String s = null;
        Vector errors = new Vector();
        int pType =getPrimitiveType();

        // This pass throws at the first forbidden facet type, before any value is parsed, so one
        // forbidden facet aborts the call even when the other constraints are fine.
        for (int i=0; i < _invalidFacetKeys.length; i++) {
            for (int j = 0; j<cArray.length; j++) {
                int type = cArray[j].getFacetType();
                if (type == _invalidFacetKeys[i])
                    throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
            }
        }

        Datatype baseType = getBase();

        // add facets
        for (int i=0; i<cArray.length; i++){
            // A facet type other than 0, 1, 2 or 4 that passed the check above matches no case and
            // is ignored.
            int facetType = cArray[i].getFacetType();

            String[] temp = cArray[i].getValue();
            ElementNode eNode = cArray[i].getElementNode();
            // A constraint with no value array is skipped, so its facet ends up null rather than
            // keeping an earlier value.
            if (temp == null)
                continue;
            Facet facet = null;

            switch (facetType){
                case 0:
                    foundLength = true;
                    try {
                        // The value is parsed as a decimal before anything else; unparsable text
                        // such as "abc" throws into the catch below and records INVALID_VALUE.
                        // Because len is set here even when the facet is later refused, the
                        // enumeration checks below still see it.
                        len = new VDecimal();
                        len.setCanonicalValue(temp[0]);
                        // With no base type the facet is accepted as given; only a derived list is
                        // checked against its base.
                        if (baseType ==null) {
                            length = (FLength)Facet.create("length");
                            length.setFacetValue(temp[0], pType);
                            length.setFixed(cArray[i].getFixed());
                        }
                        else {
                            // A fixed base facet blocks the override. A base facet that is not
                            // fixed is overridden once the boundary check passes.
                            if ((baseType)._length !=null && (baseType)._length.isFixed()) {
                                // error length baseType is fixed..
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_BASE_IS_FIXED, ""));
                            }

                            else {
                                // checkLengthBoundary decides whether the new length fits the base
                                // type; on false only an error is recorded and the local facet
                                // stays null.
                                if (checkLengthBoundary(baseType, len)) {
                                    length = (FLength)Facet.create("length");
                                    length.setFacetValue(temp[0], pType);
                                    length.setFixed(cArray[i].getFixed());
                                }
                                else {
                                    // error length out of boundary
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY, ""));
                                }
                            }
                        }
                    }

                    catch (Exception e) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }

                    break;
                case 1:
                    foundMinLength = true;
                    try {
                        minLen = new VDecimal();
                        minLen.setCanonicalValue(temp[0]);
                        if (baseType ==null) {
                            minLength = (FMinLength)Facet.create("minLength");
                            minLength.setFacetValue(temp[0], pType);
                            minLength.setFixed(cArray[i].getFixed());
                        }
                        else {
                            // Same rule as for length: a fixed minLength on the base blocks any
                            // override, and a non-fixed one must pass checkLengthBoundary.
                            if ((baseType)._minLength !=null && (baseType)._minLength.isFixed()) {
                                // error length baseType is fixed..
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED, ""));
                            }
                            else
                            {
                                if (checkLengthBoundary(baseType, minLen)==true) {
                                    minLength = (FMinLength)Facet.create("minLength");
                                    minLength.setFacetValue(temp[0], pType);
                                    minLength.setFixed(cArray[i].getFixed());
                                }
                                else
                                {
                                    // Error min length fall out
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY, ""));
                                }

                            }
                        }
                    }
                    catch (Exception e) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }
                    break;
                case 2:
                    foundMaxLength = true;
                    try {
                        maxLen = new VDecimal();
                        maxLen.setCanonicalValue(temp[0]);
                        if (baseType ==null) {

                            maxLength = (FMaxLength)Facet.create("maxLength");
                            maxLength.setFacetValue(temp[0], pType);
                            maxLength.setFixed(cArray[i].getFixed());
                        }
                        else {
                            // A fixed maxLength on the base blocks the override; otherwise the new
                            // value must pass checkLengthBoundary.
                            if ((baseType)._maxLength !=null && (baseType)._maxLength.isFixed()) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED, ""));
                            }
                            else{
                                if (checkLengthBoundary(baseType, maxLen)) {
                                    maxLength = (FMaxLength)Facet.create("maxLength");
                                    maxLength.setFacetValue(temp[0], pType);
                                    maxLength.setFixed(cArray[i].getFixed());
                                }
                                // error max length out of boundary
                                else
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY, ""));
                            }

                        }
                    }
                    catch (Exception e) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }

                    break;
                case 4:
                    try {
                        // One FEnumeration per value string; the array is committed only if the
                        // whole call ends without errors.
                        enumvar = new FEnumeration[temp.length];

                        // for each enum list item
                        int itemType = getPrimitiveType();

                        for (int j=0; j<temp.length; j++) {

                            // get the enum string
                            StringTokenizer st = new StringTokenizer(temp[j]);
                            // Each enumeration value is itself a whitespace-separated list, and
                            // its item count is checked against length facets parsed earlier in
                            // this same loop. These checks therefore apply only when the length
                            // constraints come before the enumeration in cArray. Example: length
                            // "3" followed by enumeration "a b" gives 2 tokens and records
                            // LIST_ENUM_NOT_EQUAL_LENGTH.
                            int elen = st.countTokens();

                            if (len != null) {
                                if (len.getIntValue() != elen)
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LIST_ENUM_NOT_EQUAL_LENGTH, ""));
                            }
                            if (minLen != null) {
                                // Example: minLength "2" with the value "a" has one token, and 2 >
                                // 1 records LIST_ENUM_SHORTER_THAN_LENGTH.
                                if (minLen.getIntValue() > elen)
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LIST_ENUM_SHORTER_THAN_LENGTH, ""));
                            }
                            if (maxLen != null) {
                                // Example: maxLength "1" with the value "a b" has two tokens, and
                                // 1 < 2 records LIST_ENUM_LONGER_THAN_LENGTH.
                                if (maxLen.getIntValue() < elen)
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LIST_ENUM_LONGER_THAN_LENGTH, ""));
                            }

                            // If we have any errors in this list, stop
                            if (errors.size() != 0) break;

                            // default to string items when the item type is unknown
                            if (itemType == -1) itemType = 0;
                            // Reached only while the shared errors Vector is still empty, so an
                            // error from any earlier constraint also stops the enumeration loop.
                            // An item type of -1, meaning no item datatype, has been replaced by 0
                            // so the items can still be parsed.
                            while (st.hasMoreTokens()) {
                                s = st.nextToken();
                                // The created value is discarded; the call only serves to raise an
                                // NSException for a token the item type rejects, which the catch
                                // below turns into INVALID_VALUE.
                                CanonicalValue.createCanonicalValue(itemType, s, eNode);
                            }

                            // go with the enum list item
                            FEnumeration fe = (FEnumeration)Facet.create("enumeration");
                            // The facet keeps the whole value string, parsed with itemType;
                            // validate rebuilds it if the item datatype's primitive type later
                            // differs.
                            fe.setFacetValue(temp[j], itemType, eNode, null,true);
                            enumvar[j] = fe;
                        }

                    } catch (NoSuchElementException e) {
                        // Unlike the other failures, this one propagates at once instead of being
                        // collected with the rest.
                        throw new NSException(e.toString());
                    } catch (NSException e) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
                    }

                    break;
            }
        }

        // The fields are assigned only here, so a call that collected any error leaves the
        // previous facets in place.
        if (errors.size()==0)
        {
            // set done
            _length = length;
            _minLength = minLength;
            _maxLength = maxLength;
            _enum = enumvar;
        }
        else
            throwNSException(errors,locale);
    }

    /**
     * Retrieves an NSRecord object that provides meta data infromation for all valid facets for this datatype.
     *
     * @return  NSRecord object detailing meta data for all valid facets for this datatype
     */
    public NSRecord getFacetsMetadata() {
        getDatatype();

        // The record lists enumeration and the three length facets, matching what setConstraints
        // handles; it has no pattern field.
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);

            // enum
            NSField nsf = new NSField(null,"enumeration",NSField.FIELD_STRING,NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);

            // length
            nsf = new NSField(null,"length",NSField.FIELD_STRING,NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);

            // min
            nsf = new NSField(null,"minLength",NSField.FIELD_STRING,NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);

            // max
            nsf = new NSField(null,"maxLength",NSField.FIELD_STRING,NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
        }

        return _nsRecord;
    }

    /**
     * Checks a lexical list value against the committed facets. The context must be the
     * ValidationWorkspace that receives errors, and a null context fails at once. Whenever the
     * workspace reports completion, the method returns the validity reached so far.
     */
    public boolean validate(String inValue, Object context)
    {
        VList cValue =null;
        String s = inValue;
        s = DTUtil.handleWhiteSpace(s,WS_COLLAPSE);
        // Get the validate workspace
        boolean valid = true;
        ValidationWorkspace workspace=(ValidationWorkspace)context;
        if (workspace == null)
        return false;

        if (workspace.isCompleted())
            return valid;

        StringTokenizer st = new StringTokenizer(s);
        st.countTokens();

        // Get the datatype of list item
        Datatype datatype = (Datatype)getDatatype();

        // if we don't have a datatype, error
        if (datatype == null) {
            // Without an item datatype the list cannot be parsed, so DT-List004 is reported and
            // validation stops here.
            valid = false;

            workspace.addError("DT-List004",new LocalizedMessage(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG, ""));
            return valid;
        }

        if (workspace.isCompleted())
            return valid;

        boolean isValid = false;

        try
        {
            cValue = new VList();
            // A parse failure is swallowed, and cValue remains the newly created VList. The facets
            // below still run against it and the whitespace-collapsed string.
            cValue.setCanonicalValue(s,datatype.getPrimitiveType());
        }
        catch (NSException e)
        {
        }

        if (workspace.isCompleted())
            return valid;

        // When length is set, minLength and maxLength are not consulted at all.
        if (_length != null) {
            if (_length.validate(s,cValue)==false) {
                valid = false;

                workspace.addError("DT-List005", new LocalizedMessage(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.NOT_EQUAL_LENGTH,""));
            }
        }
        else
        {
            if (_minLength != null) {
                if (_minLength.validate(s,cValue)==false) {
                    valid = false;

                    workspace.addError("DT-List002", new LocalizedMessage(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.SHORTER_THAN_LENGTH,""));
                }
            }

            if (workspace.isCompleted())
                return valid;

            if (_maxLength != null) {
                if (_maxLength.validate(s,cValue)==false) {
                    valid = false;

                    workspace.addError("DT-List003", new LocalizedMessage(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.LONGER_THAN_LENGTH,""));
                }
            }
        }


        if (workspace.isCompleted())
            return valid;

        // Enumeration values act as alternatives: the loop returns on the first one that accepts
        // the input, and ERR001 is reported only after all of them have been tried.
        if (_enum != null) {
            for (int i=0; i<_enum.length; i++) {
                FEnumeration f = _enum[i];
        if (f != null) {
            // if the canonical values are a different type than
            // the list item datatypes that we're expecting, recalculate them here
            // with the appropriate primitive type for the list items
            if (f.getValue() != null) {
                VList vlist = (VList)f.getValue();
                CanonicalValue [] cArray = vlist.getValueArray();
                if ((cArray != null) && (cArray.length != 0)) {
                    int type = cArray[0].getType();
                    int pType = datatype.getPrimitiveType();
                    // An enumeration parsed before the item type was known, for example with the
                    // default 0, holds items of another type, so it is rebuilt from its text with
                    // the item datatype's primitive type. The rebuilt facet is local and not
                    // stored back into _enum, so this happens on every validate call.
                    if (type != pType) {
                        String  svalue  = f.getValue().toString();
                        ElementNode eNode = f.getValue().getElementNode();
                        // A value that cannot be rebuilt is skipped and does not count as a match.
                        try {
                            f = (FEnumeration) Facet.create("enumeration");
                            f.setFacetValue(svalue, pType,eNode,null,true);
                        } catch (Exception e) {
                            // skip this enumeration value if it can't be recreated
                            continue;
                        }
                    }
                }
            }

            valid = f.validate(s,cValue);
        }

                if (valid)
                    return valid;
            }

            // Found no match in list
            workspace.addError("ERR001", new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.NO_MATCH_CHOICE,""));

            return valid;
        }

        if (workspace.isCompleted())
            return valid;

        return valid;
    }

    public String getName() {
        // A null or empty local name falls back to getSourceName.
        if (_ncName != null && _ncName.length() > 0)
            return _ncName;

        return getSourceName();
    }

    public int getPrimitiveType()
    {
        // The list's primitive type is that of its item datatype, or -1 when none is set.
        // setConstraints uses this value both for the length facet values and for the enumeration
        // items.
        Datatype datatype = (Datatype)getDatatype();

        if (datatype != null)
            return datatype.getPrimitiveType();

        return -1;
    }

    public QName getItemTypeName()
    {
        // Null when no item datatype is set.
        Datatype datatype = (Datatype)getDatatype();

        if (datatype != null)
            return datatype.getQName();

        return null;
    }

    public boolean isListType() {
        return true;
    }

    /**
     * Unlike the atomic datatypes, the list adds its base as a single node rather than copying the
     * base's edges, and a proxy base or item type is never added.
     */
    public XSNode[] edges() {
        List c = new ArrayList();
        Datatype baseType = getBase();

        // add base
        if (baseType != null && baseType.isProxy() == false)
            c.add(baseType);

                // add itemType
                Datatype itemType = (Datatype)getDatatype();
                // The item type is added only when there is no base. An anonymous item type (null
                // QName) is always added; a named one only when it is not built in and
                // haveItemType() is false.
                if (baseType == null && itemType != null && itemType.isProxy() == false) {
                        QName qname = itemType.getQName();
                        if (qname != null && BuiltInSimpleTypes.isBuiltIn(qname) == false) {
                                if (haveItemType() == false)
                                        c.add(itemType);
                        }
                        if (qname == null)
                                c.add(itemType);
                }

        // Add facets
        Constraint[] constraints = getConstraints();

        // Constraint nodes follow the base or item-type node, in the order getConstraints
        // produces.
        for(int i = 0; i<constraints.length; i++)
            c.add(constraints[i]);

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        return edges;
    }

    public boolean isProxy() {
        return false;
    }

    /**
     * Returns the Datatype representing the item type of this wmList.
     *
     * @return Datatype object representing the item type of this wmList
     */
    public Datatype getItemType() {
        return (Datatype)getDatatype();
    }

    /**
     * Returns a boolean telling whether this list has an item type.
     *
     * @return boolean telling whether this list has an item type
     */
    public boolean haveItemType() {
        // True exactly when _useAnonyType is false, so edges() adds a named, non-built-in item
        // type only while _useAnonyType is set.
        return (_useAnonyType ==false);
    }
}
