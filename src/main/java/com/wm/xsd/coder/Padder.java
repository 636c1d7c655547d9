package com.wm.xsd.coder;

/**
 * The line breaks and indentation written before tags. Without pretty
 * printing it writes nothing. Each start tag that is not empty indents the
 * following lines by one more step, each end tag outdents them.
 */
class Padder implements CoderConstants
{
    private final boolean _pretty;

    Padder(boolean makeItPretty)
    {
        _pretty = makeItPretty;
    }

    String open(Context context, boolean emptyTag)
    {
        if (!_pretty) {
            return "";
        }
        // The pad is taken before incrementing, so the start tag sits at its parent's depth.
        String pad = pad(context.getPadding());
        if (!emptyTag) {
            context.incrementPadding();
        }
        return pad;
    }

    String close(Context context)
    {
        if (!_pretty) {
            return "";
        }
        // Decrementing before padding lines the end tag up with its start tag. At depth 2, open
        // pads 2 spaces and moves to depth 3; close returns to 2 and pads 2.
        context.decrementPadding();
        return pad(context.getPadding());
    }

    private static String pad(int padding)
    {
        // A newline and then one space per step. Padding 3 gives a newline followed by three
        // spaces.
        StringBuilder sb = new StringBuilder(padding + 1);
        sb.append('\n');
        for (int i = 0; i < padding; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
