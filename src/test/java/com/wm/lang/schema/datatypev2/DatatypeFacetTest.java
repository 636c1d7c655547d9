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
 * Strings checked against a simple type and its facets.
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

        // a failed facet before maxExclusive is recorded, and not hidden by maxExclusive passing
        ws = new dummyWorkSpace();
        assertFalse(dt.validate("0.5", ws));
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

    private static IData facets(Object... pairs) {
        IData f = com.wm.data.IDataFactory.create();
        IDataCursor c = f.getCursor();
        for (int i = 0; i < pairs.length; i += 2) {
            c.insertAfter((String) pairs[i], pairs[i + 1]);
        }
        c.destroy();
        return f;
    }

    /** A version 1 int derived from one with the given facets. */
    private static com.wm.lang.schema.datatype.Datatype int1(String... bounds) throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("int");
        dt.setFacets(facets((Object[]) bounds));
        return (com.wm.lang.schema.datatype.Datatype) com.wm.lang.schema.datatype.Datatype.deriveFrom(dt);
    }

    /** The number of faults setFacets reports, one a line. */
    private static int faults(com.wm.lang.schema.datatype.Datatype dt, IData facets) {
        try {
            dt.setFacets(facets);
            return 0;
        } catch (com.wm.lang.ns.NSException e) {
            return e.getMessage().split("\n").length;
        }
    }

    /**
     * Version 1 facets are checked value by value in scratch workspaces; a value rejected earlier
     * neither lets a later one through nor hides its fault.
     */
    @Test
    public void version1FacetsAreCheckedValueByValue() throws Exception {
        com.wm.lang.schema.datatype.Datatype[] members = {int1("minInclusive", "200"), int1("maxInclusive", "100")};
        assertEquals(1, faults(new com.wm.lang.schema.datatype.WmUnion(members),
            facets("enumeration", new String[] {"150"})));
        assertEquals(2, faults(new com.wm.lang.schema.datatype.WmList(members[1]),
            facets("enumeration", new String[] {"5 150 250"})));
        // each bound outside the base's range is reported once per range facet of the base
        assertEquals(4, faults(int1("minInclusive", "0", "maxInclusive", "100"),
            facets("minInclusive", "-5", "maxExclusive", "200")));
    }

    /** Version 1 dates count months from one; a derived type may raise the base minLength. */
    @Test
    public void version1DateBoundsAndDerivedMinLength() throws Exception {
        com.wm.lang.schema.datatype.Datatype period = com.wm.lang.schema.datatype.Datatype.create("timePeriod");
        period.setFacets(facets("maxInclusive", "2001-02-02"));
        assertTrue(period.validate("2001-01-31", new dummyWorkSpace()));
        com.wm.lang.schema.datatype.Datatype string = com.wm.lang.schema.datatype.Datatype.create("string");
        string.setFacets(facets("minLength", "1"));
        assertEquals(0, faults((com.wm.lang.schema.datatype.Datatype)
            com.wm.lang.schema.datatype.Datatype.deriveFrom(string), facets("minLength", "2")));
    }

    /** A version 1 decimal with one bound is rebuilt from its own data, bound and all. */
    @Test
    public void version1DecimalIsRebuiltFromItsData() throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("decimal");
        dt.setFacets(facets("minInclusive", "1"));
        com.wm.lang.schema.datatype.Datatype copy = com.wm.lang.schema.datatype.Datatype.create(dt.getAsData());
        assertTrue(copy.validate("1", new dummyWorkSpace()));
        assertFalse(copy.validate("0", new dummyWorkSpace()));
    }

    /** A version 1 string with a pattern keeps its other facets when rebuilt from its data. */
    @Test
    public void version1StringWithPatternIsRebuiltFromItsData() throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("string");
        dt.setFacets(facets("pattern", new String[] {"[a-z]+"}, "maxLength", "3"));
        com.wm.lang.schema.datatype.Datatype copy = com.wm.lang.schema.datatype.Datatype.create(dt.getAsData());
        assertTrue(copy.validate("abc", new dummyWorkSpace()));
        assertFalse(copy.validate("abcd", new dummyWorkSpace()));
    }

    /** Both parts of a positive zone offset are taken off to reach UTC: 10:15+05:30 is 04:45Z. */
    @Test
    public void zoneOffsetMinutesAreTakenOff() throws Exception {
        Datatype dt = create("dateTime", "maxInclusive", "2001-01-01T05:00:00Z");
        assertTrue(dt.validate("2001-01-01T10:15:00+05:30", new dummyWorkSpace()));
        assertFalse(dt.validate("2001-01-01T10:45:00+05:30", new dummyWorkSpace()));
    }

    /** A version 1 time is moved to UTC against its offset: 10:30+01:00 is 09:30Z. */
    @Test
    public void version1TimeOffsetsAreTakenOffToReachUtc() throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("time");
        dt.setFacets(facets("maxInclusive", "10:00:00"));
        assertTrue(dt.validate("10:30:00+01:00", new dummyWorkSpace()));
        assertFalse(dt.validate("09:30:00-01:00", new dummyWorkSpace()));
    }

    /** A union enumeration value that no member type parses is rejected, after a good one too. */
    @Test(expected = com.wm.lang.ns.NSException.class)
    public void unionEnumerationRejectsALaterValueNoMemberParses() throws Exception {
        Datatype member = (Datatype) Datatype.deriveFrom(Datatype.create("decimal"));
        WmUnion union = new WmUnion(new Datatype[] {member});
        union.setConstraints(new Constraint[] {Constraint.create("enumeration", new String[] {"5", "abc"}, false)});
    }

    /** A bound that does not parse for its type is reported, not kept as a bound that fails every value. */
    @Test(expected = com.wm.lang.ns.NSException.class)
    public void unparsableExclusiveBoundIsReported() throws Exception {
        create("decimal", "minExclusive", "abc");
    }

    /** A version 1 time bound cut short, or a changed fixed duration, is reported as a fault. */
    @Test
    public void version1TimeBoundCutShortIsAFault() throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("time");
        assertEquals(1, faults(dt, facets("maxInclusive", "10:00:0")));
        assertEquals(1, faults(dt, facets("minInclusive", "10:00:00+02")));
        assertEquals(1, faults(dt, facets("duration", "P1Y")));
    }

    /** A union whose member type is not found still formats, without that member. */
    @Test
    public void unionWithAMissingMemberFormats() {
        WmUnion union = new WmUnion(new com.wm.util.QName[] {com.wm.util.QName.create(null, "missing")});
        assertTrue(union.toFormattedString().contains("members ="));
    }

    /** A version 1 decimal enumeration matches by value, so 1.0 matches the entry 1. */
    @Test
    public void version1DecimalEnumerationMatchesByValue() throws Exception {
        com.wm.lang.schema.datatype.Datatype dt = com.wm.lang.schema.datatype.Datatype.create("decimal");
        dt.setFacets(facets("enumeration", new String[] {"1", "2.5"}));
        assertTrue(dt.validate("1.0", new dummyWorkSpace()));
        assertTrue(dt.validate("2.50", new dummyWorkSpace()));
        assertFalse(dt.validate("3", new dummyWorkSpace()));
    }

    /** A list derived from one with lengths that are not fixed takes its own lengths. */
    @Test
    public void derivedListTakesItsOwnLengths() throws Exception {
        WmList list = new WmList(Datatype.create("decimal"));
        list.setConstraints(new Constraint[] {Constraint.create("length", new String[] {"3"}, false)});
        WmList derived = (WmList) Datatype.deriveFrom(list);
        derived.setConstraints(new Constraint[] {Constraint.create("length", new String[] {"2"}, false)});
        assertTrue(derived.validate("1 2", new dummyWorkSpace()));
        assertFalse(derived.validate("1 2 3", new dummyWorkSpace()));

        list.setConstraints(new Constraint[] {Constraint.create("minLength", new String[] {"1"}, false)});
        derived = (WmList) Datatype.deriveFrom(list);
        derived.setConstraints(new Constraint[] {Constraint.create("minLength", new String[] {"2"}, false)});
        assertFalse(derived.validate("1", new dummyWorkSpace()));
    }

    /** A fixed list length stays fixed, so a list derived from it may not set another length. */
    @Test(expected = com.wm.lang.ns.NSException.class)
    public void fixedListLengthBlocksADerivedLength() throws Exception {
        WmList list = new WmList(Datatype.create("decimal"));
        list.setConstraints(new Constraint[] {Constraint.create("length", new String[] {"3"}, true)});
        WmList derived = (WmList) Datatype.deriveFrom(list);
        derived.setConstraints(new Constraint[] {Constraint.create("length", new String[] {"2"}, false)});
    }
}
