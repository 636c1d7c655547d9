/*
 * Models a union datatype: a string is accepted when at least one member datatype validates it,
 * and optional pattern and enumeration facets narrow that further. setFacets checks new facets and
 * collects every problem before deciding; it stores the enumeration and pattern strings only when
 * nothing was wrong, and otherwise throws. validate runs the inherited check first, then the
 * member, pattern and enumeration checks, and returns early whenever the ValidationWorkspace
 * reports it is completed. The serialization methods carry the enumeration alongside the
 * superclass state, and edges exposes the base type, some member types and the facets as graph
 * nodes.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmUnion extends InterDatatype implements Errors, XSNonTerminal
{
  /**
   * Enumeration facet values; null means validate applies no enumeration restriction.
   */
  String[] _enum = null;
  /**
   * Facet metadata built lazily on first request and kept for this instance.
   */
  NSRecord _nsRecord = null;

  public WmUnion(QName[] memberTypes) {
    super(memberTypes, DATATYPE_UNION);
  }

  public WmUnion(Datatype[] memberTypes) {
    super(memberTypes);
    _internalType = 4;
  }

  public WmUnion() {
    this((QName[]) null);
  }
  /**
   * Rebuilds a union from serialized IData; setFromData restores the superclass state and then the
   * enumeration.
   */
  WmUnion(IData d) {
    super();
    setFromData(d);
    _internalType = 4;
  }

  WmUnion(Values val) {
    super();
    setValues(val);
    _internalType = 4;
  }

  public IData getFacets() {
    IData val = super.getFacets();
    IDataCursor ic = val.getCursor();
    ic.insertAfter("enumeration", _enum);
    ic.destroy();
    return val;
  }

  /**
   * The superclass facets are applied first, so a failure there throws before any union-specific
   * check runs.
   */
  public void setFacets(IData facets, Locale locale) throws NSException {
    List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
    super.setFacets(facets, locale);

    IDataCursor ic = facets.getCursor();
    Pattern[] patterns = null;
    String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
    if (strPatterns != null) {
      patterns = new Pattern[strPatterns.length];
      for (int i = 0; i < strPatterns.length; i++) {
        // Empty pattern strings are skipped and leave a null slot; non-empty ones are compiled
        // only to report malformed expressions.
        if (strPatterns[i].length() > 0) {
          try {
            // Compilation is done while holding the lock on _compiler.
            synchronized(_compiler) {
              patterns[i] = _compiler.compile(strPatterns[i]);
            }
          } catch (MalformedPatternException mpe) {
            addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
          }
        }
      }
    }

    String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
    if (enumeration != null) {
      String s = null;
      boolean valid = false;
      Datatype datatype = null;
      int len = size();
      boolean hasBase = true;
      for (int j = 0; j < enumeration.length; j++) {
        // accepts an enumeration value of a union if it is valid for at least one of the member types
        s = enumeration[j];
        for (int i = 0; i < len; i++) {
          datatype = getDataType(i);
          // A member with a base type is tried with a throwaway dummyWorkSpace, so its own error
          // messages are not kept.
          hasBase = (datatype != null && datatype.getBase() != null);
            //If a type does not have a base type (not a simple type), exit the loop, since we cannot determine if the value is valid or not
          if (hasBase) {
            if (datatype != null) {
              valid = datatype.validate(s, new dummyWorkSpace());
              if (valid)
                break;
            }
          }
          else
            break;
        }
        // An error is reported only if no member accepted the value and the last member examined
        // had a base. For example, with members [int, a type with no base], "abc" fails int, then
        // the search stops at the second member with hasBase false, and no error is added.
        if (valid == false && hasBase == true) 
        {
          addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
        }
      }
    }
    // Nothing is committed unless every pattern and enumeration value passed, so a failed call
    // leaves the earlier _enum and _strPatterns in place.
    if (errors.isEmpty()) {
      _enum = enumeration;
      _strPatterns = strPatterns;
    } else
      throwNSException(errors, locale);
    ic.destroy();
  }

  public NSRecord getFacetsMetadata() {
    // Describes the two union facets, enumeration and pattern, as string-array fields.
    if (_nsRecord == null) {
      _nsRecord = new NSRecord(null);
      NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
      _nsRecord.addField(nsf);
      nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
      _nsRecord.addField(nsf);
    }
    return _nsRecord;
  }
  public boolean validate(String s, Object context) {
    boolean valid = true;
    // call Datatype validate, if this fails, we should not continue
    valid = super.validate(s, context);
    if (valid == false)
      return valid;

    ValidationWorkspace workspace = (ValidationWorkspace)context;
    // A missing workspace fails validation even when the superclass check passed.
    if (workspace == null)
      return false;
    
    // Each isCompleted check lets the workspace cut validation short; the result gathered so far
    // is returned.
    if(workspace.isCompleted())
      return valid;
    // Confirm that String s is valid against at least one member type
    int len = size();
    boolean isValid = false;
    // Each member is tried with its own dummyWorkSpace, and the first member that accepts s ends
    // the search.
    for (int i = 0; i < len; i++) {
      Datatype datatype = getDataType(i);
      if (datatype != null) {
        dummyWorkSpace dContext = new dummyWorkSpace();
        isValid = datatype.validate(s, dContext);
        if (isValid)
          break;
      }
    }

    if (isValid == false) {
      valid = false;
      // DT-Union002 is recorded when no member accepted the value.
      workspace.addError("DT-Union002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
    }

    if(workspace.isCompleted())
      return valid;
    // check against pattern
    if (!checkPattern(s, workspace)) {
      // Don't return immediately, so that later checks can still add errors
      // while the workspace is not completed.
      valid = false;
    }
    
    if(workspace.isCompleted())
      return valid;
    
    // A value passes only if some member accepts both s and an enumeration entry and judges them
    // equal through its own equals(String, String), not plain string equality. The first such pair
    // returns at once.
    if (_enum != null) {
      for (int i = 0; i < len; i++) {
        Datatype datatype = getDataType(i);
        if (datatype != null) {
          dummyWorkSpace dContext = new dummyWorkSpace();
          if (datatype.validate(s, dContext)) {
            // verify if String s in within the enumeration list of the instance of this union type
            for (int j = 0; j < _enum.length; j++) {
              if (datatype.validate(_enum[j], dContext) && datatype.equals(s, _enum[j]))
                return valid;
            }
          }
        }
      } 
      // Reached when no member/entry pair matched, including the case where no member accepts s.
      valid = false;
      workspace.addError("DT-Union001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
    }
    return valid;
  }
    
  public Values getValues() {
    // The union marker is written as "internalType" so the stored form records the union kind
    // along with the enumeration.
    Object[][] o = {{"enumeration", _enum },{"internalType", "union"}};
    return super.getValues().copyFrom(new Values(o));
  }
  public void setValues(Values val) {
    super.setValues(val);
    _enum = (String[]) val.get("enumeration");
  }
  public IData getAsData() {
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    ic.insertAfter("enumeration", _enum);
    ic.insertAfter("internalType", "union");
    ic.destroy();
    return val;
  }
  public void setFromData(IData val) {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    _enum = (String[]) IDataUtil.get(ic, "enumeration");
    ic.destroy();
  }
  /**
   * Unlike getValues and getAsData, the view adds only the enumeration, without an internalType
   * entry.
   */
  public Values getView() {
    Object[][] o = {{"enumeration", _enum }};
    return super.getView().copyFrom(new Values(o));
  } 
    
  public String getName() {
    // A non-empty _ncName wins; otherwise the source name is used.
    if (_ncName != null && _ncName.length() > 0)
      return _ncName;
    return getSourceName();
  }

  public boolean isProxy() {
    return false;
  }

  public boolean isUnionType() {
    return true;
  }

  // implement XSNonTerminal methods
  public XSNode[] edges() {
    // Builds the graph neighbours: a non-proxy base type, the member types, and one LegacyFacet
    // per facet key.
    List c = new ArrayList();
    IData facets = getFacets();
    String[] keys = getFacetKeys();
    Datatype baseType = getBase();
    if (baseType != null && !baseType.isProxy())
        c.add(baseType);
    int len = size();
    for (int j = 0; j < len; j++) {
      Datatype memberType = getDataType(j);
      if (memberType != null) {
        QName memberTypeQName = memberType.getQName();
        // Only built-in members or anonymous members (null QName) become edges; named non-built-in
        // members are left out. The two tests exclude each other, so each member is added at most
        // once.
        if (memberTypeQName != null && BuiltInSimpleTypes.isBuiltIn(memberTypeQName))
          c.add(memberType);
        if (memberTypeQName == null)
          c.add(memberType);
      }
    }
    IDataCursor fc = facets.getCursor();
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      Object value = IDataUtil.get(fc, keys[i]);
      c.add(new LegacyFacet(key, value));
    }
    XSNode[] edges = new XSNode[c.size()];
    c.toArray(edges);
    return edges;
  }
  
  /**
   * Returns exactly what getConstraints returns.
   */
  public Constraint[] getDisplayableConstraints(){
    return getConstraints();
  }

}
