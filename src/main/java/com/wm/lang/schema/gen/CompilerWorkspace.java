/*
 * Holds the mutable state of a single DTD-to-schema compilation: caller settings, prefix-to-URI
 * declarations, a map from namespace URI to Schema, the model most recently built, and the
 * accumulated error and warning records. retrieveSchema creates schemas lazily and keys them by
 * the resolved namespace URI, with a sentinel key used when no namespace applies. Errors and
 * warnings are stored as Values records with identifier, code and message keys, and the NS
 * variants put the namespace in braces before the identifier. createSchemaArray,
 * cleanupURISchemaPairs and packageResults then turn the collected state into the final result
 * record.
 */
package com.wm.lang.schema.gen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

class CompilerWorkspace
  {
    /**
     * Target namespace supplied by the caller; it is the fallback URI in retrieveSchema and
     * targetExistsInSchemas, and in NS-prefixed messages when currentNS is null.
     */
    String          targetNS;
    /**
     * Base name for the schemas that are created (see computeName); when it is null, schemas are
     * created with a null name.
     */
    NSName          b2bQName;
    Namespace       ns;
    NSPackage       pkg;
    /**
     * Chooses between NSSchema.createTransientSchema and NSSchema.create in retrieveSchema.
     */
    boolean         createTransientSchemas;
    /**
     * When true, packageResults adds the "schemaArray" entry.
     */
    boolean         returnSchemas;
    /**
     * Used to render every LocalizedMessage into text, so it must be set before the first
     * localized error or warning is added.
     */
    Locale          locale;

    /**
     * Maps prefix to URI; createURIReferencePrefixPairs later inverts it into URI/prefix rows.
     */
    Hashtable       prefixURIPairs;
    String          defaultNS;
    Vector          attributes;
    Vector          elementRefs;
    HashSet         elementsToBeDefined;
    /**
     * Maps a namespace URI, or NULL_TARGETNS, to the single Schema created for it.
     */
    Hashtable       uriSchemaPairs;
    /**
     * Result slot: each translate call leaves its model here, and processContentParticle reads it
     * back after each child.
     */
    Model           model;
    /**
     * When true, retrieveSchema uses currentNS directly and skips the defaultNS and targetNS
     * fallback; currentPrefix becomes the name suffix in computeName.
     */
    boolean         hasPrefix;
    String          currentPrefix;
    String          currentNS;

    /**
     * packageResults reports success only while this vector is empty; warnings do not affect the
     * result.
     */
    private Vector  _errors;
    private Vector  _warnings;

    String          schemaDomain;

    /**
     * Map key used when neither a default nor a target namespace exists; it is never set as a
     * schema's target namespace.
     */
    static final String NULL_TARGETNS = "$$NULL";
    static final String NODE_PREFIX = "_";

    CompilerWorkspace()
      {
        // this map contains the xml prefix pair by default
        this.prefixURIPairs = new Hashtable(11);
        // The reserved xml prefix is bound to its fixed URI up front, so it appears in the
        // URI/prefix table attached to each schema even if the DTD never declares it.
        this.prefixURIPairs.put("xml", "http://www.w3.org/XML/1998/namespace");
        this.attributes = new Vector(10);
        this.elementRefs = new Vector(10);
        // Holds QNames that are still pending; checkForMissingDefinitions issues a warning for
        // each one that cannot be found.
        this.elementsToBeDefined = new HashSet(50);
        this.uriSchemaPairs = new Hashtable(11);
        this._errors = new Vector(10);
        this._warnings = new Vector(10);
      }

    /**
     * The identifier may be null, as in the empty-DTD error raised by generateSchema.
     */
    void addError(String identifier, String errorCode, String errorMessage)
      {
        Values error = new Values(4);
        error.put("identifier", identifier);
        error.put("errorCode", errorCode);
        error.put("errorMessage", errorMessage);
        _errors.addElement(error);
      }

    /**
     * Prefers currentNS over targetNS; for example, currentNS "urn:a" and localName "item" give
     * the identifier "{urn:a} item", and with both null the bare local name is used.
     */
    void addErrorWithNS(String localName, String errorCode,
                        String errorMessage)
      {
        String uri = (this.currentNS != null ? this.currentNS : this.targetNS);
        if (uri != null)
          {
            addError("{" + uri + "} " + localName, errorCode, errorMessage);
          }
        else
          {
            addError(localName, errorCode, errorMessage);
          }
      }

    /**
     * Takes the namespace from the QName itself and ignores the workspace's current and target
     * namespaces.
     */
    void addErrorWithNS(QName qName, String errorCode, String errorMessage)
      {
        String uri = qName.getNamespace();
        if (uri == null)
          {
            addError(qName.getNCName(), errorCode, errorMessage);
          }
        else
          {
            addError("{" + uri + "} " + qName.getNCName(), errorCode,
                     errorMessage);
          }
      }

    void addError(String identifier, String errorCode,
                  LocalizedMessage errorMessage)
      {
        Values error = new Values(4);
        error.put("identifier", identifier);
        error.put("errorCode", errorCode);
        // The message is rendered right away, so a later change of locale does not affect records
        // that already exist.
        error.put("errorMessage", errorMessage.getLocalizedMessage(this.locale));
        _errors.addElement(error);
      }

    void addErrorWithNS(String localName, String errorCode,
                        LocalizedMessage errorMessage)
      {
        String uri = (this.currentNS != null ? this.currentNS : this.targetNS);
        if (uri != null)
          {
            addError("{" + uri + "} " + localName, errorCode, errorMessage);
          }
        else
          {
            addError(localName, errorCode, errorMessage);
          }
      }

    void addErrorWithNS(QName qName, String errorCode,
                        LocalizedMessage errorMessage)
      {
        String uri = qName.getNamespace();
        if (uri == null)
          {
            addError(qName.getNCName(), errorCode, errorMessage);
          }
        else
          {
            addError("{" + uri + "} " + qName.getNCName(), errorCode,
                     errorMessage);
          }
      }

    /**
     * Returns null rather than an empty array when there are no errors, and packageResults stores
     * that null unchanged.
     */
    Values[] getErrors()
      {
        int size = _errors.size();

        if (size > 0 )
          {
            Values[] array = new Values[size];
            _errors.copyInto(array);
            return array;
          }

        return null;
      }

    void addWarning(String identifier, String warningCode, String warningMessage)
      {
        // Same record shape as errors, but under warningCode and warningMessage keys.
        Values warning = new Values(4);
        warning.put("identifier", identifier);
        warning.put("warningCode", warningCode);
        warning.put("warningMessage", warningMessage);
        _warnings.addElement(warning);
      }

    void addWarningWithNS(String localName, String warningCode,
                          String warningMessage)
      {
        // Same namespace choice as addErrorWithNS: currentNS first, then targetNS, and otherwise
        // no braces.
        String uri = (this.currentNS != null ? this.currentNS : this.targetNS);
        if (uri != null)
          {
            addWarning("{" + uri + "} " + localName, warningCode,
                       warningMessage);
          }
        else
          {
            addWarning(localName, warningCode, warningMessage);
          }
      }

    void addWarningWithNS(QName qName, String warningCode,
                          String warningMessage)
      {
        String uri = qName.getNamespace();
        if (uri == null)
          {
            addWarning(qName.getNCName(), warningCode, warningMessage);
          }
        else
          {
            addWarning("{" + uri + "} " + qName.getNCName(), warningCode,
                       warningMessage);
          }
      }

    void addWarning(String identifier, String warningCode,
                    LocalizedMessage warningMessage)
      {
        Values warning = new Values(4);
        warning.put("identifier", identifier);
        warning.put("warningCode", warningCode);
        warning.put("warningMessage", warningMessage.getLocalizedMessage(this.locale));
        _warnings.addElement(warning);
      }

    void addWarningWithNS(String localName, String warningCode,
                          LocalizedMessage warningMessage)
      {
        // Localized counterpart of the String variant; it uses the same currentNS-then-targetNS
        // choice.
        String uri = (this.currentNS != null ? this.currentNS : this.targetNS);
        if (uri != null)
          {
            addWarning("{" + uri + "} " + localName, warningCode,
                       warningMessage);
          }
        else
          {
            addWarning(localName, warningCode, warningMessage);
          }
      }

    void addWarningWithNS(QName qName, String warningCode,
                          LocalizedMessage warningMessage)
      {
        String uri = qName.getNamespace();
        if (uri == null)
          {
            addWarning(qName.getNCName(), warningCode, warningMessage);
          }
        else
          {
            addWarning("{" + uri + "} " + qName.getNCName(), warningCode,
                       warningMessage);
          }
      }

    /**
     * Like getErrors, returns null when empty.
     */
    Values[] getWarnings()
      {
        int size = _warnings.size();

        if (size > 0 )
          {
            Values[] array = new Values[size];
            _warnings.copyInto(array);
            return array;
          }

        return null;
      }

    /**
     * Retrieve the Schema that is associated with the current prefix and namespace URI. If the namespace already
     * has an associated Schema, that schema is returned. Otherwise a new Schema is created and registered for the
     * specified namespace URI.
     *
     * @return the schema for the current namespace, or null if none can be determined
     */
    Schema retrieveSchema()
      {
        String namespace;

        // retrieve the correct URI for hashing
        if (!this.hasPrefix)
          {
            // Unprefixed names resolve to defaultNS, then targetNS, then the sentinel; for
            // example, defaultNS null and targetNS "urn:t" give the key "urn:t".
            if (this.defaultNS != null)
              {
                namespace = this.defaultNS;
              }
            else
              {
                if (this.targetNS != null)
                  {
                    namespace = this.targetNS;
                  }
                else
                  {
                    namespace = NULL_TARGETNS;
                  }
              }
          }
        else
          {
            namespace = this.currentNS;
          }

        // need to return a null in such a case
        if (namespace == null)
          return null;

        // retrieve schema for this URI
        Schema schema = (Schema) this.uriSchemaPairs.get(namespace);
        // The first request for a URI creates the schema and caches it, so later calls for the
        // same URI get the same instance.
        if (schema == null)
          {
            if (this.createTransientSchemas)
            {
              schema = NSSchema.createTransientSchema(this.ns, this.pkg, computeName(this.currentPrefix, namespace));
            }
            else
            {
              schema = NSSchema.create(this.ns, this.pkg, computeName(this.currentPrefix, namespace));
            }

            try
              {
                // The sentinel key leaves the schema without a target namespace.
                if (!namespace.equals(NULL_TARGETNS))
                  schema.setTargetNamespace(namespace);
              }
            catch (TNSException tns)
              {
                // On failure nothing is cached, so the next call for this URI attempts to create a
                // schema again.
                return null;
              }
            this.uriSchemaPairs.put(namespace, schema);
          }
        return schema;
      }


    /**
     * Derives a schema name from b2bQName: the sentinel or targetNS keeps b2bQName itself, and
     * other namespaces get "_" plus the prefix, so "a:b" with prefix "p1" becomes "a:b_p1".
     */
    private NSName computeName(String prefix, String namespace)
    {
      if (this.b2bQName == null)
      {
        return null;
      }
      else if (namespace.equals(NULL_TARGETNS) ||
               (this.targetNS != null && namespace.equals(targetNS)) )
      {
        return this.b2bQName;
      }
      else
      {
        if (prefix != null)
        {
          return NSName.create(this.b2bQName.toString() + "_" + prefix);
        }
        else
        {
          // With no prefix, a foreign namespace gets a fresh NSName with the same text as
          // b2bQName.
          return NSName.create(this.b2bQName.toString());
        }
      }
    }

    Values packageResults()
      {
        Values result = new Values(4);

        // Stored as the string "true" or "false", not as a Boolean.
        result.put("isSuccessful",
                   (new Boolean(this._errors.size() > 0 ? false : true)).toString());
        result.put("warnings", getWarnings());
        result.put("errors", getErrors());
        if (this.returnSchemas)
          result.put("schemaArray", createSchemaArray());
        return result;
      }

    /**
     * Resolves an unprefixed QName the same way retrieveSchema does, but looks only at schemas
     * already created; an unknown URI yields false.
     */
    boolean targetExistsInSchemas(QName qName)
      {
        String namespace = qName.getNamespace();

        if (namespace == null)
          {
            if (this.defaultNS != null)
              {
                namespace = this.defaultNS;
              }
            else
              {
                if (this.targetNS != null)
                  {
                    namespace = this.targetNS;
                  }
                else
                  {
                    namespace = NULL_TARGETNS;
                  }
              }
          }

        Schema schema = (Schema) this.uriSchemaPairs.get(namespace);

        if (schema != null)
          {
            return schema.containsElement(qName.getNCName());
          }
        else
          {
            return false;
          }
      }


    Schema[] _schemaArray = null;

    /**
     * The first non-null array is cached, so later additions to or removals from uriSchemaPairs
     * are not reflected; a null result for an empty map is not cached.
     */
    public Schema[] createSchemaArray()
      {
        // schema array may be needed by more than one method
        // save it in a global variable to optimize performance

        if (this._schemaArray != null)
        {
          return this._schemaArray;
        }

        IData uriReferencePrefixPairs = createURIReferencePrefixPairs();
        Enumeration schemas = this.uriSchemaPairs.elements();
        int size = this.uriSchemaPairs.size();
        if (size < 1)
        {
          return null;
        }
        NSSchema[] schemaArray = new NSSchema[size];
        int i = 0;
        while (schemas.hasMoreElements())
          {
            // The cast requires every stored schema to be an NSSchema.
            schemaArray[i] = (NSSchema) schemas.nextElement();
            // Every schema receives the same shared URI/prefix table.
            schemaArray[i++].setURIReferencePrefixPairs(uriReferencePrefixPairs);
          }

        _schemaArray = schemaArray;
        return _schemaArray;
      }

    private IData createURIReferencePrefixPairs()
      {
        if (this.prefixURIPairs.size() < 1)
          {
            return null;
          }
        Object[][] table = new Object[this.prefixURIPairs.size()][2];

        Enumeration prefixes = this.prefixURIPairs.keys();
        int i = 0;
        while (prefixes.hasMoreElements())
          {
            Object prefix = prefixes.nextElement();
            table[i][0] = this.prefixURIPairs.get(prefix);
            table[i++][1] = prefix;
          }
        return IDataFactory.create(table);
      }

    /**
     * Removes schemas for which isEmpty is true; keys are collected first and removed only after
     * the enumeration over the map ends.
     */
    void cleanupURISchemaPairs()
      {
        int size = this.uriSchemaPairs.size();
        if (size < 1)
          {
            return;
          }
        else
          {
            Enumeration namespaces = this.uriSchemaPairs.keys();
            Vector tobeRemoved = new Vector();
            while(namespaces.hasMoreElements())
              {
                String nsURI = (String) namespaces.nextElement();
                Schema schema = (Schema) this.uriSchemaPairs.get(nsURI);

                if (schema.isEmpty())
                  {
                    tobeRemoved.addElement(nsURI);
                  }
              }

            size = tobeRemoved.size();
            for (int i = 0; i < size; i++)
              {
                this.uriSchemaPairs.remove(tobeRemoved.elementAt(i));
              }
          }
      }

    /**
     * Passed to NSSchema.containsInTargetNamespace when pending element references are checked.
     */
    public String getSchemaDomain()
    {
      return schemaDomain;
    }

    public void setSchemaDomain(String domain)
    {
      schemaDomain = domain;
    }
  } // CompilerWorkspace
