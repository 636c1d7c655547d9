/*
 * Tracks a validator's progress through one record's content model. Each matchElement call
 * consumes the next element name and returns its field or null, and cursor state (elementIndex,
 * curField, curRepeat, maxRepeat, _choiceFound) carries between calls and is never reset, so names
 * must arrive in document order and each instance serves one pass. Sequence, choice and all models
 * are walked differently. Attributes are tracked through alreadyHasAttribute, and the
 * missing-required sets shrink as matches occur. checkLast reports an unmet required element for
 * sequence and choice.
 */
package com.wm.lang.schema;

import com.wm.lang.ns.EnhancedRecordMap;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.HashSet;

/**
 * <p>Title: EnhancedNavigator</p>
 * <p>Description: Used to navigate the records answers the questions of the ValueValidator
 */
public class EnhancedNavigator {
  NSRecord _record;
  EnhancedRecordMap map;
  boolean _hasStarDoctype;
  HashSet<String> _foundAttributes = new HashSet<String>();
  HashSet<String> _foundElements = null;
  HashSet<String> _missingRequiredElements = null;
  HashSet<String> _missingRequiredAttributes = null;
  NSField curField;
  String _firstRequiredElement;
  Object textData;

  /**
   * Sequence cursor: elementIndex is the position in the record's element list, curField is the
   * field held there, curRepeat counts the names it has matched, and maxRepeat is its allowed
   * count.
   */
  int elementIndex = 0;
  int curRepeatCount = 0;
  int maxRepeat = 0;
  int curRepeat = 0;
  boolean _choiceFound; // true when a choice is found
  int elementCount = 0;
  ValuesValidator _validator;

  public boolean firstStarBody = false;

  public EnhancedNavigator(NSRecord record,
                           ValuesValidator vv
                           ) {

    this._record = record;

    this._validator = vv;
    this.map = _record.getEnhancedRecordMap();
    this._hasStarDoctype = map.hasStarDoctype();
    this._choiceFound = false;
    //Initialize Required Elements and Attributes
    if (map.getRequiredAttributeCount() > 0) {
      _missingRequiredAttributes = new HashSet<String>();
      _missingRequiredAttributes.addAll(map.getRequiredAttributes());
    }
    if (map.getRequiredElementCount() > 0) {
      _missingRequiredElements = new HashSet<String>();
      _missingRequiredElements.addAll(map.getRequiredElements());
      _firstRequiredElement = map.getFirstRequiredElement();
    }
    this.elementCount = map.getElementCount();

  }

  public boolean alreadyHasAttribute(String attr) {
    // Records attr as seen and removes it from the missing-required set as a side effect; returns
    // true only when attr was already seen.
    if (_foundAttributes != null) {
      if (_foundAttributes.contains(attr))
        return true;
    }
    else
      _foundAttributes = new HashSet<String> ();
    _foundAttributes.add(attr);
    if (_missingRequiredAttributes != null)
      _missingRequiredAttributes.remove(attr);
    return false;
  }

   public boolean hasAttributeDef(String attr) { return map.hasAttribute(attr);}

  /**
   * This method searches for the matching field to the
   * passed in fieldName
   */
  public NSField matchElement(String name) {
 
    if (_record.modelType() == NSRecord.MODEL_SEQUENCE) {
      while (elementIndex < elementCount) {
        if (curField == null) {
          curField = getElement(elementIndex);
          curRepeat = 0;
          maxRepeat = curField.getMax();
          // Any max above 1, or negative, is held to 1. For a field with max 3, a second
          // consecutive same-named element makes curRepeat 2, which advances elementIndex so the
          // next field is tried.
          if (maxRepeat > 1 || maxRepeat < 0)
            maxRepeat = 1;
        }

        boolean validAny = false;
        if (curField.anyMode() != NSField.ANYMODE_NONE){
          // A wildcard field accepts any name when its mode is ANYMODE_ANY or namespace checking
          // is off. Otherwise the name's prefix is resolved against the validator's current
          // namespace context, and the field decides on that URI, which stays null when there is
          // no prefix.
          if(curField.anyMode() == NSField.ANYMODE_ANY || _validator == null || ! _validator.isNsEnabled()) validAny = true;
          else
          {
            if(_validator.isNsEnabled())
            {
               String uri = null;
               String prefix = _validator.getPrefixFromFieldName(name, "@");
               if(prefix != null)
               {
                 uri = _validator.namespaceContextStack.peek().getNamespaceURI(prefix);
               }
               validAny = curField.isAny(uri);
            }
          }
        }

        if (name.equals(curField.getName()) || validAny) {
          curRepeat++;
          if (curRepeat <= maxRepeat || maxRepeat < 0)
            return curField;
          else {
              curField = null;
              elementIndex++;
          }
        }
        else {
          // A required field that has matched nothing stops the walk with null; optional or
          // already matched fields are skipped. Example with fields a (min 1), b (min 0) and c
          // (min 1): once a has matched, the name c skips a and b and matches c.
          if (curRepeat == 0) {
            if (curField.getMin() > 0)
              return null;//from loop  
          }
          elementIndex++;
          curField = null; 
        }
      } //while
      return null;
    }

    else if (_record.modelType() == NSRecord.MODEL_CHOICE) {
      // After the first choice match, only that same name is accepted, up to maxRepeat; no other
      // branch is tried again.
      if (_choiceFound) {
        if (name.equals(curField.getName())) {
          curRepeat++;
          if (curRepeat <= maxRepeat)
            return curField;
        }
      }
      else {
        for (int i = 0; i < elementCount; i++) {
          curField = getElement(i);
          if (name.equals(curField.getName())) {
            _choiceFound = true;
            maxRepeat = curField.getMax();
            if (maxRepeat > 1 || maxRepeat < 0)
              maxRepeat = 1;
            curRepeat = 1;
            return curField;
          }
        }
      }

      return null;
    }
    else if (_record.modelType() == NSRecord.MODEL_ALL) {
      
      // On the first all-model call, the missing set is rebuilt from the map, replacing the one
      // made in the constructor.
      if (this._foundElements == null) {
       this._foundElements = new HashSet<String>(); 
        _missingRequiredElements = new HashSet<String>();
        this._missingRequiredElements.addAll(map.getRequiredElements());
      } 
      // Repeated names and names outside the all group give null.
      if(_foundElements.contains(name))
        return null;
      if (!map.getAllModelElements().contains(name))
        return null;
      _foundElements.add(name); 
      _missingRequiredElements.remove(name);
      return _record.getFieldByName(name);
    }
    return null;
  }


  public NSField getTextField() {
    int[] t = map.getTextIndex();
    if (t.length > 0)
      return _record.getField(t[0]);
    return null;
  }

  public String checkLast() {
    // Gaps in an all model are read from getMissingRequiredElements instead.
    if (_record.modelType() == NSRecord.MODEL_ALL || _record.modelType() == NSRecord.MODEL_SIMPLE) {
      // all elements or empty
      return null;
    }

    // When no field is held, the record's first required element, if there is one, is reported.
    if (curField == null) {
      // still empty
      if (_firstRequiredElement != null) {
        return _firstRequiredElement;
      }
      return null;
    }

    String error = curField.getName();
    if (curRepeat == 0) {
      if (curField.getMin() > 0)
        return error;
    }
    if (_record.modelType() != NSRecord.MODEL_SEQUENCE) {
      return null;
    }

    // For a sequence, fields after the current position with a min above 0 are also unmet, and the
    // first of them is returned.
    for (int i = elementIndex + 1; i < elementCount; i++) {
      NSField f = getElement(i);
      if (f.getMin() > 0) {
        return f.getName();
      }
    }
    return null;
  }

  public boolean hasStarDoctype() {
    return _hasStarDoctype;
  }

  /**
   * Get the element at the given index within this record
   *
   * @return the element field, or null if the index is out of range
   */
  public NSField getElement(int i) {
    if (i >= elementCount)
      return null;
    // Positions are mapped through the map's element index array to field positions in the record.
    return _record.getField(map.getElementIndex()[i]);
  }

  public HashSet<String>  getMissingRequiredElements() {
    return this._missingRequiredElements;
  }

  public HashSet<String> getMissingRequiredAttributes() {
    return this._missingRequiredAttributes;
  }

  public Object getTextData() { return textData; }

  public void setTextData(Object o) { this.textData = o; }

  public boolean isLeadingText() {return this._record.isLeadingText();}
  public boolean isTrailingText() {return this._record.isPreserveText() && !this._record.isLeadingText();}

}
