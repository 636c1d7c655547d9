/*
 * Builds a WmComplexType from a complexType element. The children are translated into a fresh
 * Space, which gathers models, elements, attributes, a mixed flag and possibly a simple content
 * type. The collected models become the content model: a single one is used as is, several are
 * wrapped in a sequence, and the result is wrapped again when the type is mixed. Attributes are
 * then gathered, the owner is set for a global type, and addType enters the type; the workspace
 * state is set before the children are translated and reset only afterwards.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDExpressionUtil;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.util.Vector;

/**
 * Represents an XML Schema <code>complexType</code>. Its children (a model
 * group, attributes, or simple/complex content) are translated into a local
 * space, from which the WmComplexType is built; the type is then entered as
 * addType decides.
 */
public class ComplexTypeExp extends TypeExp {

    /**
     * The base identifier names complex types in the identifiers passed down to children.
     */
    public ComplexTypeExp() {
        setBaseIdentifier("complexType");
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        // Set before the children are translated so that they run while the workspace reports a
        // complex type under construction.
        workspace.setState(State.CREATING_COMPLEXTYPE);
        // A private space keeps the children's models and attributes apart from the parent's until
        // addType decides where the type goes.
        Space localSpace = new Space();
        super.translate(node, workspace, localSpace, baseIdentifier);

        WmComplexType type = new WmComplexType();
        Vector models = localSpace.models;
        Model model = null;
        if (models.size() == 1) {
            model = (Model) models.elementAt(0);
        } else if (models.size() > 1) {
            // For example, a complexContent extension and a model group both present give two
            // models, which are combined here into one sequence in document order.
            ComplexModel sequence = (ComplexModel) Model.create(1, 1, Model.MODEL_SEQUENCE);
            for (int i = 0; i < models.size(); i++) {
                sequence.addModel((Model) models.elementAt(i));
            }
            model = sequence;
        }
        // A type is mixed either because its own mixed attribute says so or because a content
        // child such as a mixed complexContent set the space's flag; a mixed type with no model
        // becomes just the Mixed wrapper.
        boolean mixed = localSpace.mixed || retrieveMixed(node);
        if (mixed) {
            ComplexModel mixedModel = Mixed.createMixed(1, 1);
            if (model != null) {
                mixedModel.addModel(model);
            }
            model = mixedModel;
        }
        // With simple content, the type keeps a simple type and the model stays null unless the
        // type is mixed. Otherwise a type with no particles, for example one with only attributes,
        // gets an explicit empty model.
        TypeDef content = localSpace.getType();
        if (content instanceof SimpleType) {
            type.setSimpleType((SimpleType) content);
        } else if (model == null) {
            model = Model.create(Model.MODEL_EMPTY);
        }
        if (model != null) {
            type.setModel(model);
        }
        for (int i = 0; i < localSpace.elements.size(); i++) {
            WmElement element = (WmElement) localSpace.elements.elementAt(i);
            // The first element of a given QName wins; when a base and an extension both declare
            // it, the base's element comes first (ExtensionExp copies base before local) and the
            // later one is skipped. Attributes get no such check.
            if (type.getElement(element.getQName()) == null) {
                type.addElement(element);
            }
        }
        for (int i = 0; i < localSpace.attributes.size(); i++) {
            type.addAttribute((WmAttribute) localSpace.attributes.elementAt(i));
        }
        type.rearrageAttributes();
        if (XSDExpressionUtil.isGlobal(node)) {
            type.setOwner(workspace.cSchema);
        }

        // addType runs before reset, so it still sees the workspace in its complex-type state.
        addType(type, node, workspace, localSpace, parentSpace, baseIdentifier);
        workspace.reset();
    }

    void customize(Type type) {
        type.setAbstractionType(Type.ABSTRACTION_COMPLEX);
    }
}
