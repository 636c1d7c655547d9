/*
 * Answers whether a fully qualified class name is in a fixed set of two names, by exact string
 * match; the set is filled once when the class loads and is reachable only through contains.
 */
package com.wm.util.coder;

import java.util.HashSet;

public final class NonSerializableTypes
{

    private static HashSet<String> nonSerializableTypeSet = new HashSet<String>();
    static
    {
        nonSerializableTypeSet.add("org.apache.axis2.context.MessageContext");
        nonSerializableTypeSet.add("com.wm.util.XOPObject");
    }

    private NonSerializableTypes()
    {
    }

    public static boolean contains(String className)
    {
        return nonSerializableTypeSet.contains(className);
    }

}
