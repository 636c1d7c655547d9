package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the sequence model group. The default values
 * are Sequence(0,1).
 *
 */
public class Sequence extends ComplexModel implements ValuesCodable, W3CKeys {

    // ctor
    // --------------------------------------------------------------------------------
    Sequence(int minOccurs, int maxOccurs, ComplexType owner) {
        // SYMBOL_SEQUENCE tags this model as a sequence group.
        super(SYMBOL_SEQUENCE, minOccurs, maxOccurs, MODEL_SEQUENCE, owner);
    }


    Sequence(ComplexType owner) {
        // Uses the class defaults minOccurs 0 and maxOccurs 1.
        this(0, 1, owner);
    }


// common method
// -------------------------------------------------------------------------------------
    /**
     * Factory constructor for classes that implement ValuesCodable.
     * 
     * @param values containing values for the attributes.
     * @return A new instance.
     */
    public final static Sequence createSequence(IData values, ComplexType owner) {
        Sequence sequence = new Sequence(owner);
        // The values are applied after construction, so they override the 0,1 defaults.
        sequence.setFromData(values);
        return sequence;
    }


    /**
     * Factory constructor for Sequence.
     */
    public final static Sequence createSequence(int minOccurs, int maxOccurs) {
        // The sequence is created with no owner.
        return new Sequence(minOccurs, maxOccurs, null);
    }
    
    // utility
    // -------------------------------------------------------------------------------------
    /**
     * A sequence pushes nothing here.
     */
    void pushProduction(NodeWorkspace workspace) {
    }


    /**
     * Always reports success without pushing anything.
     */
    boolean pushProduction(QName prefix, NonTerminal symbol, NodeWorkspace workspace) {
        return true;
    }


    // computeRecursiveDescend
    // -------------------------------------------------------------------------------------
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
        // super returns the next free suffix. This sequence takes it for its own non-terminal and
        // advances it. For example, a suffix of 3 gives S3 and leaves 4 for the recursion.
        int localSuffix = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);
        // retrieve the non-terminal
        Symbol nonTerminal = Symbol.create("S" + localSuffix, false);
        localSuffix++;

        // create and add the productions
        Symbol[] alternative = null;
        Object[] alternatives = new Object[1];
        int size = _children.size();
        // Builds one production whose symbols are the children's start symbols in order. An empty
        // sequence derives Symbol.NULL instead.
        if (size > 0) {
            alternative = new Symbol[size];
            for (int i = 0; i < size; i++) {
               alternative[i] = ((Model)_children.elementAt(i)).getStartSymbol();
            }
        }
        else {
            alternative = new Symbol[1];
            alternative[0] = Symbol.NULL;
        }
        alternatives[0] = alternative;
        addToProductions(nonTerminal, alternatives, productions);

        // recurse
        return createProductions(productions, localSuffix, nonTerminal);
    }


    /**
     * Flattens the children in order and applies this sequence's
     * minOccurs and maxOccurs to the result.
     */
    Flat[] getFlattenedModel() {
        Vector temp = new Vector();
        int minO = getMinOccurs();
        int maxO = getMaxOccurs();
        
        for (int i = 0; i < _children.size(); i++) {
            Model model = (Model)_children.elementAt(i);
            int type = model.getType();
            Flat[] tempArray = model.getFlattenedModel();
            mergeSeqName(temp, tempArray, type);
        }
        Flat[] flatArray = convertToFlatArray(temp);
        temp.removeAllElements();
        // The occurrence bounds are applied only after all children are merged.
        return updradeSeqChild(flatArray, minO, maxO); 
    }


    /**
     * Returns the compliant model of the top nontrivial model, or null
     * when it cannot be flattened.
     */
    CompliantModel getCompliantModel() {

        // The flattened body comes from the top nontrivial model, which need not be this sequence.
        CompliantModel c = getTopNontrivialModel();
        // use the children's TopNontrivialModel to get body
        Flat[] f = c.getModel().getFlattenedCompliantModel(c);

        if (f != null)
            c.setFlattenedModel(f);
        else
            c = null;

        return c;
    }


    /**
     * Gets a sequence encoding.  If a sequence will not constitute an upgrade, this method
     * will return null.  For this sequence to be upgraded, its maxOccurs
     * must be at most 1 and not unbounded, and its children must upgrade.
     */
    Flat[] getFlattenedCompliantModel(CompliantModel c) {

        Vector temp = new Vector();
        Model model = this;
        // Sequence with max > 1 or unbounded cannot be upgraded.
        if (model.getMaxOccurs() <= 1 && model.getMaxOccurs() != Model.ASTERISK) {

            model = this;
            // addedFirstBody is threaded through every addFlat call, so the order of children
            // matters.
            boolean addedFirstBody = false;
            
            // process the children
            Enumeration e = children();
            while (e.hasMoreElements()) {

                model = (Model)e.nextElement();

                if (model instanceof ComplexModel) {
                    ComplexModel cm =(ComplexModel)model;
                    // Empty child groups contribute nothing.
                    if (cm.size() == 0) {

                        continue;
                    }
                    // a ComplexModel has to be a 1,1
                    else if (cm.size() == 1 && cm.getMinOccurs() == 1 &&
                             cm.getMaxOccurs() == 1) {

                        // A single-child 1..1 group contributes only its first flat. A failed
                        // child fails the whole sequence.
                        Flat[] tmod = model.getFlattenedCompliantModel(c);
                        if (tmod != null)
                            addedFirstBody = addFlat(temp, tmod[0],
                                                     c.isMixed(), addedFirstBody);
                        else
                            return null;
                    }
                    // A sequence can live on inside a sequence
                    else if (cm.getMinOccurs() == 1 && cm.getMaxOccurs() == 1
                             && cm instanceof Sequence) {

                        // A nested 1..1 sequence contributes all its flats in order. Any failure
                        // inside it fails the whole sequence.
                        Flat[] tmod = model.getFlattenedCompliantModel(c);
                        if (tmod != null) {
                            for (int j = 0; j < tmod.length; j++) {
                                addedFirstBody = addFlat(temp, tmod[j],
                                                         c.isMixed(),
                                                         addedFirstBody);
                            }
                        }
                        else
                            return null;
                    }
                    // except for that type above, cannot be upgraded.
                    else
                        return null;
                }
                else if (model instanceof Any) {
                    // Any uses its compliant flattening while a SimpleModel uses plain flattening.
                    // Only the first element is taken in either case.
                    addedFirstBody = addFlat(temp, model.getFlattenedCompliantModel(c)[0],
                                             c.isMixed(), addedFirstBody);
                }
                else if (model instanceof SimpleModel) 
                    addedFirstBody = addFlat(temp, model.getFlattenedModel()[0],
                                             c.isMixed(), addedFirstBody);
                else
                    return null;
            }

            return convertToFlatArray(temp);
        }
        else
            return null;
    }
}
