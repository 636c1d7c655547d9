package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * Relation is a set of type-specific comparison operators.
 * <br>
 */
abstract class Relation {

	/** Equals type. */
	static final int TYPE_EQ  = 0;

	/** Not Equals type. */
	static final int TYPE_NE  = 1;

	/** Less Than type. */
	static final int TYPE_LT  = 2;

	/** Less Than or Equals type. */
	static final int TYPE_LE  = 3;

	/** Greater Than type. */
	static final int TYPE_GT  = 4;

	/** Greater Than or Equals type. */
	static final int TYPE_GE  = 5;

	/** Case Insenstive Equals type. */
	static final int TYPE_IEQ  = 6;

	/** Case Insensitive Not Equals type. */
	static final int TYPE_INE  = 7;

	/** Case Insensitive Less Than type. */
	static final int TYPE_ILT  = 8;

	/** Case Insensitive Less Than or Equals type. */
	static final int TYPE_ILE  = 9;

	/** Case Insensitive Greater Than type. */
	static final int TYPE_IGT  = 10;

	/** Case Insensitive Greater Than or Equals type. */
	static final int TYPE_IGE  = 11;

	/** Number of Relation types. */
	static final int NUM_TYPES = 12;


	/** Array of type strings for debugging purposes. */
	static final String[] typeStrings
		= {
			"EQ", "NE", "LT", "LE", "GT", "GE",
			"IEQ", "INE", "ILT", "ILE", "IGT", "IGE"
		};


	/** Retrieve the string representing the type arg for debugging purposes. */
	static String getTypeString(int type) {
		// Out-of-range types, including negatives, give "UNKNOWN" instead of throwing.
		return type >= 0 && type < typeStrings.length ? typeStrings[type] : "UNKNOWN";
	}

	/** Retrieve the relation specified by the doubly indexed array. */
	static Relation getRelation(int relationType, int comparedType) {
		// The table is row-major, with NUM_PRIMITIVES (5) entries per relation type. For example,
		// LT (2) on FLOAT (2) is index 2*5+2 = 12. Null entries are combinations with no relation,
		// such as an ordering on booleans or a case-insensitive test on numbers.
		return (relationTable[relationType * TypedValue.NUM_PRIMITIVES + comparedType]);
	}

	/** Store the table of relations corresponding to all the relationType and comparedType
		combinations that are possible. */
	static final Relation[] relationTable
		= {
			new RelationEqBoolean(),
			new RelationEqInteger(),
			new RelationEqFloat(),
			new RelationEqString(),
			new RelationEqLong(),

			new RelationNeBoolean(),
			new RelationNeInteger(),
			new RelationNeFloat(),
			new RelationNeString(),
			new RelationNeLong(),

			null, // lt boolean (invalid)
			new RelationLtInteger(),
			new RelationLtFloat(),
			new RelationLtString(),
			new RelationLtLong(),

			null, // le boolean (invalid)
			new RelationLeInteger(),
			new RelationLeFloat(),
			new RelationLeString(),
			new RelationLeLong(),

			null, // gt boolean (invalid)
			new RelationGtInteger(),
			new RelationGtFloat(),
			new RelationGtString(),
			new RelationGtLong(),

			null, // ge boolean (invalid)
			new RelationGeInteger(),
			new RelationGeFloat(),
			new RelationGeString(),
			new RelationGeLong(),

			null, // ieq boolean, integer, float and long (invalid)
			null,
			null,
			new RelationIeqString(),
			null,

			null, // ine boolean, integer, float and long (invalid)
			null,
			null,
			new RelationIneString(),
			null,

			null, // ilt boolean, integer, float and long (invalid)
			null,
			null,
			new RelationIltString(),
			null,

			null, // ile boolean, integer, float and long (invalid)
			null,
			null,
			new RelationIleString(),
			null,

			null, // igt boolean, integer, float and long (invalid)
			null,
			null,
			new RelationIgtString(),
			null,

			null, // ige boolean, integer, float and long (invalid)
			null,
			null,
			new RelationIgeString(),
			null
	};

	////////////////////////////////////////////////////////////////////////////

	TypedValue lvalue = new TypedValue();
	/**
	 * Casters convert raw operands into the typed lvalue and rvalue before holds() is evaluated.
	 */
	Typecaster lcaster;
	TypedValue rvalue = new TypedValue();
	Typecaster rcaster;

	////////////////////////////////////////////////////////////////////////////

	abstract boolean holds();

	abstract Relation getClone();

	abstract int getRelationType();

	abstract int getComparedType();

	void setLCaster(Typecaster lcaster) {
		this.lcaster = lcaster;
	}

	void setRCaster(Typecaster rcaster) {
		this.rcaster = rcaster;
	}

	void setLValue(Object object) throws WattEvaluationException, WMDocumentException {
		lcaster.setValue(lvalue, object);
	}

	void setRValue(ResultSet rightResults) throws WattEvaluationException, WMDocumentException {
		// Only the first member of the right-hand result set is compared; callers must pass a
		// non-empty set.
		rcaster.setValue(rvalue, rightResults.getValue(0));
	}
}
