package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 *  Implements the Expression compiler interface for simple types.
 *
 *  @see TypeExp
 */

public class SimpleTypeExp extends TypeExp
{
  /**
   *  Constructor for {@link SimpleTypeExp}.
   *
   *  <p>Responsible for setting the base identifier for any errors or warnings
   *  that might be created by this instance.
   */
  public SimpleTypeExp()
  {
    setBaseIdentifier("simpleType");
  }

  /**
   *  Overrides the parent class's prepare method, because we want to translate
   *  the type if and only if it has been nested within a group or
   *  attributeGroup element.
   *
   *  @param node An instance of this expression type.
   *  @param workspace Information being managed about the current XSD being
   *                   compiled.
   *  @param parentSpace Clipboard used to receive information defined by or
   *                     discovered by this type.
   */
  public void prepare (ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    // At other places in the schema the type is translated later by its parent, so only group
    // contents need it at prepare time.
    if (workspace.isCreatingModelGroup() || workspace.isCreatingAttributeGroup())
    {
      translate (node, workspace, parentSpace, baseIdentifier);
    }
  }

  /**
   *  Overrides the parent class's translate method so as to enter the
   *  named type into the symbol table if and only if it is declared at the top
   *  level.
   *
   *  @param node An instance of this expression type.
   *  @param workspace Information being managed about the current XSD being
   *                   compiled.
   *  @param parentSpace Clipboard used to receive information defined by or
   *                     discovered by this type.
   */
  public void translate (ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    spitOut (node, workspace);

    workspace.setState (State.CREATING_SIMPLETYPE);
    Space localSpace = new Space();

    // REDEFINE
    QName name = null;

    // Records this type's name so the restriction's base can be checked against it and
    // base-specified can be set.
    if( workspace.isProcessingRedefine() )
    {
        String ncName = node.getAttributeValue (null, NAME);
        if( ncName != null )
        {
            name = QName.create (workspace.getCurrentTargetNamespace(), ncName);
            workspace.setCurrentRedefineName( name );
            workspace.setBaseSpecified( false );
        }
    }

    // Runs with a fresh localSpace so the new type is taken by itself from getType rather than
    // from the parent's space.
    super.translate (node, workspace, localSpace, baseIdentifier);

    SimpleType type = (SimpleType)localSpace.getType();

    if (type != null)
    {
      addType (type, node, workspace, localSpace, parentSpace, baseIdentifier);
    }

    // Redefining a named simple type without naming the same type as the base is an error;
    // base-specified stays false unless RestrictionCommon saw a base.
    if( workspace.isProcessingRedefine() )
    {
        if( name != null )
        {
           if (!workspace.isBaseSpecified())
           {
                workspace.addError (baseIdentifier, getSource (node), "XSDC-018", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_REDEFINE_REQUIRES_BASE, null));
           }
        }
    }

    // Resets the state set above; reached even after errors, but not if translation throws.
    workspace.reset ();

  }

  /**
   *  Marks the type being created as a simpleType.
   *
   *  @param type The type being created.
   */
  void customize (Type type)
  {
    // Abstraction type 1 marks a simple type; RestrictionCommon checks for this value when picking
    // how to import a base.
    type.setAbstractionType (1);
  }
}
