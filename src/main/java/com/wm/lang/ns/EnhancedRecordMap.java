package com.wm.lang.ns;

import java.util.HashSet;

/*
*
* Caches which fields of an NSRecord are elements, attributes and text,
*    so that fields which are not elements can be skipped quickly when looking for a model to run against a record.
*/

public class EnhancedRecordMap {
   /**
    * Only fields that are not text, not attributes and not "*doctype" count as elements. The index
    * arrays hold positions in rec.getFields(), in field order.
    */
   NSRecord record;

   int attribCount = 0;
   int elementCount = 0;
   int textCount = 0;

   int requiredElementCount = 0;
   int requiredAttributeCount = 0;
   int firstRequiredElementIndex = -1;

   boolean _hasStarDoctype = false;   // a model for this record will contain *doctype
   boolean _hasStarBody = false;

   int[] elementIndex = null;       // access fields[elementIndex[i]] when seeking a model
   int[] attribIndex = null;          // for each attribute
   int[] textIndex = null;              // hold text in reserve

   HashSet<String> requiredElements = null;
   HashSet<String> requiredAttributes = null;
   HashSet<String> allModelElements = null;

   public EnhancedRecordMap(NSRecord rec) {   // the only visible constructor
      // look at the NSRecord and determine if there are elements, attributes and text
      record = rec;
      NSField[] fields = rec.getFields();
      // First pass: count each kind so that the index arrays can be sized exactly. The second pass
      // must classify fields the same way, or the arrays will overflow or be left short.
      for (NSField f : fields) {
         if (f.isText()) {
            _hasStarBody = true;
            textCount ++;
         } else if (f.isAttribute()) {
            attribCount ++;
            if ( ! f.isOptional())
               requiredAttributeCount ++;
         } else if (f.getName().equals("*doctype")) {
            _hasStarDoctype = true;
         } else {   // if there are other fields, they're all elements
            elementCount ++;
            if ( ! f.isOptional())
               requiredElementCount ++;
         }
      }

      elementIndex = new int[elementCount];
      attribIndex = new int[attribCount];
      textIndex = new int[textCount];

      int eltP = 0;
      int attrP = 0;
      int textP = 0;
      // The sets are created only when there is something required to put in them. The getters
      // return null, not an empty set, when nothing is required.
      if (requiredAttributeCount > 0)
        requiredAttributes = new HashSet<>();
      if (requiredElementCount > 0)
        requiredElements = new HashSet<>();
      // all element names are only collected for model type 3
      if (record.modelType() == NSRecord.MODEL_ALL)
        allModelElements = new HashSet<>();

      for (int i=0;i<fields.length;i++) {
         NSField f = fields[i];
         String name = f.getName();
         if (f.isText()) {
            textIndex[textP++] = i;
         } else if (f.isAttribute()) {
            attribIndex[attrP++] = i;
            if (!f.isOptional())
              requiredAttributes.add(name);
         } else if (!f.getName().equals("*doctype")) {
            elementIndex[eltP++] = i;
            if (!f.isOptional()) {
              requiredElements.add(name);
              // Records the field position of the first element that is not optional.
              // getFirstRequiredElement reads it back through getFields() and relies on that order
              // staying the same.
              if (firstRequiredElementIndex < 0)  // record the first
               firstRequiredElementIndex = i;
            }
            if (allModelElements != null)
              allModelElements.add(name);
         }
      }
   }

   public int getElementCount() {
      return elementCount;
   }

   public int getRequiredAttributeCount() {
   return requiredAttributeCount;
   }

   public int getRequiredElementCount() {
      return requiredElementCount;
   }

   public String getFirstRequiredElement() {
      if (firstRequiredElementIndex < 0)
         return null;
      return record.getFields()[firstRequiredElementIndex].getName();
   }

   public HashSet<String> getAllModelElements() {
      // only tracked when the record's model type is 3
      return allModelElements;
   }
   public boolean hasStarDoctype() {
      return _hasStarDoctype;   // set only for a *doctype field
   }

   public int[] getElementIndex() {
      return elementIndex;
   }

   public int[] getTextIndex() {
      return textIndex;
   }

   /**
    * A linear scan over the attribute fields, matching names exactly.
    */
   public boolean hasAttribute(String attr) {
      for (int s : attribIndex) {
         NSField f = record.getField(s);
         if (f.getName().equals(attr))
            return true;
      }
      return false;
   }

   public HashSet<String> getRequiredElements() {
      return requiredElements;
   }
   public HashSet<String> getRequiredAttributes() {
      return requiredAttributes;
   }

}
