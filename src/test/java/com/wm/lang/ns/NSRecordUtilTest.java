/*
 * Infers a document type from sample IData with NSRecordUtil.createFromSample. Fields in it are
 * then found through NSRecordWmPathProcessor, both by a plain slash path and by the typed path
 * that WmPathInfo.createPath writes. Adding attributes to a complex type and simple fields to a
 * model is also checked.
 */
package com.wm.lang.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import org.junit.Test;

/**
 * A document type built from a sample, and fields reached by path.
 */
public class NSRecordUtilTest {

    @Test
    public void recordFromSampleIsNavigatedByPath() throws Exception {
        IData address = IDataFactory.create();
        IDataCursor ac = address.getCursor();
        ac.insertAfter("city", "Oslo");
        ac.destroy();
        IData sample = IDataFactory.create();
        IDataCursor c = sample.getCursor();
        c.insertAfter("name", "Ann");
        // A String array in the sample is expected to become a string field of dimension 1.
        c.insertAfter("tags", new String[] {"a", "b"});
        c.insertAfter("address", address);
        c.destroy();

        NSRecord rec = (NSRecord) NSRecordUtil.createFromSample(sample, "person");
        assertEquals(3, rec.getFieldCount());
        NSField tags = NSRecordWmPathProcessor.get(rec, "tags");
        assertNotNull(tags);
        assertEquals(NSField.FIELD_STRING, tags.getType());
        assertEquals(1, tags.getDimensions());
        NSField city = NSRecordWmPathProcessor.get(rec, "address/city");
        assertNotNull(city);
        // The exact text of the typed path is fixed here: each step holds a name followed by two
        // numbers after semicolons.
        assertEquals("/address;2;0/city;1;0", WmPathInfo.createPath(city));
        // Resolving the typed path must lead back to the same field, so the two path formats
        // agree.
        assertEquals(city, NSRecordWmPathProcessor.get(rec, WmPathInfo.createPath(city)));
        // A path to a missing leaf yields null rather than throwing.
        assertNull(NSRecordWmPathProcessor.get(rec, "address/zip"));
    }

    @Test
    public void sampleRowsAddEveryNewKey() {
        IData first = IDataFactory.create(new Object[][] {{"a", "1"}});
        IData second = IDataFactory.create(new Object[][] {{"b", "2"}, {"c", "3"}});
        NSRecord rec = new NSRecord(null);
        // Keys b and c occur only in the second row; every key across the rows is expected to be
        // added, and b as optional.
        NSRecordUtil.createFromSample(new IData[] {first, second}, rec);
        assertEquals(3, rec.getFieldCount());
        assertNotNull(rec.getFieldByName("b"));
        assertTrue(rec.getFieldByName("b").isOptional());
    }

    @Test
    public void complexTypeRegistersANewAttribute() {
        NSXmlComplexType type = new NSXmlComplexType(null);
        NSField id = type.addAttribute("id");
        assertEquals(1, type.getAttributeFields().length);
        // A second addAttribute with a name already present is expected to return the field
        // already registered.
        assertEquals(id, type.addAttribute("id"));
    }

    @Test
    public void modelTakesASimpleField() {
        NSXmlModel model = new NSXmlModel(null, NSRecord.MODEL_SEQUENCE, 1, 1);
        // For these arguments, the returned field is expected to be an optional array.
        NSField item = model.insertSimpleField(-1, "item", 0, -1);
        assertEquals("item", item.getName());
        assertEquals(NSField.DIM_ARRAY, item.getDimensions());
        assertTrue(item.isOptional());
    }
}
