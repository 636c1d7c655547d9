/*
 * Compiles a DTD, given either as a DOCTYPE string or fetched from a URL, into namespace schemas
 * and returns a Values result record. Every public entry point ends in one private compile that
 * fills a fresh CompilerWorkspace and then runs a fixed order: gather namespace declarations from
 * attribute definitions, translate each element with its attributes and content model, build the
 * schema array with the URI/prefix table, drop empty schemas, and register non-transient schemas.
 * Each definition is translated by a shared Expression table indexed by getDefinitionType.
 * compileIntoTransientSchemas unwraps the result, or throws with a text report built by format.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticle;
import com.wm.lang.xml.ContentParticleName;
import com.wm.lang.xml.ContentParticleSet;
import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementDef;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class DTDCompiler
  {

    /**
     * Compiles with no package, name or target namespace, creating transient schemas and
     * requesting the schema array; the array can be null if no schema was produced.
     */
    public static final NSSchema[] compileIntoTransientSchemas(Namespace ns, String url)
      throws WMDocumentException, IOException, Exception
    {
      DTD dtd = constructDTDUsingURL(url);
      if (dtd == null)
        throw new WMDocumentException(GenMessageBundle.class,
                                      GenMessageBundle.MESSAGE_DTD_NOTFOUND,
                                      "");
      Values result = compile(ns, null, null, null, dtd, true, true);

      boolean successful = result.getBoolean("isSuccessful");

      if (successful)
        {
          return (NSSchema[]) result.get("schemaArray");
        }

      // Any error makes the call throw a plain Exception whose message lists every error and
      // warning.
      throw new Exception(format(result));
    }

    /**
     * Renders a result record as text; "isValid" takes precedence over "isSuccessful", so other
     * result records with that key can also be formatted, and key order follows the Values
     * enumeration.
     */
    private final static String format(Values values)
      {
        StringBuffer sb = new StringBuffer();

        String message = values.getString("message");
        if (message != null)
          {
            sb.append(values.getString("message"));
            sb.append('\n');
          }

        boolean result;
        if (values.containsKey("isValid"))
          {
            result = values.getBoolean("isValid");
          }
        else
          {
            result = values.getBoolean("isSuccessful");
          }

        if (result)
          {
            sb.append("SUCCESSFUL ------- \n");
          }
        else
          {
            sb.append("FAILED --------- \n");
          }

        Values[] errors = values.getValuesArray("errors");
        if (errors != null)
          {
            for (int i = 0; i < errors.length; i++)
              {
                sb.append("ERROR[" + i + "]\n");
                Values error = errors[i];
                Enumeration keys = error.keys();
                while (keys.hasMoreElements())
                  {
                    String key = (String) keys.nextElement();
                    sb.append("\t" + key + ": " + error.get(key) + '\n');
                  }
                sb.append('\n');
              }
          }

        Values[] warnings = values.getValuesArray("warnings");
        if (warnings != null)
          {
            for (int i = 0; i < warnings.length; i++)
              {
                sb.append("WARNINGS [" + i + "]\n");
                Values warning = warnings[i];
                Enumeration keys = warning.keys();
                while (keys.hasMoreElements())
                  {
                    String key = (String) keys.nextElement();
                    sb.append("\t" + key + ": " + warning.get(key) + '\n');
                  }
                sb.append('\n');
              }
          }
        return sb.toString();
      }

    public final static Values compile(Namespace ns, NSPackage pkg, NSName name, String targetNS, String dtdString)
      throws IOException, WMDocumentException
    {
      // Defaults to the JVM locale and a null originURI, which leaves registered schemas
      // modifiable.
      return compile(ns, pkg, name, targetNS, dtdString, Locale.getDefault(), null);
    }

    public final static Values compile(Namespace ns, NSPackage pkg, NSName name, String targetNS, String dtdString, Locale locale, String originURI)
      throws IOException, WMDocumentException
    {
      // Non-transient schemas that are registered, with no schema array in the result.
      return compile(ns, pkg, name, targetNS, dtdString, false, false, locale, originURI);
    }

    public final static Values compile(Namespace ns, NSPackage pkg, NSName name, String targetNS, String dtdString, boolean isTransient, boolean returnSchemas)
      throws IOException, WMDocumentException
    {
      return compile(ns, pkg, name, targetNS, dtdString, isTransient, returnSchemas, Locale.getDefault(), null);
    }

    public final static Values compile(Namespace ns, NSPackage pkg, NSName name, String targetNS, String dtdString, boolean isTransient, boolean returnSchemas, Locale locale, String originURI)
      throws IOException, WMDocumentException
    {
      // A null DTD is reported by exception rather than by an error record.
      DTD dtd = constructDTD(dtdString);
      if (dtd == null)
        throw new WMDocumentException(GenMessageBundle.class,
                                      GenMessageBundle.MESSAGE_DTD_NOTFOUND,
                                      "");
      return compile(ns, pkg, name, targetNS, dtd, isTransient, returnSchemas, locale, originURI);
    }

    public final static Values compileUsingURL(Namespace ns, NSPackage pkg, NSName name, String targetNS, String url)
      throws IOException, WMDocumentException
    {
      return compileUsingURL(ns, pkg, name, targetNS, url, Locale.getDefault(), null);
    }

    public final static Values compileUsingURL(Namespace ns, NSPackage pkg, NSName name, String targetNS, String url, Locale locale, String originURI)
      throws IOException, WMDocumentException
    {
      // Fetches and parses the document at the URL; the compile that follows is non-transient and
      // does not return schemas.
      DTD dtd = constructDTDUsingURL(url);
      if (dtd == null)
        throw new WMDocumentException(GenMessageBundle.class,
                                      GenMessageBundle.MESSAGE_DTD_NOTFOUND,
                                      "");
      return compile(ns, pkg, name, targetNS, dtd, false, false, locale, originURI);
    }

    private final static Values compile(Namespace ns, NSPackage pkg, NSName name, String targetNS, DTD dtd, boolean isTransient, boolean returnSchemas)
      throws IOException, WMDocumentException
    {
      return compile(ns, pkg, name, targetNS, dtd, isTransient, returnSchemas, Locale.getDefault(), null);
    }

    /**
     * All public entry points end here, and every call builds its own workspace, so no compilation
     * state is carried between calls.
     */
    private final static Values compile(Namespace ns, NSPackage pkg, NSName name, String targetNS, DTD dtd, boolean isTransient, boolean returnSchemas, Locale locale, String originURI)
      throws IOException, WMDocumentException
    {
      CompilerWorkspace workspace = new CompilerWorkspace();

      workspace.ns = ns;
      workspace.pkg = pkg;
      workspace.b2bQName = name;
      workspace.targetNS = targetNS;
      workspace.createTransientSchemas = isTransient;
      workspace.returnSchemas = returnSchemas;
      workspace.locale = locale;

      // Declaration gathering is a full pass over every attribute definition that finishes before
      // generateSchema translates anything.
      collectNSDecls(dtd, workspace);
      generateSchema(dtd, workspace);

      // create the schema array
      // this has to be done even if the Values result is not returned
      // it has the side-effect of adding URI - prefix associations
      // that are needed later during the register and set operations
      workspace.createSchemaArray();

      // Runs after the array is built, so registration sees only non-empty schemas, while the
      // cached array was built before the removal.
      workspace.cleanupURISchemaPairs();

      // register non-transient schemas with the namespace
      if (!workspace.createTransientSchemas)
      {
        // originURI is passed through so that schemas from a foreign origin are marked
        // unmodifiable.
        formalize(ns, workspace.uriSchemaPairs.elements(), originURI);
      }

      return workspace.packageResults();
    }

    /**
     * Returns a DTD object constructed using the url string passed in.
     *
     * @param url       the url that represents the stream of the DTD
     * @return          DTD object
     * @throws IOException
     * @throws WMDocumentException
     */
    static final DTD constructDTDUsingURL(String url)
      throws IOException, WMDocumentException
    {
      Document document = XmlUtil.urlToDocument(url);
      // The document may carry no DTD; callers check for null.
      return document.getDTD();
    }


    /**
     * Returns a DTD object representing the DOCTYPE declaration in the DTD stream passed in.
     *
     * @param dtdString     the DOCTYPE declaration representing the DTD
     * @return              DTD object
     * @throws IOException
     * @throws WMDocumentException
     */
    static final DTD constructDTD(String dtdString)
      throws IOException, WMDocumentException
    {
      Document document = new Document(dtdString, null, null, true, true);
      return document.getDTD();
    }

    /**
     * Build relevant logically related info (like namespace prefix, URI, NCName, etc..) toward the creation of the
     * Schema.
     *
     * @param dtd         the DTD with all namespace declarations
     */
    static final void collectNSDecls(DTD dtd, CompilerWorkspace workspace)
    {
      // Element definitions that are null or have no attribute enumeration are skipped.
      Enumeration eDefs = dtd.getElementDefs();
      if (eDefs == null)
        return;
      while (eDefs.hasMoreElements())
      {
        ElementDef elementDef = (ElementDef) eDefs.nextElement();
        if (elementDef == null)
          continue;

        //    gather the namespace info and process attributes first
        // get the attribute declarations

        Enumeration aDefs = elementDef.getAttributeDefs();
        if (aDefs == null)
          continue;

        while (aDefs.hasMoreElements())
        {
          AttributeDef attributeDef = (AttributeDef) aDefs.nextElement();
          if (attributeDef == null)
            continue;

          int type = getDefinitionType(attributeDef);
          // Each attribute's handler comes from getDefinitionType; xmlns attributes map to index 3
          // and all other attributes map to index 2.
          Expression expression = getExpression(type);
          expression.collectNSDecls(attributeDef, workspace);
        }
      }
    }


    static final void generateSchema(DTD dtd, CompilerWorkspace workspace)
      throws IOException, WMDocumentException
    {
      Enumeration eDefs = dtd.getElementDefs();
      if (eDefs == null)
        {
          // A DTD without element definitions records error DTDC-001 with a null identifier, and
          // no schema is generated.
          workspace.addError(null, "DTDC-001", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_EMPTY_DTD, ""));
          return;
        }
      while (eDefs.hasMoreElements())
      {

        Object definition = eDefs.nextElement();
        if (definition == null)
          continue;

        //    process attributes first
        // get the attribute declarations
        Enumeration aDefs = ((ElementDef) definition).getAttributeDefs();
        // Attributes are translated before the element's content model and before the element
        // itself.
        if (aDefs != null)
          {
            while (aDefs.hasMoreElements())
            {
              Object attributeDef = (AttributeDef) aDefs.nextElement();
              if (attributeDef == null)
                continue;

              int type = getDefinitionType(attributeDef);
              Expression expression = getExpression(type);
              expression.translate(attributeDef, workspace);
            }
          }

        // handle the content particle
        ContentParticle contentParticle = ((ElementDef) definition).getContentParticle();
        // Leaves this element's content model in workspace.model just before the element
        // definition is translated.
        processContentParticle(contentParticle, workspace);

        int type = getDefinitionType(definition);
        Expression expression = getExpression(type);
        expression.translate(definition, workspace);
      }
      // check for element refs that are not defined in the output
      checkForMissingDefinitions(workspace);
    }


    /**
     * Recursively builds a model tree depth-first; each call leaves its result in workspace.model,
     * and a null particle sets it to null. For a set (a, b), a's model A and b's model B are
     * saved, the set is translated into a ComplexModel C, and then A and B are added to C in
     * order.
     */
    static final void processContentParticle(ContentParticle particle, CompilerWorkspace workspace)
    {
      if (particle == null)
        {
          workspace.model = null;
          return;
        }
      Vector models = null;
      int particleType = particle.getType();
      // every particle type other than 0 is a particle set with children
      if (particleType != 0)
      {
        models = new Vector();
        Enumeration children = ((ContentParticleSet) particle).getChildren().elements();
        if (children != null)
        {
          while (children.hasMoreElements())
          {
            processContentParticle((ContentParticle) children.nextElement(), workspace);
            // Each child's model is saved at once, because processing the next child overwrites
            // workspace.model.
            models.addElement(workspace.model);
          }
        }
      }
      int type = getDefinitionType(particle);
      Expression expression = getExpression(type);
      expression.translate(particle, workspace);

      if (particleType != 0)
      {
        // Translating a set must leave a ComplexModel in workspace.model, or this cast throws
        // ClassCastException.
        ComplexModel cModel = (ComplexModel) workspace.model;

        // add child models to this model
        int size = models.size();
        for (int i = 0; i < size; i++)
        {
          cModel.addModel((Model) models.elementAt(i));
        }
        // cleanup
        models.removeAllElements();
        models = null;
      }
    }

    /**
     * Issues warning DTDC-004 for each pending QName that has no namespace or is not found in its
     * target namespace within the workspace's schema domain.
     */
    static final void checkForMissingDefinitions(CompilerWorkspace workspace)
      {
        if (workspace.elementsToBeDefined.size() == 0)
          return;
        Iterator iterator = workspace.elementsToBeDefined.iterator();
        while (iterator.hasNext())
          {
            QName qName = (QName) iterator.next();
            String xmlns = qName.getNamespace();
            // warn about referenced elements not found in their target namespace
            if (xmlns == null ||
                (xmlns != null && !NSSchema.containsInTargetNamespace(workspace.ns,
                                                                      xmlns,
                                                                      qName.getNCName(),
                                                                      1,
                                                                      workspace.getSchemaDomain())))
              {
                workspace.addWarningWithNS(qName, "DTDC-004",
                                           new LocalizedMessage(GenMessageBundle.class,
                                                                GenMessageBundle.MESSAGE_EMPTY_DTD,
                                                                ""));
              }
          }
      }

    /**
     * Each schema gets the origin URI; an NSException from namespace registration is ignored, and
     * the schema is still added to SchemaRegistry.
     */
    static final void formalize(Namespace ns, Enumeration schemas, String originURI)
    {
      while (schemas.hasMoreElements())
      {
        NSSchema aSchema = (NSSchema) schemas.nextElement();
        aSchema.setOriginURI(originURI);
        // set modifiable flag to FALSE if this NSSchema is foreign
        if (originURI != null)
          aSchema.setModifiable(false);
        try
          {
            ns.registerSchema(aSchema);
          }
        catch (NSException nse) { }
        SchemaRegistry.register(aSchema);
      }
    }

    /**
     * Built on first use by getExpressions and then shared by every compilation.
     */
    static Expression[] _expressions;

    static final Expression[] getExpressions()
    {
      if (_expressions == null)
        _expressions = Expression.createExpressions();
      return _expressions;
    }

    /**
     * An index outside the table's bounds yields null.
     */
    static final Expression getExpression(int expressionType)
    {
      Expression[] expressions = getExpressions();
      if (expressionType >= 0 && expressionType < expressions.length)
        return expressions[expressionType];
      return null;
    }

    /**
     * Maps a definition to its Expression index: xmlns-prefixed or xmlns-named attributes give 3,
     * other attributes 2, named content particles 4, other particles 0, element definitions 1, and
     * null or any other object 5.
     */
    static final int getDefinitionType(Object definition)
    {
      if (definition == null)
        return 5;
      if (definition instanceof AttributeDef)
      {
        AttributeDef attrDef = (AttributeDef) definition;
        Name prefix = attrDef.getNSPrefix();
        Name localName = attrDef.getLocalName();
        // namespace attributes (e.g. xmlns:foo= "uri:foo_my", xmlns="uri:bar_my")
        if ( (prefix != null && prefix.equals(Expression.KEY_XMLNS)) ||
             (localName != null && localName.equals(Expression.KEY_XMLNS)) )
          return 3;
        return 2;
      }
      if (definition instanceof ContentParticle)
      {
        if (definition instanceof ContentParticleName)
          return 4;
        return 0;
      }
      if (definition instanceof ElementDef)
        return 1;
      return 5;
    }
  }
