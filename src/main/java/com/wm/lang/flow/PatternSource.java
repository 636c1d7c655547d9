package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathItem;

import java.util.Vector;

/**
 * Builds the patterns that PatternProcessor compares: the field a path item names, with the
 * names and types of the fields before it (upper) and after it (lower), once from the record's
 * schema and once for every data entry of the same name.
 */
public class PatternSource
{
	NSRecord record;
	WmPathItem pathItem;
	PatternSet schemaPattern;

	public PatternSource(NSRecord record, WmPathItem pathItem)
	{
		this.record = record;
		this.pathItem = pathItem;
		// Built once, so later changes to the record's fields are not seen by this pattern.
		schemaPattern = createSchemaPattern();
	}

	/**
	 * Returns the pattern of the field in the schema, or null if the record has no such field.
	 */
	public PatternSet getSchemaPattern()
	{
		return schemaPattern;
	}

	PatternSet createSchemaPattern()
	{
		// Negative when the record has no field for the path item.
		int pos = NSRecordWmPathProcessor.getAbsPosition(record, pathItem);
		if (pos < 0)
			return null;
		NSField[] fields = record.getFieldNodes();
		// Upper holds the pos fields before the match, in schema order.
		String[] uNames = new String[pos];
		int[] uTypes = new int[pos];
		for (int i = 0; i < pos; i++) {
			uNames[i] = fields[i].getName();
			uTypes[i] = fields[i].getType();
		}
		// Lower holds the fields after the match; with 5 fields and the match at 1 there is 1
		// upper and 3 lower.
		int rest = fields.length - pos - 1;
		String[] lNames = new String[rest];
		int[] lTypes = new int[rest];
		for (int i = 0; i < rest; i++) {
			lNames[i] = fields[pos + 1 + i].getName();
			lTypes[i] = fields[pos + 1 + i].getType();
		}
		// pos is passed as the index of the field in the record.
		return new PatternSet(fields[pos].getName(), fields[pos].getType(), uNames, uTypes, lNames, lTypes, pos);
	}

	/**
	 * Returns a pattern for each data entry whose key is the path item's name, with the keys and
	 * value types of the entries before and after it; null if there is none.
	 */
	public PatternSet[] getDataPatternSets(String[] keys, Object[] values)
	{
		String name = pathItem.getName();
		Vector sets = new Vector();
		// values must be at least as long as keys, matched by index.
		for (int i = 0; i < keys.length; i++) {
			// Every matching entry gets its own pattern, so duplicate keys give several patterns.
			if (!PatternSetMatcher.matchName(keys[i], name))
				continue;
			String[] uNames = new String[i];
			int[] uTypes = new int[i];
			for (int j = 0; j < i; j++) {
				uNames[j] = keys[j];
				uTypes[j] = getType(values[j]);
			}
			int rest = keys.length - i - 1;
			String[] lNames = new String[rest];
			int[] lTypes = new int[rest];
			for (int j = 0; j < rest; j++) {
				lNames[j] = keys[i + 1 + j];
				lTypes[j] = getType(values[i + 1 + j]);
			}
			// The pattern is named by the path item, not the key, and i is the entry's index.
			sets.addElement(new PatternSet(name, getType(values[i]), uNames, uTypes, lNames, lTypes, i));
		}
		if (sets.isEmpty())
			return null;
		PatternSet[] result = new PatternSet[sets.size()];
		sets.copyInto(result);
		return result;
	}

	/**
	 * The field type of a value: 1 string, 2 document, 3 object.
	 */
	static int getType(Object value)
	{
		// String lists and tables count as strings; the dimension is not part of the type.
		if (value instanceof String || value instanceof String[] || value instanceof String[][])
			return NSField.FIELD_STRING;
		if (value instanceof IData || value instanceof IData[])
			return NSField.FIELD_RECORD;
		// Anything else, null included, counts as an object.
		return NSField.FIELD_OBJECT;
	}
}
