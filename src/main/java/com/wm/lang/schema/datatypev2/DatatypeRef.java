package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <code>DatatypeRef</code> is a proxy that forwards simple type queries
 * to the referenced datatype.
 */
public class DatatypeRef extends InterDatatype {

  /**
   * Create new <code>DatatypeRef</code>.<br>
   *
   * @param targetName  target to which we refer
   */
  public DatatypeRef(QName targetName) {
    super(targetName, DATATYPE_REFERENCE);
  }

  public DatatypeRef(String targetNS, String ncName){
      this(QName.create(targetNS,ncName));
  }
  
  DatatypeRef(IData values) {
      super();
      this.setFromData(values);
  }
  
  /**
   * Create new <code>DatatypeRef</code>.<br>
   *
   * @param b2bns namespace in which to create name
   * @param target  target to which we refer
   * @param targetB2BQName  target to which we refer, as NSName
   */
  public static DatatypeRef create(Namespace b2bns, QName target, NSName targetB2BQName) {
    DatatypeRef ref = new DatatypeRef(target);
    ref.setNamespace(b2bns);
    ref.setTargetOwnerNSName(targetB2BQName);
    return ref;
  }

  /**
   * Like most queries here, this forwards to the resolved target and returns null when the target
   * cannot be found.
   */
  public IData getFacets(){
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?datatype.getFacets():null;
  }

  /**
   * Both setFacets overloads do nothing on purpose, because a proxy keeps no facets of its own.
   */
  public void setFacets(IData facets) throws NSException {
    // DatatypeRef is a proxy, it does not have (or want) any facets or
    // base type defined
  }

  public void setFacets(IData facets, Locale locale)
  throws NSException {
    // DatatypeRef is a proxy, it does not have (or want) any facets or
    // base type defined
  }

  @Override
  public Constraint[] getConstraints(){
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?datatype.getConstraints():null;
  }

  @Override
  public Constraint[] getDisplayableConstraints() {
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?datatype.getDisplayableConstraints():null;
  }

  /**
   * Also ignored on purpose: constraints always come from the target.
   */
  @Override
  public void setConstraints(Constraint [] constraints){
  }

  @Override
  public void setConstraints(Constraint [] constraints, Locale locale){
  }

  public SimpleType getBaseType() {
    SimpleType datatype = getDatatype();
    // A "dtVersion1" target belongs to the older datatype package, so it must be cast to that
    // class to reach getBase.
    if (datatype != null && datatype.getVersion().equals("dtVersion1")) {
      return ((com.wm.lang.schema.datatype.Datatype) datatype).getBase();
    }
    return datatype!=null?((Datatype)datatype).getBase():null;
  }

  @Override
  public int[] getNumValidKeys() {
    return null;
  }

  @Override
  public int[] getNumInValidKeys() {
    return null;
  }

  @Override
  public NSRecord getFacetsMetadata() {
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?getDatatype().getFacetsMetadata():null;
  }

  @Override
  public boolean validate(String data, Object context){
    SimpleType datatype = getDatatype();
    if (datatype != null) {
      return datatype.validate(data, context);
    }
    //
    // if we get here, we couldn't find the target type
    //
    
    ValidationWorkspace workspace = (ValidationWorkspace)context;
    // Assumes the context is a ValidationWorkspace; any other context type makes this cast throw.
    workspace.addError("DT-100", "Unable to locate type definition");
    return false;
  }

  @Override
  public String getTypeName() {
    // get name from target datatype
    SimpleType datatype = getDatatype();
    return datatype!=null?getDatatype().getTypeName():null;
  }

  @Override
  public String getName() {
    // get name from target datatype
    SimpleType datatype = getDatatype();
    // When the target cannot be resolved, this falls back to the local name of the referenced
    // QName so a name is still shown.
    return datatype!=null?getDatatype().getName():_targetNames[0].getNCName();
  }

  @Override
  public String getSourceName() {
    // get sourceName from target datatype
    SimpleType datatype = getDatatype();
    return datatype!=null?getDatatype().getSourceName():null;
  }

  @Override
  public QName[] getPrimitiveQNames() {
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?datatype.getPrimitiveQNames():null;
  }

  public QName getTargetName() {
	return _targetNames[0];  // A datatype reference must have one and only one qname
  }

  void setTargetOwnerNSName(NSName name) {
    _targetOwnerNSName = name;
  }

  public boolean isProxy() {
    return true;
  }

  /**
   * An explicitly set owner name comes first; after that the node's own owner name is used, and
   * null is returned when neither is set.
   */
  public NSName getTargetOwnerNSName() {
    if ( _targetOwnerNSName != null ) {
      return ( _targetOwnerNSName );
    } else if ( _owner != null ) {
      return ( ( (NSNode) _owner ).getNSName() );
    }
    return ( null );
  }

  public QName getQName(){
	return getTargetName();
  }

  public boolean targetExists(){
      return getDatatype() != null ? true : false;
  }

  public boolean isValidlyDerivedFrom(QName name){
	SimpleType datatype = getDatatype();
    return datatype != null ? datatype.isValidlyDerivedFrom(name) : false;
  }
  
  public boolean validate(String data, Object node, Object context, String baseLocationPath) {
    // If the element node has no xsi:type, or its xsi:type is the type we refer to,
    // validate against the referenced type.
    //
    // If the elementNode has an xsi:type and it is not the same as the type we're refering to,
    // then try to validate, using the type pointed to by the xsi:type. If that type
    // exists (simple or complex) and is validly derived from the type we're referencing,
    // then validate with it, using the baseLocationPath as passed into this method.
    //
    
    ElementNode eNode = (ElementNode)node;
    ValidationWorkspace workspace = (ValidationWorkspace) context;
    
    // With no xsi:type the value is checked against the referenced type.
    String typeRef = Util.retrieveXSIType(eNode);
    if (typeRef == null) {
      return validate(data, context);
    }
    
    
    QName typeName = null;

    // set the typeName pointed to by the xsi:type; an unresolvable prefix makes
    // computeQName fail
    try {
      typeName = QName.computeQName(typeRef, eNode);
    } catch(Exception ex) {
      workspace.addError("NV-013", "Unable to resolve QName: " + typeRef);
      return false;
    }

    // first check to see if this type is myself - if so, validate and return.
    QName thisName = getTargetName();
    
    // An xsi:type that names the referenced type itself needs no derivation check.
    if (thisName.equals(typeName)) {
      return (validate(data, context));
    }

    // then try to create a DatatypeRef
    TypeDef typeDef = new DatatypeRef(typeName);
    typeDef.setOwner(_owner);
    // The xsi:type is first tried as a simple type and then as a complex type; only when both fail
    // is it reported as unresolved.
    if (! ((DatatypeRef)typeDef).targetExists()) {
      // next try to create a ComplexTypeRef
      typeDef = WmComplexType.create(typeName);
      // The owner must be set before targetExists is called, or the lookup has nothing to resolve
      // against.
      typeDef.setOwner(getOwner()); // Need to set owner so the ref can resolve
      if (! ((WmComplexTypeRef)typeDef).targetExists()) {
        // could not resolve a type - report an error
        workspace.addError("DT-100", "Unable to locate type definition");
        return false;
      }
    }
    
    // determine if the type we just created is validly derived from thisName
    if (typeDef.isValidlyDerivedFrom(thisName)) {
      // Type code 1 means a simple type; anything else goes to complex validation, which reports
      // its errors to the workspace and so always returns true here.
      if (typeDef.getType() == TypeDef.TYPE_SIMPLE) {
        return (((SimpleType)typeDef).validate(data, workspace));
      } else {
        ((ComplexType)typeDef).validate(eNode, (NodeWorkspace)workspace, baseLocationPath);
        return true;
      }
    }
    
    // The new type definition was not valid derived from this type
    workspace.addError(
                       baseLocationPath, "", 
                       "NV-014", 
                       typeName.getNCName() + " {" + typeName.getNamespace() + "}" + 
                       " is not validly derived from " +
                       thisName.getNCName() + " {" + thisName.getNamespace() + "}"
                       );
    return false;
  }
  
  @Override
  public int getPrimitiveType() {
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?datatype.getPrimitiveType():-1;
  }

  @Override
  public HashSet getTypeHeirarchy() {
    // get target datatype and forward this call
    SimpleType datatype = getDatatype();
    return datatype!=null?datatype.getTypeHeirarchy():null;
  }

  /**
   * <code>getTargetType</code>
   *
   * @return SimpleType
   */
  public SimpleType getTargetType() {
    return getDatatype();
  }


  @Override
  public XSNode[] edges() {
    List c = new ArrayList();
    // The base is the only outgoing edge, so an unresolved base gives an empty array rather than
    // null.
    Datatype baseType = getBase();
    if (null != baseType) {
        c.add(baseType);
    }

    XSNode[] edges = new XSNode[c.size()];
    c.toArray(edges);
    return edges;
  }

}  // DatatypeRef
