package com.wm.lang.ns;

import com.wm.util.StringParser;

import java.util.Vector;

/**
 * Utilities for building and parsing field path strings.
 *
 * Each path entry corresponds to a string like:
 * <tt>/fieldname(pos)[arraypos][tablepos];type.javatype;dim;recordRef</tt>
 * Many of these parts are optional. Field names that contain any
 * separator character are enclosed in double quotes.
 * <br>
 * Examples:<br>
 * <pre>
 * /this;5 -- field "this" of type 5
 * /this[5];5;1 -- element 5 of array field "this"
 * /person(1)/name;6;0 -- field "name" below the second duplicate "person" field
 * </pre>
 *
 */
public class WmPathInfo
{
	/** path separator character */
	public static final String SEPARATOR_PATH = "/";
	/** path type separator */
	public static final String SEPARATOR_TYPE = ";";
	/** separator between type and java wrapper type */
	public static final String SEPARATOR_SUBTYPE = ".";
	/** array position string separator */
	public static final String SEPARATOR_LBRACKET="[";
	public static final String SEPARATOR_RBRACKET="]";
	/** field position string separator */
	public static final String SEPARATOR_LPBRACKET="(";
	public static final String SEPARATOR_RPBRACKET=")";
	/** use this character to enclose fields whose name contains any
	 *  separator characters */
	private static final String FIELDNAME_ENCODECHAR = "\"";

	/** create a path string from a field node and array index */
	public static String createPath(NSField field, int arraypos)
	{
		// A null field, or one with no parent record, yields an empty path; this empty result is
		// also what ends the recursion at the root.
		if (field == null) return "";
		NSField p = field.getParentRecord();
		if (p == null) return "";
		// When the parent sits directly under an NSRecordRef, the path continues from that
		// reference, so the intermediate record adds no segment of its own.
		if (p.getParentRecord() instanceof NSRecordRef) p = p.getParentRecord();
		// Stops the recursion if a field is its own parent record, which would otherwise recurse
		// without end.
		if (field.equals(p)) return "";
		StringBuffer path = new StringBuffer("");
		// The ancestors' segments are built first (with no array index), so segments read from the
		// root down to this field.
		path.append(createPath(p,-1));
		path.append(SEPARATOR_PATH).append(encodePathName(field.getName()));
		// The (pos) part is written only when the parent holds two or more fields of this name.
		int position = getPosition(field);
		if (position>=0)
		{
			path.append(SEPARATOR_LPBRACKET).append(Integer.toString(position)).append(SEPARATOR_RPBRACKET);
		}
		// -1 means "no array index"; any other value, including 0, is written as [n].
		if (arraypos != -1)
		{
			path.append(SEPARATOR_LBRACKET).append(Integer.toString(arraypos)).append(SEPARATOR_RBRACKET);
		}
		path.append(SEPARATOR_TYPE).append(field.getType());

		// The ".javatype" part is written only when it is non-zero; the parser defaults a missing
		// subtype to 0, so both forms read back the same.
		if(field.getJavaWrapperType() != 0){
			path.append(SEPARATOR_SUBTYPE).append(field.getJavaWrapperType());
		}
		
		path.append(SEPARATOR_TYPE).append(field.getDimensions());
		// The record reference name is written last, as the fourth ';' part, matching the order
		// parsePath reads.
		if (field instanceof NSRecordRef)
		{
			NSName ref = ((NSRecordRef) field).getTargetName();
			if (ref != null)
				path.append(SEPARATOR_TYPE).append(ref.toString());
		}
		return path.toString();
	}

	/** create a path string from a field node */
	public static String createPath(NSField field)
	{
		return createPath(field, -1);
	}

	/** calculate the relative position for duplicate fields */
	public static int getPosition(NSField field)
	{
		// Returns -1 unless the field has a parent holding at least two same-named fields. The
		// match is by identity, so an equal but distinct field object is not found.
		NSRecord rec = field.getParentRecord();
		if (rec == null) return -1;
		NSField[] fields = rec.getFieldsByName(field.getName());
		if (fields == null || fields.length < 2) return -1;
		for (int i=0; i<fields.length; i++)
		{
			if (field != fields[i]) continue;
			return i;
		}
		return -1;
	}

	/**
	 * Generate path string for any non-duplicate, non-array node.
	 *
	 * @param name the base name for the node
	 * @param type the IData type for the node
	 * @param leaf the dimension of the node
	 */
	public static String getPath(String name, int type, int leaf)
	{
		StringBuffer path = new StringBuffer();
		path.append(SEPARATOR_PATH);
		path.append(encodePathName(name));
		path.append(SEPARATOR_TYPE).append(type);
		path.append(SEPARATOR_TYPE).append(leaf);
		return path.toString();
	}

	/**
	 * Generate path string for a node with an array index.
	 * The index is only written for a dimension of one.
	 */
	public static String getPath(String name, int index, int type, int leaf)
	{
		StringBuffer path = new StringBuffer();
		path.append(SEPARATOR_PATH);
		path.append(encodePathName(name));
		// The index is written only for one-dimensional nodes with a non-negative index. For
		// example, ("a", 3, 5, 1) gives "/a[3];5;1", while ("a", 3, 5, 2) gives "/a;5;2".
		if (leaf==1 && index >= 0)
			path.append(SEPARATOR_LBRACKET).
				append(index).append(SEPARATOR_RBRACKET);
		path.append(SEPARATOR_TYPE).append(type);
		path.append(SEPARATOR_TYPE).append(leaf);
		return path.toString();
	}

	/**
	 * Generate path string for a node with an array index and a
	 * recordRef name.
	 */
	public static String getPath(String name, int index, int type, int leaf, NSName refName)
	{
		StringBuffer path = new StringBuffer(getPath(name, index, type, leaf));
		if (refName != null)
			path.append(SEPARATOR_TYPE).append(refName.toString());
		return path.toString();
	}

	/** Generate a path string when there are multiple levels to bundle
	 * together into the same array.
	 *
	 * @param names the names of each individual level
	 * @param types the IData type of each level
	 * @param leafs the dimension of each individual level
	 */
	public static String getPath(String[] names, int[] types, int[] leafs)
	{
		StringBuffer path = new StringBuffer();
		// All arrays are read in parallel and must be at least as long as names.
		for (int i=0; i<names.length; i++)
			path.append(getPath(names[i], types[i], leafs[i]));
		return path.toString();
	}

	/** Generate a path string when there are multiple levels to bundle
	 * together into the same array.
	 *
	 * @param names the names of each individual level
	 * @param types the IData type of each level
	 * @param leafs the dimension of each individual level
	 * @param refNames the recordRef name of each level
	 */
	public static String getPath(String[] names, int[] types, int[] leafs, NSName[] refNames)
	{
		StringBuffer path = new StringBuffer();
		for (int i=0; i<names.length; i++)
			path.append(getPath(names[i], types[i], leafs[i], refNames[i]));
		return path.toString();
	}

	/**
	 * Generate a path string for multiple levels with array indices.
	 */
	public static String getPath(String[] names, int[] indices, int[] types, int[] leafs)
	{
		StringBuffer path = new StringBuffer();
		for (int i=0; i<names.length; i++)
			path.append(getPath(names[i], indices[i], types[i], leafs[i]));
		return path.toString();
	}

	/**
	 * Generate a path string for multiple levels with array indices
	 * and recordRef names.
	 */
	public static String getPath(String[] names, int[] indices, int[] types, int[] leafs, NSName[] refNames)
	{
		StringBuffer path = new StringBuffer();
		for (int i=0; i<names.length; i++)
		{
			path.append(getPath(names[i], indices[i], types[i], leafs[i], refNames[i]));
		}
		return path.toString();
	}

	/** Generate path information for a field reference */
	public static String getPath(String name, int type, int leaf, NSName refName)
	{
		StringBuffer path = new StringBuffer(getPath(name, type, leaf));
		if (refName != null)
			path.append(SEPARATOR_TYPE).append(refName.toString());
		return path.toString();
	}

	/**
	 * Parse path string into a array of path tokens.
	 * @param pathInfo path string to be parsed
	 * @return fields path structure array
	 */
	public static WmPathItem[] parsePath(String pathInfo)
	{
		// Returns null, not an empty array, for null or empty input.
		if (pathInfo == null || pathInfo.length() == 0) return null;
		Vector<WmPathItem> pathVector = new Vector<WmPathItem>();
		StringParser path = new StringParser(pathInfo, SEPARATOR_PATH, "\"", true);

		String str;
		StringParser details;
		int type = -1;
		int subtype = 0;
		int dim = -1;
		String ctype;
		while(path.hasMoreTokens()) {
			// reset per-field data
			String name = path.nextToken();
			String nsName = null;
			type = -1;
			subtype = 0;
			dim = -1;
			int position = -1;
			int arrayIndex = -1;
			int tableIndex = -1;
			String varArrayIndex = null;
			String varTableIndex = null;

			details = new StringParser(name, SEPARATOR_TYPE, "\"", true);
			if (details.hasMoreTokens()) {
				// parse field name, position, and array index
				str = details.nextToken();
				int quoteIndex=0;

				// if the path has been quoted, then this returns non-zero
				if (str.startsWith("\""))
				{
					quoteIndex = str.lastIndexOf("\"");
				}
				int positionIndex = str.indexOf(SEPARATOR_LPBRACKET, quoteIndex);
				int arrayIndexOffset = str.indexOf(SEPARATOR_LBRACKET, quoteIndex);
				if (quoteIndex>0)
				{
					// The enclosing quotes are stripped here; escaped quotes inside the name are
					// not undone.
					name = str.substring(1,quoteIndex);
				}
				else if (positionIndex != -1)
				{
					// If a '[' comes before the '(', the parenthesis is inside an index and the
					// name ends at '['.
					if ((arrayIndexOffset != -1) && (positionIndex > arrayIndexOffset))
					{
					    name = str.substring(0, arrayIndexOffset);
					}
					else
					{
					    name = str.substring(0, positionIndex);
					}
				}
				else if (arrayIndexOffset != -1)
				{
				    name = str.substring(0, arrayIndexOffset);
				}
				else
				{
				    name = str;
				}

				if (positionIndex != -1) {
				    try {
						// A '(' that follows a '[' is not a position, so position stays -1.
						if ((arrayIndexOffset != -1) && (positionIndex > arrayIndexOffset))
						{
							position = -1 ;
						}
						else
						{
							position = str.indexOf(SEPARATOR_RPBRACKET, quoteIndex);
							if (position != -1 && position > positionIndex) {
								// For example, "person(1)" gives position 1. A non-numeric value
								// falls into the catch below and leaves -1.
								position = Integer.parseInt(str.substring(positionIndex+1, position));
							}
						}
					} catch (Exception e) {
					    position = -1;
					}
				}

				if (arrayIndexOffset != -1) {
				    int end = str.indexOf(SEPARATOR_RBRACKET, arrayIndexOffset);
					if (end != -1 && end > arrayIndexOffset) {
						try {
							// A '%' inside the brackets marks a variable index. arrayIndex becomes
							// -2 (WmPathItem.INDEX_VAR) and the bracket text is kept, so "a[%i%]"
							// gives "%i%".
							int tempVarind = str.indexOf(VARSUBST_CHAR, arrayIndexOffset);
							if (tempVarind != -1 && tempVarind < end) // detect sub strings
							{
								int anotherIdx = str.indexOf(VARSUBST_CHAR, tempVarind+1);
								// If the closing '%' lies beyond the first ']', the index is
								// extended to the ']' after that '%', so a ']' inside the variable
								// text does not cut it short.
								if ( anotherIdx > end)  // detect correct char range
									end = str.indexOf(SEPARATOR_RBRACKET, anotherIdx);
								arrayIndex = -2;
								varArrayIndex = str.substring(arrayIndexOffset+1, end);
							}
							else
								arrayIndex = Integer.parseInt(str.substring(arrayIndexOffset+1, end));
						} catch (Exception e) {
                            arrayIndex = -1;
                        }
						// The second bracket pair, the table index, is searched only after the end
						// of the first pair.
						int tableindex = str.indexOf(SEPARATOR_LBRACKET, end);
						if (tableindex!=-1)
						{
							end = str.indexOf(SEPARATOR_RBRACKET, tableindex);
							try
							{
								if (end != -1 && end > tableindex)
								{
								int tempVarind = str.indexOf(VARSUBST_CHAR, tableindex);
								// As with the array index, a '%' makes tableIndex -2 and keeps the
								// raw text.
								if (tempVarind != -1 && tempVarind < end )
								{
									tableIndex = -2;
									varTableIndex = str.substring(tableindex+1, end);
								}
								else
								tableIndex = Integer.parseInt(str.substring(tableindex+1, end));
								}
							} catch (Exception e) {
							tableIndex = -1;
							}
						}
					}
				}
			}
			if (details.hasMoreTokens()) {
				try {
					ctype = details.nextToken();
					// The type part may carry a subtype, so "5.3" gives type 5 and subtype 3. Any
					// parse failure resets both values to their "unset" defaults.
					int dindex = ctype.indexOf(SEPARATOR_SUBTYPE);
					if ( dindex != -1 ){
						subtype = Integer.parseInt(ctype.substring(dindex+1));
						type = Integer.parseInt(ctype.substring(0,dindex));
					}
					else{
						type = Integer.parseInt(ctype);
					}
				} catch ( Exception e ) {
					type = -1;
					subtype = 0;
				}
			}
			if (details.hasMoreTokens()) {
				try {
					// A non-numeric dimension leaves dim at -1 (any).
					dim = Integer.parseInt(details.nextToken());
				} catch ( Exception e ) {
					dim = -1;
				}
			}
			if (details.hasMoreTokens()) {
				// A fourth ';' part is taken verbatim as the referenced record name.
				nsName = details.nextToken();
			}
			// Parts missing from the string keep their defaults: -1 for numbers, 0 for subtype and
			// null for strings.
			pathVector.addElement(new WmPathItem(name, nsName, position, arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, subtype, dim));
		}

		WmPathItem[] pathItems;
		if (pathVector.isEmpty())
			pathItems = null;
		else
			pathItems = pathVector.toArray(new WmPathItem[pathVector.size()]);
		return pathItems;
	}

	/**
	 * Encode node names that contain any separator characters.
	 * @param name field name to be encoded
	 * @return Encoded String.
	 */
	public static String encodePathName(String name)
	{
		String newString = name;

		if (containsSep(newString))
		{
			// Names holding any separator are wrapped in double quotes, with inner quotes escaped
			// first.
			newString = new String(FIELDNAME_ENCODECHAR+checkForQuotes(newString)+FIELDNAME_ENCODECHAR);
		}
		return newString;
	}

	/**
	 * Escape double quotes contained in the name with backslashes.
	 */
	private static String checkForQuotes(String name)
	{
		StringBuffer xname = new StringBuffer(name.length()+5);
		int idx = 0;
		int offset = 0;

		while (idx >= 0) {
			// Each '"' in the name is replaced by two backslashes and a quote, so a"b becomes
			// a\\"b.
			idx = name.indexOf(FIELDNAME_ENCODECHAR.charAt(0), offset);
			if (idx >= 0) {
				xname.append(name.substring(offset, idx));
				xname.append("\\\\\"");
				offset = idx+1;
			}
		}
		xname.append(name.substring(offset));
		return(xname.toString());
	}

	/**
	 * Check for all field separators in a field name.
	 * @param name field name
	 * @return boolean True if field name contains a separator character.
	 */
	private static boolean containsSep(String name)
	{
		if (name == null) return false;
		// '.' is not in this set, so a name containing only '.' is not quoted.
		String sep = new String(SEPARATOR_PATH+SEPARATOR_TYPE+SEPARATOR_LBRACKET+SEPARATOR_RBRACKET+SEPARATOR_LPBRACKET+SEPARATOR_RPBRACKET+FIELDNAME_ENCODECHAR);

		for (int i=0; i<sep.length(); i++)
		{
			if (name.indexOf(sep.charAt(i))>=0) return true;
		}
		return false;
	}

	/** marks a variable substitution inside an index */
	private static final String VARSUBST_CHAR = "%";
}
