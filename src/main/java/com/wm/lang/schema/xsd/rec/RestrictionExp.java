/*
 * Translates a restriction element, going to translateC while a complex type is being built and to
 * translateS otherwise. translateC resolves the base into its own space and translates the
 * children into a local space. It then merges restricted attributes into the base attributes,
 * removes prohibited ones, and copies the result with the base hierarchy and type into the parent;
 * for simple content it reapplies facets to the base's simple type. translateS requires exactly
 * one of a base attribute or an inline simple type and derives a new type carrying the combined
 * facets. Facets are composed from workspace.facets and then cleared, and combineConstraints lets
 * new facets replace existing ones of the same facet type.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.cr.RestrictionCommon;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public class RestrictionExp extends RestrictionCommon {

    public RestrictionExp() {
    }

	public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {

		if (workspace.isCreatingComplexType()) {
			translateC(node, workspace, parentSpace, baseIdentifier);
		} else {
			translateS(node, workspace, parentSpace, baseIdentifier);
		}
	}
	
	/**
	 * For complexType restriction only
	 * @param node
	 * @param workspace
	 * @param parentSpace
	 * @param baseIdentifier
	 * @throws WMDocumentException
	 */
	protected void translateC(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
		throws WMDocumentException {

		String base = node.getAttributeValue(null, BASE);
		Space localSpace = new Space();
		Space baseSpace = new Space();
		if (base != null) {
			// While a redefine is processed, the base QName is compared by reference with the name
			// being redefined, and a mismatch records XSDC-017. Clearing the name afterwards means
			// only the first restriction that finds a name set is checked.
			if (workspace.isProcessingRedefine()) {
				QName baseQName = computeQName(base, node, workspace, baseIdentifier);
				QName curRedefName = workspace.getCurrentRedefineName();
				if (curRedefName != null) {
					if (baseQName != curRedefName) {
						workspace.addError(baseIdentifier, getSource(node), 
						     "XSDC-017",
						     new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH, null));
					}
					workspace.setCurrentRedefineName(null);
					//keep track we used base in the definition
					workspace.setBaseSpecified(true);
				}
			} 
			// The base definition is resolved into baseSpace, apart from localSpace, so the base
			// attributes can be compared with the restricted ones below.
			processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
		} 
		super.translate(node, workspace, localSpace, baseIdentifier);
		parentSpace.mixed = false;	// cannot inherit the mixed property
		// Only the restriction's own models and elements reach the parent; the models and elements
		// in baseSpace are never copied.
		copy(localSpace.models, parentSpace.models);
		copy(localSpace.elements, parentSpace.elements);
		// rAttrs holds the attributes restated by the restriction, sAttrs the base's attributes,
		// and pAttrs the QNames marked prohibited.
		Vector rAttrs = localSpace.attributes;
		Vector sAttrs = baseSpace.attributes;
		Vector pAttrs = localSpace.prohibited;

    //Excluding anyAttribute elements when doing a Derivation by Restriction. 
    //An anyAttribute will no longer be included as one of the restricted attributes 
    //when computing an attribute use in a derivation by restriction. 
    boolean hasAnyAttributeInBaseDefinition = hasAnyAttributeInBaseDefinition(sAttrs);
		// Each restricted attribute is looked up by QName among the base attributes. A matched one
		// is merged into its base entry and reaches the parent through the copy of sAttrs below,
		// not from rAttrs. An unmatched one is an XSDC-006 error unless the base is anyType or has
		// a wildcard.
		int size = rAttrs.size();
		for (int i = 0; i < size; i++) {
            QName baseQName = computeQName(base, node, workspace, baseIdentifier);
            String ncName  = baseQName.getNCName();
			WmAttribute a_restriction = (WmAttribute) rAttrs.elementAt(i);
			int index = lookup(sAttrs, a_restriction.getQName());
			if (index < 0) {
                // anyType is recognised by local name only, so the base's namespace is not
                // compared here.
                if(!ANY_TYPE.toString().equals(ncName)  && !hasAnyAttributeInBaseDefinition) {
                    workspace.addError(
                      baseIdentifier,
                      getSource(node),
                      "XSDC-006",
                      new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, null));
                } else {
                    //supports restriction of anyType 1st 
                    //and restriction from superType having anyAttribute2nd 
                    parentSpace.attributes.addElement(a_restriction);
                }
			} else if (index >= 0) {
				WmAttribute superAttribute =  (WmAttribute) sAttrs.elementAt(index);
                //supports restriction to anyAttribute 
                if(superAttribute instanceof AnyAttribute) {  
                    // A wildcard in the base is narrowed by the restriction through
                    // applyRestriction rather than merged.
                    applyRestriction((AnyAttribute)superAttribute, (AnyAttribute)a_restriction, node, workspace, baseIdentifier);
                } else {
				    // The base entry stays in sAttrs, so the result of merge there is what the
				    // copy below passes to the parent.
				    merge((WmAttribute) sAttrs.elementAt(index),a_restriction);
                }
			}
		}	
		// Each prohibited name is removed from the base list; a name with no match, including a
		// second occurrence of the same name, records XSDC-006. For example, base [a, b, c] with b
		// prohibited leaves [a, c].
		size = pAttrs.size();
		for (int i = 0; i < size; i++) {
			QName prohibitedAttributeName = (QName) pAttrs.elementAt(i);
			int index = lookup(sAttrs, prohibitedAttributeName);
			if (index < 0)
				workspace.addError(
				  baseIdentifier,
				  getSource(node),
				  "XSDC-006",
				  new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, null));
			else
				sAttrs.removeElementAt(index);
		}
		// The base attributes, after merging and removals, complete the parent's attribute list.
		copy(sAttrs, parentSpace.attributes);
		copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        QName baseQName = computeQName(base, node, workspace, baseIdentifier);
        Type type = (Type)workspace.types.get(baseQName);
        SimpleType st = null;
        TypeDef typedef = baseSpace.getType();
        //do restriction on simpleType only
         if (type != null && typedef != null && type.getAbstractionType() == Type.ABSTRACTION_COMPLEX && typedef.getType() == TypeDef.TYPE_SIMPLE) {
            // st is set whenever this branch runs, so without facets the parent still receives the
            // base's own datatype.
            st = (Datatype)typedef;
            Constraint[] facets = workspace.facets.composeConstraint(node);
            if (facets != null) {
                workspace.facets.clear();
                Constraint[] currentFacets = null;
                // The base simple type is resolved again by its QName. A user-defined type has its
                // definition retranslated into localSpace, with pushCurrent and popCurrent around
                // it, and its facets combined with its constraints. A built-in type is cloned
                // instead.
                baseQName = st.getQName();
                type = (Type) workspace.types.get(baseQName);
                if (type != null) {
                    ElementNode typeNode = type.getDefinition();
                    workspace.pushCurrent(typeNode);
                    super.translate(typeNode, workspace, localSpace, baseIdentifier);
                    workspace.popCurrent();
                    st = (SimpleType)localSpace.getType();
	                currentFacets = workspace.facets.composeConstraint(typeNode);
	                currentFacets = combineConstraints(st.getConstraints(),currentFacets);
	                workspace.facets.clear();
                } else if (BuiltIns.current().containsKey(baseQName)) {
                    st = SimpleTypeUtil.cloneBI(workspace.ns, baseQName);
                }
                try {
                    // If no facets came from a definition node, the type's current constraints
                    // serve as the existing facets.
                    if (currentFacets == null) {
                        currentFacets = st.getConstraints();
                    }
	                Constraint[] combineFacets = combineConstraints(facets,currentFacets);
	                try {
						// A rejected facet set is recorded as XSDC-008, with the type's class name
						// and the exception text as substitutions.
						st.setConstraints(combineFacets, workspace.getLocale());
	                } 
	                catch (Exception ex) {
	                	Object[] subs = new Object[]{((Datatype) st).getClass().getName(), ex.toString()};
	                	workspace.addError(baseIdentifier, getSource(node), 
	                                       	"XSDC-008",
	                                       	new LocalizedMessage(
	                                       			XSDCompilerMessageBundle.class,
	                                       			XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
	                                       			null, subs)
	                                       );
	                }
                } catch (Exception ex) {
                    // Any other exception is printed to standard output and translation continues
                    // with st as it stands.
                    System.out.println(ex.getMessage());
                }
            }
         }
        if (st != null) {
            parentSpace.put(st);
        } else {
            parentSpace.put(baseSpace.getType());
        }
	}

	//Excluding anyAttribute elements when doing a Derivation by Restriction. 
	//An anyAttribute will no longer be included as one of the restricted attributes when computing an attribute use in a derivation by restriction.
	private boolean hasAnyAttributeInBaseDefinition(Vector sAttrs) {
		// Returns true as soon as any base attribute is an AnyAttribute wildcard; a null or empty
		// list gives false.
		if(sAttrs == null || sAttrs.isEmpty()) {
			return false;
		}
		for(int i=0;i<sAttrs.size();i++) {
			if(sAttrs.get(i) instanceof AnyAttribute) {
				return true;
			}
		}
		return false;
	}
	protected void translateS(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
		throws WMDocumentException {
			
		String base = node.getAttributeValue(null, BASE);
		Space localSpace = new Space();
		Space baseSpace = new Space();
		// Children are translated first so that an inline simpleType shows up as localSpace's
		// type.
		super.translate(node, workspace, localSpace, baseIdentifier);
		// Facets are composed from this node right after the children, and the collector is
		// cleared every time.
		Constraint[] facets = workspace.facets.composeConstraint(node);
		workspace.facets.clear();
		boolean facetsFound = (facets != null && facets.length > 0);
		boolean baseFound = (base != null);
		boolean simpleTypeFound = (localSpace.getType() != null);
		// Both a base attribute and an inline type, or neither, is XSDC-013; the parent then gets
		// an ur-type definition and nothing else runs. For example, base="xs:string" together with
		// a nested simpleType takes this path.
		if ((baseFound && simpleTypeFound) || (!baseFound && !simpleTypeFound)) {
			workspace.addError(baseIdentifier, getSource(node), 
			                   "XSDC-013",
			                   new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, null));
			parentSpace.put(createURTypeDefinition(node));
			return;
		} else {
	   		SimpleType baseType = null;
	   		// An inline simple type serves as the base, and its hierarchy is passed to the parent.
	   		if (simpleTypeFound) {
	           	baseType = (SimpleType)localSpace.getType();
				copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
	   		} else {
				// Same redefine base-name check as in translateC.
				if (workspace.isProcessingRedefine()) {
					QName baseQName = computeQName(base, node, workspace, baseIdentifier);
					QName curRedefName = workspace.getCurrentRedefineName();
					if (curRedefName != null) {
						if (baseQName != curRedefName) {
							workspace.addError(baseIdentifier, getSource(node), 
							     "XSDC-017",
							     new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH, null));
						}
						workspace.setCurrentRedefineName(null);
						//keep track we used base in the definition
						workspace.setBaseSpecified(true);
					}
				} 
				processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
	   			baseType = (SimpleType)baseSpace.getType();
				copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
	   		}
	   		SimpleType simpleType = null;
            try {
                // Facets are set on the type returned by deriveFrom, not on baseType itself; if
                // deriveFrom throws, the message is printed and simpleType stays null.
                simpleType =  SimpleTypeUtil.deriveFrom(baseType);
            } catch (Exception ex) { 
                System.out.println("deriveFrom is wrong" + ex.toString());
            }
	   		// Without facets, the derived type is put into the parent unchanged.
	   		if (facetsFound) {
                try {
                    Constraint[] currentFacets = simpleType.getConstraints();
	                Constraint[] combineFacets = combineConstraints(facets,currentFacets);
	                try {
					    simpleType.setConstraints(combineFacets, workspace.getLocale());
	                }
	                catch (Exception ex) {
	                	Object[] subs = new Object[]{((Datatype) simpleType).getClass().getName(), ex.toString()};
	                	workspace.addError(baseIdentifier, getSource(node), 
	                                       	"XSDC-008",
	                                       	new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS, null, subs)
	                                       );
	                    
	                }
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
			}
	
			parentSpace.put(simpleType);
		}
	}

	/**
	 * Builds the simple type for a base QName into space, together with its type hierarchy.
	 */
	protected void createSimpleType(QName base, XSDWorkspace workspace, Space space, String baseIdentifier, ElementNode context) throws WMDocumentException {
		SimpleType type = null;
		// For bases in ANY_SIMPLE_TYPE_NAMES, the datatype is created from the name attribute of
		// the enclosing component, and its built-in hierarchy is looked up under the current
		// target namespace. Any failure records XSDC-007 and puts an ur-type definition instead.
		if (ANY_SIMPLE_TYPE_NAMES.contains(base)) {
			ElementNode sComponent = (ElementNode)context.getParent();
			String name = sComponent.getAttributeValue(null, NAME);
			try {
				type = (SimpleType) Datatype.create(name);
				if (type != null) {
					QName types[] = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(),name));
					if (types != null) {
						for (int iCtr=0; iCtr < types.length; iCtr++)
							space.typeHeirarchy.add(types[iCtr]);
					}
				}
				space.put(type);
			} catch (Exception ex) {
                workspace.addError(baseIdentifier, getSource(context), "XSDC-007",
                new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE, null, name));
                space.put(createURTypeDefinition(context));
                return;
			}
		} else {
			// Other bases are cloned from the built-ins and put into space even when the clone is
			// null; the hierarchy is copied only from a non-null type.
			type = SimpleTypeUtil.cloneBI(workspace.ns, base);
        	space.put(type);
			if (type != null) {
				HashSet set = type.getTypeHeirarchy();
				if (set != null) {
					QName[] types = new QName[set.size()];
					set.toArray(types);
					for (int iCtr=0; iCtr < types.length; iCtr++)
						space.typeHeirarchy.add(types[iCtr]);
				}
			}
		}
	}

	/**
	 * Existing facets whose type matches none of the new facets are appended once; the new
	 * facets follow them.
	 */
	private Constraint[] combineConstraints(Constraint[] facets, Constraint[] currentFacets) {
		int fType = -1;
		int cfType = -1;
		Vector holder = new Vector();
		if (currentFacets != null) {
			// facets must be non-null, while currentFacets may be null. For example, existing
			// [length, pattern, a type -1 facet] with new [pattern'] gives [length, pattern'].
			for (int j=0;j<currentFacets.length;j++) {
				cfType = currentFacets[j].getFacetType();
				boolean replaced = false;
				for (int i=0; i<facets.length; i++) {
					fType = facets[i].getFacetType();
					if (cfType == fType)
						replaced = true;
				}
				// Facets of type -1 are always dropped, as are existing facets of the same
				// type as a new one.
				if (cfType != -1 && !replaced)
				holder.addElement(currentFacets[j]);
			}
		}
		// New facets are appended in their given order after the surviving existing ones.
		for (int i=0; i<facets.length; i++) {
			holder.addElement(facets[i]);
		}
		Constraint[] combineFacets = new Constraint[holder.size()];
		for (int i=0;i<combineFacets.length;i++) {
			combineFacets[i]=(Constraint)holder.elementAt(i);
		}	
		return combineFacets;
	}
	
}
