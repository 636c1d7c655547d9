/*
 * Implements a time datatype for schema validation. setFacets checks and stores the facets:
 * enumeration, minimum and maximum bounds (inclusive or exclusive), patterns, and a fixed duration
 * and period. setValues and setFromData restore the facets, and getFacets, getValues and getAsData
 * export them. convertTimeToSeconds turns every bound and every enumeration item into seconds by
 * parsing hh:mm:ss plus an optional signed hh:mm offset, so all comparisons use plain doubles.
 * validate applies the stored facets to one string and reports problems to the ValidationWorkspace
 * passed as its context.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * Facets arrive by two routes. setFacets cross-checks them before storing them, while setValues
 * and setFromData restore them without cross-checks. Both routes keep each bound as a string
 * together with its value converted to seconds.
 */
public class WmTime extends Datatype implements Errors,
      ValuesCodable {
   /**
    * Allowed literal values. When this is non-null, validate accepts only an exact string match
    * and skips the range and pattern checks entirely.
    */
   String[] _enum;
   /**
    * Fixed facet values. setFacets rejects any other literal and never stores a new one, so these
    * are only exported.
    */
   String _duration = "P0Y";
   String _period = "PT24H";
   /**
    * Bound facets as the caller supplied them. A null string means the bound is absent, whatever
    * its numeric counterpart holds.
    */
   String _minInclusive;
   String _minExclusive;
   String _maxInclusive;
   String _maxExclusive;

   /**
    * Bounds converted to seconds, e.g. 10:30:00 is stored as 37800. validate compares the
    * converted input against these.
    */
   double _lmaxInclusive;
   double _lmaxExclusive;
   double _lminInclusive;
   double _lminExclusive;

   public WmTime() {
      _duration = "P0Y";
      _period = "PT24H";
   }

   public String[] getEnumeration() {
      return _enum;
   }

   public String getMaxInclusive() {
      return _maxInclusive;
   }

   public String getMaxExclusive() {
      return _maxExclusive;
   }

   public String getMinInclusive() {
      return _minInclusive;
   }

   public String getMinExclusive() {
      return _minExclusive;
   }

   public double getlMaxInclusive() {
      return _lmaxInclusive;
   }

   public double getlMaxExclusive() {
      return _lmaxExclusive;
   }

   public double getlMinInclusive() {
      return _lminInclusive;
   }

   public double getlMinExclusive() {
      return _lminExclusive;
   }

   public void setEnumeration(String[] sa) {
      _enum = sa;
   }

   public void setMaxInclusive(String maxInclusive) {
      _maxInclusive = maxInclusive;
   }

   public void setMaxExclusive(String maxExclusive) {
      _maxExclusive = maxExclusive;
   }

   public void setMinInclusive(String minInclusive) {
      _minInclusive = minInclusive;
   }

   public void setMinExclusive(String minExclusive) {
      _minExclusive = minExclusive;
   }

   public void setlMaxInclusive(double lmaxInclusive) {
      _lmaxInclusive = lmaxInclusive;
   }

   public void setlMaxExclusive(double lmaxExclusive) {
      _lmaxExclusive = lmaxExclusive;
   }

   public void setlMinInclusive(double lminInclusive) {
      _lminInclusive = lminInclusive;
   }

   public void setlMinExclusive(double lminExclusive) {
      _lminExclusive = lminExclusive;
   }

   /**
    * Facet metadata shared by all instances and built on the first getFacetsMetadata call.
    */
   private static NSRecord _nsRecord = null;

   /**
    * Describes the eight facets this type accepts: enumeration and pattern as string arrays, the
    * other six as single strings. The record is built once and the same object is returned
    * afterwards.
    */
   public NSRecord getFacetsMetadata() {
      if (_nsRecord == null) {
         _nsRecord = new NSRecord(null);

         NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "duration", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "period", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField(nsf);

         nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
         _nsRecord.addField(nsf);

      }

      return _nsRecord;
   }

   /**
    * Combines this type's seven facet entries with the superclass facets. Pattern is not among the
    * entries added here.
    */
   public IData getFacets() {
      Object[][] o = new Object[][] {
         {
            "enumeration", _enum
         }, {
            "duration", _duration
         }, {
            "period", _period
         }, {
            "minInclusive", _minInclusive
         }, {
            "minExclusive", _minExclusive
         }, {
            "maxInclusive", _maxInclusive
         }, {
            "maxExclusive", _maxExclusive
         }
      };

      IData val = super.getFacets();
      IDataUtil.merge(IDataFactory.create(o), val);
      return val;
   }

   /**
    * Validates a whole set of facets and commits them together. Each problem is appended to
    * errors. Only when that list is empty are the bound strings, their second counts, the
    * enumeration and the compiled patterns stored. Otherwise throwNSException receives the list
    * and the locale, and this class's fields keep their earlier values. The superclass facets are
    * applied first, before any check here.
    */
   public void setFacets(IData facets, Locale locale)
         throws NSException {
      // Defaults for absent bounds. The range checks read them only when the matching found flag
      // is set, but they are still stored on commit.
      double maxInclusive = Double.MAX_VALUE;
      double maxExclusive = Double.MAX_VALUE;
      double minInclusive = Double.MIN_VALUE;
      double minExclusive = Double.MIN_VALUE;
      double value = Double.MIN_VALUE;

      List errors = new ArrayList();
      super.setFacets(facets, locale);
      IDataCursor ic = facets.getCursor();
      // check facet "duration" and "period"
      String duration = IDataUtil.getString(ic, "duration");
      if (duration != null && !duration.equals("P0Y")) {
         // duration value is "P0Y" and fixed, you can't set it to other
         // values
         this.addError(errors, DatatypeMessageBundle.INVALID_DURATION);
      }
      String period = IDataUtil.getString(ic, "period");
      if (period != null && !period.equals("PT24H")) {
         // period value is "PT24H" and fixed, you can't set it to other
         // values
         this.addError(errors, DatatypeMessageBundle.INVALID_PERIOD);
      }

      // check min and max
      String minI = IDataUtil.getString(ic, "minInclusive");
      String minE = IDataUtil.getString(ic, "minExclusive");
      String maxI = IDataUtil.getString(ic, "maxInclusive");
      String maxE = IDataUtil.getString(ic, "maxExclusive");
      // These flags record which bounds were supplied. The cross-checks and the enumeration range
      // checks below branch on them.
      boolean foundMinI = false;
      boolean foundMinE = false;
      // A present minInclusive takes precedence: minExclusive is then neither parsed nor flagged,
      // and supplying both only adds an error.
      if (minI != null) {
         foundMinI = true;
         try {
            // An unparsable bound adds an error but still counts as found, leaving the default in
            // minInclusive.
            minInclusive = convertTimeToSeconds(minI);
         } catch (NSException e) {
            this.addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
         }
         if (minE != null) {
            this.addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
         }
      } else {
         try {
            if (minE != null) {
               foundMinE = true;
               minExclusive = convertTimeToSeconds(minE);
            }
         } catch (NSException e) {
            this.addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
         }
      }

      boolean foundMaxI = false;
      boolean foundMaxE = false;
      // The same precedence holds for the upper bounds: maxInclusive wins, and supplying both is
      // an error.
      if (maxI != null) {
         foundMaxI = true;
         try {
            maxInclusive = convertTimeToSeconds(maxI);
         } catch (NSException e) {
            this.addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
         }
         if (maxE != null) {
            this.addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
         }
      } else {
         try {
            if (maxE != null) {
               foundMaxE = true;
               maxExclusive = convertTimeToSeconds(maxE);
            }
         } catch (NSException e) {
            this.addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
         }
      }

      // Pairs with minInclusive may be equal, e.g. minInclusive and maxInclusive both 10:00:00
      // (36000 s) pass. Any pair with minExclusive needs the maximum strictly above it.
      if (foundMaxI) {
         if (foundMinI && maxInclusive < minInclusive) {
            this.addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
         }
         if (foundMinE && maxInclusive <= minExclusive) {
            this.addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
         }
      }
      if (foundMaxE) {
         if (foundMinI && maxExclusive < minInclusive) {
            this.addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
         }
         if (foundMinE && maxExclusive <= minExclusive) {
            this.addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
         }
      }

      // Patterns and enumeration items are read as string arrays, so a value of another type under
      // either key fails the cast.
      String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
      String[] enumvar = (String[]) IDataUtil.get(ic, "enumeration");
      Pattern[] patterns = null;
      if (strPatterns != null) {
         // Patterns compile into a parallel array. An empty string is skipped and leaves a null
         // slot, and each malformed pattern adds an INVALID_REGEX error naming it.
         patterns = new Pattern[strPatterns.length];
         for (int i = 0; i < strPatterns.length; i++) {
            if (strPatterns[i].length() > 0) {
               try {
                  // check each pattern
                  synchronized (_compiler) {
                     patterns[i] = _compiler.compile(strPatterns[i]);
                  }
               } catch (MalformedPatternException mpe) {
                  this.addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
               }
            }
         }
      }

      if (enumvar != null) {
         // traverse the enumeration, and see if all items
         // conform to pattern, min and max
         for (int i = 0; i < enumvar.length; i++) {
            // Each item is converted to seconds and tested against the bounds found above. It is
            // then matched against the patterns compiled in this call, not the stored ones.
            String enumerationItem = enumvar[i];
            // check if item is in the range
            try {
               value = convertTimeToSeconds(enumerationItem);
            } catch (NSException e) {
               addError(errors, DatatypeMessageBundle.INVALID_ENUM, enumerationItem);
            }
            // The range is checked against whichever bounds were supplied.
            if (foundMaxI) {
               if (foundMinI) {
                  // With both inclusive bounds at 09:00:00 and 17:00:00 (32400 and 61200 s), an
                  // item of 18:00:00 (64800 s) exceeds the maximum and is reported.
                  if (!(value < minInclusive || value > maxInclusive)) {
                  } else {
                     addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                           enumerationItem);
                  }
               } else {
                  if (foundMinE) {
                     if (!(value <= minExclusive || value > maxInclusive)) {
                     } else {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                              enumerationItem);
                     }
                  } else if (value > maxInclusive) {
                     addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                           enumerationItem);
                  }
               }
            } else {
               // An exclusive maximum rejects an item equal to it, e.g. maxExclusive 12:00:00
               // rejects 12:00:00 itself (43200 >= 43200).
               if (foundMaxE) {
                  if (foundMinI) {
                     if (!(value < minInclusive || value >= maxExclusive)) {
                     } else {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                              enumerationItem);
                     }
                  } else {
                     if (foundMinE) {
                        if (!(value <= minExclusive || value >= maxExclusive)) {
                        } else {
                           addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                 enumerationItem);
                        }
                     } else if (value >= maxExclusive) {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                              enumerationItem);
                     }
                  }
               } else if ((foundMinI && value < minInclusive) || (foundMinE && value <= minExclusive)) {
                  addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                        enumerationItem);
               }
            }
            // The pattern check runs even when the range check has already failed, so one item can
            // add several errors.
            if (!checkEnumPattern(enumerationItem, patterns)) {
               addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,
                     enumerationItem);
            }
            enumvar[i] = enumerationItem;
         }
      }

      // The cursor is released before the facets are committed or the errors are raised.
      ic.destroy();

      // The numeric defaults of absent bounds are stored too (MAX_VALUE or MIN_VALUE). validate
      // ignores them because it tests each string field before using its number.
      if (errors.isEmpty()) {
         _minInclusive = minI;
         _minExclusive = minE;
         _maxInclusive = maxI;
         _maxExclusive = maxE;

         _lmaxInclusive = maxInclusive;
         _lmaxExclusive = maxExclusive;
         _lminInclusive = minInclusive;
         _lminExclusive = minExclusive;

         _enum = enumvar;

         _strPatterns = strPatterns;
         _patterns = patterns;
      } else {
         this.throwNSException(errors, locale);
      }
   }

   /**
    * Checks one value. After the superclass check, a non-null enumeration decides the result on
    * its own. Otherwise the value is converted to seconds, tested against each present bound, then
    * against the patterns. Errors go to the workspace under codes DT-Time001 to DT-Time004, and a
    * null workspace makes the value invalid.
    */
   public boolean validate(String s, Object context) {
      // if whiteSpace facet is not set, use collapse as default
      s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);

      boolean valid = true;
      valid = super.validate(s, context);
      if (!valid)
         return false;

      ValidationWorkspace workspace = (ValidationWorkspace) context;

      if (workspace == null) {
         return false;
      }

      boolean foundValue = false;
      double value;

      // Matching is by exact string, so 10:30:00 does not match an item written 10:30:00+00:00,
      // even though both convert to 37800 s.
      if (_enum != null) {
         for (int i = 0; i < _enum.length; i++) {
            if (s.equals(_enum[i])) {
               foundValue = true;
               break;
            }
         }
         if (!foundValue) {
            valid = false;
            workspace.addError(
                  "DT-Time001",
                  new LocalizedMessage(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
         }
         return valid;
      } else {
         // Any exception from the conversion, not only NSException, is reported as an invalid
         // value and ends validation.
         try {
            value = convertTimeToSeconds(s);
         } catch (Exception e) {
            valid = false;
            workspace.addError("DT-Time004", new LocalizedMessage(
                  DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, ""));
            return valid;
         }
         // A bound is consulted only when its string is set. Example: minInclusive 08:00:00 (28800
         // s) rejects 07:59:59 (28799 s) with DT-Time002.
         if (_minInclusive != null) {
            if (value < _lminInclusive) {
               workspace.addError("DT-Time002", new LocalizedMessage(
                     DatatypeMessageBundle.class,
                     DatatypeMessageBundle.LESS_THAN_MIN, ""));
               valid = false;
            }
         }
         // After each check the workspace may report that validation is complete. The current
         // result is then returned without running the later checks.
         if (workspace.isCompleted()) {
            return valid;
         }

         if (_minExclusive != null) {
            // An exclusive minimum also rejects the bound itself: with minExclusive 08:00:00, the
            // value 08:00:00 gives 28800 <= 28800 and fails.
            if (value <= _lminExclusive) {
               workspace.addError("DT-Time002", new LocalizedMessage(
                     DatatypeMessageBundle.class,
                     DatatypeMessageBundle.LESS_THAN_MIN, ""));
               valid = false;
            }
         }
         if (workspace.isCompleted()) {
            return valid;
         }

         if (_maxInclusive != null) {
            if (value > _lmaxInclusive) {
               workspace.addError("DT-Time003", new LocalizedMessage(
                     DatatypeMessageBundle.class,
                     DatatypeMessageBundle.GREATER_THAN_MAX, ""));
               valid = false;
            }
         }
         if (workspace.isCompleted()) {
            return valid;
         }

         if (_maxExclusive != null) {
            if (value >= _lmaxExclusive) {
               workspace.addError("DT-Time003", new LocalizedMessage(
                     DatatypeMessageBundle.class,
                     DatatypeMessageBundle.GREATER_THAN_MAX, ""));
               valid = false;
            }
         }
         if (workspace.isCompleted()) {
            return valid;
         }

         // Patterns are tried last, and only when no earlier step ended validation.
         if (!checkPattern(s, workspace)) {
            valid = false;
         }
      }

      return valid;
   }

   /**
    * Restores facets from coder values without cross-checking them. The enumeration is replaced
    * only when present, while the four bound strings are always overwritten, possibly with null.
    */
   public void setValues(Values val) {
      super.setValues(val);
      String[] sa = (String[]) val.get("enumeration");
      if (sa != null) {
         _enum = sa;
      }

      _minInclusive = val.getString("minInclusive");
      _minExclusive = val.getString("minExclusive");
      _maxInclusive = val.getString("maxInclusive");
      _maxExclusive = val.getString("maxExclusive");
      // A bound that fails to convert falls back to Double.MIN_VALUE for a minimum and
      // Double.MAX_VALUE for a maximum. A null string leaves the previous number in place, which
      // validate ignores.
      if (_minInclusive != null) {
         try {
            _lminInclusive = convertTimeToSeconds(_minInclusive);
         } catch (Exception e) {
            _lminInclusive = Double.MIN_VALUE;
         }
      }
      if (_minExclusive != null) {
         try {
            _lminExclusive = convertTimeToSeconds(_minExclusive);
         } catch (Exception e) {
            _lminExclusive = Double.MIN_VALUE;
         }
      }
      if (_maxInclusive != null) {
         try {
            _lmaxInclusive = convertTimeToSeconds(_maxInclusive);
         } catch (Exception e) {
            _lmaxInclusive = Double.MAX_VALUE;
         }
      }
      if (_maxExclusive != null) {
         try {
            _lmaxExclusive = convertTimeToSeconds(_maxExclusive);
         } catch (Exception e) {
            _lmaxExclusive = Double.MAX_VALUE;
         }

      }

   }

   /**
    * Get the values of the datatype and store in <code>Values</code> object.
    * 
    * @return Coder values, containing information of this datatype.
    */
   public Values getValues() {
      // Duration and period are always written with their fixed values. These seven entries are
      // combined with the superclass values through copyFrom.
      Object[][] o = new Object[][] {
         {
            "enumeration", _enum
         }, {
            "duration", _duration
         }, {
            "period", _period
         }, {
            "minInclusive", _minInclusive
         }, {
            "minExclusive", _minExclusive
         }, {
            "maxInclusive", _maxInclusive
         }, {
            "maxExclusive", _maxExclusive
         }
      };

      return super.getValues().copyFrom(new Values(o));
   }

   /**
    * Performs the same restoration as setValues but reads from an IData cursor. The cursor is
    * destroyed before the conversions, which use only the strings already read.
    */
   public void setFromData(IData val) {
      super.setFromData(val);
      IDataCursor ic = val.getCursor();
      String[] sa = (String[]) IDataUtil.get(ic, "enumeration");
      if (sa != null) {
         _enum = sa;
      }
      _minInclusive = IDataUtil.getString(ic, "minInclusive");
      _minExclusive = IDataUtil.getString(ic, "minExclusive");
      _maxInclusive = IDataUtil.getString(ic, "maxInclusive");
      _maxExclusive = IDataUtil.getString(ic, "maxExclusive");
      ic.destroy();
      if (_minInclusive != null) {
         try {
            _lminInclusive = convertTimeToSeconds(_minInclusive);
         } catch (Exception e) {
            _lminInclusive = Double.MIN_VALUE;
         }
      }
      if (_minExclusive != null) {
         try {
            _lminExclusive = convertTimeToSeconds(_minExclusive);
         } catch (Exception e) {
            _lminExclusive = Double.MIN_VALUE;
         }
      }
      if (_maxInclusive != null) {
         try {
            _lmaxInclusive = convertTimeToSeconds(_maxInclusive);
         } catch (Exception e) {
            _lmaxInclusive = Double.MAX_VALUE;
         }
      }
      if (_maxExclusive != null) {
         try {
            _lmaxExclusive = convertTimeToSeconds(_maxExclusive);
         } catch (Exception e) {
            _lmaxExclusive = Double.MAX_VALUE;
         }
      }
   }

   /**
    * Exports the same seven entries as getFacets, merged with the data from the superclass
    * getAsData.
    */
   public IData getAsData() {
      Object[][] o = new Object[][] {
         {
            "enumeration", _enum
         }, {
            "duration", _duration
         }, {
            "period", _period
         }, {
            "minInclusive", _minInclusive
         }, {
            "minExclusive", _minExclusive
         }, {
            "maxInclusive", _maxInclusive
         }, {
            "maxExclusive", _maxExclusive
         }
      };

      IData val = super.getAsData();
      IDataUtil.merge(IDataFactory.create(o), val);
      return val;
   }

   /**
    * Convert the input time string to seconds.
    * 
    * @param s
    *            time String such as 10:30:00 or 10:30:00+02:00
    * @return in <code>double</code> format.
    * @throws NSException
    *             if the string is not a valid time
    */
   final static double convertTimeToSeconds(String s) throws NSException {
      // Only digits, '-', '+' and ':' pass this first scan, so fractional seconds such as
      // 10:30:00.5 are rejected with INVALID_CHAR.
      char c;
      for (int i = 0; i < s.length(); i++) {
         c = s.charAt(i);

         if (c < '0' || c > '9') {
            if (c == '-' || c == '+' || c == ':') {
               continue;
            } else {
               // Invalid value for this datatype
               throw new NSException(DatatypeMessageBundle.class,
                     DatatypeMessageBundle.INVALID_CHAR, "");
            }
         }
      }
      // get hour and verify its format
      int firstCol = s.indexOf(':');
      int secondCol = -1;
      // The layout is fixed by colon positions: the first colon must be at index 2 and the second
      // at index 5, as in 10:30:00. Anything after the seconds is read only as an offset.
      if (firstCol != 2) {
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_FORMAT, "");
      }
      // Should be in format of xx:xx:xx
      secondCol = s.indexOf(':', firstCol + 1);
      if (secondCol != firstCol + 3) {
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_FORMAT, "");
      }
      int hour = -1;
      // get first two digit to parse hour value
      try {
         hour = Integer.parseInt(s.substring(0, firstCol));
      } catch (NumberFormatException e) {
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_VALUE, "");
      }
      // Hours may range from 0 to 24 and minutes from 0 to 60. A number outside these ranges
      // raises INVALID_FORMAT, while non-numeric text raises INVALID_VALUE.
      if (hour < 0 || hour > 24)
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_FORMAT, "");

      int min = -1;
      // get minutes value, already validated its format
      try {
         min = Integer.parseInt(s.substring(firstCol + 1, secondCol));
      } catch (NumberFormatException e) {
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_VALUE, "");
      }
      if (min < 0 || min > 60)
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_FORMAT, "");

      double seconds;
      // get seconds value which is following the last colon's position
      try {
         // Only the two characters after the second colon are read as seconds. A string that ends
         // before them raises INVALID_VALUE.
         Double second = new Double(s.substring(secondCol + 1, secondCol + 3));
         seconds = second.doubleValue();
         if (seconds < 0 || seconds > 60)
            throw new NSException(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_FORMAT, "");
      } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
         throw new NSException(DatatypeMessageBundle.class,
               DatatypeMessageBundle.INVALID_VALUE, "");
      }
      // Example: 10:30:00 gives 10*3600 + 30*60 + 0 = 37800 seconds before any offset.
      seconds = (hour * 60 * 60) + (min * 60) + seconds;

      // check if there is TimeZone string
      int indexMinus = s.indexOf('-');
      int indexPlus = s.indexOf('+');
      // Offset hours are the two characters after the sign, and offset minutes are everything from
      // three characters after the sign, so the sign must be followed by hh:mm.
      int addmin = -1;
      int addhour = -1;
      // Get the TimeZone value for minus case
      if (indexMinus != -1) {
         try {
            addhour = Integer.parseInt(s.substring(indexMinus + 1,
                  indexMinus + 3));
         } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new NSException(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, "");
         }
         try {
            // A minus offset is added to reach UTC: "10:30:00-02:00" gives 37800 + 7200 = 45000.
            addmin = Integer.parseInt(s.substring(indexMinus + 4));
            seconds += (addhour * 60 * 60) + (addmin * 60);
         } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new NSException(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, "");
         }
      }
      // Get the TimeZone value for plus case
      if (indexPlus != -1) {
         try {
            addhour = Integer.parseInt(s.substring(indexPlus + 1,
                  indexPlus + 3));
         } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new NSException(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, "");
         }
         try {
            // A plus offset is subtracted to reach UTC: "10:30:00+02:00" gives 37800 - 7200 = 30600.
            addmin = Integer.parseInt(s.substring(indexPlus + 4));
            seconds -= (addhour * 60 * 60) + (addmin * 60);
         } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new NSException(DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, "");
         }
      }

      return seconds;
   }

   /**
    * Two times are equal when their converted seconds match: "10:30:00+01:00" and "10:30:00" give
    * 34200 and 37800, so they are unequal. A null or unparsable string makes the result false.
    */
   public boolean equals(String s1, String s2) {
      if (s1 == null || s2 == null)
         return false;

      double b1;
      double b2;
      try {
         b1 = convertTimeToSeconds(s1);
         b2 = convertTimeToSeconds(s2);
         if (b1 != b2)
            return false;

      } catch (NSException e) {
         return false;
      }

      return true;

   }
}
