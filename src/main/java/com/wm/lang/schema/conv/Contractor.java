/*
 * Picks the builder that turns one schema tag into an NSField, keyed by the Integer ID the tag
 * computes for itself. create() fills the table once with shared builder instances. Some of these
 * are RecordRefBuilder or open-record builders that are wired to a delegate builder through
 * setUsingBuilder. build() looks up the entry for each tag and forwards to it, except that complex
 * types named anyType skip the table and become object fields. A tag whose ID has no entry gets a
 * CONV-001 error in the context and a null result, so callers must cope with null.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.util.LocalizedMessage;

import java.util.Hashtable;

/**
 * Hashtable from tag ID to Builder. A later put with the same key replaces the earlier builder.
 * One builder instance serves every key it is stored under, so any state it keeps is shared across
 * those keys.
 */
class Contractor extends Hashtable implements Builder {

    /**
     * Used only as the initial capacity passed to Hashtable; the table still grows if more keys
     * are put.
     */
    final static int TOTAL_RULES = 80;

    final static boolean debug = false;

    /**
     * Private, so create() is the only way to obtain a populated table.
     */
    private Contractor() {
        super(TOTAL_RULES);
    }

    public NSField build(WmTag tag, Context context) {
        tag.setSchemas(context.getSchemas());
        // The ID is computed before the anyType check, even though that path never uses it.
        Integer subContractorID = tag.createID();

        // elements of type anyType are built as plain objects
        ContentType ct = tag.getType();

        if (ct != null) {
            // Only complex types are tested for the anyType name; simple and null types go
            // straight to the table lookup.
            if (ct.getType() == ContentType.TYPE_COMPLEX) {
                // string compare on the type name
                String tagTypeName = null;
                // A complex type with no QName leaves the name null and falls through to the
                // lookup.
                if (((WmComplexType) ct).getQName() != null) {
                    tagTypeName = ((WmComplexType) ct).getQName().getNCName();
                }
                if (tagTypeName != null && tagTypeName.equals("anyType")) {
                    // A new ObjectBuilder is made for each anyType tag and is never stored in the
                    // table.
                    ObjectBuilder obuilder = new ObjectBuilder();
                    return obuilder.build(tag, context);
                }
            }
        }

        Builder subContractor = (Builder) get(subContractorID);
        if (subContractor != null) {
            return subContractor.build(tag, context);
        } else {
            // The message carries the unmatched ID; the method then falls through and returns
            // null.
            context.addError(Errors.CODE_BUILDER_NOT_FOUND,
                             new LocalizedMessage(ConverterMessageBundle.class,
                                                  ConverterMessageBundle.MESSAGE_BUILDER_NOT_FOUND,
                                                  "", subContractorID.toString()));
        }
        return null;
    }

    /**
     * Contractor chooses a builder per tag, so a delegate passed here is ignored.
     */
    public void setUsingBuilder(Builder builder) {
    }

    /**
     * Package-level factory that builds the one table; each builder is created once and reused for
     * all of its keys.
     */
    final static Builder create() {
        Contractor contractor = new Contractor();

        // simple fields
        Builder fieldBuilder = new FieldBuilder();
        // Keys are the values tag.createID() returns. A kind of tag whose ID is not put here ends
        // in CONV-001 rather than a field.
        contractor.put(new Integer(154), fieldBuilder);
        contractor.put(new Integer(158), fieldBuilder);
        contractor.put(new Integer(156), fieldBuilder);
        contractor.put(new Integer(5), fieldBuilder);
        contractor.put(new Integer(7), fieldBuilder);
        contractor.put(new Integer(4), fieldBuilder);
        contractor.put(new Integer(6), fieldBuilder);
        contractor.put(new Integer(0), fieldBuilder);
        contractor.put(new Integer(2), fieldBuilder);
        contractor.put(new Integer(56), fieldBuilder);
        contractor.put(new Integer(58), fieldBuilder);

        // star body record
        Builder starBodyRecordBuilder = new StarBodyRecordBuilder();
        contractor.put(new Integer(1592), starBodyRecordBuilder);
        contractor.put(new Integer(1080), starBodyRecordBuilder);
        contractor.put(new Integer(568), starBodyRecordBuilder);
        contractor.put(new Integer(1596), starBodyRecordBuilder);
        contractor.put(new Integer(1180), starBodyRecordBuilder);
        contractor.put(new Integer(1084), starBodyRecordBuilder);
        contractor.put(new Integer(572), starBodyRecordBuilder);

        contractor.put(new Integer(1036), starBodyRecordBuilder);
        contractor.put(new Integer(1038), starBodyRecordBuilder);

        contractor.put(new Integer(1308), starBodyRecordBuilder);
        contractor.put(new Integer(1310), starBodyRecordBuilder);

        // open record
        Builder openRecordBuilder = new OpenRecordBuilder();
        contractor.put(new Integer(88), openRecordBuilder);
        contractor.put(new Integer(1112), openRecordBuilder);
        contractor.put(new Integer(600), openRecordBuilder);
        contractor.put(new Integer(1624), openRecordBuilder);
        contractor.put(new Integer(344), openRecordBuilder);
        contractor.put(new Integer(1368), openRecordBuilder);
        contractor.put(new Integer(856), openRecordBuilder);
        contractor.put(new Integer(1880), openRecordBuilder);

        // open record with star body
        Builder OSRecordBuilder = new OpenRecordBuilder();
        OSRecordBuilder.setUsingBuilder(starBodyRecordBuilder); // for getting extra *
        contractor.put(new Integer(120), OSRecordBuilder);
        contractor.put(new Integer(1144), OSRecordBuilder);
        contractor.put(new Integer(632), OSRecordBuilder);
        contractor.put(new Integer(1656), OSRecordBuilder);

        // These keys reuse the plain open-record builder, not the star-body variant.
        contractor.put(new Integer(92), openRecordBuilder);
        contractor.put(new Integer(604), openRecordBuilder);
        contractor.put(new Integer(348), openRecordBuilder);
        contractor.put(new Integer(860), openRecordBuilder);

        contractor.put(new Integer(1116), OSRecordBuilder);
        contractor.put(new Integer(1628), OSRecordBuilder);
        contractor.put(new Integer(1372), OSRecordBuilder);
        contractor.put(new Integer(1884), OSRecordBuilder);

        contractor.put(new Integer(124), OSRecordBuilder);
        contractor.put(new Integer(1148), OSRecordBuilder);
        contractor.put(new Integer(636), OSRecordBuilder);
        contractor.put(new Integer(1660), OSRecordBuilder);

        // closed records
        Builder recordBuilder = new RecordBuilder();
        contractor.put(new Integer(280), recordBuilder);
        contractor.put(new Integer(1304), recordBuilder);
        contractor.put(new Integer(792), recordBuilder);
        contractor.put(new Integer(1816), recordBuilder);
        contractor.put(new Integer(152), recordBuilder);

        // record ref SBR
        Builder RRSBBuilder = new RecordRefBuilder();
        RRSBBuilder.setUsingBuilder(starBodyRecordBuilder);
        contractor.put(new Integer(1594), RRSBBuilder);
        contractor.put(new Integer(1082), RRSBBuilder);
        contractor.put(new Integer(570), RRSBBuilder);
        contractor.put(new Integer(1598), RRSBBuilder);
        contractor.put(new Integer(1182), RRSBBuilder);
        contractor.put(new Integer(1086), RRSBBuilder);
        contractor.put(new Integer(574), RRSBBuilder);

        // record ref OR
        Builder RRORBuilder = new RecordRefBuilder();
        RRORBuilder.setUsingBuilder(openRecordBuilder);
        contractor.put(new Integer(90), RRORBuilder);
        contractor.put(new Integer(1114), RRORBuilder);
        contractor.put(new Integer(602), RRORBuilder);
        contractor.put(new Integer(1626), RRORBuilder);
        contractor.put(new Integer(346), RRORBuilder);
        contractor.put(new Integer(1370), RRORBuilder);
        contractor.put(new Integer(858), RRORBuilder);
        contractor.put(new Integer(1882), RRORBuilder);

        // record ref OSB
        Builder RROSBBuilder = new RecordRefBuilder();
        // The delegate is the open-record builder that itself uses the star-body builder, so both
        // layers apply to the target.
        RROSBBuilder.setUsingBuilder(OSRecordBuilder);
        contractor.put(new Integer(122), RROSBBuilder);
        contractor.put(new Integer(1146), RROSBBuilder);
        contractor.put(new Integer(634), RROSBBuilder);
        contractor.put(new Integer(1658), RROSBBuilder);

        contractor.put(new Integer(94), RRORBuilder);
        contractor.put(new Integer(1118), RRORBuilder);
        contractor.put(new Integer(606), RRORBuilder);
        contractor.put(new Integer(1630), RRORBuilder);
        contractor.put(new Integer(350), RRORBuilder);
        contractor.put(new Integer(1374), RRORBuilder);
        contractor.put(new Integer(862), RRORBuilder);
        contractor.put(new Integer(1886), RRORBuilder);

        contractor.put(new Integer(126), RROSBBuilder);
        contractor.put(new Integer(1150), RROSBBuilder);
        contractor.put(new Integer(638), RROSBBuilder);
        contractor.put(new Integer(1662), RROSBBuilder);

        // With no delegate, shared refs fall back to the superclass build and inline refs to
        // RecordRefBuilder's static RecordBuilder.
        Builder recordRefBuilder = new RecordRefBuilder();
        contractor.put(new Integer(282), recordRefBuilder);
        contractor.put(new Integer(1306), recordRefBuilder);
        contractor.put(new Integer(794), recordRefBuilder);
        contractor.put(new Integer(1818), recordRefBuilder);

        contractor.put(new Integer(1176), recordBuilder);

        contractor.put(new Integer(1178), recordRefBuilder);

        return contractor;
    }
}
