package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

abstract public class RestrictionCommon extends Expression
{
  /**
   *  Sundry constants used in this file.
   */
  static final int PASS_THRU = 0;
  static final int PASS_IF = 1;
  static final int ERROR = 2;

  /**
   *  Determine what the derived type specifies as the model.
   *
   *  @param node An instance of this Expression type.
   *  @param workspace The workspace of the current schema.
   */
  protected void translateC (ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    String base = node.getAttributeValue (null, BASE);

    Space localSpace = new Space();
    Space baseSpace = new Space();

    if (base != null)
    {
      if (workspace.isProcessingRedefine())
      {
        QName baseQName = this.computeQName(base, node, workspace, baseIdentifier);
        QName curRedefName = workspace.getCurrentRedefineName();
        if (curRedefName != null)
        {
          // Compared by reference, so a base QName equal in value but not the same instance counts
          // as a mismatch and raises XSDC-017.
          if( baseQName == curRedefName )
            ;
          else {
            workspace.addError (baseIdentifier, getSource (node), "XSDC-017", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH, null));
          }
          // Clearing the redefine name means only the first base seen after a redefined type's
          // name is checked against it; setting base-specified stops SimpleTypeExp from reporting
          // XSDC-018.
          workspace.setCurrentRedefineName( null );
          workspace.setBaseSpecified( true );  // Mark as legal redefine
        }
      }
      processBaseDefinition (base, node, workspace, baseSpace, baseIdentifier);
    }

    // Runs after the base is loaded, so the derived type's own attributes land in localSpace while
    // the inherited ones sit apart in baseSpace for the comparison below.
    super.translate (node, workspace, localSpace, baseIdentifier);

    // A restriction never carries mixed content up to the parent space, whatever the base allowed.
    parentSpace.mixed = false;
    copy (localSpace.models, parentSpace.models);
    copy (localSpace.elements, parentSpace.elements);

    Vector rAttrs = localSpace.attributes;
    Vector sAttrs = baseSpace.attributes;
    Vector pAttrs = localSpace.prohibited;

    int size = rAttrs.size();

    for (int i=0; i<size; i++)
    {
      // Recomputed on every pass with the same arguments; a null base here fails at getNCName, so
      // a restriction without a base that declares attributes does not reach the lookup.
      QName baseQName = this.computeQName(base, node, workspace, baseIdentifier);
      String ncName = baseQName.getNCName();

      WmAttribute restrictedAttribute = (WmAttribute)rAttrs.elementAt(i);
      int index = lookup(sAttrs, restrictedAttribute.getQName());

      // A derived attribute absent from the base is an error unless the base is anyType, which
      // allows any attribute.
      if ((index < 0) && (!( ANY_TYPE.toString().equals (ncName) )))
      {
        workspace.addError (baseIdentifier, getSource (node), "XSDC-006", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, null));
      }
      else if (index >= 0)
      {
        WmAttribute superAttribute = (WmAttribute)sAttrs.elementAt( index );
        // A wildcard base attribute is narrowed by the wildcard rules; a matching restricted
        // attribute is cast to AnyAttribute and must be one.
        if (superAttribute instanceof AnyAttribute)
        {
  			applyRestriction ((AnyAttribute)superAttribute, (AnyAttribute)restrictedAttribute, node, workspace, baseIdentifier);
        }
        else
        {
          // Changes the base attribute in place, so the updated copy is the one passed to the
          // parent below.
          merge ((WmAttribute)sAttrs.elementAt( index ), restrictedAttribute);
        }
      }
    }

    int size1 = pAttrs.size();

    for (int i=0; i<size1; i++)
    {
      QName prohibitedAttributeName = (QName)pAttrs.elementAt(i);
      int index = lookup(sAttrs, prohibitedAttributeName);

      if (index < 0)
      {
        workspace.addError (baseIdentifier, getSource (node), "XSDC-006", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, null));
      }
      else
      {
        // Removing shifts later entries down; indexes from earlier lookups are not reused, so only
        // fresh lookups may follow.
        sAttrs.removeElementAt( index );
      }
    }

    // Inherited attributes go to the parent after merges and prohibitions; derived attributes are
    // never copied separately, only merged.
    copy (sAttrs, parentSpace.attributes);
    copy (baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);

    parentSpace.put (baseSpace.getType());

    return;
  }

  /**
   *  Process the base attribute to inherit from the base type.
   *  This is shared by both complexType and simpleType.
   *
   *  @param base The base type@TargetNamespace:TypeNCName specified in the XSD.
   *  @param node An instance of this Expression type.
   *  @param workspace The workspace of the current schema.
   *  @param importSpace A clipboard of sorts which relays inherited information
   *                     from the base class definition.
   *
   */
  protected void processBaseDefinition (String base,
                                        ElementNode node,
                                        XSDWorkspace workspace,
                                        Space importSpace,
                                        String baseIdentifier) throws WMDocumentException
  {
    QName baseQName;

    baseQName = this.computeQName(base, node, workspace, baseIdentifier);

    String ncName = baseQName.getNCName();

    if (workspace.redefinesPresent())
    {
        // A redefined type is stored under its new name, so the base reference has to follow that
        // rename or it would resolve to the redefining type itself.
        String newNCName = workspace.calcTypeRename (ncName);
        if (newNCName != null)
        {
            baseQName = QName.create (baseQName.getNamespace(), newNCName);
        }
    }

    // get the base type
    Type type = (Type)workspace.types.get (baseQName);

    // abstraction type 1 is a simple type, 2 a complex type
    if (((type != null) && (type.getAbstractionType() == 1)) || ( BuiltIns.current().containsKey (baseQName) ) )
    {
      // create simple type in {importSpace}
      SimpleType simpleType = null;
      // Types named in ANY_SIMPLE_TYPE_NAMES are built by the subclass from the QName rather than
      // from a schema definition.
      if ((type != null) && (!ANY_SIMPLE_TYPE_NAMES.contains (baseQName)))
      {
        createSimpleType (type.getDefinition(), workspace, importSpace, baseIdentifier);
      }
      else
      {
        createSimpleType (baseQName, workspace, importSpace, baseIdentifier, node);
      }

      importSpace.typeHeirarchy.add (baseQName);
    }
    else if ((type != null) && (type.getAbstractionType() == Type.ABSTRACTION_COMPLEX))
    {
      // translate the base complex type into {importSpace}
      ElementNode typeNode = type.getDefinition();
      // Translating the base definition needs it as the current node; push and pop must stay
      // paired so the workspace's current node is restored.
      workspace.pushCurrent (typeNode);
      super.translate (typeNode, workspace, importSpace, baseIdentifier);
      workspace.popCurrent ();

      importSpace.typeHeirarchy.add (baseQName);
    }
    else if (ANY_TYPE_NAMES.contains (baseQName))
    {
      importSpace.typeHeirarchy.add (baseQName);
    }
    else
    {
      workspace.addError (baseIdentifier, getSource (node), "XSDC-005", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, null));
    }
  }


  /**
   *  Merges an overriding restricting attribute into a pre-existing base
   *  attribute.
   *
   *  @param superAttribute The master copy of the attribute that receives the
   *                        settings of the restricting attribute.
   *  @param restrictedAttribute A temporary WmAttribute whose settings are
   *                             copied into the master copy.
   */
  protected void merge (WmAttribute superAttribute, WmAttribute restrictedAttribute)
  {
    if ((superAttribute == null) || (restrictedAttribute == null))
    {
      return;
    }

    String defaultValue = restrictedAttribute.getDefaultValue();
    String fixedValue = restrictedAttribute.getFixedValue();

    boolean required = restrictedAttribute.isRequired();
    boolean wsdlarraytype = restrictedAttribute.useWsdlArrayType();
    ContentType type = restrictedAttribute.getType();

    // Only an explicit use setting overrides required, so an omitted use keeps the base's required
    // flag.
    if (restrictedAttribute.isUsageSpecified())
    {
      superAttribute.setRequired (required);
    }

    if (defaultValue != null)
    {
      superAttribute.setDefaultValue (defaultValue);
    }

    if (fixedValue != null)
    {
      superAttribute.setFixedValue (fixedValue);
    }

    // A restricted attribute with the ur-type keeps the base's type instead of widening it.
    if (type != null && !restrictedAttribute.isURType())
    {
      superAttribute.setType (type);
    }

    if (restrictedAttribute.getFirstNamespaceDecl() != null)
    {
      // Namespace declarations are chained onto the base's list, not replaced, so both sets stay
      // reachable.
      if (superAttribute.getFirstNamespaceDecl() == null)
		    superAttribute.setFirstNamespaceDecl (restrictedAttribute.getFirstNamespaceDecl());
      else
        {
	       NamespaceDecl resNamespace = restrictedAttribute.getFirstNamespaceDecl();
	       superAttribute.getFirstNamespaceDecl().attachNamespaceDecl (resNamespace);
        }
    }

    // Copied without a check, unlike the other settings, so the restricted attribute always
    // decides this flag.
    superAttribute.setUseWsdlArrayType (wsdlarraytype);

    return;
  }

  /**
   *  Defines a simple type from its schema definition into the given space.
   */
  protected void createSimpleType (ElementNode node, XSDWorkspace workspace, Space importSpace, String baseIdentifier) throws WMDocumentException
  {
    workspace.pushCurrent (node);
    super.translate (node, workspace, importSpace, baseIdentifier);
    workspace.popCurrent ();
  }

  /**
   *  Defines a simple type in place.
   *  @see SimpleTypeExp
   *  @see ComplexTypeExp
   */
  protected  abstract void createSimpleType (QName baseQname, XSDWorkspace workspace, Space importSpace, String baseIdentifier, ElementNode node) throws WMDocumentException;

  /**
   *  Action taken when a derived attribute wildcard restricts a base one,
   *  indexed by [base qualifier][derived qualifier]: PASS_THRU, PASS_IF or ERROR.
   */
  static final int [][] ACTION = { {0,0,0}, {2,1,1}, {2,2,1} };

  /**
   *
   *  Merges a restriction attribute into the parents attribute.
   */
  protected void applyRestriction (AnyAttribute base, AnyAttribute derived, ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
  {
      Any baseModel = base.getModel();
      Any derivedModel = derived.getModel();

      int baseQualifier = baseModel.getQualifier();
      int derivedQualifier = derivedModel.getQualifier();

      // Overwrite process contents and qualifier with the derived ones.
      baseModel.setProcessContents (derivedModel.getProcessContents());
      baseModel.setQualifier (derivedQualifier);

      switch (ACTION [ baseQualifier ][ derivedQualifier ])
      {
          case PASS_THRU:
              baseModel.setURIs (derivedModel.getURIs());  // Make the wildcard of the derived class
              break;

          case PASS_IF:
              if (isRestrictive (baseQualifier, baseModel.getURIs(), derivedQualifier, derivedModel.getURIs()))
              {
                  baseModel.setURIs (derivedModel.getURIs());  // Make the wildcard of the derived class
                  break;
              }
              // Not restrictive: reported as an error

          case ERROR:

               workspace.addError (baseIdentifier, getSource (node), "XSDC-014", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, null));
               break;

          default:
              break;
      }
  }

  /**
   *  Checks whether the derived wildcard namespaces are a valid restriction
   *  of the base wildcard namespaces for the given qualifiers.
   */
  protected boolean isRestrictive (int baseQualifier, HashSet baseURIs, int derivedQualifier, HashSet derivedURIs)
  {
      // With qualifier 1 the derived URIs must all be in the base set; with qualifier 2 they must
      // all be outside it.
      if (baseQualifier == 1)
      {
          Object[] items = derivedURIs.toArray();

          if (derivedQualifier == 1)
          {
              for (int i=0; i<items.length; i++)
              {
                 if (!baseURIs.contains (items[i]))
                 {
                     return false;
                 }
              }
          }
          else if (derivedQualifier == 2)
          {
              for (int i=0; i<items.length; i++)
              {
                 if (baseURIs.contains (items[i]))
                 {
                     return false;
                 }
              }
          }
      }
      else if (baseQualifier == 2)
      {
          Object[] items = baseURIs.toArray();

          for (int i=0; i<items.length; i++)
          {
             if (!derivedURIs.contains (items[i]))
             {
                 return false;
             }
          }
      }

      // Any other qualifier pair, and empty sets, count as restrictive.
      return true;
  }

  /**
   *  Creates an AnyAttribute with a default wildcard model.
   */
  protected AnyAttribute createAnyAttribute()
  {
      AnyAttribute wildcardAttr = new AnyAttribute();
      // Qualifier 1 with processContents 1 is the default model used for a new wildcard.
      wildcardAttr.setModel (Any.createAny (1, 1));
      return wildcardAttr;
  }

}
