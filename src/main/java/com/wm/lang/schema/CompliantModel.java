package com.wm.lang.schema;

/**
* Holds the top non-trivial model of a complex model together with its flattened form.
*/
public class CompliantModel {
    
    /**
     * This is the first model found by ComplexModel.getTopNontrivialModel that is not a
     * single-child wrapper.
     */
    Model model; // top nontrivial model
    boolean mixed; // if mixed model of text is sprinkled through the model
    /**
     * This stays null until getCompliantModel stores a flattened result that is not null.
     */
    Flat[] flattenedModel; // representation of entire model
    
    public CompliantModel(Model model, boolean mixed) {
        this.model = model;
        this.mixed = mixed;
    }
    
    Model getModel() {
        return model;
    }
    
    void setFlattenedModel(Flat[] flattenedModel) {
        this.flattenedModel = flattenedModel;
    }
    
    Flat[] getFlattenedModel() {
        return flattenedModel;
    }
    
    boolean isMixed() {
        return mixed;
    }
}
