package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSSchema;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A representation of all or part of the XML "complexType" element
 * that manages sub content model elements. This class can be used to construct schemas through
 * explicit API calls.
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
public abstract class ComplexModel extends Model implements
                                                ValuesCodable, W3CKeys, WmFormattable {
    /**
	 * KEY_CM_CHILDREN String object
	 */
	public static final String KEY_CM_CHILDREN = "children";
    /**
     * The list starts with capacity 1; setValues and setFromData replace it, and it is never set
     * to null here, though the accessors still check for null.
     */
    Vector _children = new Vector(1);

    ComplexModel(QName symbol, int minOccurs, int maxOccurs, int model, ComplexType owner) {
        super(symbol, minOccurs, maxOccurs, model, owner);
    }
    ComplexModel(QName symbol, int model, ComplexType owner) {
        this(symbol, 0, 1, model, owner);
    }

    /**
	 * Creates a model without an owner. Once this
	 * constructor is used, the method {@link #setOwner setOwner(ComplexType)}
	 * should be used to assign an owner.
	 * 
	 * @param symbol
	 *            A symbol
	 * @param model
	 *            The content model
	 */
    protected ComplexModel(QName symbol, int model) {
        // No owner is set; addModel and setOwner pass _owner on to the children.
        this(symbol, model, null);
    }

    /**
     * Returns an enumerator of all direct children of this Element Content Model.
     * @return an enumerator of all direct children of this Content Model
     */
    public Enumeration children() {
        return (_children == null ? null : _children.elements());
    }

	/**
     * @return number of children; can be zero
     */
    public int size() {
        return (_children == null ? 0 : _children.size());
    }

    /**
     * Returns the first Model of this Element Content Model.
     * @return the first Model of this Element Content Model.
     */
    public Model first() {
        // This throws ArrayIndexOutOfBoundsException when the list is empty, so callers check
        // size() first.
        return (_children == null ? null : (Model) _children.get(0));
    }

    /** {@inheritDoc} */
    public Values getValues() {
        // The live child vector is stored rather than a copy.
        Object[][] o = {{KEY_CM_CHILDREN, _children}};
        return super.getValues().copyFrom(new Values(o));
    }
    /** {@inheritDoc} */
    public void setValues(Values values) {
		super.setValues(values);
		Object unKnown = values.get(KEY_CM_CHILDREN);
		// Children may come as Values or as Model objects; each one is rebuilt through
		// Model.create with this model's owner. Null results are dropped, and if the key is not a
		// Vector the result is an empty list.
		if (unKnown instanceof Vector) {
			Vector models = ((Vector) unKnown);
			int size = models.size();
			_children = new Vector(size);
			for (int index = 0; index < size; index++) {
				Model aModel;
				Object modelItem = models.get(index);
				if (modelItem instanceof Values) {
					aModel = Model.create((Values)modelItem, _owner);
				} else {
					Values val = ((Model)modelItem).getValues();
					aModel = Model.create(val, _owner);
				}
				if (aModel != null) {
					_children.addElement(aModel);
				}
			}
		} else {
			_children = new Vector(1);
		}
    }
    /** {@inheritDoc} */
    public IData getAsData() {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        ic.insertAfter(KEY_CM_CHILDREN, _children);
        ic.destroy();
        return val;
    }
    /** {@inheritDoc} */
    public void setFromData(IData values) {
		// This mirrors setValues for IData input: items that are not IData are assumed to be
		// Models and are round-tripped through getAsData.
		super.setFromData(values);
		IDataCursor ic = values.getCursor();
		Object unKnown = IDataUtil.get(ic, KEY_CM_CHILDREN);
		if (unKnown instanceof Vector) {
			Vector models = ((Vector) unKnown);
			int size = models.size();
			_children = new Vector(size);
			for (int index = 0; index < size; index++) {
				Model aModel;
				Object modelItem = models.get(index);
				if (modelItem instanceof IData) {
					aModel = Model.create((IData)modelItem, _owner);
				} else {
					IData val = ((Model)modelItem).getAsData();
					aModel = Model.create(val, _owner);
				}
				if (aModel != null) {
					_children.addElement(aModel);
				}
			}
		} else {
			_children = new Vector(1);
		}
    }

    /** {@inheritDoc} */
    public void setOwner(ComplexType owner) {
        super.setOwner(owner);
    	// Children get _owner, not the argument, so any change the superclass makes to the owner
    	// is passed on as well.
    	Enumeration enumvar = _children.elements();
        while (enumvar.hasMoreElements()) {
            Model model = (Model) enumvar.nextElement();
		    model.setOwner(_owner);
	    }
    }

    /**
     * @param model the model to add
     */
    public void addModel(Model model) {
        // The owner is set before insertion, so every child added this way shares this model's
        // owner.
        model.setOwner(_owner);
        _children.addElement(model);
    }

    /**
     * @param model the model to be removed from this Element Content Model.
     */
    void removeModel(Model model) {
        _children.removeElement(model);
    }

    public void removeAllModels() {
        _children.removeAllElements();
    }

    void removeModel(QName Symbol) {

    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" models = " + _children);
		return sb.toString();
    }
    
    public String toFormattedString() {
    	return toFormattedString(0);
    }
    public String toFormattedString(int offset) {
    	
    	// The padding is a fixed string, so offset*formatWidth larger than its length throws
    	// StringIndexOutOfBoundsException.
    	String pad = "                                                                                      ".substring(0,offset*WmTag.formatWidth);
    	StringBuilder sb = new StringBuilder(pad + super.toString()+"\n");
		sb.append(pad + "models = \n");
		sb.append(NSSchema.formatVector(_children, offset+1));
		return sb.toString();


    }
    /** {@inheritDoc} */
    public Values getView() {
        int size = _children.size();
		Values[] valuesArray = new Values[size];
		for (int i = 0; i < size; i++) {
		    valuesArray[i] = ((Model)_children.get(i)).getView();
		}
        Object[][] o = {{KEY_CM_CHILDREN, valuesArray }};
		return super.getView().copyFrom(new Values(o));
    }

    /**
     * for LF grammar
     */
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
    	// The suffix is passed through the children in order, so each child's nonterminals get
    	// numbers after the previous child's.
    	int localSuffix = suffix;
    	int size = _children.size();
    	for (int i = 0; i < size; i++) {
    		localSuffix = ((Model) _children.get(i)).computeLFGrammar(productions, terminals, wildCardTerminals, localSuffix);
    	}
    	return localSuffix;
    }
    
    /**
     * Flatten model
     */
    Flat[] getFlattenedModel() {
    	// Subclasses override this; the base class returns null, which means no flattened form.
    	return null;
    }
    
    /**
     * Get compliant model
     */
    CompliantModel getCompliantModel() {
    	return null;    	
    }
    
    /**
     * Get compliant flattened model
     */
    Flat[] getFlattenedCompliantModel(CompliantModel c) {
    	return null;    	
    }
    
    /**
     * Get top non-trivial model for this complex model
     */
    CompliantModel getTopNontrivialModel() {
    	boolean mixed = false;
    	Model model = this;
    	// The walk descends while the model has one child that occurs at most once and is itself
    	// complex. Mixed wrappers only set the flag. All models, maxOccurs above 1 or -1, several
    	// children, a non-complex child, or Empty stop the walk.
    	while (true) {
    		if (model instanceof Mixed) {
    			mixed = true;
    		} else if (model instanceof All
                    || ((ComplexModel) model).size() != 1
                    || model.getMaxOccurs() > 1 || model.getMaxOccurs() < 0) {
                break;
            } else if (!(((ComplexModel) model).first() instanceof ComplexModel)) {
    			break;
            }
    		model = ((ComplexModel) model).first();
    		if (model instanceof Empty) {
    			break;
    		}
    	}
    	return new CompliantModel(model, mixed);
    }
    
    
    /**
     * Create a mixed text flat body
     */
    Flat starBody() {
    	FlatImpl flat = new FlatImpl();
    	// This is a synthetic text slot: optional, not repeatable, marked as mixed text. The
    	// occurs getters are called only for their side effects and their results are ignored.
    	flat.setSymbol(QName.create(null, "*body"));
    	getMinOccurs();
    	getMaxOccurs();
    	flat.setMin(0);  
        flat.setMax(1);
        flat.setMixedText(true);
        flat.setRequired(false);
        flat.setRepeatable(false);
        return flat;
    }
    
    /**
     * Add flat if it's mixed and first, or not mixed
     */
    protected boolean addFlat(Vector v, Flat f, boolean mixed, boolean addedFirst) {
		// For flats f1 and f2 in mixed mode the result is body, f1, body, f2, body. The returned
		// flag has to be passed back in so that only one leading body is added.
		if (mixed && addedFirst == false) {
			addedFirst = true;
			v.add(starBody());
		}
		v.add(f);
		if (mixed) {
			v.add(starBody());
		}
		return addedFirst;
	}
    
   
    /**
     * Check if patten is pure sequence only
     * return true get pure sequence, otherwise false
     */
    boolean isPureSequence(){
	    	Model model;
	    	int type;
	    	for (int i = 0; i < _children.size(); i++) {
	    		model = (Model)_children.elementAt(i);
	                type = model.getType();
	                // Types 1 and 6 never break purity; only nested type 2 (Sequence) children
	                // that are themselves pure are allowed.
	                if (type == 1 || type == 6) continue;
	                if (type == 2) {
	                    if (!((Sequence) model).isPureSequence()) return false;
	                } else {
	                    return false; // not pure sequence
	                }
	    	}
    	return true;
    }
    
    /**
     * Check if patten is pure all only
     * return true if get pure all, otherwise false
     */
    boolean isPureAll(){
	    	Model model;
	    	int type;
	    	for (int i = 0; i < _children.size(); i++) {
	    		model = (Model)_children.elementAt(i);
	                type = model.getType();
	                // Types 1 and 6 are skipped; only nested type 5 (All) children that are
	                // themselves pure are allowed.
	                if (type == 1 || type == 6) continue;
	                if (type == 5) {
	                    if (!((All) model).isPureAll()) return false;
	                } else {
	                    return false; // not pure all
	                }
	    	}
    	return true;
    }
    
 
    /**
     * Convert Vector to Flat array
     * Return Flat array
     */
    static Flat[] convertToFlatArray(Vector vec) {
    	Flat[] flatArray = new Flat[vec.size()];
    	for (int i = 0; i < vec.size(); i++) {
    		Flat f = (Flat) vec.get(i);
    		flatArray[i] = f;
    	}
    	return flatArray;
    }
    
    /**
     * Upgrade child flat from choice
     * Return Flat array with right attribute
     */
    static Flat[] updradeChoiceChild(Flat[] flatArray,int minO, int maxO) {
			for (int i = 0; i < flatArray.length; i++) {
				FlatImpl flatImpl = (FlatImpl) flatArray[i];
				// minO is not used here. Every choice alternative becomes optional, and an
				// unbounded choice or one with maxOccurs above 1 also makes its flats repeatable.
				if (maxO > 1 || maxO == Model.ASTERISK) {
					flatImpl.setRepeatable(true);
				}
				flatImpl.setRequired(false);
			}
		return flatArray;
    }
    
    /**
     * Upgrade child flat from sequence
     * Return Flat array with right attribute
     */
    static Flat[] updradeSeqChild(Flat[] flatArray,int minO, int maxO) {
		
			for (int i = 0; i < flatArray.length; i++) {
				FlatImpl flatImpl = (FlatImpl) flatArray[i];
				// The three checks below are independent ifs; the third one can overwrite the
				// outcome of the first when minO is 0.
				if (flatImpl.isRepeatable() && flatImpl.isRequired() == false) {
					//do nothing for repeatable and not required
					continue;
				} else if (flatImpl.isRepeatable() == false && flatImpl.isRequired()== false && (maxO > 1 || maxO == Model.ASTERISK)) {
					// set repeatable to true and required to false
					flatImpl.setRepeatable(true);
					flatImpl.setRequired(false);
				} else if (flatImpl.isRepeatable() && flatImpl.isRequired() && minO == 0) {
					// not required when minOccurs is 0
					flatImpl.setRepeatable(true);
					flatImpl.setRequired(false);
				} else if (flatImpl.isRepeatable() == false && flatImpl.isRequired()) {
					// With minO 1 and maxO 1, a required, non-repeatable flat is left as it is.
					if (minO == 0 && maxO == 1) {
						// if currently is required with minOccurs=0 and maxOccurs=1, set these attributes to false
						flatImpl.setRepeatable(false);
						flatImpl.setRequired(false);
					} if (minO >= 1 && (maxO > 1 || maxO == Model.ASTERISK)) {
						// set both attributes to true
						flatImpl.setRepeatable(true);
						flatImpl.setRequired(true);
					} if (minO == 0 && (maxO > 1 || maxO == Model.ASTERISK)) {
						// boundary (0...n): repeatable but not required
						flatImpl.setRepeatable(true);
						flatImpl.setRequired(false);
					} 
				}
			}
		return flatArray;
    }
    
    /**
     * Merge choice flats into holder and keep unique names
     * Return a Vector contains unique names
     **/
   static Vector mergeChoiceName(Vector holder, Flat[] source, int type) {
    	FlatImpl sourceItem;
    	QName arrName;
    	FlatImpl vecItem;
    	FlatImpl holderItem;
    	QName holderName;
    	QName vecName;
    	boolean found;
		for (int i = 0; i < source.length; i++ ){
			sourceItem = (FlatImpl)source[i];
			found = false;
			arrName = sourceItem._symbol;
			// holder must not be null: the null check still leads to addElement on it. Wildcard
			// items and type-6 sources are kept as duplicates.
			if (holder == null || holder.isEmpty() || type == 6 || sourceItem.isAny()){
				// holder is empty or it's any type, add to holder
				holder.addElement(sourceItem);
			}else {
				for (int k = 0; k < holder.size(); k++) {
					holderItem = (FlatImpl)holder.get(k);
					holderName = holderItem._symbol;
					// Names match with QName.equals; a later alternative with the same name is
					// dropped, and only the first entry with that name is changed.
					if (arrName.equals(holderName)) {
						 //exist already, set to flag to true
                         found = true;
                         break;
					}
				}
				if (!found) {
					//not exist, add to holder as optional
					sourceItem.setRequired(false);
					holder.addElement(sourceItem);
				} else {
					// same name in several alternatives is repeatable
					for (int j = 0; j < holder.size(); j++) {
						vecItem = (FlatImpl)holder.get(j);
						vecName = vecItem._symbol;
						if (vecName.equals(arrName)) {
							vecItem.setRepeatable(true);
							break;
						}
					}
				}
			}
		}
		return holder;
    }
    
    /**
     * Merge Vectors source and holder and keep unique names
     * Return a Vector contains unique names
     **/
   static Vector mergeSeqName(Vector holder, Flat[] source, int type) {
    	FlatImpl sourceItem;
    	QName arrName;
    	FlatImpl vecItem;
    	FlatImpl holderItem;
    	QName holderName;
    	QName vecName;
    	boolean found;
		for (int i = 0; i < source.length; i++ ){
			sourceItem = (FlatImpl)source[i];
			arrName = sourceItem._symbol;
			found = false;
			// In a sequence a repeated name keeps one entry that becomes repeatable, and it is
			// required if either occurrence was required.
			if (holder == null || holder.size() == 0 || type == 6 || sourceItem.isAny()){
				// holder is empty or it's any type, add to holder
				holder.addElement(sourceItem);
			}else {
				for (int k = 0; k < holder.size(); k++) {
					holderItem = (FlatImpl)holder.get(k);
					holderName = holderItem._symbol;
					if (arrName.equals(holderName)) {
						 //exist already, set to flag to true
                         found = true;
                         break;
					}
				}
				if (!found) {
					//not exist, add to holder
					holder.addElement(sourceItem);
				} else {
					// keep unique element with right attributes
					for (int j = 0; j < holder.size(); j++) {
						vecItem = (FlatImpl)holder.get(j);
						vecName = vecItem._symbol;
						if (arrName.equals(vecName)) {
							if (sourceItem.isRequired()) {
								// same name with required true is always repeatable
								vecItem.setRepeatable(true);
                                vecItem.setRequired(true);
                                break;
							} 
							if (vecItem.isRequired()) {
								// same name with required true is always repeatable
								vecItem.setRepeatable(true);
                                vecItem.setRequired(true);
                                break;
							} else {
								// same name with required false is always repeatable
                                vecItem.setRepeatable(true);
                                vecItem.setRequired(false);
                                break;
							}
						}
					}
				}
			}
		}
		return holder;
    }
    
    
    /**
     * Merge Vectors source and holder and keep unique names
     * Return a Vector contains unique names
     **/
   Vector mergeAllName(Vector holder, Flat[] source) {
    	FlatImpl sourceItem;
    	QName arrName;
    	FlatImpl holderItem;
    	QName holderName;
    	boolean found;
		for (int i = 0; i < source.length; i++ ){
			sourceItem = (FlatImpl)source[i];
			// Every flat of an all group is non-repeatable and is optional when the group's
			// minOccurs is 0. Later duplicates are dropped after being changed.
			sourceItem.setRepeatable(false);
			 if (getMinOccurs() == 0) {
          		sourceItem.setRequired(false);
          	}
			arrName = sourceItem._symbol;
			found = false;
			if (holder == null || holder.size() == 0){
				// holder is empty, add to holder
				holder.addElement(sourceItem);
			}else {
				for (int k = 0; k < holder.size(); k++) {
					holderItem = (FlatImpl)holder.get(k);
					holderName = holderItem._symbol;
					if (arrName.equals(holderName)) {
						 //exist already, set to flag to true
                         found = true;
                         break;
					}
				}
				if (!found) {
					//not exist, add to holder
					holder.addElement(sourceItem);
				}
			}
		}
		return holder;
    }
	
	/**
	 * Mark the all child flats as not required when minOccurs is 0
	 */
	static Flat[] upgradeAllChild(Flat[] flatArray, int minO, int maxO) {
		
		FlatImpl flatItem;
		// When minO is 0 nothing is required; otherwise flats keep their own settings. maxO is not
		// used.
		if (minO == 0) {
			//update all occurs to be not required when minOccurs = 0
			for (int i = 0; i < flatArray.length; i++) {
				flatItem = (FlatImpl) flatArray[i];
				flatItem.setRequired(false);
				
			}
		}
		return flatArray;
	}



}
