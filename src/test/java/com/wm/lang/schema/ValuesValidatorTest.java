/*
 * Validates small IData documents against an order type that has a required id and an optional
 * note. Each check builds a Validator with create and runs validate. It then reads the isValid
 * flag, held as a string, and the errors array from the result IData. The validate helper raises
 * the error limit to ALL_ERRORS before running. A test that calls Validator directly without doing
 * so expects only one error.
 */
package com.wm.lang.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import org.junit.Test;

/**
 * An IData validated against a document type.
 */
public class ValuesValidatorTest {

    /**
     * A new record is built on each call, so a test can add fields to it without affecting the
     * other tests.
     */
    private static NSRecord order() {
        NSRecord rec = new NSRecord(null, "order", 0);
        rec.addField("id", NSField.FIELD_STRING, 0);
        NSField note = rec.addField("note", NSField.FIELD_STRING, 0);
        note.setOptional(true);
        return rec;
    }

    private static IData validate(IData doc) throws Exception {
        Validator v = Validator.create(doc, order());
        // The limit must be set before validate runs to take effect on that run.
        v.setMaximumErrors(Validator.ALL_ERRORS);
        return v.validate();
    }

    @Test
    public void validDocumentHasNoErrors() throws Exception {
        IData doc = IDataFactory.create();
        IDataCursor c = doc.getCursor();
        // Only id is supplied; note is optional, so leaving it out must still give a valid
        // document.
        c.insertAfter("id", "42");
        c.destroy();
        IData result = validate(doc);
        IDataCursor rc = result.getCursor();
        assertEquals("true", IDataUtil.getString(rc, "isValid"));
        rc.destroy();
    }

    @Test
    public void missingRequiredFieldIsReported() throws Exception {
        IData doc = IDataFactory.create();
        IDataCursor c = doc.getCursor();
        // The document has an unknown key and lacks id. Only errors[0] is checked, and it is
        // expected to name the missing id.
        c.insertAfter("extra", "x");
        c.destroy();
        IData result = validate(doc);
        IDataCursor rc = result.getCursor();
        assertEquals("false", IDataUtil.getString(rc, "isValid"));
        IData[] errors = (IData[]) IDataUtil.get(rc, "errors");
        rc.destroy();
        assertNotNull(errors);
        IDataCursor ec = errors[0].getCursor();
        // The error path is rooted with a leading slash, so a top-level field shows as /id.
        assertEquals("/id", IDataUtil.getString(ec, "pathName"));
        assertEquals("VV-005", IDataUtil.getString(ec, "errorCode"));
        ec.destroy();
    }

    @Test
    public void defaultOptionsStopAtTheFirstError() throws Exception {
        NSRecord rec = order();
        rec.addField("total", NSField.FIELD_STRING, 0);
        // The empty document lacks both id and total, two required fields. Without
        // setMaximumErrors, validation is expected to stop after the first of these errors.
        IData result = Validator.create(IDataFactory.create(), rec).validate();
        IDataCursor rc = result.getCursor();
        IData[] errors = (IData[]) IDataUtil.get(rc, "errors");
        rc.destroy();
        assertEquals(1, errors.length);
    }

    /** A text field does not let a *doctype key through when the record declares no *doctype. */
    @Test
    public void starDoctypeIsAnOrphanBesideATextField() throws Exception {
        NSRecord rec = new NSRecord(null, "note", 0);
        rec.setModelType(NSRecord.MODEL_SEQUENCE);
        // setText marks *body as a text field; the document below also carries *doctype, a key the
        // record does not declare.
        rec.addField("*body", NSField.FIELD_STRING, 0).setText(true);
        IData doc = IDataFactory.create();
        IDataCursor c = doc.getCursor();
        c.insertAfter("*doctype", "other");
        c.insertAfter("*body", "text");
        c.destroy();
        IDataCursor rc = Validator.create(doc, rec).validate().getCursor();
        assertEquals("false", IDataUtil.getString(rc, "isValid"));
        rc.destroy();
    }
}
