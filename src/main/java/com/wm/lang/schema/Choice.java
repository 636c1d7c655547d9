/*
 * Models an XML Schema choice group: a ComplexModel whose children are alternatives. Instances
 * come from createChoice, either with explicit occurs or from IData through setFromData. The class
 * derives three views from _children. The first is a grammar production with one alternative per
 * child. The second is a flattened Flat list in which names shared between alternatives collapse
 * into one repeatable flat. The third is a compliant flattened form that is null whenever content
 * repeats or a child cannot be flattened. The production-model hooks leave the workspace
 * untouched.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A representation of the XML complexType/sequence/choice element, used for constructing ComplexType.
 * <p>
 * An example schema looks like this:
 * <pre>
 * &lt;xs:complexType name="OrderDetailsType"&gt;
 *   &lt;xs:sequence&gt;
 *     &lt;xs:choice maxOccurs="unbounded"&gt;
 *       &lt;xs:element name="Product" type="xs:IDREF"/&gt;
 *       &lt;xs:element name="Product" type="ProductType"/&gt;
 *     &lt;/xs:choice&gt;
 *     &lt;xs:element name="Date" type="xs:date"/&gt;
 *   &lt;/xs:sequence&gt;
 * &lt;/xs:complexType&gt;
 * </pre>
 */
public class Choice extends ComplexModel implements ValuesCodable, W3CKeys {
    Choice(int minOccurs, int maxOccurs, ComplexType owner) {
        super(SYMBOL_CHOICE, minOccurs, maxOccurs, MODEL_CHOICE, owner);
    }
    Choice(ComplexType owner) {
        // Defaults to minOccurs 0 and maxOccurs 1, which createChoice(IData) starts from before
        // setFromData applies the data.
        this(0, 1, owner);
    }
    protected Choice(QName symbol, int minOccurs, int maxOccurs, int modelType, ComplexType owner) {
        super(symbol, minOccurs, maxOccurs, modelType, owner);
    }
    /**
     * Creates a new choice object from IData.
     * @param values IData that describes this object
     * @param owner ComplexType
     */
    public static final Choice createChoice(IData values, ComplexType owner) {
        Choice choice = new Choice(owner);
        choice.setFromData(values);
        return choice;
    }
    /**
     * Creates a new choice object with the given min & max occurs attributes.
     * @param minOccurs
     * @param maxOccurs
     * @return the new choice object
     */
    public static final Choice createChoice(int minOccurs, int maxOccurs) {
        // The choice has no owner, so children added through addModel also get a null owner until
        // setOwner passes one down to them.
        return new Choice(minOccurs, maxOccurs, null);
    }
    
    // For production model
    void pushProduction(NodeWorkspace workspace){
    }
    boolean pushProduction(QName pushingName, NonTerminal pushingType, NodeWorkspace workspace) {
    	// Accepts any pushed name without changing the workspace.
    	return true;
    }
    //For Language Factory grammar
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
    	// Children are processed first, so each child's start symbol exists before this production
    	// refers to it; if they leave the suffix at 3, this nonterminal is "S3" and counting
    	// resumes from 4.
    	int localSuffix = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);
    	Symbol nonTerminal = Symbol.create("S" + localSuffix, false);
    	localSuffix = localSuffix + 1;
    	int size = _children.size();
    	Object production[];
    	if (size > 0) {
    		production = new Object[_children.size()];
    		for (int i = 0 ; i < size ; i++) {
	    		Symbol alternative[] = new Symbol[1];
	    		alternative[0] = ((Model) _children.elementAt(i)).getStartSymbol();
	    		production[i] = alternative;
    		}
    	} else {
    		// An empty choice gets one alternative deriving Symbol.NULL, so its nonterminal
    		// matches empty content.
    		production = new Object[1];
    		Symbol alternative[] = new Symbol[1];
    		alternative[0] = Symbol.NULL;
    		production[0] = alternative;
    	}
    	addToProductions(nonTerminal, production, productions);
    	if (size > 0) {
    		// With children, createProductions continues numbering from localSuffix; with none,
    		// the new nonterminal becomes this choice's start symbol directly.
    		localSuffix = createProductions(productions, localSuffix, nonTerminal);
    	} else {
    		setStartSymbol(nonTerminal);
    	}
    	return localSuffix;
    }
   
    /**
     * Flatten model
     */
    Flat[] getFlattenedModel() {
    	Vector temp = new Vector();
    	int minO = getMinOccurs();
    	int maxO = getMaxOccurs();
    	int type;
    	
		// mergeChoiceName keeps one flat per name. Two alternatives both named Product leave a
		// single Product flat, marked repeatable. New names after the first are marked not
		// required. Children of type 6 and any flats are always appended.
		for (int i = 0; i < _children.size(); i++) {
	    	Model model = (Model)_children.elementAt(i);
	    	type = model.getType();
	    	Flat[] tempArray = model.getFlattenedModel();
	    	temp = mergeChoiceName(temp,tempArray,type);
		}
    	Flat[] flatArray = convertToFlatArray(temp);
    	
    	temp.removeAllElements();
    	// Every flat becomes not required, and becomes repeatable when maxOccurs exceeds 1 or is
    	// ASTERISK, as for maxOccurs="unbounded".
    	return updradeChoiceChild(flatArray,minO,maxO);
    }
    
    /**
     * Get compliant model
     */
	CompliantModel getCompliantModel() {
    	// Descends through single-child wrappers, noting any Mixed on the way, then flattens the
    	// first model that is not trivial; a null flattening makes the whole result null.
    	CompliantModel c = getTopNontrivialModel();
        Flat[] f = c.getModel().getFlattenedCompliantModel(c);
        if (f != null) {
            c.setFlattenedModel(f);
        } else {
            c = null;
        }
        return c;
    }

    /**
     * Get compliant flattened model
     */
    Flat[] getFlattenedCompliantModel(CompliantModel c) {
    	Vector temp = new Vector();
    	Model model = this;
        int maxOccurs = model.getMaxOccurs();
        // maxOccurs 2 or ASTERISK already rules out compliance, before any child is examined.
        if (maxOccurs > 1 || maxOccurs == Model.ASTERISK) {
        	return null; // not compliant if content repeats
        }
        Enumeration e = children();
        boolean addedFirstBody = false;
        while (e.hasMoreElements()) {
            model = (Model)e.nextElement();
            if (model instanceof ComplexModel) {
                ComplexModel cm = (ComplexModel)model;
                
                // basic checks for compliance
                int cmSize = cm.size();
                // Groups with no children add nothing.
                if (cmSize == 0) {
                    // ignore empty models
                } else if (cmSize == 1 && cm.getMinOccurs() == 1 && cm.getMaxOccurs() == 1) {
                	// valid embedded model
                	Flat[] tmod = model.getFlattenedCompliantModel(c);
                	if (tmod == null) {
                		return null;
                	} else {
                		// A one-child group occurring exactly once adds only its first flat. In
                		// mixed mode, addFlat places a *body text flat before the first flat and
                		// after each flat, so A and B give body, A, body, B, body.
                		addedFirstBody = addFlat(temp, tmod[0], c.isMixed(), addedFirstBody);
                	}
                } else if (cm.getMinOccurs() == 1 && cm.getMaxOccurs() == 1 && cm instanceof Choice) {
                	// valid embedded model
                	Flat[] tmod = model.getFlattenedCompliantModel(c);
                	if (tmod == null) {
                		return null;
                	} else {
                		// A nested choice occurring exactly once adds all its flats in order.
                		for (int j = 0; j < tmod.length; j++) {
                			addedFirstBody = addFlat(temp, tmod[j], c.isMixed(), addedFirstBody);
                		}
                	}
                } else {
                    // Any other group, such as an optional one or a sequence with several
                    // children, makes the whole choice noncompliant.
                    return null; // not compliant
                }
            } else if (model instanceof Any) {
            	addedFirstBody = addFlat(temp, model.getFlattenedCompliantModel(c)[0], c.isMixed(), addedFirstBody);
            } else if (model instanceof SimpleModel) {
            	// Simple children use their ordinary flattened form rather than the compliant one.
            	addedFirstBody = addFlat(temp, model.getFlattenedModel()[0], c.isMixed(), addedFirstBody);
            } else {
                return null; // not compliant
            }
        }
        return convertToFlatArray(temp);
    	
    }
   
    
}
