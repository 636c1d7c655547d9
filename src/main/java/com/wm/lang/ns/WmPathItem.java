package com.wm.lang.ns;

/**
 * This class represents a single path item making up a fully qualified
 * path to a variable, field or parameter.
 * It supports a single item being described in several different ways, and
 * the different ways a field may be accessed (named vs. positional, array
 * vs. non-array). A path item is merely a set of strings and a number of int
 * values describing particular aspects of the path.
 *
 */

public class WmPathItem {

	/****************
	 * VISUAL CONSTANTS
	 ****************/

	/** WmPathItem object is based on the variable name */
	public static final int PATH_NAME = 0;

	/** WmPathItem object is based on the variable position */
	public static final int PATH_POSITION = 1;

	/** WmPathItem object is based on the variable name and position */
	public static final int PATH_COMBO = 2;

	/** WmPathItem object is based on the complete variable path */
	public static final int PATH_COMPLEX = 3;

	/** Type value meaning that no particular type is given. */
	public static final int TYPE_ANY = -1;

	/** Dimension value meaning that no particular dimension is given. */
	public static final int DIMENSION_ANY = -1;

	/** Index value meaning that no index is given. */
	public static final int INDEX_NONE = -1;

	/** used to represent appending to an array */
	public static final int INDEX_APPEND = Integer.MAX_VALUE;

	/** place holder for variable substitution binding */
	public static final int INDEX_VAR = -2;

	/** String representation of INDEX_NONE, as returned by getVisualArrayIndex()
	 * and getVisualTableIndex(). */
	public static final String INDEX_NONE_VIS = "none";

	/** String representation of INDEX_APPEND, as returned by getVisualArrayIndex()
	 * and getVisualTableIndex(). */
	public static final String INDEX_APPEND_VIS = "end";

	/** When toString() is generated, path separators inside variable
	 *  indices are escaped with this string.
	 */
	public static final String ESCAPE_SEPARATOR = "\\";


	/*************
	 * INSTANCE VARIABLES
	 *************/
	/** String name BASIC.  Maybe null. */
	String name;

	/** Namespace name of a referenced record, if any. */
	String nsName;

	/** If this field is a duplicate, this is the numeric position of this
	 * path item.  Valid values: 0,1,2,...  A value of -1 indicates this
	 * does not apply. BASIC.*/
	int position;

	/** if this field is some array item, this is the numeric position of
	 * this path item (in its array) */
	int arrayIndex;

	/** variable substitution. will be null, if arrayIndex is not INDEX_VAR * **/
	String varArrayIndex;

	/** index into the second dimension */
	int tableIndex;

	/** If tableIndex is INDEX_VAR, the variable is stored as a string
	 * in varTableIndex  */
	String varTableIndex;

	/** Value mirrors IData types.  A value of -1 indicates this
	 * does not apply. BASIC. */
	int type;

	/** java wrapper type or record type of the item */
	protected int subType;

	/** not used; the record type is kept in subType */
	int recordType;


	/** Value mirrors IData dimension. See above for TYPE_ANY and DIMENSION_ANY.
	 * If -1 indicates this does not apply. BASIC.*/
	int dim;

	/** Indicates which basic pieces of 'name-ish' info are available. */
	int pathType;

	/**
	 * Main constructor.  Use setX() methods to empty/change values.
	 */
	public WmPathItem (String name, String nsName, int position, int arrayIndex,
		int tableIndex, int type, int dim) {

		this.name = name;
		this.nsName = nsName;
		this.position = position;
		this.arrayIndex = arrayIndex;
		this.tableIndex = tableIndex;
		this.type = type;
		this.dim = dim;
		this.subType= 0;
		// A non-null name, even an empty one, combined with a position of 0 or more makes a combo
		// item. With no name, the position alone decides between PATH_POSITION and PATH_NAME.
		if (name != null && position > -1) {
			pathType = PATH_COMBO;
		}
		else if (name == null || name.length() == 0) {
			if (position > -1)
				pathType = PATH_POSITION;
			else
				pathType = PATH_NAME;
		}
		else {
			pathType = PATH_NAME;
		}

	}

	/** includes the variable names of varArrayIndex and varTableIndex. **/
	public WmPathItem ( String name, String nsName, int position, int arrayIndex, String varArrayIndex,int tableIndex,String varTableIndex,int type, int dim ) {
		this(name, nsName, position, arrayIndex, tableIndex, type, dim);
		// The variable index texts are meant to be set when the matching index is INDEX_VAR (-2).
		this.varArrayIndex = varArrayIndex;
		this.varTableIndex = varTableIndex;
	}

	/** includes the subtype of the variable/document ***/
	public WmPathItem ( String name, String nsName, int position, int arrayIndex, String varArrayIndex,int tableIndex,String varTableIndex,int type,int subType,int dim ) {
		this(name, nsName, position, arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, dim);
		this.subType = subType;
	}



	public String getName() {
		// Never returns null; a missing name reads as "".
		if (name == null) return "";
		return name;
	}
	public String getNSName() {
		return nsName;
	}
	public int getPosition() {
		return position;
	}
	public int getArrayIndex() {
		return arrayIndex;
	}
	public int getTableIndex() {
		return tableIndex;
	}
	/** gets identifying name of variable used to substitute arrayIndex when it is INDEX_VAR */
	public String getVarArrayIndex() {
		return varArrayIndex;
	}
	/** gets identifying name of variable used to substitute tableIndex when it is INDEX_VAR */
	public String getVarTableIndex() {
		return varTableIndex;
	}
	public int getType() {
		return type;
	}

	public int getJavaType() {
		return subType;
	}
	/**
	 * The record type and the Java type share the subType field, so setting one changes the other.
	 */
	public int getRecordType() {
		return subType;
	}
	public int getNodeDimension() {
		return dim;
	}



	public void setName(String str) {
		this.name = str;
	}
	public void setNSName(String str) {
		this.nsName = str;
	}
	public void setPosition(int inum) {
		this.position = inum;
	}
	public void setArrayIndex(int inum) {
		this.arrayIndex = inum;
	}
	public void setTableIndex(int inum) {
		this.tableIndex = inum;
	}
	/** sets identifying name of variable used to substitute arrayIndex when it is INDEX_VAR */
	public void setVarArrayIndex(String  value) {
		this.varArrayIndex = value ;
	}
	/** sets identifying name of variable used to substitute tableIndex when it is INDEX_VAR */
	public void setVarTableIndex(String value){
		this.varTableIndex = value ;
	}
	public void setType(int inum) {
		this.type = inum;
	}
	public void setJavaType(int inum) {
		this.subType = inum;
	}
	public void setRecordType(int inum) {
		this.subType = inum;
	}
	public void setNodeDimension(int inum) {
		this.dim = inum;
	}



	public String getVisualArrayIndex(){
		return getVisualIndex(arrayIndex);
	}

	public String getVisualTableIndex(){
		return getVisualIndex(tableIndex);
	}

	/**
	 * Accepts "none", "end" or a number. Anything else throws NumberFormatException from
	 * Integer.parseInt.
	 */
	public void setArrayIndex(String arrayIndexStr) throws Exception{
		this.arrayIndex = getIndex(arrayIndexStr);
	}
	public void setTableIndex(String tableIndexStr) throws Exception{
		this.tableIndex = getIndex(tableIndexStr);
	}

	String getVisualIndex(int index){
		String visualIndex;
		// INDEX_APPEND shows as "end" and INDEX_NONE as "none"; every other value, including
		// INDEX_VAR, shows as its number.
		if(index == INDEX_APPEND)
			visualIndex = INDEX_APPEND_VIS;
		else if(index == INDEX_NONE)
			visualIndex = INDEX_NONE_VIS;
		else
			visualIndex = Integer.toString(index);

		return visualIndex;
	}
	int getIndex(String indexStr) throws Exception{
		int index;
		// A null string is read the same as "none".
		if( indexStr == null || INDEX_NONE_VIS.equals(indexStr))
			index = INDEX_NONE;
		else if(INDEX_APPEND_VIS.equals(indexStr))
			index = INDEX_APPEND;
		else
			index = Integer.parseInt(indexStr);

		return index;
	}



	public int getPathType() {
		return this.pathType;
	}

	public void setPathType(int pathType) {
		this.pathType = pathType;
	}

	@Override
	public Object clone() {
		// The constructor recomputes pathType and resets subType, so both are copied explicitly
		// afterwards to keep the clone identical.
		WmPathItem newPathItem = new WmPathItem(name, nsName, position,
			arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, dim);
		newPathItem.setPathType(pathType);
		newPathItem.setJavaType(subType);
		return newPathItem;
	}

	/**
	 * Generate ID string suitable for embedding in a GUI tree
	 */
	public String getID() {
		StringBuffer sb = new StringBuffer();
		sb.append(WmPathInfo.SEPARATOR_PATH).append(WmPathInfo.encodePathName(name));
		int pos = Math.max(position, 0);
		sb.append(WmPathInfo.SEPARATOR_LPBRACKET).append(String.valueOf(pos)).append(WmPathInfo.SEPARATOR_RPBRACKET);
		if(arrayIndex != INDEX_NONE){
			if(arrayIndex != INDEX_VAR){
				sb.append(WmPathInfo.SEPARATOR_LBRACKET);
				sb.append(String.valueOf(arrayIndex));
				sb.append(WmPathInfo.SEPARATOR_RBRACKET);
			}else{
				sb.append(WmPathInfo.SEPARATOR_LBRACKET);
				sb.append(varArrayIndex == null ? String.valueOf(INDEX_VAR) : varArrayIndex);
				sb.append(WmPathInfo.SEPARATOR_RBRACKET);
			}
		}
		if (tableIndex != INDEX_NONE) {
			sb.append(WmPathInfo.SEPARATOR_LBRACKET);
			sb.append(String.valueOf(tableIndex));
			sb.append(WmPathInfo.SEPARATOR_RBRACKET);
		}

		return sb.toString();
	}

	/**
	 * Get dimension of item
	 */
	public int getDimension() {
		// Each index that is set removes one dimension. For example, dim 2 with both an array and
		// a table index gives 0, and dim 1 with an array index also gives 0.
		int dataDim = dim;
		if (arrayIndex != INDEX_NONE) --dataDim;
		if (tableIndex != INDEX_NONE) --dataDim;
		return dataDim;
	}

	/**
	 * Generate full path string equivalent to this PathItem.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(WmPathInfo.SEPARATOR_PATH); //e.g. /
		sb.append(WmPathInfo.encodePathName(name)); //e.g. if varName contains /, /a/b/c => /"a/b/c"
		if(position >= 0)
			sb.append(WmPathInfo.SEPARATOR_LPBRACKET).append(String.valueOf(position)).append(WmPathInfo.SEPARATOR_RPBRACKET);

		if(arrayIndex != INDEX_NONE) {
			sb.append(WmPathInfo.SEPARATOR_LBRACKET);
			// Variable index text gets '/' escaped here so the path separator inside it is not
			// read as a new segment.
			sb.append(arrayIndex == INDEX_VAR ? escapeVarString(varArrayIndex) : String.valueOf(arrayIndex) );
			sb.append(WmPathInfo.SEPARATOR_RBRACKET);
		}
		if(tableIndex != INDEX_NONE) {
			sb.append(WmPathInfo.SEPARATOR_LBRACKET);
			sb.append(tableIndex == INDEX_VAR ? escapeVarString(varTableIndex) : String.valueOf(tableIndex));
			sb.append(WmPathInfo.SEPARATOR_RBRACKET);
		}
		// Parts are written in the order parsePath reads them: type, then ".subtype", then
		// dimension, then record name. Parts left unset are omitted.
		if(type != TYPE_ANY) sb.append(WmPathInfo.SEPARATOR_TYPE).append(Integer.toString(type));
		if(subType != 0) sb.append(WmPathInfo.SEPARATOR_SUBTYPE).append(Integer.toString(subType));
		if(dim != DIMENSION_ANY) sb.append(WmPathInfo.SEPARATOR_TYPE).append(Integer.toString(dim));
		if(nsName != null) sb.append(WmPathInfo.SEPARATOR_TYPE).append(String.valueOf(nsName));
		return sb.toString();
	}

	/**
	 * Display string: name with position and indices, without type information.
	 *
	 */
	public String getDisplayString() {
		StringBuffer sb = new StringBuffer();
		sb.append(WmPathInfo.SEPARATOR_PATH + WmPathInfo.encodePathName(name));


		if(position >= 0)
			sb.append(WmPathInfo.SEPARATOR_LPBRACKET).append(String.valueOf(position)).append(WmPathInfo.SEPARATOR_RPBRACKET);

		if(arrayIndex != INDEX_NONE) {
		    sb.append(WmPathInfo.SEPARATOR_LBRACKET);
		    // Unlike toString, the display string shows variable index text unescaped.
		    sb.append(arrayIndex == INDEX_VAR ? varArrayIndex : String.valueOf(arrayIndex));
		    sb.append(WmPathInfo.SEPARATOR_RBRACKET);
		}
		if(tableIndex != INDEX_NONE) {
		    sb.append(WmPathInfo.SEPARATOR_LBRACKET);
		    sb.append(tableIndex == INDEX_VAR ? varTableIndex : String.valueOf(tableIndex));
		    sb.append(WmPathInfo.SEPARATOR_RBRACKET);
		}

  		return sb.toString();
	}

	/** helper function to put a '\' char before each '/' during visual text generation */
	public String escapeVarString(String name){
		// For example, "a/b" becomes "a\/b"; a string with no '/' is returned unchanged.
		int idxOfSlash = name.indexOf("/");
		if ( idxOfSlash == -1)
			return name;
		int currentIdx = 0;
        StringBuffer sb = new StringBuffer();
        while (true)   {
            sb.append( name.substring( currentIdx,idxOfSlash) );
            sb.append( ESCAPE_SEPARATOR );
            sb.append( WmPathInfo.SEPARATOR_PATH );
            currentIdx = idxOfSlash + 1;
            idxOfSlash = name.indexOf( WmPathInfo.SEPARATOR_PATH,currentIdx );
            if (idxOfSlash == -1)
            {
               sb.append( name.substring(currentIdx) );
               break;
            }
        }
		return sb.toString();
    }


}
