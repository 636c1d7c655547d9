package com.wm.lang.schema.xsd.cr;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

public abstract class TypeExp extends Expression
{
  static final boolean debug = false;
  static final String SCHEMA_SOAP_ENCODING = "pub.soap.schema:encoding";

  /**
   *  Registers the type as redefined while a redefine is being processed.
   */
  public void redefine (ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
  {
      if (!workspace.isProcessingRedefine())
      {
          return;
      }

      QName typeName = QName.create (workspace.getCurrentTargetNamespace(), node.getAttributeValue (null, NAME));
      workspace.redefineType( typeName );

      return;
  }

  /**
   *  Enters the new name for the type into the redefine renaming mapping.
   */
  public void rename (ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
  {
      QName typeName = QName.create (workspace.getCurrentTargetNamespace(), node.getAttributeValue (null, NAME));
      workspace.renameType( typeName );

      return;
  }

  /**
   *  Puts a skeletal version of the type into the symbol table.
   *  Will be exploited for recursive type definitional material.
   */
  public void symbolize (ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
  {
      QName name = QName.create (workspace.getCurrentTargetNamespace(), node.getAttributeValue (null, NAME));

      // The skeleton goes in before any type is translated, so references to itself or later types
      // resolve during translation.
      Type type = Type.create (name, node);

      customize (type);

      // REDEFINE -- if this is the current redefine target, enter the type under
      //  its new name so that it does not collide with the prior existing type of the same name.
      if (workspace.isCurrentRedefineTarget())
      {
          QName newName = workspace.getTypeRename( name );
          if (newName != null)
          {
              name = newName; // Enter the renamed type
          }
      }

      // put returns the earlier entry, so a non-null result means two definitions with this name.
      Object dup = workspace.types.put (name, type);

      // Detect & report any collisions with types already defined in this scope
      if (dup != null)
      {
          workspace.addError (baseIdentifier, getSource (node), "XSDC-002", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, null));
      }
  }

  protected String composeRelativeIdentifier( ElementNode node )
  {
    return composeRelativeIdentifierUsingName(node);
  }

  /**
   *  Fills in the type-specific settings of the type being created.
   */
  abstract void customize (Type type);

  /**
   *  Processes the type that is being created.
   *
   *  <p> Top-level types are named and put into the current schema; nested
   *      types are handed to the parent space.
   *
   *  @param type The type being instantiated.
   *  @param node The XML element for this type.
   *  @param workspace Information being managed about the current schema
   *                   interrogated.
   *  @param localSpace A clipboard use to transfer information to the parent
   *                    expressions.
   */
  protected void addType (TypeDef type, ElementNode node, XSDWorkspace workspace, Space localSpace, Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    ElementNode parent = (ElementNode)node.getParent();
    // Compared by reference against the constants; only children of schema or redefine count as
    // top level.
    if ((parent.getLocalNameWm() == SCHEMA) || (parent.getLocalNameWm() == REDEFINE))
    {
      String abstrat;
      String ncName = node.getAttributeValue (null, NAME);
      abstrat = node.getAttributeValue (null, ABSTRACT);

      // Don't do it if we are renaming this new type...
      if( workspace.isCurrentRedefineTarget() && workspace.getTypeRename( ncName ) != null )
      {
          return;
      }

      // REDEFINE

      type.setName (ncName);
      ContentType dup = null;

      // The hierarchy runs from anyType through inherited bases to this type, with anyType taken
      // from the parent's namespace.
      localSpace.typeHeirarchy.add (QName.create (parent.getNamespaceUri(), ANY_TYPE));
      localSpace.typeHeirarchy.add (QName.create (workspace.getCurrentTargetNamespace(), ncName));
      type.setTypeHeirarchy (localSpace.typeHeirarchy);

      if ((abstrat != null) && (abstrat.equals ("true")))
      {
          type.setAbstract (true);
      }

      // put throws TNSException when the target namespace is already held by another schema; the
      // type is then given that schema as owner if it has none, and the duplicate is reported as a
      // warning rather than an error.
      try
      {
          dup = workspace.cSchema.put (type);
          JournalLogger.logDebugPlus (9999, JournalLogger.FAC_XMLSCHEMA, ">>> cr TypeExp.addType ADDED tns= " + workspace.cSchema.getTargetNamespace() + " type = " + type.getName());
      }
      catch (TNSException tns)
      {
          JournalLogger.logDebugPlus (9998, JournalLogger.FAC_XMLSCHEMA, tns);
          JournalLogger.logDebugPlus (9999, JournalLogger.FAC_XMLSCHEMA, ">>> cr TypeExp.addType EXCEPTION tns= " + workspace.cSchema.getTargetNamespace() + " type = " + type.getName());
          // duplicate definition
          // namespace-schema mapping for the concrete target namespace
          String tnsname = workspace.cSchema.getTargetNamespace();
          // No warning is given when the target namespace or the other schema is already in the
          // packager's schemaMap.
          if ( tnsname != null && !(XSDSourcePackagerHack.schemaMap.containsKey (tnsname)) )
          {
              String nsschemaName = tns.getSchemaName();      // get the namespace schema name from the exception
              if (type.getOwner() == null)
              {
                  JournalLogger.logDebugPlus (1, JournalLogger.FAC_XMLSCHEMA, new Object[] {type, nsschemaName});
                  NSName name = NSName.create (nsschemaName);                 // just to get the node to access the schema
                  NSNode schemaNode = workspace.cSchema.getNamespace().getNode(name);
                  // The owner is set only when the name resolves to a schema node.
                  if (schemaNode != null && schemaNode.getNodeTypeObj().equals(NSSchema.TYPE))
                  {
                      type.setOwner( (Schema)schemaNode );                    // set new owner
                  }
              }
              if ( !(XSDSourcePackagerHack.schemaMap.containsKey( nsschemaName )) ) // warn about the duplicate defined in another schema
              {
                  workspace.addWarning (baseIdentifier, getSource (node), "XSDC-081", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, null, nsschemaName));
              }
          }
      }

      // Detect & report any duplicates
      if (dup != null)
      {
          workspace.addError (baseIdentifier, getSource (node), "XSDC-002", new LocalizedMessage (XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, null));
      }
    }
    else
    {
      // Nested types and their hierarchy go to the enclosing expression, which decides where they
      // end up.
      parentSpace.put (type);
      copy (localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
    }
  }
}
