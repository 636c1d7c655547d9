package com.wm.lang.schema.gen;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticle;
import com.wm.lang.xml.ElementDef;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlName;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Translates one kind of DTD definition into schema components. The
 * DTDCompiler picks the expression by definition type (see
 * DTDCompiler.getDefinitionType): 0 a particle set, 1 an element, 2 an
 * attribute, 3 an xmlns attribute, 4 a named particle, 5 nothing.
 * Particles leave their model in workspace.model and attributes collect in
 * workspace.attributes; the element that follows takes both.
 */
abstract class Expression
{
    /**
     * Compared with an attribute's prefix to tell xmlns:p, which declares p, from a bare xmlns.
     */
    static final Name KEY_XMLNS = Name.create("xmlns");

    static final Expression[] createExpressions()
    {
        // Array position is the definition type, so the order must not change. The anonymous entry
        // at 5 keeps both default methods, which do nothing.
        return new Expression[] {
            new ParticleSetExp(), new ElementExp(), new AttributeExp(),
            new NSDeclExp(), new NamedParticleExp(), new Expression() {}
        };
    }

    /**
     * Translates the definition into the workspace.
     */
    void translate(Object definition, CompilerWorkspace workspace)
    {
    }

    /**
     * Records the namespace an xmlns attribute declares; other attributes
     * declare none.
     */
    void collectNSDecls(AttributeDef attributeDef, CompilerWorkspace workspace)
    {
    }

    /**
     * Makes a DTD name current in the workspace: its prefix and the
     * namespace the prefix is declared for (see retrieveSchema).
     */
    static final void setCurrentName(Name prefix, CompilerWorkspace workspace)
    {
        workspace.hasPrefix = (prefix != null);
        workspace.currentPrefix = (prefix != null) ? prefix.toString() : null;
        // A prefix with no declaration still sets hasPrefix, but currentNS is null.
        workspace.currentNS = (prefix != null) ? (String)workspace.prefixURIPairs.get(prefix.toString()) : null;
    }

    /**
     * The QName of a DTD name: its namespace is that of its prefix, or the
     * default namespace, or the target namespace.
     */
    static final QName computeQName(Name prefix, Name localName, CompilerWorkspace workspace)
    {
        String uri;
        if (prefix != null) {
            uri = (String)workspace.prefixURIPairs.get(prefix.toString());
        } else {
            // A declared default namespace wins over the target namespace: with xmlns="urn:a" and
            // target urn:b, an unprefixed name gets urn:a.
            uri = workspace.defaultNS != null ? workspace.defaultNS : workspace.targetNS;
        }
        return QName.create(uri, localName.toString());
    }

    static final int minOccurs(ContentParticle particle)
    {
        return particle.isOptional() ? 0 : 1;
    }

    static final int maxOccurs(ContentParticle particle)
    {
        // A repeatable particle gets an unbounded maxOccurs; a non-repeatable one gets 1.
        return particle.isRepeatable() ? Model.ASTERISK : 1;
    }

    /** A choice, sequence or mixed group: a complex model (children are added by the compiler). */
    static final class ParticleSetExp extends Expression
    {
        void translate(Object definition, CompilerWorkspace workspace)
        {
            ContentParticle particle = (ContentParticle)definition;
            int modelType;
            switch (particle.getType()) {
            case ContentParticle.TYPE_CHOICE:
                modelType = Model.MODEL_CHOICE;
                break;
            case ContentParticle.TYPE_MIXED:
                modelType = Model.MODEL_MIXED;
                break;
            default:
                // Any particle that is neither choice nor mixed becomes a sequence.
                modelType = Model.MODEL_SEQUENCE;
            }
            // mixed content repeats any number of times
            if (modelType == Model.MODEL_MIXED) {
                // Mixed content ignores the particle's own occurrence and is always 0 to
                // unbounded.
                workspace.model = Model.create(0, Model.ASTERISK, modelType);
            } else {
                workspace.model = Model.create(minOccurs(particle), maxOccurs(particle), modelType);
            }
        }
    }

    /** A child element name in a content model: a simple model naming the element. */
    static final class NamedParticleExp extends Expression
    {
        void translate(Object definition, CompilerWorkspace workspace)
        {
            ContentParticle particle = (ContentParticle)definition;
            XmlName name = particle.getName();
            QName qName = computeQName(name.nsPrefix, name.localName, workspace);
            workspace.model = Model.create(qName, minOccurs(particle), maxOccurs(particle));
            // Recorded so that the element translated next can add a reference. A name no schema
            // defines yet stays pending until its own element is translated.
            workspace.elementRefs.addElement(qName);
            if (!workspace.targetExistsInSchemas(qName)) {
                workspace.elementsToBeDefined.add(qName);
            }
        }
    }

    /** An attribute: a declaration of type string, collected for the element. */
    static final class AttributeExp extends Expression
    {
        void translate(Object definition, CompilerWorkspace workspace)
        {
            AttributeDef def = (AttributeDef)definition;
            ContentType type = null;
            try {
                // If the string type cannot be created, the attribute is still added with a null
                // type.
                type = Datatype.create("string");
            } catch (Exception e) {
            }
            // For a fixed attribute, the DTD default becomes the fixed value and there is no
            // default.
            String defaultValue = def.isFixed() ? null : def.getDefaultValue();
            String fixedValue = def.isFixed() ? def.getDefaultValue() : null;
            // The name keeps its prefix as written, such as 'p:id'; it is not resolved to a
            // namespace.
            String name = def.getNSPrefix() != null
                ? def.getNSPrefix().toString() + ":" + def.getLocalName() : def.getLocalName().toString();
            WmAttribute attribute = new WmAttribute(name, def.isRequired(), defaultValue, fixedValue, type);
            workspace.attributes.addElement(attribute);
        }
    }

    /** An xmlns attribute: declares a prefix (or the default namespace). */
    static final class NSDeclExp extends Expression
    {
        void collectNSDecls(AttributeDef def, CompilerWorkspace workspace)
        {
            String uri = def.getDefaultValue();
            // An xmlns attribute without a default value declares nothing.
            if (uri == null) {
                return;
            }
            // xmlns:p maps p to the URI; any other xmlns attribute sets the default namespace.
            if (def.getNSPrefix() != null && def.getNSPrefix().equals(KEY_XMLNS)) {
                workspace.prefixURIPairs.put(def.getLocalName().toString(), uri);
            } else {
                workspace.defaultNS = uri;
            }
        }
    }

    /**
     * An element: a global element declaration whose complex type holds the
     * attributes and content model translated before it. Element-only
     * names refer to the global declarations of those elements; an element
     * with only character data gets a string type.
     */
    static final class ElementExp extends Expression
    {
        void translate(Object definition, CompilerWorkspace workspace)
        {
            ElementDef def = (ElementDef)definition;
            Name prefix = def.getNSPrefix();
            // This must run before retrieveSchema, which works from the current prefix and
            // namespace set here.
            setCurrentName(prefix, workspace);
            QName qName = computeQName(prefix, def.getLocalName(), workspace);
            Schema schema = workspace.retrieveSchema();
            if (schema == null) {
                workspace.addErrorWithNS(qName, "DTDC-002",
                    new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_DTD_NOTFOUND, ""));
                // The collected attributes and model are dropped even on failure, so they do not
                // attach to the next element.
                workspace.attributes.removeAllElements();
                workspace.model = null;
                return;
            }

            WmElement element = new WmElement(def.getLocalName().toString());
            int contentType;
            boolean pcdata;
            try {
                contentType = def.getContentType();
                pcdata = def.containsPCDATA();
            } catch (WMDocumentException e) {
                // A content spec that cannot be read is treated as ANY.
                contentType = ElementDef.CONTENT_ANY;
                pcdata = false;
            }

            Model model = workspace.model;
            // This means character data with no child particles: either no model or an empty
            // complex model, as in (#PCDATA).
            boolean onlyText = pcdata && (model == null
                || (model instanceof ComplexModel && ((ComplexModel)model).size() == 0));
            // Text-only content with no attributes needs only a simple string type; with
            // attributes it needs a complex type.
            if (onlyText && workspace.attributes.size() == 0) {
                try {
                    element.setType(Datatype.create("string"));
                } catch (Exception e) {
                }
            } else {
                WmComplexType type = new WmComplexType();
                // EMPTY and ANY are tested before text content, so they take precedence over it.
                if (contentType == ElementDef.CONTENT_EMPTY) {
                    type.setModel(Model.create(Model.MODEL_EMPTY));
                } else if (contentType == ElementDef.CONTENT_ANY) {
                    type.setModel(Model.create(0, Model.ASTERISK, Model.MODEL_ANY));
                } else if (onlyText) {
                    try {
                        type.setSimpleType(Datatype.create("string"));
                    } catch (Exception e) {
                    }
                } else if (model != null) {
                    // If the model is null and no earlier branch applied, the type is left without
                    // a model.
                    type.setModel(model);
                    addElementRefs(type, workspace);
                }
                for (int i = 0; i < workspace.attributes.size(); i++) {
                    type.addAttribute((WmAttribute)workspace.attributes.elementAt(i));
                }
                element.setType(type);
            }
            // The workspace is reset so the next element starts from clean state.
            workspace.attributes.removeAllElements();
            workspace.elementRefs.removeAllElements();
            workspace.model = null;

            try {
                // The element is made global and given its owner before it is put into the schema.
                element.setIsInTopSymbolSpace();
                element.setOwner(schema);
                schema.put(element);
            } catch (TNSException e) {
                // A failed put is reported under the element's QName with the exception's message.
                workspace.addErrorWithNS(qName, "DTDC-003", e.getMessage());
            }
            // The element is no longer pending, even when the put above failed.
            workspace.elementsToBeDefined.remove(qName);
        }

        /**
         * The child elements named in the content model refer to the global
         * declarations of those elements.
         */
        private static void addElementRefs(WmComplexType type, CompilerWorkspace workspace)
        {
            for (int i = 0; i < workspace.elementRefs.size(); i++) {
                QName name = (QName)workspace.elementRefs.elementAt(i);
                // A name repeated in the content model is referenced once: (a, b, a) gives
                // references to a and b.
                if (type.getElement(name) == null) {
                    type.addElement(new WmElementRef(name));
                }
            }
        }
    }
}
