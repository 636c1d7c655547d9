package com.wm.lang.schema.datatypev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.dummyWorkSpace;

import org.junit.Test;

/**
 * J6: strings checked against a simple type and its facets.
 */
public class DatatypeFacetTest {

    private static Datatype create(String type, String... facets) throws Exception {
        Datatype dt = Datatype.create(type);
        Constraint[] constraints = new Constraint[facets.length / 2];
        for (int i = 0; i < facets.length; i += 2) {
            constraints[i / 2] = Constraint.create(facets[i], facets[i + 1].split(","), false);
        }
        dt.setConstraints(constraints);
        return dt;
    }

    private static String firstErrorCode(dummyWorkSpace ws) {
        IData[] errors = ws.getErrors();
        IDataCursor c = errors[0].getCursor();
        String code = IDataUtil.getString(c, "errorCode");
        c.destroy();
        return code;
    }

    @Test
    public void valueWithinRangeIsValid() throws Exception {
        Datatype dt = create("decimal", "minInclusive", "1", "maxExclusive", "10", "totalDigits", "3");
        dummyWorkSpace ws = new dummyWorkSpace();
        assertTrue(dt.validate(" 9.5 ", ws));
        assertNull(ws.getErrors());
    }

    @Test
    public void rangeDigitAndLexicalErrorsHaveTheirCodes() throws Exception {
        Datatype dt = create("decimal", "minInclusive", "1", "maxExclusive", "10", "totalDigits", "3");

        dummyWorkSpace ws = new dummyWorkSpace();
        assertFalse(dt.validate("10", ws));
        assertEquals("DT-011", firstErrorCode(ws));

        // a failed facet before maxExclusive is recorded in the workspace
        ws = new dummyWorkSpace();
        dt.validate("0.5", ws);
        assertEquals("DT-008", firstErrorCode(ws));

        ws = new dummyWorkSpace();
        dt.validate("1.234", ws);
        assertEquals("DT-006", firstErrorCode(ws));

        ws = new dummyWorkSpace();
        assertFalse(dt.validate("abc", ws));
        assertEquals("DT-001", firstErrorCode(ws));
    }

    @Test
    public void stringLengthAndEnumerationFacets() throws Exception {
        Datatype dt = create("string", "maxLength", "3");
        assertTrue(dt.validate("abc", new dummyWorkSpace()));
        dummyWorkSpace ws = new dummyWorkSpace();
        assertFalse(dt.validate("abcd", ws));
        assertEquals("DT-005", firstErrorCode(ws));

        Datatype colour = create("string", "enumeration", "red,green");
        assertTrue(colour.validate("green", new dummyWorkSpace()));
        ws = new dummyWorkSpace();
        assertFalse(colour.validate("blue", ws));
        assertEquals("DT-002", firstErrorCode(ws));
    }

    @Test
    public void version1TypesTakeFacetsAsIData() throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("int");
        com.wm.data.IData f = com.wm.data.IDataFactory.create();
        IDataCursor c = f.getCursor();
        c.insertAfter("maxInclusive", "10");
        c.destroy();
        dt.setFacets(f);
        assertTrue(dt.validate("5", new dummyWorkSpace()));
        dummyWorkSpace ws = new dummyWorkSpace();
        assertFalse(dt.validate("11", ws));
        assertEquals("DT-Int003", firstErrorCode(ws));
        ws = new dummyWorkSpace();
        assertFalse(dt.validate("x", ws));
        assertEquals("DT-Int004", firstErrorCode(ws));
    }
}
