/*
 * Routes each XML Schema element node to a handler object chosen by the node's namespace and local
 * name, and passes the node through that handler's processing steps. The single instance built by
 * create() loads four tables that pair a schema namespace and element name with a handler class
 * name. It instantiates each class reflectively and records the handler under that qualified name.
 * Each public step method derives the lookup key from the node, adding a "#ref" suffix when the
 * node has a ref attribute, and forwards its arguments unchanged to the matching handler. Nodes
 * whose key has no handler are skipped silently, so unknown elements or namespaces cause no work
 * and createIdentifier yields null.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * Instances hold no state beyond the two lookup tables. Within this class, only create() fills
 * them, and the dispatch methods afterwards only read them.
 */
public class Expressions
{
    /**
     * Maps a QName to the Expression instance that handles it. The QName is a schema namespace
     * plus either a local name or a local name with "#ref", and the keys come from column 0 of the
     * tables.
     */
    Hashtable _expressions;
    /**
     * Cache of instantiated handlers, keyed by fully qualified class name. A class named by many
     * rows, such as a facet handler, is created once, and the same object is shared by all of its
     * keys.
     */
    Hashtable _handlers;

    /**
     * These are initial Hashtable capacities only. The four tables together supply 139 rows (30,
     * 37, 37 and 35), so _expressions grows past this size as it is filled.
     */
    private static final int TOTAL_EXPRESSIONS = 30;
    private static final int TOTAL_HANDLERS = 30;

    /**
     * Prepended to the second column of each row to form a fully qualified class name; for
     * example, "rec.FacetExp" becomes "com.wm.lang.schema.xsd.rec.FacetExp".
     */
    static final String PREFIX = "com.wm.lang.schema.xsd.";
    
    /**
     * Each row is {QName key, handler class name relative to PREFIX}, here for the 1999 namespace.
     * The "#ref" local names are not element names in a schema document; they are the keys
     * computeQName builds for nodes that carry a ref attribute. All facet names share one handler
     * class.
     */
    static final Object[][] LC_EXPS = 
    {
        // global elements declarations
        { QName.create("http://www.w3.org/1999/XMLSchema", "schema"), "lc.SchemaExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "attribute"), "lc.AttributeDeclExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "attribute#ref"), "lc.AttributeRefExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "element"), "lc.ElementDeclExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        // types
        { QName.create("http://www.w3.org/1999/XMLSchema", "simpleType"), "lc.SimpleTypeExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "complexType"), "lc.ComplexTypeExp"},
        // group declarations
        { QName.create("http://www.w3.org/1999/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "group"), "lc.ModelGroupExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "group#ref"), "lc.ModelGroupRefExp"},
        // content model
        { QName.create("http://www.w3.org/1999/XMLSchema", "choice"), "lc.ChoiceExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "sequence"), "lc.SequenceExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "all"), "lc.AllExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "any"), "lc.AnyExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        // simple type
        { QName.create("http://www.w3.org/1999/XMLSchema", "length"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "minLength"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "maxLength"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "pattern"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "enumeration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "maxInclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "maxExclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "minExclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "minInclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "precision"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "scale"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "encoding"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "duration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/1999/XMLSchema", "period"), "lc.FacetExp"},
    };
    
    /**
     * Same layout for the 2000/08 namespace. It adds whiteSpace, simpleContent, complexContent,
     * list, union, restriction and extension, and moves element, simpleType and complexType to cr
     * handlers while keeping lc handlers for the rest.
     */
    static final Object[][] CR_LEGACY_EXPS = 
    {
        // global elements declarations
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "schema"), "lc.SchemaExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "attribute"), "lc.AttributeDeclExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "attribute#ref"), "lc.AttributeRefExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "element"), "cr.ElementDeclExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        // types
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "simpleType"), "cr.SimpleTypeExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "complexType"), "cr.ComplexTypeExp"},
        // group declarations
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "group"), "lc.ModelGroupExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "group#ref"), "lc.ModelGroupRefExp"},
        // content model
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "choice"), "lc.ChoiceExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "sequence"), "lc.SequenceExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "all"), "lc.AllExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "any"), "lc.AnyExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        // simple type
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "length"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "minLength"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "maxLength"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "pattern"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "enumeration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "maxInclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "maxExclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "minExclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "minInclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "precision"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "scale"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "encoding"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "duration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "period"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "whiteSpace"), "lc.FacetExp"},
        // complex type
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "simpleContent"), "cr.ContentExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "complexContent"), "cr.ContentExp"},
        // for both simple types and complex types
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "list"), "cr.ListExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "union"), "cr.UnionExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "restriction"), "cr.RestrictionExp"},
        { QName.create("http://www.w3.org/2000/08/XMLSchema", "extension"), "cr.ExtensionExp"},
    };

    /**
     * Identical in content to CR_LEGACY_EXPS apart from the 2000/10 namespace, so the cache makes
     * both namespaces use the very same handler instances.
     */
    static final Object[][] CR_EXPS = 
    {
        // global elements declarations
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "schema"), "lc.SchemaExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "attribute"), "lc.AttributeDeclExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "attribute#ref"), "lc.AttributeRefExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "element"), "cr.ElementDeclExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        // types
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "simpleType"), "cr.SimpleTypeExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "complexType"), "cr.ComplexTypeExp"},
        // group declarations
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "group"), "lc.ModelGroupExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "group#ref"), "lc.ModelGroupRefExp"},
        // content model
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "choice"), "lc.ChoiceExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "sequence"), "lc.SequenceExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "all"), "lc.AllExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "any"), "lc.AnyExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        // simple type
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "length"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "minLength"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "maxLength"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "pattern"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "enumeration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "maxInclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "maxExclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "minExclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "minInclusive"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "precision"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "scale"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "encoding"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "duration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "period"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "whiteSpace"), "lc.FacetExp"},
        // complex type
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "simpleContent"), "cr.ContentExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "complexContent"), "cr.ContentExp"},
        // for both simple types and complex types
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "list"), "cr.ListExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "union"), "cr.UnionExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "restriction"), "cr.RestrictionExp"},
        { QName.create("http://www.w3.org/2000/10/XMLSchema", "extension"), "cr.ExtensionExp"},
    };

    
    /**
     * Rows for the 2001 namespace. Here totalDigits and fractionDigits replace precision and
     * scale, encoding, duration and period have no row, redefine is added, and several rows move
     * to rec handlers. A 2001 node whose name has no row is ignored by every dispatch method.
     */
    static final Object[][] REC_EXPS = 
    {
        // global elements declarations
        { QName.create("http://www.w3.org/2001/XMLSchema", "schema"), "lc.SchemaExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "attribute"), "rec.AttributeDeclExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "attribute#ref"), "rec.AttributeRefExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "element"), "rec.ElementDeclExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        // types
        { QName.create("http://www.w3.org/2001/XMLSchema", "simpleType"), "cr.SimpleTypeExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "complexType"), "cr.ComplexTypeExp"},
        // group declarations
        { QName.create("http://www.w3.org/2001/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "group"), "lc.ModelGroupExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "group#ref"), "rec.ModelGroupRefExp"},
        // content model
        { QName.create("http://www.w3.org/2001/XMLSchema", "choice"), "lc.ChoiceExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "sequence"), "lc.SequenceExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "all"), "lc.AllExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "any"), "lc.AnyExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        // simple type
        { QName.create("http://www.w3.org/2001/XMLSchema", "length"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "minLength"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "maxLength"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "pattern"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "enumeration"), "lc.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "maxInclusive"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "maxExclusive"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "minExclusive"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "minInclusive"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "totalDigits"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "fractionDigits"), "rec.FacetExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "whiteSpace"), "rec.FacetExp"},
        // complex type
        { QName.create("http://www.w3.org/2001/XMLSchema", "simpleContent"), "cr.ContentExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "complexContent"), "cr.ContentExp"},
        // for both simple types and complex types
        { QName.create("http://www.w3.org/2001/XMLSchema", "list"), "rec.ListExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "union"), "rec.UnionExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "restriction"), "rec.RestrictionExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "extension"), "cr.ExtensionExp"},
        { QName.create("http://www.w3.org/2001/XMLSchema", "redefine"), "rec.RedefineExp"},
    };

    /**
     * The presence of this attribute switches computeQName to the "#ref" form of the key.
     */
    static final Name REF = Name.create("ref");

    /**
     * Private, so that instances come only from create(), which fills both tables before
     * returning.
     */
    private Expressions()
    {
        _expressions = new Hashtable(TOTAL_EXPRESSIONS);
        _handlers = new Hashtable(TOTAL_HANDLERS);
    }

/*
   Pass 0:

   Hands the node to the redefine step of the expression
   registered for its qualified name, if there is one.
*/
    public void redefine
    (
        ElementNode node, 
        XSDWorkspace workspace, 
        String baseIdentifier 
    ) 
        throws WMDocumentException
    {
        // The lookup happens on every call. A node whose key has no handler, including any node
        // outside the four schema namespaces, makes this step a no-op rather than an error.
        Expression exp = (Expression)_expressions.get(computeQName(node));
        if (exp != null)
        {
            exp.redefine(node, workspace, baseIdentifier);
        }
    }

/*
   Pass 1:

   Hands the node to the rename step of the expression
   registered for its qualified name, if there is one.
*/

    public void rename
    (
        ElementNode node, 
        XSDWorkspace workspace, 
        String baseIdentifier 
    ) 
        throws WMDocumentException
    {
        // Uses the same lookup as redefine, so a node without a handler is skipped here too.
        // Exceptions thrown by the handler's rename propagate unchanged to the caller.
        Expression exp = (Expression)_expressions.get(computeQName(node));
        if (exp != null)
        {
            exp.rename(node, workspace, baseIdentifier);
        }
    }

/*
   Pass 2:

   Hands the node to the symbolize step of the expression
   registered for its qualified name, if there is one.
*/

    public void symbolize
    (
        ElementNode node, 
        XSDWorkspace workspace, 
        String baseIdentifier 
    ) 
        throws WMDocumentException
    {
        // The workspace and baseIdentifier pass through untouched, because this class keeps no
        // per-call state between passes.
        Expression exp = (Expression)_expressions.get(computeQName(node));
        if (exp != null)
        {
            exp.symbolize(node, workspace, baseIdentifier);
        }
    }

    /**
     * Unlike the three numbered passes, prepare and translate also take the enclosing Space and
     * hand it to the handler unchanged, even when it is null.
     */
    public void prepare
    (
        ElementNode node, 
        XSDWorkspace workspace, 
        Space parentSpace, 
        String baseIdentifier  
    ) 
        throws WMDocumentException
    {
        Expression exp = (Expression)_expressions.get(computeQName(node));
        if (exp != null)
        {
            exp.prepare(node, workspace, parentSpace, baseIdentifier);
        }
    }

    /**
     * Dispatches in the same way as prepare, with the identical argument list, but to the
     * handler's translate step.
     */
    public void translate
    (
        ElementNode node, 
        XSDWorkspace workspace, 
        Space parentSpace, 
        String baseIdentifier 
    ) 
        throws WMDocumentException
    {
        Expression exp = (Expression)_expressions.get(computeQName(node));
        if (exp != null)
        {
            exp.translate(node, workspace, parentSpace, baseIdentifier);
        }
    }

    /**
     * Returns whatever the matching handler builds for the node, or null when no handler is
     * registered for the node's key.
     */
    public String createIdentifier(ElementNode node)
    {
        Expression exp = (Expression)_expressions.get(computeQName(node));

        if (exp != null)
        {
            return exp.createIdentifier(node);
        }
        
        return null;
    }

    // Nodes carrying a "ref" attribute are looked up under "<localName>#ref".
    private QName computeQName(ElementNode node)
    {
        // A ref attribute with any value, even an empty string, selects the "#ref" key. Only its
        // absence, which gives a null result, selects the plain element name.
        String refValue = node.getAttributeValue(null, REF);

        Name ns = node.getNamespaceUri();
    
        // Example: an element node in the 2001 namespace without ref maps to rec.ElementDeclExp.
        // The same node with ref="x:item" maps to the key "element#ref" and so to
        // lc.ElementRefExp.
        if (refValue == null)
        {
            return QName.create(ns, node.getLocalNameWm());
        }
        else
        {
            // The ref key is built from strings to match the string keys in the tables. The
            // namespace is converted with toString, or left null when the node has no namespace,
            // and the local name gets the "#ref" suffix.
            return QName.create
            (
                ns != null ? ns.toString() : null, 
                node.getLocalNameWm().toString() + '#' + "ref"
            );
        }
    }

    /**
     * Instantiates and registers the handler for each row, in order. A row is dropped if its class
     * cannot be loaded, instantiated or cast to Expression, which leaves that key unhandled.
     */
    private void loadExpressions(Object[][] exps)
    {
        // A null table adds nothing; an empty table also adds nothing, because the loop does not
        // run.
        if (exps == null)
        {
            return;
        }
        
        for (int i = 0; i < exps.length; i++)
        {
            // Table entries are relative names, so every handler class lives in a subpackage of
            // this package, such as lc, cr or rec.
            String className = PREFIX + exps[i][1];

            // Reuses the instance already created for this class by this table or an earlier one.
            // For example, lc.SchemaExp is instantiated once and serves the schema element in all
            // four namespaces.
            Expression exp = (Expression)_handlers.get(className);
            
            if (exp == null)
            {
                try
                {
                    // The handler class needs an accessible no-argument constructor. A failed load
                    // is not cached, so each later row naming the same class tries again.
                    Class clazz = Class.forName(className);
                    // The cast throws ClassCastException for a class that is not an Expression,
                    // and the final catch absorbs it. Only Exception subclasses are absorbed; an
                    // Error thrown while loading or initialising the class leaves create().
                    exp = (Expression)clazz.newInstance();
                    // Caching happens only after a successful cast, so _handlers holds only
                    // Expression objects.
                    _handlers.put(className, exp);
                }
                catch (ClassNotFoundException ex)
                {
                }
                catch (SecurityException ex)
                {
                }
                catch (IllegalAccessException ex)
                {
                }
                catch (InstantiationException ex)
                {
                }
                catch (Exception ex)
                {
                }
            }

            // exp is still null only when every attempt above failed, and the row is then skipped
            // without any signal.
            if (exp != null)
            {
                // A later row with an equal key would replace this one. Keys differ across tables
                // because each table uses its own namespace, so load order affects only which
                // table first instantiates a shared handler.
                _expressions.put(exps[i][0], exp);
            }
        }
    }

    /**
     * Builds a fully loaded dispatcher. Each call creates new handler instances, because the
     * _handlers cache belongs to the new object.
     */
    static final Expressions create()
    {
        Expressions exps = new Expressions();

        // Loads the 1999, 2000/08, 2000/10 and 2001 tables in that order, so the shared lc
        // handlers are created while loading the first table.
        exps.loadExpressions(LC_EXPS);
        exps.loadExpressions(CR_LEGACY_EXPS);
        exps.loadExpressions(CR_EXPS);
        exps.loadExpressions(REC_EXPS);
        
        // The returned object lacks any row whose handler class was unavailable, and nothing here
        // reports how many rows were loaded.
        return exps;
    }
}
