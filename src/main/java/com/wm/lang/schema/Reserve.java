/*
 * Holds one shared set of reserved attribute QNames, filled once and returned by current();
 * callers test membership through the set it extends.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/*
 * Static reserve of reserved global attributes.
 *
 */
public final class Reserve<E> extends HashSet {
    
    /**
     * Built during class initialisation, so the set is already filled when current() first returns
     * it.
     */
    static final Reserve<QName> _reserve = new Reserve<QName>();


    public final static Reserve<QName> current()
    {
        return _reserve;
    }


// ctor's
// --------------------------------------------------------------------------------
    private Reserve()
    {
        // The XML namespace's base attribute is listed alongside the schema-instance attributes.
        add(QName.create("http://www.w3.org/XML/1998/namespace", "base"));
        add(QName.create("http://www.w3.org/1999/XMLSchema-instance", "type"));
        add(QName.create("http://www.w3.org/1999/XMLSchema-instance", "null"));
        add(QName.create("http://www.w3.org/1999/XMLSchema-instance", "schemaLocation"));
        add(QName.create("http://www.w3.org/1999/XMLSchema-instance", "noNamespaceSchemaLocation"));


        add(QName.create("http://www.w3.org/2000/10/XMLSchema-instance", "type"));
        add(QName.create("http://www.w3.org/2000/10/XMLSchema-instance", "null"));
        add(QName.create("http://www.w3.org/2000/10/XMLSchema-instance", "schemaLocation"));
        add(QName.create("http://www.w3.org/2000/10/XMLSchema-instance", "noNamespaceSchemaLocation"));


        // The last instance namespace uses nil where the two earlier ones use null.
        add(QName.create("http://www.w3.org/2001/XMLSchema-instance", "type"));
        add(QName.create("http://www.w3.org/2001/XMLSchema-instance", "nil"));
        add(QName.create("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"));
        add(QName.create("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation"));
    }

}
