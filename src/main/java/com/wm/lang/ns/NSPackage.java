/*
 * Abstract base for packages: each package has a name and an int type (java, native or unknown),
 * encodes both to and from Values and IData under pkg_name and pkg_type, and sorts by name. The
 * type is stored as a string through typeEnum, so encoding uses getPackageTypeString and decoding
 * uses the string-to-int lookup. A type string not in the enum decodes to PKG_UNKNOWN. Packages
 * compare by name only, using a locale-aware Collator.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

// -----------------------------------------------------------------------------
//
// Module Description:
//
//	Defines an abstract base class for all NSPackages to be derived from.
//
// -----------------------------------------------------------------------------
public abstract class NSPackage
	implements Sortable, ValuesCodable, IDataPortable
{
	// -----------------------------------------------------------------------------
	// Static Constants
	// -----------------------------------------------------------------------------

	public static final int PKG_UNKNOWN = -1;
	public static final int PKG_JAVA = 1;
	public static final int PKG_NATIVE = 2;

	/**
	 * Maps "java" to 1 and "native" to 2; lookups of any other value fall back to the default
	 * passed at each call.
	 */
	static final IntEnum typeEnum = new IntEnum(0);
	static {
		typeEnum.addInt("java", PKG_JAVA);
		typeEnum.addInt("native", PKG_NATIVE);
	}

	// -----------------------------------------------------------------------------
	// Instance Variables
	// -----------------------------------------------------------------------------

	String name;
	int pkgType;

	// -----------------------------------------------------------------------------
	// Creation
	// -----------------------------------------------------------------------------

	protected NSPackage (String name) {
		this.name = name;
		// A package built from a name alone defaults to the java type.
		this.pkgType = PKG_JAVA;
	}

	protected NSPackage (IData values) {
		setFromData(values);
	}

	protected NSPackage (Values values) {
		setValues(values);
	}

	// -----------------------------------------------------------------------------
	// Accessors
	// -----------------------------------------------------------------------------

	public String getName () {
		return name;
	}

	public int getPackageType () {
		return pkgType;
	}

	public String getPackageTypeString () {
		// PKG_UNKNOWN (-1) and any other code not in typeEnum print as "unknown", which decodes
		// back to -1.
		return typeEnum.getString(pkgType, "unknown");
	}

	public String toString () {
		// For example, a native package named foo prints "PKG(native):foo", and every other type,
		// including unknown, prints "PKG:foo".
		return (pkgType==PKG_NATIVE ? "PKG(native):" : "PKG:") + name;
	}


	// -----------------------------------------------------------------------------
	// Mutators
	// -----------------------------------------------------------------------------

	public void setPackageType (int pkgType) {
		this.pkgType = pkgType;
	}

	public void setPackageType (String pType) {
		// An unrecognised string, such as "unknown", stores PKG_UNKNOWN.
		this.pkgType = typeEnum.getInt(pType, PKG_UNKNOWN);
	}

	// -----------------------------------------------------------------------------
	// ValuesCodable Implementation
	// -----------------------------------------------------------------------------

	public static final String KEY_PKG_TYPE = "pkg_type";
	public static final String KEY_PKG_NAME = "pkg_name";

	public Values getValues () {
		Object entries[][] = {
			{ KEY_PKG_NAME , name },
			{ KEY_PKG_TYPE , getPackageTypeString() }
		};
		return new Values(entries);
	}

	public void setValues (Values values) {
		// Reads back the two keys that getValues writes and turns the type string into its int
		// code.
		name = values.getString(KEY_PKG_NAME);
		setPackageType(typeEnum.getInt(values.getString(KEY_PKG_TYPE),PKG_UNKNOWN));
	}

	// implementation of the IDataPortable interface
	// (non-Javadoc)
	// @see com.wm.data.IDataPortable#getAsData()
	public com.wm.data.IData getAsData() {
		Object entries[][] = {
			{ KEY_PKG_NAME , name },
			{ KEY_PKG_TYPE , getPackageTypeString() }
		};
		return IDataFactory.create(entries);
	}

	// implementation of the IDataPortable interface
	// (non-Javadoc)
	// @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
	public void setFromData(IData values) {
		// The cursor is destroyed once both keys have been read.
		IDataCursor ic = values.getCursor();
		name = IDataUtil.getString(ic,KEY_PKG_NAME);
		setPackageType(typeEnum.getInt(IDataUtil.getString(ic,KEY_PKG_TYPE),PKG_UNKNOWN));
		ic.destroy();
	}

	// -----------------------------------------------------------------------------
	// Sortable Implementation
	// -----------------------------------------------------------------------------

	public int compare( Sortable cmp, boolean reverse, int sortBy ) {
		if (cmp instanceof NSPackage) {
			NSPackage pkg = (NSPackage)cmp;
			int result = 0;
			// With tertiary strength in the default locale, names that differ only in case still
			// get distinct positions instead of comparing equal.
			Collator col = Collator.getInstance();
			col.setStrength(Collator.TERTIARY);
			result = col.compare(name, pkg.getName());

			if ( reverse ) {
				// Descending sorts negate the collator result; an argument that is not a package
				// compares equal.
				result = 0 - result;
			}
			return result;
		}
		return 0;
  }
}

/* end of file */
