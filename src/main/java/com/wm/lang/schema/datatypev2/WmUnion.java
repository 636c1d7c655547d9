/*
 * Describes an XML Schema union datatype whose members are other Datatypes reached by index
 * through size() and getDataType. Only enumeration and pattern facets may be set on it.
 * setConstraints checks each enumeration value against the members in order and tags it with the
 * first member primitive type that parses it. validate first checks the pattern, then requires at
 * least one member to accept the value, then checks the enumeration. The constraint getters,
 * edges() and toFormattedString report the union's own facets and its members.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class WmUnion extends InterDatatype implements Datatype2Keys, XSNonTerminal
{
  /**
   * Instance array returned by getNumInValidKeys. getNumValidKeys returns null instead of a list.
   */
  int[] _invalidFacetKeys = {0,
                             1,
                             2,
                             5,
                             6,
                             7,
                             8,
                             9,
                             10,
                             11
                            };

 /**
  * Per-instance cache for getFacetsMetadata, unlike the static caches of the simple string types.
  */
 NSRecord _nsRecord = null;
 
  public WmUnion(QName[] targetNames)
  {  
    super(targetNames, DATATYPE_UNION);
  }

  /**
   * Built directly from member Datatypes. _internalType is set here because this path does not
   * pass a union marker to the superclass, unlike the QName[] constructor.
   */
  public WmUnion(Datatype[] targetTypes)
  {  
    super(targetTypes);
    _internalType = 4;
  }

  public WmUnion()
  {  
    // The cast picks the QName[] constructor, since a bare null would match both array
    // constructors.
    this((QName[]) null);
  }
  
  
  public int[] getNumValidKeys() {
  
    return null;
    
  }

  public int[] getNumInValidKeys() {
    return _invalidFacetKeys;
  }
    
  public void setFacets(IData facets)
  {
  };
  
  public void setFacets(IData facets, Locale locale) throws NSException 
  {
  };

  /**
   * All facet types are checked before any is processed, so one wrong facet throws at once and
   * nothing is built. Errors found later are gathered and thrown together, and _pattern and _enum
   * are replaced only when there are none. If cArray has no enumeration, a successful call clears
   * _enum to null.
   */
  public void setConstraints(Constraint[] cArray, Locale locale) throws NSException 
  {
  
    FEnumeration[] enumvar = null;
    FPattern pattern = null;
    String value = null;
    
    // do we have any errors in setting the Constraints  ?
    Vector errors = new Vector();
    Datatype datatype = null;
    // Number of member types. It bounds the member search for each enumeration value.
    int len = size();
    boolean hasBase = true;
     
    // only enumeration and pattern facets may be applied on a union
       
    for (int j=0; j<cArray.length; j++) {
      
      int type = cArray[j].getFacetType();

       if (type != 4 && type != 3){
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
      }
}    
    for (int i=0; i<cArray.length; i++)
    {
       int facetType = cArray[i].getFacetType(); 
       String[] temp  = cArray[i].getValue();
       
       // A constraint with a null value array is skipped, so it neither sets nor fails its facet.
       if (temp == null)
       {
          continue;
       }
       Facet facet = null;
       switch(facetType)
       {
          case FACET_PATTERN: 
             try
             {
                pattern = (FPattern)facet.create("pattern");
                pattern.setFacetValue(temp,-1);
             }
             catch(NSException e)
             {
                // invalid pattern
                errors.addElement( new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "") );
             }
             break;

          // Builds one FEnumeration per value and stores it at the value's index in enumvar, so
          // the order of the values is kept.
          case 4:
             try
             {
               enumvar = new FEnumeration[temp.length];
               CanonicalValue cValue = null;
               for (int j=0; j<temp.length; j++)
               {
                 value = temp[j];
                 cValue = null;
                     
                 // Members are tried in declaration order and the first one that parses the value
                 // wins. For example, with members [int, string], "5" is tagged as int and "abc"
                 // as string.
                 for (int k=0; k<len; k++)
                 {  
                     datatype = (Datatype)getDataType( k);
                     // a member without a base type stops the check and its values are not validated
                     hasBase = ( datatype !=null && datatype.getBase() !=null );
                     // Leaving the loop here sets hasBase to false, so no INVALID_ENUM error is
                     // recorded for this value and its enumvar slot stays null.
                     if(!hasBase)
                        break; 
                     if (datatype !=null)
                     {
                         try
                         {
                             // A parse failure leaves cValue null, as it is cleared for each
                             // enumeration entry.
                             cValue = CanonicalValue.createCanonicalValue( datatype.getPrimitiveType(), value);
                         } catch (NSException e) {}

                         if (cValue !=null)
                         {
                           FEnumeration fe = (FEnumeration)facet.create("enumeration");
                           fe.setFacetValue(value, datatype.getPrimitiveType());
                           enumvar[j] = fe;
                           break;
                         } 
                      }
                 }
                 // Reached when no member parsed the value. An error is recorded only if the
                 // search did not stop at a member without a base.
                 if (cValue == null)
                 { 
                   if (hasBase)     
                      errors.addElement( new LocalizedMessage  (DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_ENUM,
                        "", value));
   
                 }
                 }
            }
	    catch(NSException e)
            {
                // invalid enum
                errors.addElement( new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "") );
            }
            break;
       }
    }
    // do we have any errors
    if (errors.size() ==0)
    {
      _pattern = pattern;
      _enum    = enumvar;
    }
    else
    {
       // Reports every gathered message in one exception localized for the caller's locale.
       throwNSException(errors, locale);
    }
   
  };



  /**
   * Rebuilds constraints from the stored facets, with the enumeration first and the pattern
   * second. Enumeration entries whose canonical value is null stay as null slots in the string
   * array. An empty array means no facets are set.
   */
  public Constraint[] getConstraints()
  {
    Vector holder = new Vector();
    Constraint temp      = null;
    String[] tArray = null;
    CanonicalValue cValue = null;

    if(_enum != null)
    {
      tArray = new String[_enum.length];
      for (int i=0; i<_enum.length; i++)
      { 
        cValue = _enum[i].getValue();
        if (cValue != null)
          tArray[i] = cValue.toString();
        else
          tArray[i] = null;
      }
      temp = Constraint.create( FACET_ENUMERATION, tArray,false);
      holder.addElement(temp);
    }
    if(_pattern != null)
    {
      tArray = _pattern.getStringPatterns();
      temp = Constraint.create( FACET_PATTERN, tArray,false);
      holder.addElement(temp);
    } 
    Constraint[] cArray = new Constraint[holder.size()];
    for(int i=0; i<cArray.length; i++)
    {
      cArray[i] = (Constraint)holder.elementAt(i);
    }
    return cArray; 
  };

/**
 * Same as getConstraints, but each member type's own constraints are appended after the union's
 * facets, in member order. Members that are null are skipped.
 */
public Constraint[] getDisplayableConstraints()
  {
    Vector holder = new Vector();
    Constraint temp      = null;
    String[] tArray = null;
    CanonicalValue cValue = null;
    if(_enum != null)
    {
      tArray = new String[_enum.length];
      for (int i=0; i<_enum.length; i++)
      { 
        cValue = _enum[i].getValue();
        if (cValue != null)
          tArray[i] = cValue.toString();
        else
          tArray[i] = null;
      }
      temp = Constraint.create( FACET_ENUMERATION, tArray,false);
      holder.addElement(temp);
    }
    if(_pattern != null)
    {
      tArray = _pattern.getStringPatterns();
      temp = Constraint.create( FACET_PATTERN, tArray,false);
      holder.addElement(temp);
    } 
    
    //  check the facets of the member types
    //
    Datatype datatype = null;
    int len = size();
    for (int i=0; i<len; i++)
      {  
        datatype = (Datatype)getDataType( i);
        if (datatype!=null)
          {
            Constraint[] tempArray = datatype.getConstraints();
            for (int ii=0; ii<tempArray.length; ii++)
            {
              holder.addElement( tempArray[ii] );
            }      
          }
      }





    Constraint[] cArray = new Constraint[holder.size()];
    for(int i=0; i<cArray.length; i++)
    {
      cArray[i] = (Constraint)holder.elementAt(i);
    }
    return cArray; 
  };




  
  /**
   * Offers only enumeration and pattern, matching the two facet types setConstraints accepts.
   */
  public NSRecord getFacetsMetadata()
  {
    if (_nsRecord == null)
    {
      _nsRecord = new NSRecord( null );
      NSField nsf;

      nsf = new NSField( null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY );
      _nsRecord.addField( nsf );

      nsf = new NSField( null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY );
      _nsRecord.addField( nsf );
    }
    return _nsRecord;
  }
  
  public boolean validate( String data, Object context)
  { 
    boolean valid = true;
  
    // The context must be a ValidationWorkspace. A null context fails validation without recording
    // any error.
    ValidationWorkspace workspace = (ValidationWorkspace)context;
    if( workspace == null )
       return false;

    // isCompleted is checked before each stage so validation stops as soon as the workspace says
    // it is done.
    if( workspace.isCompleted() )
      return valid;

    if( _pattern !=null )
    {
     if (!_pattern.validate(data, null))
     {
       workspace.addError( "DT-012",
              new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, ""));
     }
    }
    
    if( workspace.isCompleted() )
      return valid;

    Datatype datatype = null;
    int len = size();
    boolean isValid = false;
    for (int i=0; i<len; i++)
    {  
       datatype = (Datatype)getDataType( i);

       if (datatype != null)
       {
        // Each member is validated against a fresh dummyWorkSpace, so errors from members that
        // reject the value are not added to the caller's workspace.
        dummyWorkSpace dContext = new dummyWorkSpace();
        isValid = datatype.validate(data, dContext);
         if (isValid)
         { 
         break;}

       }   
    }
    // Fails only when no member accepted the value. A union with no members also ends up here,
    // because isValid stays false.
    if(!isValid) {
    valid = false;
    workspace.addError( "DT-Union002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
    }

    if( workspace.isCompleted() )
      return valid;
     
     // check the value against the enumeration facets, each using its own value type
     CanonicalValue cValue = null;
     CanonicalValue temp = null;
     boolean enumValid = false;
     int type = -1;
     if(this._enum != null)
     {
       // Each entry is checked with the value type it was tagged with in setConstraints, so data
       // is parsed again for each entry's type. The first entry that matches returns true at once.
       for (int i=0; i<_enum.length; i++) {
         FEnumeration f = _enum[i];
         if (f!=null)
         {
           temp = f.getValue();
           if (temp != null)
           {
              type = temp.getType();
             try
             {
               cValue = CanonicalValue.createCanonicalValue(type, data);
             } catch(NSException e) { }
           }
           if (cValue != null)
              enumValid = f.validate(data,cValue);
	}
           if (enumValid)
              return enumValid;
          } 
          // Reached only when an enumeration exists and no entry matched. The DT-Union002 error
          // recorded earlier does not stop this stage unless the workspace is completed.
          valid = false;
          workspace.addError( "ERR001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
    }
    return valid;
  }
  
  public Values getValues() {
    Object[][] o = new Object[][] {
      {"internalType", "union"}
    };
    // Adds the internalType "union" marker to the superclass's values.
    return super.getValues().copyFrom(new Values(o));
  }
  
  public void setValues(Values val) {
    super.setValues(val);
  }
  /**
    * Returns the datatype as IData, marked with internalType "union".
    */
    public IData getAsData() {
        IData val = super.getAsData();
         IDataCursor ic = val.getCursor();
        // Inserts the union marker through the cursor. The cursor is destroyed afterwards, and the
        // IData itself is returned.
        ic.insertAfter("internalType","union");
        ic.destroy();
        return val;
   }

    public void setFromData(IData val) {
        super.setFromData(val);
   }

   /**
    * Uses the local _ncName when it is non-empty. Otherwise it falls back to the source name.
    */
   public String getName() {
      if ( _ncName != null && _ncName.length() > 0 )
         return _ncName ;
      return getSourceName();
    }
   public boolean isProxy() {
         return false;
    }
    public int getPrimitiveType() {
      return -1;
   }
    
   /**
    * Returns null when there are no members. Otherwise there is one slot per member, and a slot
    * stays null where getDataType returned null.
    */
   public String[] getPrimitiveNames() {
      Datatype datatype = null;
      int len = size();
      if (len == 0)
         return null;
      String[] pTypeNames = new String[len];
      for (int i=0; i<len; i++)
      {  
          datatype = (Datatype)getDataType( i);
          if (datatype !=null)
             pTypeNames[i] = datatype.getPrimitiveName();
      }
      return pTypeNames;
   }
   
  public QName[] getPrimitiveQNames()
  {
    Datatype datatype = null;
    int len = size();
     if (len == 0)
         return null;

    QName[] qNames = new QName[len];      
    for (int i=0; i<len; i++)
      {  
        datatype = (Datatype)getDataType( i);
        if (datatype!=null)
        {
          qNames[i] = datatype.getPrimitiveQName();
        }
      }
    return qNames;
  }

  /**
   * Unlike the two methods above, this copies members without checking for null, so the array may
   * hold null entries.
   */
  public Datatype[] getMemberTypes()
  {
    Datatype datatype = null;
    int len = size();
     if (len == 0)
         return null;

    Datatype[] memberTypes = new Datatype[len];      
    for (int i=0; i<len; i++)
      {  
        datatype = (Datatype)getDataType( i);
        memberTypes[i] = datatype;
      }
    return memberTypes;
  }
  
  public boolean isUnionType() {
     return true;
  }

  
    /**
     * Edges are ordered as base type (only if present and not a proxy), then each non-null member,
     * then the union's own constraints.
     */
    public XSNode[] edges()
    {    
      List c = new ArrayList(); 
      Datatype baseType = getBase();
      if (baseType != null && !baseType.isProxy())
      {
          c.add(baseType);
      }
      
      int len = size();
      
      for (int j=0; j<len; j++)
      {
        Datatype memberType = (Datatype)getDataType( j);
        if (memberType !=null)
        {
            memberType.getQName();

            c.add(memberType);
        }        
      }
      
      Constraint[] constraints = getConstraints();
      for (int i=0; i<constraints.length; i++)
      {
          c.add(constraints[i]);
      }
      
      XSNode[] edges = new XSNode[c.size()];
      
      c.toArray(edges); 
      
      return edges;
    }

public String toFormattedString()
{
  return toFormattedString(0);
}

public String toFormattedString(int offset)
{
  // offset times WmTag.formatWidth must not exceed the length of the space literal, or substring
  // throws StringIndexOutOfBoundsException.
  String pad = "                                                                                      ".substring( 0, offset*com.wm.lang.schema.WmTag.formatWidth );
  StringBuilder sb = new StringBuilder();
  sb.append( super.toFormattedString(offset) );
  
      Datatype[] dts = getMemberTypes();
      if (dts != null && dts.length > 0)
      {
        sb.append(pad + "members =\n");
        for (Datatype dt : dts)
        {
          // a member whose type is not found is left out
          if (dt == null)
            continue;
          sb.append(pad + com.wm.lang.schema.WmTag.formatIndent() + dt.getClass().getName() + "\n");
          // Member details are printed two levels deeper than the union itself. The class name
          // line above them is printed one indent deeper.
          sb.append(dt.toFormattedString(offset+2) + "\n");
        }
      }
    return sb.toString();
  }


}
