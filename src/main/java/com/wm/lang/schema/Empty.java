package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Empty-ModelGroup
 */

public class Empty extends Model implements ValuesCodable, W3CKeys {
  
  /**
   * Model type 7 with SYMBOL_EMPTY marks a content model that accepts no child elements.
   */
  Empty(ComplexType owner) {
              super(SYMBOL_EMPTY, MODEL_EMPTY, owner);
    }
  
  public static final Empty createEmpty(IData values, ComplexType owner) {
    Empty empty = new Empty(owner); 
    empty.setFromData(values);
    return empty;
  }

  public static final Empty createEmpty() {
    return new Empty(null); 
  }
  
  /**
    * Add the walk productions for this node to the NodeWorkspace
    * @param currentWalk node walk to append productions to
    */
	void pushProduction(NodeWorkspace currentWalk) {
  }
  
  /**
    * Add the walk productions for this node to the NodeWorkspace
    * @param symbol QName of production
    * @param currentWalk node walk that new top element and production is to be appended to
    */
  boolean pushProduction(QName symbol, NonTerminal nextStart, NodeWorkspace currentWalk) {
    // Always reports success because an empty model adds no productions.
    return true;
  }
  
  /**
    * Add the grammar productions and terminals for this node
    */
  protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int tLocation) {
    // No Terminals
    return tLocation;
  }
  
  /**
    * Validate the input stream
    */
  void validate(QName[] input, NodeWorkspace currentWalk, String prevLocation) {
    // Any input with more than one symbol is rejected as invalid content, and the message names
    // the first symbol. Null, empty or single-symbol input produces no error.
    if (input != null && input.length > 1)
      currentWalk.addError(prevLocation, "", 
      "NV-009", new LocalizedMessage(ValidationMessageBundle.class,
                      ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL, null, input[0].toString()));

  }

  protected Flat[] getFlattenedModel() {
    return null;  // This node cannot be flattened
  }

  /**
   * Generate a flat model for this type 
   *
   */
  Flat[] getFlattenedCompliantModel(CompliantModel c) {
    // The flat form is one optional, non-repeating "*body" entry that allows mixed text.
    // setRequired(false) forces min to 0 and setRepeatable(false) keeps max at 1.
    FlatImpl flat = new FlatImpl();
    flat.setSymbol(QName.create(null, "*body"));
    flat.setMin(0); flat.setMax(1);
    flat.setMixedText(true); 
    flat.setRequired(false);
    flat.setRepeatable(false);
    return new Flat[] {flat};
  }
  
  /**
   * Generate a compliant model for this type
   * If possible, flattens this type
   *
   */
  CompliantModel getCompliantModel() {
    CompliantModel c = getTopNontrivialModel();
    Flat[] f = c.getModel().getFlattenedCompliantModel(c);
    c.setFlattenedModel(f);

    return c;
  }
  
  /**
   * Generate a top level node that is non-trivial (ie, not sequence of one model group)
   *
   */
  CompliantModel getTopNontrivialModel() {
    // An empty model is never treated as mixed at the top level.
    boolean mixed = false;
    return new CompliantModel(this, mixed);
  }
  
  Symbol getStartSymbol() { return Symbol.NULL; }  
}
