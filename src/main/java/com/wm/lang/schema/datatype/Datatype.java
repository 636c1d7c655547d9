/*
 * Provides the shared base for simple schema datatypes: factories map a type name, a class name or
 * a serialized IData or Values map to a concrete subclass, and matching serializers write the same
 * keys back out. A type's facets are split between the type itself and a base Datatype held in
 * _base. deriveFrom moves facets into that base, and setFacets checks new facets against it
 * through checkBoundaries. Static helpers compile and match regex patterns on one shared Perl5
 * compiler, turn ISO 8601 durations into seconds and date or time strings into GregorianCalendar
 * values, and normalize whitespace. Errors are gathered as localized messages and raised as one
 * NSException.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.PatternMatcherPool;
import com.wm.lang.schema.PooledPatternMatcher;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * this is the abstract class which all data type should extend it.
 * This Datatype can be constructed in two ways:
 *     by a String representation of data type; or
 *     by a IData representation of the data type.
 * The IData representation consists of the following keys:
 * 1) A key of KEY_DT_INTERNALTYPE, telling whether it is an instance, a reference, a list or a union;
 * 2) A key of KEY_DT_CLASS, a String object which is the name of the class implements
 *    this data type.
 * 3) Some facets, such as pattern etc.
 */
public abstract class Datatype implements SimpleType, Errors, W3CKeys, Keys, DatatypeKeys, Entry, Destroyable, Showable, ValuesCodable, Sortable, IDataPortable, XSNonTerminal {

    // default updateVersion is "dtVersion1"
	@Override
    public String getVersion() {
        return "dtVersion1";
    }

    // return an IData which represents facets of a Datatype
	@Override
    public IData getFacets() {
        // At this level the only facet reported is pattern, which holds the raw pattern strings
        // rather than the compiled forms.
        Object [][] o = {{"pattern", _strPatterns}};
        return IDataFactory.create(o);
    }

    // set facets for customized object.
    // throw NSException when facets are out of the boundary.
	@Override
    public void setFacets(IData facets) throws NSException{
        // Uses the JVM default locale for any error messages raised by the boundary check.
        setFacets(facets, Locale.getDefault());
    }

    // set facets using a locale, eg. en for English.
    // throw NSException when facets are out of the boundary of the base type.
	@Override
    public void setFacets(IData facets, Locale locale) throws NSException{
        // A type with no base has nothing to be bounded by, so no check runs. At this level the
        // facets are only checked and never stored.
        if (_base != null) {
            checkBoundaries(facets, locale);
        }
    }

    // return an array of Constraints
	@Override
    public Constraint[] getConstraints() {
        // There are no constraints at this level, so callers get null rather than an empty array.
        return null;
    }

    // set Constraints
	@Override
    public void setConstraints(Constraint[] constraints) {
    }

    // set Constraints
	@Override
    public void setConstraints(Constraint[] constraints, Locale locale) {
    }

    // returns facets that are fixed.
    // for a Datatype which is "top" i.e. has no base type,
    // a clone of it becomes the _base Datatype which stores all facets.
	@Override
    public IData getFixedFacets() {
        // On a type without a base, the first call makes a deep copy of this type and uses it as
        // the base, so a later setFixedFacets has somewhere to write. The call therefore changes
        // state, and the copy's type hierarchy is dropped.
        if (_base == null){
            _base = (Datatype) deepClone();
            _base._typeHierarchy = null; 
        }
        return _base.getFacets();
    }

    // sets the facets of the base type
    // it can only be used to set fixed facets
	@Override
    public void setFixedFacets(IData facets) throws NSException{
        // With no base this does nothing, so callers that need the facets kept should first call
        // getFixedFacets, which creates the base, as deriveFrom does.
        if (_base != null) {
            _base.setFacets(facets);
        }
    }

    /**
     * Compares each proposed facet with the same facet on _base and collects every violation as a
     * localized message. If any were found, one NSException is thrown whose text is all the
     * messages, rendered in the given locale and joined by newlines. A facet is checked only when
     * both sides have it, and a base with no facets at all accepts anything.
     */
    void checkBoundaries(IData facets, Locale locale) throws NSException {
        IData baseFacets = _base.getFacets();
        if (baseFacets == null) return;
        
        IDataCursor ic = facets.getCursor();
        String precision = IDataUtil.getString(ic, "precision");
        String scale = IDataUtil.getString(ic, "scale");
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        String length = IDataUtil.getString(ic, "length");
        String minLength = IDataUtil.getString(ic, "minLength");
        String maxLength = IDataUtil.getString(ic, "maxLength");
        String encoding = IDataUtil.getString(ic, "encoding");
        String duration = IDataUtil.getString(ic, "duration");
        String period = IDataUtil.getString(ic, "period");
        String[] enumvar = (String[])IDataUtil.get(ic, "enumeration");
        ic.destroy();
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
        // A throwaway workspace for the _base.validate calls on enumeration values; only their
        // pass or fail result is kept, not their detailed errors.
        dummyWorkSpace context = new dummyWorkSpace();

        IDataCursor bic = baseFacets.getCursor();
        int data = -1;
        int bdata = -1;
        // A base precision of -1 means unbounded. Example: base "10" and derived "12" gives 12 >
        // 10 and PRECISION_OUT_OF_BOUNDARY. A derived "abc" records INVALID_PRECISION and becomes
        // -1, which never exceeds the bound.
        String temp = IDataUtil.getString(bic, "precision");
        if (temp != null && precision != null) {
            data = getInt(precision, errors, DatatypeMessageBundle.INVALID_PRECISION);
            bdata = Integer.parseInt(temp);
            if (bdata > -1) {
                if (data > bdata) {
                    addError(errors, DatatypeMessageBundle.PRECISION_OUT_OF_BOUNDARY);
                }
            }
        }

        // Same rule as precision: the derived scale may not exceed the base scale unless the base
        // scale is -1.
        temp = IDataUtil.getString(bic, "scale");
        if (temp != null && scale != null) {
            data = getInt(scale, errors, DatatypeMessageBundle.INVALID_SCALE);
            bdata = Integer.parseInt(IDataUtil.getString(bic, "scale"));
            if (bdata > -1) {
                if (data > bdata) {
                    addError(errors, DatatypeMessageBundle.SCALE_OUT_OF_BOUNDARY);
                }
            }
        }

        // The length facets have no -1 guard, so a negative base length or maxLength rejects any
        // non-negative derived value. A malformed base value throws NumberFormatException rather
        // than adding to errors.
        temp = IDataUtil.getString(bic, "length");
        if (temp != null && length != null) {
            data = getInt(length, errors, DatatypeMessageBundle.INVALID_LENGTH);
            bdata = Integer.parseInt(IDataUtil.getString(bic, "length"));
            if (data > bdata) {
                addError(errors, DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY);
            }
        }

        // minLength runs the other way: the derived minimum may not be lower than the base
        // minimum. Base "2" with derived "1" is an error, while derived "3" passes.
        temp = IDataUtil.getString(bic, "minLength");
        if (temp != null && minLength != null) {
            data = getInt(minLength, errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
            bdata = Integer.parseInt(IDataUtil.getString(bic, "minLength"));
            if (data < bdata) {
                addError(errors, DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY);
            }
        }

        temp = IDataUtil.getString(bic, "maxLength");
        if (temp != null && maxLength != null) {
            data = getInt(maxLength, errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
            bdata = Integer.parseInt(IDataUtil.getString(bic, "maxLength"));
            if (data > bdata) {
                addError(errors, DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY);
            }
        }

        // Encoding must match the base encoding exactly, including case.
        temp = IDataUtil.getString(bic, "encoding");
        if (temp != null && encoding != null) {
            if (!temp.equals(encoding)) {
                addError(errors, DatatypeMessageBundle.ENCODING_OUT_OF_BOUNDARY);
            }
        }

        // Range bounds are not compared with each other numerically here. Whenever the base
        // defines a bound, each derived bound that is present must itself pass _base.validate,
        // which applies the base type's own facets. For example, base minInclusive "0" rejects a
        // derived maxInclusive "-5". The next three blocks run the same checks for the other base
        // bounds.
        temp = IDataUtil.getString(bic, "minInclusive");
        if (temp !=  null ) {
            validateField(maxI, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
            validateField(minI, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
            validateField(maxE, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
            validateField(minE, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
        }

        temp = IDataUtil.getString(bic, "minExclusive");
        if (temp !=  null) {
            validateField(maxI, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
            validateField(minI, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
            validateField(maxE, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
            validateField(minE, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
        }

        temp = IDataUtil.getString(bic, "maxInclusive");
        if (temp != null) {
            validateField(maxI, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
            validateField(minI, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
            validateField(maxE, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
            validateField(minE, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
        }

        temp = IDataUtil.getString(bic, "maxExclusive");
        if (temp != null) {
            validateField(maxI, errors, DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY);
            validateField(minI, errors, DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY);
            validateField(maxE, errors, DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY);
            validateField(minE, errors, DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY);
        }

        // Both durations are converted to seconds, and the derived one may not be longer. Example:
        // base "P1D" is 86400 and derived "PT25H" is 90000, so DURATION_OUT_OF_BOUNDARY is added.
        // An unparsable side records INVALID_DURATION and keeps its Double.MIN_VALUE starting
        // value for the comparison.
        temp = IDataUtil.getString(bic, "duration");
        if ((temp != null) && (duration != null)) {
            double durSec = Double.MIN_VALUE;
            try {
                durSec = convertToSeconds(duration);
            } catch (NSException e) {
                addError(errors, DatatypeMessageBundle.INVALID_DURATION);
            }

            double tempSec = Double.MIN_VALUE;
            try {
                tempSec = convertToSeconds(temp);
            } catch (NSException e) {
                addError(errors, DatatypeMessageBundle.INVALID_DURATION);
            }

            if (durSec > tempSec) {
                addError(errors, DatatypeMessageBundle.DURATION_OUT_OF_BOUNDARY);
            }
        }

        // Period follows the duration rule, with its own error keys.
        temp = IDataUtil.getString(bic, "period");
        if ((temp != null) && (period != null)) {
            double peoSec = Double.MIN_VALUE;
            try {
                peoSec = convertToSeconds(period);
            } catch (NSException e) {
                addError(errors, DatatypeMessageBundle.INVALID_PERIOD);
            }

            double tempSec = Double.MIN_VALUE;
            try {
                tempSec = convertToSeconds(temp);
            } catch (NSException e) {
                addError(errors, DatatypeMessageBundle.INVALID_PERIOD);
            }

            if (peoSec > tempSec) {
                addError(errors, DatatypeMessageBundle.PERIOD_OUT_OF_BOUNDARY);
            }

        }

        // Every derived enumeration value must be a valid value of the base type. The first
        // failure records a single error and stops the loop.
        temp = IDataUtil.getString(bic, "enumeration");
        if ((temp != null) && (enumvar != null)) {
            for (int i = 0; i < enumvar.length; i++) {
                if (!_base.validate(enumvar[i], context)) {
                    addError(errors, DatatypeMessageBundle.ENUM_OUT_OF_BOUNDARY);
                    break;
                }
            }
        }
       
        // All checks run before this point, so a caller sees every violation at once rather than
        // only the first.
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (LocalizedMessage error : errors) {
                sb.append(error.getLocalizedMessage(locale));
                sb.append('\n');
            }
            throw new NSException(sb.toString());
        }
    }


    /**
     * Adds the given error when the value is present and the base type rejects it. A null value
     * means the facet was not set, so it is skipped.
     */
    private void validateField(String value, List<LocalizedMessage> errorList, String bundleKey) {
        if (value != null) {
            if (!_base.validate(value, new dummyWorkSpace())) {
                addError(errorList, bundleKey);
            }
        }
    }

    /**
     * Parses a facet number. On bad input it records the given error and returns -1, so the
     * comparison that follows still runs without throwing.
     */
    private int getInt(String str, List<LocalizedMessage> errorList, String bundleKey) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            addError(errorList, bundleKey);
            return -1;
        }
    }
    
    

    /**
     * derive a customized object from the given type.
     * the customized object is a copy of the given type, whose facets
     * are moved into its base type as fixed facets.
     */
    public final static SimpleType deriveFrom(SimpleType datatype) throws NSException {
        // Works on a deep copy so the source type is left untouched. getFixedFacets then gives the
        // copy a base, itself cloned when none exists, whose facets will hold the fixed values.
        Datatype customizedObject = (Datatype) datatype.deepClone();
        IData baseFacets = customizedObject.getFixedFacets();
        IData facets = customizedObject.getFacets();     
        
        // deal with some facets
        // a facet set in facets removes its conflicting counterpart from the base type,
        // e.g. minLength cannot be specified in basetype when length is defined as facet
        String [][] complicatedKeys ={
           {"length", "minLength"},
           {"length", "maxLength"},
           {"minLength","length"},
           {"maxLength","length"},
           {"minExclusive", "minInclusive"},
           {"maxExclusive", "maxInclusive"},
           {"minInclusive", "minExclusive" },
           {"maxInclusive", "maxExclusive"}
        };   
        // For each pair, a value set for the first key on the derived side deletes the second key
        // from the base. Example: derived length "5" removes the base minLength and maxLength,
        // which would conflict with a fixed length. Only the first matching entry in the base is
        // deleted.
        IDataCursor icf = facets.getCursor();
        IDataCursor icb = baseFacets.getCursor();
        for (int i = 0; i < complicatedKeys.length; i++) {
            if (icf.first(complicatedKeys[i][0]) && icf.getValue()!=null) {
                if (icb.first(complicatedKeys[i][1])) {
                     icb.delete();
                }
            }
        }
        
        // facets defined in customized object replace the ones in base type      
        // "pattern" is handled separately
        // "enumeration" is handled separately
        // whiteSpace :  
        //   if in facets {value=none}
        //      and in base type {value=!none}
        //           then 
        //             in facets {value=base type value}
        //  vice versa 
        String[] simpleKeys =
        { "precision", "scale", "minInclusive", "minExclusive",
            "maxInclusive", "maxExclusive", "length", "minLength",
            "maxLength", "encoding", "duration", "period"};
        String value = null;
        String wsValue = null;
        // Each simple facet set on the derived side moves to the base, overwriting the base value,
        // and is cleared on the derived side. Example: derived maxLength "10" over base maxLength
        // "20" leaves base maxLength "10" and derived maxLength null.
        for (int i = 0; i < simpleKeys.length; i++) {          
                value = IDataUtil.getString(icf,simpleKeys[i]);
                if (value != null) {
                    IDataUtil.put(icb, simpleKeys[i], value);
                    IDataUtil.put(icf, simpleKeys[i], null);
                }
        }
        
        //This checks the ordering of the white space facet. The case where they are equal causes no issue and is ignored.
        value = IDataUtil.getString(icf,"whiteSpace");
        // If the derived whiteSpace is none and the base value is not, the derived side takes the
        // base value. If only the base is none, the base takes the derived value. Equal or missing
        // values are left as they are.
        wsValue = IDataUtil.getString(icb,"whiteSpace");
        if (value != null && wsValue != null &&
                value.equals("none") && !wsValue.equals("none")) {
            IDataUtil.put(icf, "whiteSpace", wsValue);
        }
        if (value != null && wsValue != null &&
                !value.equals("none") && wsValue.equals("none")) {
            IDataUtil.put(icb, "whiteSpace", value);
        }
        
        // Patterns are appended rather than replaced, base entries first: base ["a"] and derived
        // ["b"] become base ["a", "b"], and the derived pattern is cleared.
        String[] pattern = (String[])IDataUtil.get(icf,"pattern");
        if (pattern != null) {
            String [] basePattern =(String[]) IDataUtil.get(icb, "pattern");        
            if (basePattern == null) {
                IDataUtil.put(icb, "pattern", pattern);
            } else {                        
                int plen = pattern.length;
                int blen = basePattern.length;
                String [] combinePattern = new String[plen+blen];
                System.arraycopy(basePattern, 0, combinePattern, 0, blen);
                System.arraycopy(pattern, 0, combinePattern, blen, plen);
                IDataUtil.put(icb, "pattern", combinePattern);
            }
            IDataUtil.put(icf, "pattern", null);
        }


        // A derived enumeration replaces the base list outright and is cleared on the derived
        // side.
        String [] enumvar = (String[])IDataUtil.get(icf, "enumeration");
        if (enumvar !=null) {
            IDataUtil.put(icb, "enumeration", enumvar);
            IDataUtil.put(icf, "enumeration", null);        
        }
       

       // The order matters: setFacets runs checkBoundaries against the facets of _base. The merged
       // fixed facets must therefore be stored in the base before the remaining derived facets are
       // set and checked.
       customizedObject.setFixedFacets(baseFacets);
       customizedObject.setFacets(facets);


        icb.destroy();
        icf.destroy();
      return customizedObject;
    }

    // returns the record describing the facets of this type
    @Override
    public abstract NSRecord getFacetsMetadata();

   
    /**
     * @return an array of all type names.
     */
    public static String[] getAllTypeNames() {
        // Returns the static array itself, so a caller that writes into it changes what later
        // calls see. It holds only the first fifteen type names.
        return _cosmeticTypeNames;
    }

    /**
     * Get the name of type
     *
     * @return a String, type name.
     */
	@Override
    public String getTypeName() {
        // _typeIndex selects from _typeNames, so create("ID") reports "ID" even though its class
        // is WmString.
        return _typeNames[_typeIndex];
    }

    /**
     * Get the name of source type
     *
     * @return a String, the source type name.
     */
	@Override
    public String getSourceName() {
        // Same lookup as getTypeName; getName falls back to this value.
        return _typeNames[_typeIndex];
    }
    
    

    @Override
	public String getName()
	{
        // An empty name counts as no name, so an unnamed type is known by its built-in type name.
        return (_ncName != null && _ncName.length() > 0) ? _ncName : getSourceName();
    }






    /**
     * Get the primitive type QNames of this abstract simple type.
     *
     * @return <code>null</code> by default.
     */
    @Override
    public QName[] getPrimitiveQNames()
    {
        return null;
    }

    /**
     * Get the primitive type of this abstract simple type.
     *
     * @return  -1 by default
     */
    @Override
    public int getPrimitiveType()
    {
        return -1;
    }

    /**
     * Get the type of this object.
     *
     * @return  the type, this is a simple type
     */
    @Override
    public int getType()
    {
        // Matches the "1" that getValues and getAsData write under KEY_DT_CONTENTTYPE.
        return 1;
    }

    public Datatype getBase() {
        return _base;
    }

    @Override
    public boolean isProxy()
    {
        return false;
    }

    @Override
    public Schema getOwner() {
        return _owner;
    }

    @Override
    public void setName(String ncName) {
        _ncName = ncName;
    }

    @Override
    public void setOwner(Schema owner) {
        _owner = owner;
    }

    @Override
    public boolean validate(String data, Object context) {
        // With no base every value is accepted; otherwise the base's rules decide.
        return (_base != null) ? _base.validate(data, context) : true;
    }

    /**
     * this method will create
     * an object of Datatype from a String of data type name. For example, String "boolean" will
     * return a WmBoolean object; in the case of not knowing the given String,
     * it throws an NSException.
     */
    public static Datatype create(String type) throws NSException {
        // Finds the name in _typeNames by exact, case-sensitive match and loads the class at the
        // same index, which newInstance requires to have an accessible no-argument constructor.
        // Example: "ID" is index 15 and yields a WmString with _typeIndex 15, while "list" yields
        // a WmList marked DATATYPE_LIST. A name not in the table throws NSException.
        Datatype ret = null;
        int size = _typeNames.length;
        int index;
        for (index = 0; index < size; ++index) {
            if (type.equals(_typeNames[index])) break;
        }
        if (index == size)
            throw new NSException("Unknown content type: " + type);
        Class clazz;
        try {
            clazz = Class.forName(_classNames[index]);
            ret = (Datatype)clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new NSException(e);
        } catch (SecurityException e) {
            throw new NSException(e);
        } catch (IllegalAccessException e) {
            throw new NSException(e);
        } catch (InstantiationException e) {
            throw new NSException(e);
        }

        // The index is kept so getTypeName and serialization report the requested name rather than
        // the first name mapped to the class.
        ret._typeIndex = index;
        if ( type.equalsIgnoreCase("list") ) {
            ret._internalType = DATATYPE_LIST;
        } else if (type.equalsIgnoreCase("union") ) {
            ret._internalType = DATATYPE_UNION;
        } else {
            ret._internalType = DATATYPE_INSTANCE;
        }
        return ret;
    }

    /**
     * this static method will create a Datatype object from a Values or IData
     * object. It gets the _typeIndex for the _classNames[_typeIndex] (which is
     * the class name) and then calls setFromData(IData) method.
     */
    public static Datatype createDatatype(Values val) throws NSException {
        return createDatatype( (IData) val);
    }

    /**
     * this static method will create a Datatype object from a Values or IData
     * object. It gets the _typeIndex for the _classNames[_typeIndex] (which is
     * the class name) and then calls setFromData(IData) method.
     */
    public static Datatype createDatatype(IData val) throws NSException {
        Datatype ret = null;
        IDataCursor ic = val.getCursor();
        // Returns null when the map has no class name, and callers treat that as no datatype.
        String clazzName = IDataUtil.getString(ic,KEY_DT_CLASS);
        ic.destroy();
        if (clazzName == null)
            return null;
        int size = _classNames.length;
        int index;
        // The first index whose class name matches wins. Since many names map to WmString, a
        // WmString read this way gets index 0, "string".
        for (index = 0; index < size; ++index) {
            if (clazzName.equals(_classNames[index]))
                break;
        }
        if (index == size)
            throw new NSException("Unknown content type class: " + clazzName);
        Class clazz;
        try {
            clazz = Class.forName(clazzName);
            ret = (Datatype)clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new NSException(e);
        } catch (SecurityException e) {
            throw new NSException(e);
        } catch (IllegalAccessException e) {
            throw new NSException(e);
        } catch (InstantiationException e) {
            throw new NSException(e);
        }
        ret._typeIndex = index;
        // Name, internal type, base and patterns all come from setFromData, unlike create(String),
        // which sets the internal type itself.
        ret.setFromData(val);
        return ret;
    }

    /**
     * this static method will create a Datatype object from a Values object.
     * Depending on the content type, it might create a DatatypeRef (for
     * reference datatype), WmList (for list datatype), WmUnion (for union
     * datatype) or a proper Datatype object.
     */
    public final static Datatype create(Values values) throws NSException {
        return create( (IData) values);
    }

    /**
     * this static method will create a Datatype object from an IData object.
     * Depending on the content type, it might create a DatatypeRef (for
     * reference datatype), WmList (for list datatype), WmUnion (for union
     * datatype) or a proper Datatype object.
     */
    public final static Datatype create(IData values) throws NSException {
        IDataCursor ic = values.getCursor();
        // A missing or unrecognized internalType becomes DATATYPE_UNKNOWN, and the method returns
        // null. Only an instance goes through the class-name lookup; references, lists and unions
        // use their own constructors.
        int internalType = internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
        ic.destroy();
        switch (internalType) {
            case DATATYPE_INSTANCE:
                return createDatatype(values);
            case DATATYPE_REFERENCE:
                return new DatatypeRef(values);
            case DATATYPE_LIST:
                return new WmList(values);
            case DATATYPE_UNION:
                return new WmUnion(values);
            default:
                return null;
        }
    }

    /**
     * this method will build or re-build a Datatype object from an IData
     * object. The given IData contains specific values for this Datatype object.
     */
    @Override
    public void setFromData(IData data) {
        // Reads the name and internal type; missing keys give null and DATATYPE_UNKNOWN.
        _ncName = ValuesEmulator.getString(data, "name");
        _internalType = internalTypeEnum.getInt(ValuesEmulator.getString(data, KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
        IDataCursor ic = data.getCursor();
        Object values = IDataUtil.get(ic, "baseType");
        // Only an IData value builds a base, and any other value clears it. If building the base
        // throws, the exception is dropped and _base keeps its previous value.
        if (values instanceof IData) {
            try {
                _base = Datatype.create((IData)values);
            } catch (NSException e) {}
        } else {
            _base = null;
        }

        // Compiles each pattern once so validation need not. An empty string leaves a null slot, a
        // malformed pattern is stored as null, and checkPattern skips null slots.
        _strPatterns = ValuesEmulator.getStringArray(data, "pattern");
        if (_strPatterns != null) {
            _patterns = new Pattern[_strPatterns.length];
            for (int i = 0; i < _strPatterns.length; ++i) {
                if (_strPatterns[i].length() > 0) {
                    try {
                        // The compiler is one static instance shared by all types, so every
                        // compile locks on it.
                        synchronized(_compiler) {
                            _patterns[i] = _compiler.compile(_strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        _patterns[i] = null;
                    }
                }
            }
        }
        // Ancestor names are added to any existing set rather than replacing it. A missing key
        // clears the set, which makes isValidlyDerivedFrom return false.
        Object[] in = (Object[])IDataUtil.get(ic, KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
        if (in != null) {
            if (_typeHierarchy == null) {
                _typeHierarchy = new HashSet();
            }
            for (int i=0;i<in.length;i++) {
                _typeHierarchy.add(QName.create((IData) in[i]));
            }
        } else {
            _typeHierarchy = null;
        }

        // Only the text "true", in any case, sets the flag; anything else, or a missing key, gives
        // false.
        String isAbstract = IDataUtil.getString(ic, "abstract");
        _isAbstract = (isAbstract != null && isAbstract.equalsIgnoreCase("true"));
        String isExpanded = IDataUtil.getString(ic, KEY_DT_IS_EXPANDED);
        _isExpanded = (isExpanded != null && isExpanded.equalsIgnoreCase("true"));
        ic.destroy();
    }

    /**
     * Builds the same key table as getValues and getAsData. isForIData chooses whether the nested
     * base is written as IData or as Values.
     */
    private Object[][] getAsObjectArray(boolean isForIData) {
        Object[][] ary = {
            {KEY_DT_CONTENTTYPE, Integer.toString(1)},
            {KEY_DT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown")},
            {KEY_DT_CLASS, (_internalType == DATATYPE_INSTANCE) ? _classNames[_typeIndex] : null},
            {"name", _ncName},
            {"pattern", _strPatterns},
            {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHierarchy)},
            {"abstract",  (_isAbstract?"true":null)},
            {"baseType", (_base == null ? null : (isForIData ? _base.getAsData() : _base.getValues()))},
            {KEY_DT_IS_EXPANDED,  (_isExpanded?"true":null)}
        };
        return ary;
    }

    @Override
    public Values getValues() {
        // The class name is written only for instance types. Lists, unions and references are
        // identified by internalType instead, which is what create(IData) switches on. False flags
        // are written as null rather than "false".
        Object[][] o = {
            {KEY_DT_CONTENTTYPE, Integer.toString(1)}, 
            {KEY_DT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown")},
            {KEY_DT_CLASS, (_internalType == DATATYPE_INSTANCE) ? _classNames[_typeIndex] : null},
            {"name", _ncName},
            {"pattern", _strPatterns}, 
            {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHierarchy)}, 
            {"abstract", (_isAbstract?"true":null)}, 
            {"baseType", (_base != null ? _base.getValues() : null)},
            {KEY_DT_IS_EXPANDED,  (_isExpanded?"true":null)}
        };
        return new Values(o);
    }

    /**
     * convert a Datatype object to IData object
     * @return an IData object which is equivelant to the Datatype object
     */
	@Override
    public IData getAsData() {
        // Same layout as getValues, but with the base nested as IData so setFromData can read it
        // back.
        Object[][] o = {
            {KEY_DT_CONTENTTYPE, Integer.toString(1)}, 
            {KEY_DT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown")},
            {KEY_DT_CLASS, (_internalType == DATATYPE_INSTANCE) ? _classNames[_typeIndex] : null},
            {"name", _ncName},
            {"pattern", _strPatterns}, 
            {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHierarchy)}, 
            {"abstract",   (_isAbstract?"true":null)}, 
            {"baseType", (_base != null ? _base.getAsData() : null)},
            {KEY_DT_IS_EXPANDED,   (_isExpanded?"true":null)}
        };
        return IDataFactory.create(o);
    }

    @Override
    public void setValues(Values val) {
        // Values counterpart of setFromData: the base is rebuilt only from a nested Values, and
        // ancestors are read as Values.
        _ncName = val.getString("name");
        _internalType = internalTypeEnum.getInt(val.getString(KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
        Object values = val.get("baseType");
        if (values != null && values instanceof Values) {
            try {
                _base = Datatype.create((Values)values);
            } catch (NSException e) {}
        } else {
            _base = null;
        }
        
        _strPatterns = val.getStringArray("pattern");
        if (_strPatterns != null) {
            _patterns = new Pattern[_strPatterns.length];
            for (int i = 0; i < _strPatterns.length; ++i) {
                if (_strPatterns[i].length() > 0) {
                    try {
                        synchronized(_compiler) {
                            _patterns[i] = _compiler.compile(_strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        _patterns[i] = null;
                    }
                }
            }
        }
        Object[] in = (Object[])val.get(KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
        if (in != null) {
            if (_typeHierarchy == null) {
                _typeHierarchy = new HashSet();
            }
            for (int i=0;i<in.length;i++) {
                _typeHierarchy.add(QName.create((Values) in[i]));
            }
        } else {
            _typeHierarchy = null;
        }
        // Flags are read with getBoolean here, not with the case-insensitive "true" test used in
        // setFromData.
        _isAbstract = val.getBoolean("abstract");
        _isExpanded = val.getBoolean(KEY_DT_IS_EXPANDED);
    }

    @Override
    public void addTo(Hashtable ht) {
        // Registers the type in the table under its name.
        if (getName() != null && getName().length() > 0) {
            ht.put(getName(), this);
        }
    }

    /**
     * Index-aligned with _classNames: entry i of each array describes the same type, so the two
     * arrays must change together. Several names share one class.
     */
    private static String[] _typeNames = {
        "string", "integer", "decimal",
        "float", "double", "timeDuration", "recurringDuration",
        "binary", "boolean", "long", "int", "time",
        "timePeriod", "uriReference", "real (deprecated)", "ID",
        "IDREF", "ENTITY", "NOTATION", "QName",
        "urSimpleType", "anySimpleType", "list", "union",
        "real"
    };

    /**
     * The first fifteen entries of _typeNames, returned by getAllTypeNames.
     */
    private static String[] _cosmeticTypeNames = {
        "string", "integer", "decimal",
        "float", "double", "timeDuration", "recurringDuration",
        "binary", "boolean", "long", "int", "time",
        "timePeriod", "uriReference", "real (deprecated)"
    };

    private static String[] _classNames = {
        "com.wm.lang.schema.datatype.WmString",
        "com.wm.lang.schema.datatype.WmInteger",
        "com.wm.lang.schema.datatype.WmDecimal",
        "com.wm.lang.schema.datatype.WmFloat",
        "com.wm.lang.schema.datatype.WmDouble",
        "com.wm.lang.schema.datatype.WmTimeDuration",
        "com.wm.lang.schema.datatype.WmRecurringDuration",
        "com.wm.lang.schema.datatype.WmBinary",
        "com.wm.lang.schema.datatype.WmBoolean",
        "com.wm.lang.schema.datatype.WmLong",
        "com.wm.lang.schema.datatype.WmInt",
        "com.wm.lang.schema.datatype.WmTime",
        "com.wm.lang.schema.datatype.WmTimePeriod",
        "com.wm.lang.schema.datatype.WmUriReference",
        "com.wm.lang.schema.datatype.WmReal",            // real (deprecated)

        //String-only types
        "com.wm.lang.schema.datatype.WmString",         // ID
        "com.wm.lang.schema.datatype.WmString",         // IDREF
        "com.wm.lang.schema.datatype.WmString",         // ENTITY
        "com.wm.lang.schema.datatype.WmString",         // NOTATION
        "com.wm.lang.schema.datatype.WmString",         // QName
        "com.wm.lang.schema.datatype.WmString",         // UrSimpleType
        "com.wm.lang.schema.datatype.WmString",         // AnySimpleType

        //List
        "com.wm.lang.schema.datatype.WmList",           //List Type

        //Union
        "com.wm.lang.schema.datatype.WmUnion",          //Union Type
        
        "com.wm.lang.schema.datatype.WmReal"            // real

    };

    /**
     * The internal kinds stored in _internalType and written by name under KEY_DT_INTERNALTYPE
     * through internalTypeEnum.
     */
    final static int DATATYPE_INSTANCE    = 1;
    final static int DATATYPE_REFERENCE   = 2;
    final static int DATATYPE_LIST   = 3;
    final static int DATATYPE_UNION   = 4;
    final static int DATATYPE_UNKNOWN     = 10;
    final static IntEnum internalTypeEnum = new IntEnum(0);

    static {
        // Registers a name for each internal kind; create(IData) and setFromData map the
        // serialized name back to these numbers.
        internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
        internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
        internalTypeEnum.addInt("list",    DATATYPE_LIST);
        internalTypeEnum.addInt("union",   DATATYPE_UNION);
        internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);
        // The shared compiler is created here, before any pattern can be compiled.
        _compiler = new Perl5Compiler();
    }

    //local field
    int _internalType;
    /**
     * Position in _typeNames and _classNames. The factories set it; setFromData and setValues do
     * not.
     */
    private int _typeIndex;
    String _ncName; // name
    /**
     * The type this one is bounded by; it holds the fixed facets and checks proposed ones.
     */
    Datatype _base; // baseType
    /**
     * QNames of the types this one derives from, used by isValidlyDerivedFrom.
     */
    HashSet _typeHierarchy;
    boolean _isAbstract;
    boolean _isExpanded;

    /**
     * Schema this type belongs to. It supplies the target namespace for getQName and the fallback
     * namespace in getNamespace.
     */
    Schema _owner;

    // for "pattern" facet; which actually serialized
    protected String[] _strPatterns;
    /**
     * One compiler for all instances; callers synchronize on it around every compile.
     */
    protected static PatternCompiler _compiler;
    // these are the compiled patterns: concrete objects require this instead of compiling every time.
    protected Pattern[] _patterns;


    /**
     * Error code that checkPattern reports when no pattern matches.
     */
    private static final String ERR001 = "DT-004"; // error code for a value not matching the pattern

    public static final String KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";

    
    
    @Override
    public boolean isDestroyed()
    {
        return _isDestroyed;
    }
    
    @Override
    public void setDestroyed()
    {
        _isDestroyed = true;
    }

    @Override
    public Values getView() {
        // A shorter view than getValues: content type "simple", class, name and patterns only,
        // with no base or flags.
        Object [][] o = {
            {KEY_DT_CONTENTTYPE, VALUE_DT_CONTENTTYPE},
            {KEY_DT_CLASS, _classNames[_typeIndex]},
            {"name", _ncName},
            {"pattern", _strPatterns}
        };
        return new Values(o);
    }

    public String [] getPatterns() 
    {
        // Returns the stored array itself.
        return _strPatterns;
    }

    protected final static Pattern[] createPatterns( String[] strPatterns )
    {
        // Static form of the compile loop in setFromData, for callers that keep their own compiled
        // patterns. A null input gives null.
        Pattern [] patterns = null;

        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; ++i) {
                if (strPatterns[i].length() > 0) {
                    try {
                        synchronized(_compiler) {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    } catch (MalformedPatternException mpe) {
                        patterns[i] = null;
                    }
                }
            }
        }

        return patterns;
    }


    // pattern matching based on the default compiler
    protected boolean checkPattern(String s, ValidationWorkspace ws)
    {
        // The patterns are alternatives, so the value passes when any one of them matches. An
        // empty array passes, and so does a type with no patterns. Example: patterns [null,
        // "[0-9]+"] accept "42" and reject "4a", which adds ERR001 to the workspace.
        if (_patterns != null) {
            boolean valid = _patterns.length == 0;

            // A matcher is borrowed from the pool for the loop and returned afterwards.
            PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool.current().allocate();
                PatternMatcher matcher = ppm.getPatternMatcher();
            for (int i = 0; i < _patterns.length; ++i) {
                if ((_patterns[i] != null) && matcher.matches(s, _patterns[i])) {
                    valid = true;
                    break;
                }
            }
            ppm.poolReturn();

            if ( ! valid ) {
                ws.addError(ERR001,
                            new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "")
                           );
            }


            return valid;
        }
        else {
            return true;
        }
    }

    /**
     * pattern matching based on the given compiled form.
     */
    protected static boolean checkEnumPattern(String s, Pattern [] patterns)
    {
        if (patterns != null) {
            // Same matching as checkPattern, but nothing is reported to a workspace.
            boolean valid = patterns.length == 0;

            PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool.current().allocate();
                PatternMatcher matcher = ppm.getPatternMatcher();
            for (int i = 0; i < patterns.length; ++i) {
                if ((patterns[i] != null) && matcher.matches(s, patterns[i])) {
                    valid = true;
                    break;
                }
            }
            ppm.poolReturn();
            return valid;
        }
        else {
            return true;
        }
    }


     protected static Map<String,String> checkDurationPattern(String s, Pattern [] patterns)
    {
        // Returns a map with "valid" set to "true" or "false". On a match, "patternNumber" holds
        // the index of the first pattern that matched. A null array counts as valid, with no
        // patternNumber.
        Map<String,String> hash = new HashMap<String,String>();
        if (patterns != null) {
            hash.put("valid","false");

            PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool.current().allocate();
                PatternMatcher matcher = ppm.getPatternMatcher();
            for (int i = 0; i < patterns.length; ++i) {
                if ((patterns[i] != null) && matcher.matches(s, patterns[i])) {
                    
                    hash.put("valid","true");
                    hash.put("patternNumber",Integer.toString(i));
                    break;
                }
            }
            ppm.poolReturn();
        } else {
            hash.put("valid","true");
        }
        return hash;
    }


    @Override
    public void setTypeHeirarchy(HashSet typeHeirarchy){
        _typeHierarchy = typeHeirarchy;
    }


    @Override
    public void setAbstract(boolean isAbstract){
        _isAbstract = isAbstract;
    }

    @Override
    public HashSet getTypeHeirarchy(){
        return _typeHierarchy;
    }

    @Override
    public boolean isAbstract() {
        return _isAbstract;
    }

    @Override
    public boolean isValidlyDerivedFrom(QName name){
        // False when no ancestor set was loaded or set.
        return _typeHierarchy != null && _typeHierarchy.contains(name);
    }

    @Override
    public boolean validate(String data, Object node, Object context, String baseLocationPath)
    {
        // The node and path are ignored; only the two-argument check runs.
        return validate(data, context);
    }

    @Override
    public Object deepClone() {
        // Copies by round-tripping through getValues into a new instance from create. The type
        // name is the first one mapped to this runtime class, so a WmString clone is built as
        // "string" and a WmReal as "real (deprecated)", whatever index the source had.
        Values values = getValues();
        String type = null;
        String className = this.getClass().getName();
        int size = _classNames.length;
        int index;
        for (index = 0; index < size; ++index) {
            if (className.equals(_classNames[index])) {
                type = _typeNames[index];
                break;
            }
        }

        // An NSException from create or setValues is swallowed, and null is returned.
        Datatype clone = null;
        try {
            clone = create(type);
            clone.setValues(values);
        } catch (NSException e) {
            //unlikely to arise
        }
        return clone;
    }

    /**
     * converting an ISO 8601 duration value to number of seconds
     **/
    protected static double convertToSeconds(String isoFormat) throws NSException {
        // Checks the overall shape with a regex, then finds the position of each designator letter
        // and parses the number in front of it. A year counts 365 days, a month 30 days and a day
        // 86400 seconds; only seconds may have a fraction. Example: "P1Y2M3DT4H5M6.5S" gives
        // 31536000 + 5184000 + 259200 + 14400 + 300 + 6.5 = 36993906.5.
        double sec  = 0.0;
        int indexY  = -1;
        int indexM  = -1;   //indeces of each letter 
        int indexD  = -1;
        int indexT  = -1;
        int indexH  = -1; 
        int indexMin= -1; 
        int indexS  = -1; 

        boolean negative = false;   //is the duration negative -P2Y3M?

        long secOfyear = 31536000;
        long secOfMon  = 2592000;
        long secOfDay  = 86400;       // asume its 24 hrs

        // The pattern is compiled on every call, under the shared compiler lock.
        String strPattern = "(-)?P([0-9]*Y)?([0-9]*M)?([0-9]*D)?(T([0-9]*H)?([0-9]*M)?([0-9]*([0-9].[0-9][0-9]*)?S)?)?";
        Pattern [] patterns = new Pattern[1];
        try{
            synchronized(_compiler){
                patterns[0] = _compiler.compile(strPattern);
            }
        }catch (MalformedPatternException mpe) {
            throw new NSException(DatatypeMessageBundle.class,
                                  DatatypeMessageBundle.INVALID_REGEX, "", strPattern);
        }

        //check for pattern fails
        if(!checkEnumPattern(isoFormat, patterns)){
            throw new NSException(DatatypeMessageBundle.class,
                                  DatatypeMessageBundle.NOT_MATCH_PATTERN, "", isoFormat);
        }
        
        //negative 
        if(isoFormat.charAt(0)=='-'){
            // A leading minus is removed and remembered, and the total is negated at the end, so
            // "-P1D" gives -86400.
            negative = true;
            isoFormat = isoFormat.substring(1);
        }

        if(isoFormat.charAt(0)!='P'){
            throw new NSException(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.TIMEDURATION_MSG005,"");
        } else {
            // strip the 'P'; there has to be a char after it
            isoFormat = isoFormat.substring(1);
        }

        // Rejects "P" alone, which has no components.
        if(isoFormat.length() == 0){
            throw new NSException(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.INVALID_FORMAT, "");
        }

        //gets the indeces of each important thing
        indexY = isoFormat.indexOf('Y');
        // indexM is the first M, which may mean months or minutes until the position of T is
        // known.
        indexM = isoFormat.indexOf('M');
        if((indexY!=-1)&&(indexM!=-1)&&(indexM<indexY))
        {
            //M must follow any Y
            throw new NSException(DatatypeMessageBundle.class,
                    DatatypeMessageBundle.TIMEDURATION_MSG006,"");
        }
        indexD = isoFormat.indexOf('D');
        indexT = isoFormat.indexOf('T');
        if (indexT != -1) {
            //to account for an empty T
            if (isoFormat.endsWith("T")) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG033,"");
            }
            else {
                // H must come after T
                indexH   = isoFormat.indexOf('H');
                if ((indexH != -1 && indexH < indexT)) {
                         throw new NSException(DatatypeMessageBundle.class,
                                    DatatypeMessageBundle.TIMEDURATION_MSG012,"");
                }
                // if 'M' is after 'T'
                if(indexM > indexT) {
                    // An M after T means minutes. For "T5M", indexM is 2 and indexT is 0, so 2
                    // moves to indexMin and indexM becomes -1. Otherwise a minutes M is searched
                    // for from T onward.
                    indexMin = indexM;
                    indexM = -1;
                }
                else {
                    indexMin = isoFormat.indexOf('M', indexT);
                }
                if ((indexH!=-1)&&(indexMin!=-1)&&(indexMin<indexH)) 
                      throw new NSException(DatatypeMessageBundle.class,
                              DatatypeMessageBundle.TIMEDURATION_MSG013,"");
                // The seconds letter must come after T and after any H or minutes M.
                indexS   = isoFormat.indexOf('S');
                //S must always be last, and because of that, the letters before it must be in order
                if(indexS != -1){
                    if(indexS<indexT){
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG014,"");
                    }
                    else if((indexH != -1)&&(indexS < indexH))
                    {
                      throw new NSException(DatatypeMessageBundle.class,
                              DatatypeMessageBundle.TIMEDURATION_MSG015,"");
                    }
                    else if((indexMin != -1)&&(indexS < indexMin))
                    {
                        throw new NSException(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.TIMEDURATION_MSG016,"");
                    }
                }
            }
        }   //end if(indexT)
        else { 
            // T is not defined
            indexH   = isoFormat.indexOf('H');
            // Without a T, no H, no S and no second M may appear.
            if(indexH != -1 )
            {
                throw new NSException(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.TIMEDURATION_MSG017,"");
            }
            indexS   = isoFormat.indexOf('S');
            if(indexS != -1 )
            {
                throw new NSException(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.TIMEDURATION_MSG018,"");
            }
            indexMin = isoFormat.indexOf('M' , (indexM + 1));
             // M must not appear again without a T
             if(indexMin != -1 ){
                throw new NSException(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.TIMEDURATION_MSG019,"");
             }
        }
        //end if(indext!=-1)

        //times are valid past this point:
        //now use -?P(Y)(M)(D)(T(H)(M)(S)) indeces to parse
        if ( indexY != -1 ) {

            //a number must precede Y
            if (indexY == 0) {
                // A designator at position 0 has no number in front of it.
                throw new NSException(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.TIMEDURATION_MSG020,"");
            }
            try {
                // Each number is the text between the previous designator and this one, parsed
                // with Long.parseLong and scaled to seconds.
                double temp_y = Long.parseLong(isoFormat.substring(0, indexY));
                sec += (secOfyear * temp_y);
            } catch (NumberFormatException e) {
                throw new NSException(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.TIMEDURATION_MSG021,"");
            }
        }
        //Month
        if ( indexM != -1 ) {
            if (indexY != -1) {
                // The month number starts after Y when there is a Y, otherwise at the start.
                if (indexM == (indexY+1)) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG022,"");
                }
                else {
                    try {
                        double temp_m = Long.parseLong(isoFormat.substring((indexY+1), indexM));
                        sec += (secOfMon * temp_m);
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.TIMEDURATION_MSG023,"");
                    }
                }
            }
            else {
                if (indexM == 0) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG022,"");
                }
                else {
                    try {
                        double temp_m = Long.parseLong(isoFormat.substring(0, indexM));
                        sec += (secOfMon * temp_m);
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, 
                                DatatypeMessageBundle.TIMEDURATION_MSG023,"");
                    }
                }
            }
        }
        //Day
        if (indexD != -1) {
            // The day number starts right after M when M exists, otherwise after Y, and at
            // position 0 when neither exists.
            if ( (indexY != -1) && (indexM != -1) ){
                if (indexD == (indexM+1)) {
                    throw new NSException(DatatypeMessageBundle.class, 
                            DatatypeMessageBundle.TIMEDURATION_MSG024,"");
                }
                else {
                    try {
                        double temp_dy = Long.parseLong(isoFormat.substring((indexM+1), indexD));
                        sec += (secOfDay * temp_dy);
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, 
                                DatatypeMessageBundle.TIMEDURATION_MSG025,"");
                    }
                }
            }
            if ( (indexY != -1) && (indexM == -1) ) {
                if (indexD == (indexY+1)) {
                    throw new NSException(DatatypeMessageBundle.class, 
                            DatatypeMessageBundle.TIMEDURATION_MSG024,"");
                }
                else {
                    try {
                        double temp_dm = Long.parseLong(isoFormat.substring((indexY+1), indexD));
                        sec += (secOfDay * temp_dm);
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class, 
                                DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                    }
                }
            }
            if ( (indexY == -1) && (indexM != -1) ) {
                if (indexD == (indexM+1)) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG024,"");
                }
                //make sure D isn't actually in the T portion
                else if (indexT == -1 || indexM < indexT){    //with no T, D is always in the date portion
                    // Runs only when the M is in the date part, so the day number is not read from
                    // the time part.
                    try {
                        double temp_md = Long.parseLong(isoFormat.substring((indexM+1), indexD));
                        sec += (secOfDay * temp_md);
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                    }
                }
            }
            if ( (indexY == -1) && (indexM == -1) ) {
                if (indexD == 0) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG026,"");
                }
                else {
                    try {
                        double temp_d = Long.parseLong(isoFormat.substring(0, indexD));
                        sec += (secOfDay * temp_d);
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.TIMEDURATION_MSG025, "");
                    }
                }
            }
        }
        //Hour
        if (indexH != -1) {
            // The hour number lies between T and H; for example, "T4H" gives 4 * 3600 = 14400.
            if (indexH == (indexT+1))         //If H directly follows T, it means there's no number
            {
                throw new NSException(DatatypeMessageBundle.class, 
                        DatatypeMessageBundle.TIMEDURATION_MSG027,"");
            }
            else {
                try { 
                    double temp_h = Long.parseLong(isoFormat.substring((indexT + 1), indexH));
                    sec += (3600 * temp_h);
                } catch (NumberFormatException e) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG028, "");
                }
             }
        }
        //Minute
        if (indexMin != -1) {
            // The minute number starts after H when there is one, otherwise after T.
            if (indexH != -1) {
                if (indexMin == (indexH+1))         //If M directly follows H, it means there's no number before it
                {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG029,"");
                }
                else { 
                    try {                 //there's an H, work from there
                        double temp_mh = Long.parseLong(isoFormat.substring((indexH + 1),indexMin));
                        sec += (60 * temp_mh);
                     } catch (NumberFormatException e) {
                         throw new NSException(DatatypeMessageBundle.class,
                                 DatatypeMessageBundle.TIMEDURATION_MSG030, "");
                     }
                }
            } else
                {
                       if (indexH == (indexT+1))
                    {
                        throw new NSException(DatatypeMessageBundle.class, 
                                DatatypeMessageBundle.TIMEDURATION_MSG027,"");
                    }
                    else
                    {
                        try {                 //there's no H, work from the T
                            double temp_mh = Long.parseLong(isoFormat.substring((indexT + 1),indexMin));
                            sec += (60 * temp_mh);
                         } catch (NumberFormatException e) {
                             throw new NSException(DatatypeMessageBundle.class, 
                                     DatatypeMessageBundle.TIMEDURATION_MSG030, "");
                         }
                    }
                }
            }

        //Second
        if (indexS != -1) {
            
            // The seconds number starts after the nearest earlier designator among minutes M, H
            // and T. It is parsed as a double, so "6.5S" adds 6.5.
            if (indexMin != -1){
                if (indexS == (indexMin+1)) {
                    throw new NSException(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.TIMEDURATION_MSG031,"");
                }
                else {
                    try {
                        double temp_s = Double.valueOf(isoFormat.substring((indexMin+1), indexS));
                        sec += temp_s;
                    } catch (NumberFormatException e) {
                        throw new NSException(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.TIMEDURATION_MSG032, "");
                    }
                }
            
            }
            if (indexMin == -1){
                if (indexH != -1) {
                    if (indexS == (indexH+1)) {
                        throw new NSException(DatatypeMessageBundle.class,
                                DatatypeMessageBundle.TIMEDURATION_MSG031,"");
                    }
                    else
                    {
                        try {
                            double temp_s = Double.valueOf(isoFormat.substring((indexH+1), indexS));
                            sec += temp_s;
                        } catch (NumberFormatException e) {
                            throw new NSException(DatatypeMessageBundle.class,
                                    DatatypeMessageBundle.TIMEDURATION_MSG032, "");
                        }
                    }
                
                }
                if (indexH == -1) {
                         if (indexS == (indexT+1)) {
                            throw new NSException(DatatypeMessageBundle.class,
                                    DatatypeMessageBundle.TIMEDURATION_MSG031,"");
                        }
                    else
                    {
                        try {
                            double temp_s = Double.valueOf(isoFormat.substring((indexT+1), indexS));
                            sec += temp_s;
                        } catch (NumberFormatException e) {
                            throw new NSException(DatatypeMessageBundle.class, 
                                    DatatypeMessageBundle.TIMEDURATION_MSG032, "");
                        }
                    }

             }
            }
        }

        if (negative)
            sec *= -1.0;

        return sec;
    }   // end convertToSeconds method

    protected final static GregorianCalendar convertToGClender(String s) throws NSException 
    {
        int year  = -1;
        int month = -1;
        int day   = -1;
        int hour  = -1;
        int min   = -1;
        int sec   = -1;
        int addhour  = -1;
        int addmin = -1;
        boolean negative = false;
        boolean hasOffset = false;
        int patternNumber =-1;

        // Matches s against six forms: date-time with an optional offset, time with an optional
        // offset, --MM-DD, ---DD, and date-time or time ending in Z. The index of the first match
        // picks the parsing branch. The positions of T, Z and the first colon are found up front
        // for the branches below.
        int indexT = s.indexOf('T');
        int indexZ = s.indexOf('Z');
        int firstCol = s.indexOf(':');

        //This directly relates to valid strings for each schema.
        String [] strPatterns = new String[6];
        strPatterns[0] = "(-)?\\d{2}(\\d{2})?(-\\d{2})?(-\\d{2})?(T\\d{2}(:\\d{2})?(:\\d{2})?((\\+|-)\\d{2}:\\d{2})?)?";
        strPatterns[1] = "\\d{2}(:\\d{2})?(:\\d{2})?((\\+|-)\\d{2}:\\d{2})?";
        strPatterns[2] = "--\\d{2}-\\d{2}";
        strPatterns[3] = "---\\d{2}";
        strPatterns[4] = "(-)?\\d{2}(\\d{2})?(-\\d{2})?(-\\d{2})?(T\\d{2}(:\\d{2})?(:\\d{2})?)Z";
        strPatterns[5] = "\\d{2}(:\\d{2})?(:\\d{2})?Z";

        // All six patterns are compiled on each call under the shared compiler lock, and a compile
        // failure becomes an NSException.
        Pattern [] patterns = new Pattern[strPatterns.length];
        for (int i = 0; i < strPatterns.length; ++i) {
            if (strPatterns[i].length() > 0) {
                try {
                    synchronized(_compiler) {
                        patterns[i] = _compiler.compile(strPatterns[i]);
                    }
                } catch (MalformedPatternException mpe) {
                    throw new NSException("Invalid Regular Expression: " + strPatterns[i]);
                }
            }
        }

        Map<String,String> hash = checkDurationPattern(s, patterns);

        if(hash.get("valid").equals("false"))throw new NSException("Does not match pattern "+ s +""); 
        
        //patterns are valid, converting will be easier with indeces:
        String numberString = hash.get("patternNumber");
        // patternNumber is present here because a valid result always records the matching index.
        patternNumber = Integer.parseInt(numberString);

        // Example: "2001-05-20T10:30:00+02:00" matches form 0. It gives year 2001, month 4
        // (zero-based), day 20, hour 10, minute 30 and second 0, and an offset of 2 hours is added
        // after the calendar is built.
        if ((patternNumber == 0) || (patternNumber == 4))  //DateTime
        {   
            int firstMinus;

            // A leading minus marks a negative year and is removed before the date is split.
            if(s.charAt(0)=='-'){
                            negative = true;
                            s = s.substring(1);
            }

             firstMinus = s.indexOf('-');

             if ( firstMinus ==-1 ) {  //Year only

                 if (s.length() == 2)        //year is formated yy
                 { 
                     // A two-digit year is scaled by 100, so "19" becomes 1900.
                     year = Integer.parseInt(s) * 100;
                 }
                 else if (s.length() == 4)  //year is yyyy
                 {
                     year = Integer.parseInt(s);
                 }

                if(negative) {
                            year  *=-1;
                }

             }   // now, if ( firstMinus != - 1 )  then time is yyyy-mm or yyyy-mm-dd,  so continue sequantially..

            else { 
                 int secondMinus = s.indexOf('-', (firstMinus + 1));
                           
                year       = Integer.parseInt(s.substring(0,firstMinus));

                if(negative) year  *=-1;

                if (secondMinus == -1) {   //year + month only 
                    // The month is always the two characters after the first '-'. For
                    // "2001-05-20", month = 4 and day = 20, because GregorianCalendar counts
                    // months from zero.
                    month = Integer.parseInt(s.substring((firstMinus + 1),(firstMinus + 3))) - 1; 
                } else {   // year + month + day 
                    month      = Integer.parseInt(s.substring((firstMinus+1), (firstMinus + 3))) - 1;
                    day        = Integer.parseInt(s.substring((secondMinus+1), (secondMinus + 3)));
                }
            }

            if (indexT != -1) {  //time follows date
                // Hour, minute and second are read as two digits after T and after each colon. The
                // hour may be 0 to 24 and the minute 0 to 60; anything else throws, while the
                // second is not range-checked.
                hour = Integer.parseInt(s.substring( (indexT+1), (indexT+3)) );

                //time formatting:
                if( !(hour < 0 || hour > 24)) {   //valid hour      
                    if ( firstCol != -1 ) {
                        min = Integer.parseInt(s.substring( (firstCol+1), (firstCol+3)) );
                        if (min < 0 || min > 60) throw new NSException("The format is invalid ");

                        int secondCol = s.indexOf(':', (firstCol+1));
                        if ( secondCol != -1 ) {   //sec exists
                            sec = Integer.parseInt(s.substring( (secondCol+1), (secondCol+3)) );
                        }  //no seconds
                    }  //no time min..

                } else throw new NSException("The format is invalid ");

                if( indexZ == -1 ){  //no Z, look for a time zone offset
                    // The minus is searched for only from T onward, so date hyphens are not taken
                    // as a sign. If both a plus and a minus are found, no offset is applied.
                    int plus = s.indexOf('+');
                    int minus=s.indexOf('-', indexT);

                    //which ever exists: plus || minus
                    int sign = -1;  
                    if ( (plus == -1) && (minus != -1) ) sign = minus;
                    if ( (plus != -1) && (minus == -1) ) sign = plus;

                    if (sign != -1) {
                        hasOffset = true;
                        int thirdCol = s.indexOf(':', sign);
                        // The offset hours lie between the sign and the next colon, and the
                        // minutes follow that colon. A minus sign negates both before they are
                        // added to the calendar.
                        String temp =  s.substring((sign +1), thirdCol);
                        addhour = Integer.parseInt(temp);
                        if(addhour < 0 || addhour > 24)throw new NSException("The format is invalid ");

                        try {
                        addmin = Integer.parseInt(s.substring(thirdCol + 1)); 
                        } catch (NumberFormatException e){
                            throw new NSException("Value cannot be converted to seconds ");
                        } 

                        if (addmin < 0 || addmin > 60)throw new NSException("The format is invalid ");

                        if (minus != -1) {
                            addhour*=-1;
                            addmin *=-1;
                        }
                    }
                }
            }

            // Fields missing from the input keep -1 when passed to GregorianCalendar.
            GregorianCalendar gcalendar = new GregorianCalendar(year,month,day,hour,min,sec);
            // The offset is applied only when a time zone offset was parsed.
            if( hasOffset ) {
                gcalendar.add(Calendar.HOUR, addhour);
                gcalendar.add(Calendar.MINUTE, addmin);
            }

            return  gcalendar;
        } 
        else if ((patternNumber == 1) || (patternNumber == 5))  //If just Time
        {
            // Time-only forms: the hour is the first two characters, and the date fields stay at
            // -1.
            hour = Integer.parseInt(s.substring(0, 2));
         
             //time formatting:
            if( (hour < 0 || hour > 24)) {
                throw new NSException("The format is invalid ");
            }

            if( firstCol != -1 ){
                min = Integer.parseInt(s.substring( (firstCol+1),  (firstCol+3)));

                if((min < 0 || min > 60)) {
                    throw new NSException("The format is invalid ");
                }

                int secondCol      = s.indexOf(':', (firstCol+1));

                if( secondCol != -1 ) {  //sec exists
                    sec = Integer.parseInt(s.substring((secondCol+1), (secondCol+3))); 

                }
            }

            if( indexZ == -1 ){  //no Z, look for a time zone offset

                int plus = s.indexOf('+');
                // No date comes before a time-only value, so any minus found is the offset sign.
                int minus=s.indexOf('-');

                //plus || minus
                 int sign = -1;  //what ever exists
                if ( (plus == -1) && (minus != -1) ) { sign = minus;}
                if ( (plus != -1) && (minus == -1) ) { sign = plus;}

                if(sign != -1){
                    hasOffset = true;
                    int thirdCol = s.indexOf(':', sign);
                    String temp =  s.substring( (sign +1), thirdCol );
                    addhour = Integer.parseInt(temp);

                    if( addhour < 0 || addhour > 24)throw new NSException("The format is invalid ");

                    try {
                        addmin = Integer.parseInt( s.substring( (thirdCol + 1) ) );
                    } catch (NumberFormatException e) {
                            throw new NSException("Value cannot be converted to seconds ");
                    }
                    if(addmin < 0 || addmin > 60)throw new NSException("The format is invalid ");

                    if(minus != -1) {
                        addhour *=-1;
                        addmin  *=-1;
                    }
                }
            }
            GregorianCalendar gcalendar = new GregorianCalendar(year,month,day,hour,min,sec);
            if( hasOffset ) {
                gcalendar.add(Calendar.HOUR, addhour);
                gcalendar.add(Calendar.MINUTE, addmin);
            }
            return  gcalendar;
        } 
        else if (patternNumber == 2) //MonthDay
        {
            // For "--05-20", characters 2 to 4 give month 4 (zero-based), and the rest gives day
            // 20.
            month = Integer.parseInt( s.substring(2, 4) ) - 1;
            day   = Integer.parseInt(s.substring(5) );

            return new GregorianCalendar( -1, month, day, -1, -1, -1);

        } 
        else if (patternNumber == 3) //Day
        {
            // For "---07" the day is 7, and every other field is -1.
            day  = Integer.parseInt(s.substring(3));  //the two digits after "---"
            return new GregorianCalendar(-1,-1,day,-1,-1,-1);
        }

        //shouldn't be possible
        return null;
    }   // End convertToGClender()
	


    private static final Values[] toArray(HashSet set){
        if(set == null) return null;
         // Serializes each member of the set through ValuesCodable, in the set's iteration order.
         // A null set gives null, so the key is written as null.
         Values[] valArray = new Values[set.size()];
         Iterator it = set.iterator();
         int i =0;
            while(it.hasNext())
            {
                valArray[i] = ((ValuesCodable)it.next()).getValues();
                i++;
            }
            return valArray;
    }

    @Override
    public void setNamespace( Namespace ns )
    {
        // A non-null namespace takes precedence over the owner's namespace in getNamespace.
        _ns = ns;
        _namespaceIsAvailable = (_ns != null);
    }

    protected boolean isNamespaceAvailable()
    {
        return _namespaceIsAvailable;
    }

    protected Namespace getNamespace()
    {
        // Without an explicit namespace this reads the owner's namespace, so an owner must have
        // been set.
        return ( isNamespaceAvailable() ? _ns : _owner.getNamespace() );
    }


    /**
     * Explicit namespace; _namespaceIsAvailable records whether it is non-null.
     */
    Namespace      _ns;
    boolean        _namespaceIsAvailable;

    public static final String KEY_DT_CLASS       = "ct_class";
    public static final String KEY_DT_INTERNALTYPE = "internalType";
    public static final String KEY_DT_CONTENTTYPE = "contentType";
    public static final String KEY_DT_IS_EXPANDED  = "isExpanded";
    static final String VALUE_DT_CONTENTTYPE   = "simple";

    /**
     * this static method will create a Datatype object from a String of
     * data type name and set its namespace.
     */
    public static Datatype create(Namespace ns, String type) throws NSException {
        // The namespace is set after construction; create(String) throws for unknown names rather
        // than returning null.
        Datatype dt = create(type);
        if(dt != null){
            dt.setNamespace(ns);
        }
        return dt;
    }

    /**
     * this static method will create a Datatype object from an IData object.
     * Depending on the content type, it might create a DatatypeRef (for
     * reference datatype) or a proper Datatype object.
     */
    public final static Datatype create(Namespace ns, IData values) throws NSException {
        // create(IData) may return null for an unknown internal type; in that case no namespace is
        // set and null is returned.
        Datatype dt = create(values);
        if(dt != null){
            dt.setNamespace(ns);
        }        
        return dt;
    }

    /**
     * this static method will create a DatatypeRef referring to the
     * given target name.
     */
    public final static Datatype create(Namespace ns, QName targetName) {
        // Builds a reference to targetName without checking that the target exists.
        Datatype dt = new DatatypeRef(targetName);
        dt.setNamespace(ns);
        return dt;
    }

        @Override
        public int compare(Sortable other, boolean reverse, int column)
            {
		// Orders by name, ignoring case, and only against TypeDef values; anything else compares
		// as equal. The reverse and column arguments are not used.
		if(other instanceof TypeDef) {
            return getName().toLowerCase().compareTo(((TypeDef)other).getName().toLowerCase());
        } else{
            return 0;
          }
    }

    public abstract boolean equals(String left, String right); 

    /**
     * Set by setDestroyed; nothing here resets it.
     */
    boolean _isDestroyed = false;

    /**
     * This static method will replace all embeded '\r', '\t' and '\n' characters with ' '.
     * Return a new string or the original string if no characters replaced.
     */
    public static String replace(String s) {
        // Example: "a\tb\n" becomes "a b " with the same length. When nothing changes, the
        // original string is returned, so callers may get the same instance back.
        if (s == null)
            return null;

        int length = s.length();
        char[] ca = new char[length];
        s.getChars(0, length, ca, 0);
        boolean valueChanged = false;
        for (int i=0; i<ca.length; ++i) {
            char ch = ca[i];
            if (ch == '\r' || ch == '\t' || ch == '\n') {
                ca[i] = ' ';
                valueChanged = true;
            }
        }
        return (valueChanged) ? new String(ca) : s;
    }

    /**
     * replaces all embeded '\r', '\t' and '\n' characters with ' '.
     * Then replaces consecutive spaces with a single ' ' and trims leading and trailing spaces.
     * Return a new string or the original string if no characters replaced.
     */
    public static String collapse(String s) {
        StringBuilder sb;
        int length, i;
        boolean prevWasSpace, valueChanged;
        String cs;
        char ch;

        // Input must be non-null; handleWhiteSpace checks for null before calling. Example: "  a
        // \t b " becomes "  a   b " after replace, then " a b " after runs of spaces are merged,
        // then "a b" after trimming.
        cs   = replace(s);
        length   = cs.length();
        sb       = new StringBuilder(length);
        valueChanged  = prevWasSpace  = false;

        for (i=0; i<length; ++i) {
            ch = cs.charAt(i);
            if (ch == ' ') {
                if (!prevWasSpace) {
                    prevWasSpace = true;
                    sb.append(' ');
                    valueChanged = true;
                }
            } else {
                prevWasSpace = false;
                sb.append(ch);
            }
        }
        // Any string that contains a space is rebuilt and trimmed. A string with no spaces after
        // replacement is returned as it is.
        return (valueChanged) ? sb.toString().trim() : cs;
    }

    public static String handleWhiteSpace(String s, int wsType) {
        if (s == null)
            return null;
        String hs = null;
        // Any wsType other than replace or collapse, including preserve, returns the input
        // unchanged.
        if (wsType==WHITE_SPACE_REPLACE_INT) {
            hs = replace(s);
        } else if (wsType==WHITE_SPACE_COLLAPSE_INT) {
            hs = collapse(s);
        } else {
            // wsType = WHITE_SPACE_PRESERVE_INT
            hs = s;
        }
        return hs;
    }

    /**
     * Whitespace modes understood by handleWhiteSpace.
     */
    final static int WHITE_SPACE_PRESERVE_INT = 1;
    final static int WHITE_SPACE_REPLACE_INT  = 2;
    final static int WHITE_SPACE_COLLAPSE_INT = 3;

    public static void throwNSException(List errors, Locale locale) throws NSException {
        // Always throws, even for an empty list, in which case the message is empty. Each message
        // is rendered in the given locale and ends with a newline.
        StringBuilder sb  = new StringBuilder();
        int size = errors.size();

        for (int i=0; i<size; ++i) {
            sb.append( ((LocalizedMessage)errors.get(i)).getLocalizedMessage(locale));
            sb.append('\n');
        }

        throw new NSException(sb.toString());
    }
    
    @Override
    public boolean targetExists()
    {
        return true;
    }
    
    @Override
    public boolean isUnionType()
    {
        return false;
    }
    
    @Override
    public boolean isListType()
    {
        return false;
    }
    
    @Override
    public QName getQName()
    {
        // A QName needs both a local name and an owner, whose target namespace supplies the
        // namespace part; otherwise the result is null.
        return (_ncName != null && getOwner() != null?
                QName.create(getOwner().getTargetNamespace(), _ncName): null);
    }
    
    @Override
    public void setExpanded(boolean isExpanded)
    {
        _isExpanded = isExpanded;
    }

    @Override
    public boolean isExpanded()
    {
    	return _isExpanded;
    }

    @Override
    public NSName getTargetOwnerName()
    {
    	return null;
    }

    @Override
    public void setTargetOwnerName(NSName name)
    {
    	// do nothing by design
    }

    @Override
    public XSNode[] edges()
    {
    	// The graph children are the base type, when there is one, followed by one LegacyFacet per
    	// facet key in metadata order. A facet that is not set still appears, with a null value.
    	List<XSNode> c = new ArrayList<XSNode>();

    	IData facets = getFacets();
    	String[] keys = getFacetKeys();

    	Datatype baseType = getBase();
    	if (baseType != null) {
    		c.add(baseType);
    	}

    	IDataCursor fc = facets.getCursor();
    	for (int i = 0; i < keys.length; i++) {
    		String key = keys[i];
    		Object value = IDataUtil.get(fc, keys[i]);
    		c.add(new LegacyFacet(key, value));
    	}

    	return (XSNode[])( (List)c ).toArray(new XSNode[c.size()]);
    }

    @Override
    public boolean isTerminal()
    {
    	return false;
    }

    public String[] getFacetKeys()
    {
            // The facet keys are the field names of the subclass's facet metadata record, in the
            // record's order.
            NSRecord record = getFacetsMetadata();
            NSField[] fields = record.getFields();
            String[] facetKeys = new String[fields.length];
            for( int i = 0; i < facetKeys.length; i++ ) {
                    facetKeys[i] = fields[i].getName();
            }
            return facetKeys;
    }

    protected static void addError( List<LocalizedMessage> errorList, String bundleKey)
       {
           // Messages are built from DatatypeMessageBundle keys and rendered later in the caller's
           // locale.
           errorList.add(new LocalizedMessage(DatatypeMessageBundle.class,
                                                bundleKey, ""));
       }
       
    protected static void addError( List<LocalizedMessage> errorList, String bundleKey, String substitution )
       {
           // Variant whose message carries one substitution value.
           errorList.add(new LocalizedMessage(DatatypeMessageBundle.class,
                                                bundleKey, "", substitution));
       }
    
    /**
     * Gets the value for facet constraints that would be displayable to user.
     * Default case: return null
     */
	@Override
	public Constraint[] getDisplayableConstraints() {
		return null;
	}
}
