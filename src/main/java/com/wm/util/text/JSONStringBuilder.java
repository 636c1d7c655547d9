package com.wm.util.text;

/**
 * Builds JSON text from nested Object[][] name/value pairs; supported values are null, String,
 * Integer, Double, Boolean, Object[] (array) and Object[][] (object). Strings are written without
 * escaping.
 */
public class JSONStringBuilder {

    private static final String ARRAY_NAME = "[]";
    private static final int INDENT_WIDTH = 3;

    // =========================================
    // INSTANCE
    private boolean prettyPrint = false;
    private int indentation = 0;

    public void setPrettyPrint(boolean b) {
        this.prettyPrint = b;
    }

    public boolean getPrettyPrint() {
        return this.prettyPrint;
    }

    /**
     * Private utility method to handle indenting lines of JSON.
     *   Based on the indentation depth and INDENT_WIDTH, generate a char
     *   array of the appropriate number of spaces.
     *
     * @return A char[] of spaces of the appropriate length or 0 length if no indentation.
     */
    private char[] indent() {
        // Example: depth 2 with INDENT_WIDTH 3 gives 6 spaces.
        int width = this.indentation * INDENT_WIDTH;

        // A negative depth is reset to 0 so later calls do not compute a negative array size.
        if (this.indentation <= 0) {
            this.indentation = 0;  // just a bound check, should not happen
            return new char[0];
        }

        char[] spaces = new char[width];
        for (int i=0; i<width; i++)
            spaces[i] = ' ';

        return spaces;
    }

    /**
     * Formats a JSON object as a String, appended to a StringBuilder.
     *   This is a private method intended to be called by createJSON(Object[][]).
     *
     * @param sb A StringBuilder object
     * @param jsonArr Object array containing the JSON object.
     */
    private void formatJSON(StringBuilder sb, Object[][] jsonArr) {
        int idx;

        sb.append('{');
        if(this.prettyPrint) {
            // Depth goes up before the first line break so members sit one level deeper than the
            // braces.
            this.indentation += 1;
            sb.append('\n').append(indent());
        }

        for (Object[] nvPair : jsonArr) {
            formatNameValue(sb, nvPair);

            // Every member gets a trailing separator; the last one is trimmed after the loop.
            if (this.prettyPrint)
                sb.append(",\n").append(indent());
            else
                sb.append(',');
        }

        // remove the last comma
        if (jsonArr.length > 0) {
            if (prettyPrint) {
                // In pretty mode the separator is followed by indentation, so the text is cut at
                // the last comma instead of trimming one character.
                idx = sb.lastIndexOf(",");
                sb.setLength(idx);
            } else {
                sb.setLength(sb.length() - 1);

            }
        }

        if (prettyPrint) {
            // Depth drops before the closing brace so it lines up with the opening one.
            this.indentation -= 1;
            sb.append('\n').append(indent());
        }

        sb.append('}');
    }

    /**
     * Note: this does _not_ add any indentation.
     */
    private void formatNameValue(StringBuilder sb, Object[] nv) {
        // The message reads nv[0], so an empty pair throws ArrayIndexOutOfBoundsException instead.
        if (nv.length != 2)
            throw new IllegalStateException("name/value pair not of length 2: len=" + nv.length + nv[0]);
        if (! (nv[0] instanceof String))
            throw new IllegalStateException("name is not a String - " + nv[0].getClass().getCanonicalName());

        // name
        sb.append('"').append(nv[0]).append('"');

        // ':'
        if (this.prettyPrint)
            sb.append(" : ");
        else
            sb.append(':');

        // value
        formatValue(sb, (String) nv[0], nv[1]);
    }

    /**
     * Appends a single value. Called recursively via formatArrayValue() and
     *   formatJSON() for nested arrays and objects.
     *
     */
    private void formatValue(StringBuilder sb, String name, Object value) {
        String type;
        StringBuilder msg;

        // Dispatch uses the exact runtime class name, so subclasses and other Number types such as
        // Long fall to the error branch.
        type = (value == null) ? "null" : value.getClass().getName();

        switch (type) {
            case "null":
                sb.append("null");
                break;
            case "java.lang.String":
                sb.append('"' + (String) value + '"');
                break;
            case "java.lang.Integer":
                sb.append((Integer) value);
                break;
            case "java.lang.Double":
                sb.append((Double) value);
                break;
            case "java.lang.Boolean":
                sb.append((Boolean) value);
                break;
            case "[Ljava.lang.Object;":
                formatArrayValue(sb, (Object[]) value);  // recursive call
                break;
            case "[[Ljava.lang.Object;":
                formatJSON(sb, (Object[][]) value);  // recursive call
                break;
            default:
                // there's no JSON mapping for this value, so throw exception
                msg = new StringBuilder();
                // Array elements pass ARRAY_NAME as their name, which selects the array wording in
                // the error.
                if (name.equals(ARRAY_NAME))
                    msg.append("Value within array");
                else
                    msg.append("Value for ").append(name);
                msg.append(" is not a supported JSON type: ").append(value.getClass().getName());

                throw new IllegalArgumentException(msg.toString());

        }
    }

    /**
     * This method: (1) adds a '[', (2) makes a call to formatValue for each element,
     *   (3) makes sure the element is separated by a comma, and (4) removes the extra
     *   comma at the end.
     *
     *   Note: this does _not_ add any indentation.
     *
     * @param sb StringBuilder to append JSON text to
     * @param array Object[] containing object to put within the array. Order is preserved.
     */
    private void formatArrayValue(StringBuilder sb, Object[] array) {
        sb.append('[');

        for(Object obj : array) {
            // make the recursive call to the value follows
            formatValue(sb, ARRAY_NAME, obj);

            // The separator is 2 characters in pretty mode and 1 otherwise; the trim below must
            // match these lengths.
            if (this.prettyPrint)
                sb.append(", ");
            else
                sb.append(',');
        }

        // remove last comma (or ", ")
        if (array.length > 0) {
            if (this.prettyPrint)
                sb.setLength(sb.length() - 2);
            else
                sb.setLength(sb.length() -1);
        }

        sb.append(']');
    }

    /**
     * An empty jsonArr yields "{}", or "{", newline, "}" in pretty mode.
     */
    public String createJSON(Object[][] jsonArr) {
        StringBuilder sb = new StringBuilder();
        formatJSON(sb, jsonArr);
        return sb.toString();
    }
}
