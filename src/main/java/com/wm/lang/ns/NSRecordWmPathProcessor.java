/*
 * Finds, creates, replaces and removes fields inside nested NSRecord trees, where each path item
 * matches a field by name, by position, or by name plus an occurrence index. Path-array methods
 * walk the items one at a time, descending into each matched NSRecord, and apply the single-item
 * method to the last item; a step that resolves to a non-record stops the walk. create and put
 * call get first, so writes use the same name, type and dimension checks as lookups. Every method
 * is static and the class holds no state.
 */
package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.LocalizedExceptionInfo;

/**
 * The main class for getting, setting, deleting and verifying wmpaths.
 * Contains the following methods:
 *		get() , create(), put(), delete(), getAbsPosition(), getByPathName(), getIntersection()
 * 		nameCheck(), typeCheck(), dimCheck()
 */
public class NSRecordWmPathProcessor
{
	public static final String NS_EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.ns.resources.NSExceptionBundle";
	
	public static NSField get(NSRecord r, WmPathItem item) {
		return get(r, item, true);
	}
	
	/**
	 * With check on, a name item returns the first same-named field that passes typeCheck and
	 * dimCheck. With check off, it returns whatever getFieldByName gives. A position item must
	 * also pass nameCheck. A combo item picks the nth same-named field with no type or dimension
	 * check.
	 */
	public static NSField get(NSRecord r, WmPathItem item, boolean check) {
		if (r == null || item == null) {
			return null;
		}

		// path types: 0 = by name, 1 = by position, 2 = by name and position, 3 = by namespace name
		if (item.getPathType() == WmPathItem.PATH_NAME) {
			if (!check) {
				return r.getFieldByName(item.getName());
			} else {
				NSField[] fields = r.getFieldsByName(item.getName());
				if (fields == null) {
					return null;
				}
				NSField field = null;
				for (int i = 0; i < fields.length; i++) {
					field = fields[i];
					// First match wins: with two fields named "x", a string then a record, an item
					// typed as record skips the string and returns the second.
					if (typeCheck(field, item) && dimCheck(field, item)) {
						return field;
					}
				}
				return null;
			}
		} else if (item.getPathType() == WmPathItem.PATH_POSITION) {
			if (item.getPosition() < 0) {
				return null;
			}
			NSField field = r.getField(item.getPosition());
			// If getField yields null, nameCheck returns false and the method falls through to
			// null.
			if (nameCheck(field, item) && typeCheck(field, item) && dimCheck(field, item)) {
				return field;
			}
		} else if (item.getPathType() == WmPathItem.PATH_COMBO) {
			NSField[] nodes = r.getFieldsByName(item.getName());
			if (nodes == null) {
				return null;
			}
			int i = item.getPosition();
			// Occurrence index is zero-based: with two fields named "x", position 1 returns the
			// second and position 2 returns null.
			if (i < 0 || i > nodes.length - 1) {
				return null;
			}
			return nodes[i];
		} else if (item.getPathType() == WmPathItem.PATH_COMPLEX) {
			// not supported yet
			LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NS_EXCEPTION_BUNDLE_BASE_NAME, NSExceptionBundle.NOT_SUPPORTED_YET, null);
			// The exception is only printed, never thrown, so callers just receive null.
			new Exception(lei.formatMsgOnly()).printStackTrace();
		}
		return null;
	}
	
	public static NSField get(NSRecord r, String pathname) {
		WmPathItem path[] = WmPathInfo.parsePath(pathname);
		return (path == null) ? null : get(r, path);
	}
	
	public static NSField get(NSRecord r, WmPathItem[] path) {
		return get(r, path, true);
	}
	
	/**
	 * Intermediate steps always use the checked lookup; only the final item honours the check
	 * flag. A missing or non-record intermediate field yields null.
	 */
	public static NSField get(NSRecord r, WmPathItem[] path, boolean check) {
		
		if (r == null || path == null || path.length == 0) {
			return null;
		}
		
		NSRecord parent = r;
		int len = path.length - 1;
		NSField field = null;
		for (int i = 0; i < len; i++) {
			field = get(parent, path[i]);
			if (field instanceof NSRecord) {
				parent = (NSRecord) field;
			} else {
				return null;
			}
		}
		return get(parent, path[len], check);
	}
	
	public static NSField getByPathName(NSRecord r, String pathname) {
		if (r == null || pathname == null || pathname.length() == 0) {
			return null;
		}
		
		WmPathItem[] path = WmPathInfo.parsePath(pathname);
		if (path == null) {
			return null;
		}
		for (int i = 0; i < path.length; i++) {
			// Every item is switched to a name lookup, so positions or occurrence indexes parsed
			// from the string are ignored.
			path[i].setPathType(WmPathItem.PATH_NAME);
		}
		return get(r, path);
	}

	/**
	 * Returns, per path level, the index of the matched field among its parent's field nodes.
	 * Levels past a missing field, or past a non-record, stay -1. For example, for a/b/c where b
	 * is a scalar, the result is [ia, ib, -1].
	 */
	public static int[] getAbsPosition(NSRecord r, WmPathItem[] path) {
		if (r == null || path == null || path.length == 0) {
			return null;
		}

		int[] pos = new int[path.length];
		for (int j = 0; j < pos.length; j++) {
			pos[j] = -1;
		}

		NSRecord parent = r;
		NSField[] nodes;
		NSField field;
		for (int i = 0; i < path.length; i++) {
			if (parent == null) {
				return pos;
			}
			field = get(parent, path[i]);
			if (field == null) {
				return pos;
			}
			nodes = parent.getFieldNodes();
			if (nodes != null) {
				for (int j = 0; j < nodes.length; j++) {
					// Matching is by identity, not equals, so the exact node that get returned is
					// located.
					if (field == nodes[j]) {
						pos[i] = j;
						break;
					}
				}
			}
			// A field that get found but getFieldNodes does not contain makes the whole result
			// null rather than a partial array.
			if (pos[i] == -1) {
				return null; // internal error may have found a field
				// nowhere in sight. should never happen.
			}
			if (field instanceof NSRecord) {
				parent = (NSRecord) field;
			} else {
				parent = null;
			}
		} // for each path element
		return pos;
	}

	public static int getAbsPosition(NSRecord r, WmPathItem item) {
		return getAbsPosition(r, item, true);
	}
	
	/**
	 * Gives the field's index in r by identity search over getField(0..count-1), or -1 when the
	 * item is null or nothing matches.
	 */
	public static int getAbsPosition(NSRecord r, WmPathItem item, boolean check) {
		if (r == null || item == null) {
			return -1;
		}
		
		NSField field = get(r, item, check);
		if (field == null) {
			return -1;
		}
		
		int len = r.getFieldCount();
		for (int j = 0; j < len; j++) {
			if (field == r.getField(j)) {
				return j;
			}
		}
		return -1;
	}

	public static void delete(NSRecord r, WmPathItem item) {
		if (r == null || item == null) {
			return;
		}
		
		// Record references are never modified; the call silently does nothing.
		if (r instanceof NSRecordRef) {
			return;
		}
		
		NSField field = get(r, item);
		if (field != null) {
			r.removeField(field);
		}
	}
	
	public static void delete(NSRecord r, String pathname) {
		WmPathItem[] path = WmPathInfo.parsePath(pathname);
		if (path == null) {
			return;
		}
		delete(r, path);
	}
	
	public static void delete(NSRecord r, WmPathItem[] path) {
		if (r == null || path == null || path.length == 0) {
			return;
		}
		
		NSRecord parent = r;
		NSField field = null;
		int len = path.length - 1;
		// Stops without deleting if any intermediate step is missing, is a record reference, or is
		// not a record.
		for (int i = 0; i < len; i++) {
			field = get(parent, path[i]);
			if (field instanceof NSRecordRef) {
				return;
			} else if (field instanceof NSRecord) {
				parent = (NSRecord) field;
			} else {
				return;
			}
		}
		delete(parent, path[len]);
	}

	/**
	 * Returns the field get already finds; otherwise builds one from the item's name, type and
	 * dimension and inserts it through put.
	 */
	public static NSField create(NSRecord r, WmPathItem item) {
		if (r == null || item == null) {
			return null;
		}
		
		NSField field;
		field = get(r, item);
		if (field != null) {
			return field;
		}
		int type = item.getType();
		int dim = item.getNodeDimension();
		// unknown type defaults to 3, unknown dimension to 0
		if (type == WmPathItem.TYPE_ANY) {
			type = NSField.FIELD_OBJECT;
		}
		if (dim == WmPathItem.DIMENSION_ANY) {
			dim = NSField.DIM_SCALAR;
		}
		field = NSRecordUtil.createField(item.getName(), type, dim, r.getNamespace(), item.getNSName());
		// Only object fields take the Java wrapper type from the item.
		if (type == NSField.FIELD_OBJECT) {
			int javaType = item.getJavaType();
			field.setJavaWrapperType(javaType);
		}

		if (field instanceof NSRecordRef) {
			// A created record reference is replaced by its deep clone before insertion.
			field = (NSField) ((NSRecordRef) field).deepClone();
		}

		return put(r, field, item);
	}

	/**
	 * If the item already resolves to a field, the new field takes its index: the old one is
	 * removed and the new one inserted at the same j. Otherwise a name item appends, and a
	 * position item inserts at that position or appends when the position is at or past the field
	 * count. A negative position gives null.
	 */
	public static NSField put(NSRecord r, NSField field, WmPathItem item) {
		if (r == null || field == null || item == null) {
			return null;
		}
		
		NSField existing = get(r, item);
		NSField[] fields;
		if (existing != null) {
			fields = r.getFieldNodes();
			if (fields != null) {
				for (int j = 0; j < fields.length; j++) {
					if (existing == fields[j]) {
						r.removeField(existing);
						r.insertFieldAt(field, j);
						return field;
					}
				}
			}
		}
		if (item.getPathType() == WmPathItem.PATH_NAME) {
			return r.addField(field);
		} else if (item.getPathType() == WmPathItem.PATH_POSITION) {
			if (item.getPosition() < 0) {
				return null;
			}
			if (item.getPosition() >= r.getFieldCount()) {
				return r.addField(field);
			}
			return r.insertFieldAt(field, item.getPosition());
		} else if (item.getPathType() == WmPathItem.PATH_COMBO) {
			if (item.getPosition() < 0) {
				return null;
			}

			fields = r.getFieldsByName(item.getName());
			// When enough same-named fields exist, the new field is inserted at the node index of
			// the field holding the requested occurrence.
			if (fields != null && fields.length > item.getPosition()) {
				existing = fields[item.getPosition()];
				fields = r.getFieldNodes();
				if (fields == null) {
					return null;
				}
				for (int i = 0; i < fields.length; i++) {
					if (fields[i] == existing) {
						return r.insertFieldAt(field, i);
					}
				}
			} else {
				// Pads with same-named fields so the new one lands at the requested occurrence.
				// With 1 existing and position 3: exist = 1, fieldPosition = 4, need = 4 - 1 - 1 =
				// 2 fillers, then the field makes the fourth occurrence. With none existing: need =
				// position, e.g. position 2 adds two fillers, then the field.
				int numberOfFieldsThatExist = 0;
				if (fields != null) {
					numberOfFieldsThatExist = fields.length;
				}
				int fieldPosition = item.getPosition() + 1;
				int numberOfFieldsYouNeed = (fieldPosition - numberOfFieldsThatExist) - 1;

				for (int i = 1; i <= numberOfFieldsYouNeed; i++) {
					// Fillers use the item's name, type and getDimension, not the node dimension
					// used by the checks.
					r.addField(item.getName(), item.getType(), item.getDimension());
				}

				return r.addField(field);
			}
		} else if (item.getPathType() == WmPathItem.PATH_COMPLEX) {
			// As in get, the exception is printed rather than thrown and null is returned.
			LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NSExceptionBundle.class, NSExceptionBundle.NOT_SUPPORTED_YET, null);
			new Exception(lei.formatMsgOnly()).printStackTrace();
		}
		return null;
	}
	
	public static NSField create(NSRecord r, String pathname) {
		WmPathItem[] path = WmPathInfo.parsePath(pathname);
		return (path == null) ? null : create(r, path);
	}
	
	public static NSField create(NSRecord r, WmPathItem[] path) {
		if (r == null || path == null || path.length == 0) {
			return null;
		}
		
		int len = path.length - 1;
		NSRecord parent = r;
		NSField field;
		for (int i = 0; i < len; i++) {
			// Missing intermediate records are created. If an intermediate item resolves to a
			// non-record, that field is returned as-is, so the caller can get a field from partway
			// down the path rather than the last one.
			field = create(parent, path[i]);
			if (field instanceof NSRecord) {
				parent = (NSRecord) field;
			} else {
				return field;
			}
		}
		return create(parent, path[len]);
	}
	
	public static NSField put(NSRecord r, NSField field, WmPathItem[] path) {
		if (r == null || field == null || path == null || path.length == 0) {
			return null;
		}
		
		NSRecord parent = r;
		NSField afield = null;
		int len = path.length - 1;
		for (int i = 0; i < len; i++) {
			// Intermediate records are created as needed, with the same early return as create
			// when a step is not a record.
			afield = create(parent, path[i]);
			if (afield instanceof NSRecord) {
				parent = (NSRecord) afield;
			} else {
				return afield;
			}
		}
		return put(parent, field, path[len]);
	}

	/**
	 * Not implemented; always returns null.
	 */
	public static NSRecord getIntersection(NSRecord parent, Object[] pathArray) {
		// Always null; the arguments are never read.
		return null;
	}

/**
	Type checking comparisons with WmPathItem spec
*/

	public static boolean nameCheck(NSField f, WmPathItem item)
	{
		if (f == null || item == null) {
			return false;
		}
		
		if (f.getName() == null || item.getName() == null) {
			return false;
		}
		
		// A case-sensitive exact match; a null name on either side fails.
		return item.getName().equals(f.getName());
	}

	public static boolean typeCheck(NSField f, WmPathItem item)
	{
		if (f == null || item == null) {
			return false;
		}
		
		// TYPE_ANY matches any field type. Otherwise the types must be equal. For record
		// references, the item's namespace name must equal the target's full name, but a missing
		// target name or missing item name counts as a match.
		if (item.getType() == WmPathItem.TYPE_ANY) {
			return true;
		} else if (item.getType() != f.getType()) {
			return false;
		} else if (item.getType() == NSField.FIELD_RECORDREF) {
			// need special case to deal with marshaled schema compliant fields
			// which don't have an NSName set
			if ((((NSRecordRef) f).getTargetName() == null) || item.getNSName() == null) {
				return true;
			}
			return item.getNSName().equals(((NSRecordRef) f).getTargetName().getFullName());
		}
		return true;
	}

	public static boolean dimCheck(NSField f, WmPathItem item)
	{
		if (f == null || item == null) {
			return false;
		}
		
		// An item dimension equal to the field's, or one less, matches. For example, an item
		// dimension of 0 matches fields of dimension 0 or 1, but not 2.
		if (item.getNodeDimension() == WmPathItem.DIMENSION_ANY) {
			return true;
		} else if (item.getNodeDimension() == f.getDimensions()) {
			return true;
		} else if (item.getNodeDimension() == f.getDimensions() - 1) {
			return true;
		}
		return false;
	}
}
