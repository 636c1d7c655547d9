/*
 * Serializes any single object with IDataBinCoder by storing it under a fixed key in a fresh IData
 * container and encoding that container; decoding reverses this and reads the value back from the
 * same key. Both methods catch every exception, print its stack trace and return null, so a null
 * result can mean failure or a missing key. main round-trips a String, a Values and a Table and
 * prints each original and decoded value to stderr.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Table;
import com.wm.util.Values;

// gives access to the binary coder for arbitrary values (as opposed to
// IData specifically) by wrapping the value in a container IData.

public class CoderHelper {
    /**
     * Encode and decode must use the same key; bytes whose container lacks this key decode to
     * null.
     */
    private String CPPKEY = "SDKCPPKEY";

    public byte[] encodeToBytes(Object obj) {
        try {
            IData container = IDataFactory.create();
            IDataCursor idc = container.getCursor();
            // The container holds just this one entry, which decodeFromBytes later locates by key.
            idc.insertAfter(CPPKEY, obj);
            // The cursor is released before the container is handed to the binary coder.
            idc.destroy();

            IDataBinCoder idbc = new IDataBinCoder();
            return idbc.encodeToBytes(container);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object decodeFromBytes(byte[] serial) {
        try {
            IDataBinCoder idbc = new IDataBinCoder();
            IData container = idbc.decodeFromBytes(serial);
            IDataCursor idc = container.getCursor();

            // first positions the cursor on the entry with this key, so getValue returns the
            // wrapped object.
            if(idc.first(CPPKEY)) {
                return idc.getValue();
            } else {
                return null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void main(String argv[]) {
        CoderHelper ch = new CoderHelper();
        
        String s = new String("hello there");
        // A null from a failed round trip still passes this cast and prints as null.
        String sres = (String) ch.decodeFromBytes(ch.encodeToBytes(s));

        System.err.println("Original: " + s + " enc-dec: " + sres);

        Values val = new Values();
        val.put("Hello", "Hello");
        val.put("There", "There");

        Values valres = (Values) ch.decodeFromBytes(ch.encodeToBytes(val));
        System.err.println("Original: " + val + " enc-dec: " + valres);

        String keys[] =  { "a", "b", "c" };
        Table vt = new Table("myTable", keys);
        Values row1 = new Values();
        row1.put("a", "a1");
        row1.put("b", "b1");
        row1.put("c", "c1");

        Values row2 = new Values();
        row2.put("a", "a2");
        row2.put("b", "b2");
        row2.put("c", "c2");

        vt.addRow(row1);
        vt.addRow(row2);

        Table tabres = (Table)ch.decodeFromBytes(ch.encodeToBytes(vt));
        System.err.println("Original: " + vt + " enc-dec: " + tabres);
    }
}
