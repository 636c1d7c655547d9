package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;

/**
 * Namespace declarations of a document type.
 */
class NamespaceUtil
{
	/**
	 * Returns prefix to namespace URI for the prefixed fields of the record and the records under
	 * it, the first declaration of a prefix winning. An empty IData when there are none.
	 */
	static IData getNsDecls(NSField record)
	{
		IData decls = IDataFactory.create();
		IDataCursor cursor = decls.getCursor();
		// The cursor is destroyed only after all fields have been collected.
		collect(record, cursor, 0);
		cursor.destroy();
		return decls;
	}

	/**
	 * Fields more than 32 levels below the record are not read.
	 */
	private static void collect(NSField field, IDataCursor cursor, int depth)
	{
		// depth guards against recursive document references
		if (field == null || depth > 32)
		{
			return;
		}
		String name = field.getName();
		Name uri = field.getXmlNamespace();
		int colon = name == null ? -1 : name.indexOf(':');
		// Only names with a prefix count. A leading colon, as in ":a", gives no prefix.
		if (colon > 0 && uri != null)
		{
			String prefix = name.substring(0, colon);
			// An existing prefix keeps its first URI, so a later different URI for it is dropped.
			if (!cursor.first(prefix))
			{
				// New prefixes are appended, keeping the order in which they were first seen.
				cursor.last();
				cursor.insertAfter(prefix, uri.toString());
			}
		}
		if (field instanceof NSRecord)
		{
			NSField[] fields = ((NSRecord)field).getFields();
			for (int i = 0; fields != null && i < fields.length; i++)
			{
				collect(fields[i], cursor, depth + 1);
			}
		}
	}
}
