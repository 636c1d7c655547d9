/*
 * Builds a small document type in memory, turns it into IData with getAsData and rebuilds it with
 * NSRecord.createRecord. The checks cover field names, order, content types, dimensions, nesting
 * and XML record subtypes. The second test also rebuilds from getValues, so both serialized forms
 * are exercised.
 */
package com.wm.lang.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.lang.schema.datatypev2.Datatype;

import org.junit.Test;

/**
 * A document type written with getAsData and read back with createRecord.
 */
public class NSRecordSerializationTest {

    @Test
    public void recordRoundTripsThroughIData() throws Exception {
        // The third argument is read back as the dimension: this record passes 0, and address
        // passes 1, which the copy must report through getDimensions.
        NSRecord rec = new NSRecord(null, "person", 0);
        NSField name = rec.addField("name", NSField.FIELD_STRING, 0);
        Datatype decimal = Datatype.create("decimal");
        // A decimal content type on a string field must survive the round trip, checked through
        // getPrimitiveName on the copy.
        name.setContentType(decimal);
        NSRecord address = new NSRecord(null, "address", 1);
        address.addField("city", NSField.FIELD_STRING, 0);
        // Adding the nested record as a field means the copy must rebuild it as an NSRecord, not a
        // plain field.
        rec.addField(address);

        IData data = rec.getAsData();
        NSRecord copy = NSRecord.createRecord(null, data);

        // The copy is expected to keep the order of addition, name first and address second.
        NSField[] fields = copy.getFieldNodes();
        assertEquals(2, fields.length);
        assertEquals("name", fields[0].getName());
        assertEquals("decimal", ((Datatype) fields[0].getContentType()).getPrimitiveName());
        assertEquals("address", fields[1].getName());
        assertEquals(1, fields[1].getDimensions());
        assertTrue(fields[1] instanceof NSRecord);
        assertEquals("city", ((NSRecord) fields[1]).getFieldNodes()[0].getName());
    }

    @Test
    public void xmlRecordSubtypesSurviveSaveAndReload() {
        // Every subtype constant from RECORD_SUBTYPE_XMLDATA to RECORD_SUBTYPE_ANYELEMENT
        // inclusive is tried, which assumes the constants are consecutive ints.
        for (int subtype = NSField.RECORD_SUBTYPE_XMLDATA; subtype <= NSField.RECORD_SUBTYPE_ANYELEMENT; subtype++) {
            NSRecord rec = new NSRecord(null, "doc", 0);
            rec.setRecordType(subtype);
            assertEquals(subtype, NSRecord.createRecord(null, rec.getAsData()).getRecordType());
            assertEquals(subtype, NSRecord.createRecord(null, rec.getValues()).getRecordType());
        }
    }
}
