package com.wm.util.coder;

import com.wm.util.LocalizedRuntimeException;

/**
 * Localized runtime exception for ProtoBuf coding errors.
 */
public class ProtoBufException extends LocalizedRuntimeException 
{
    /**
     * default constructor
     */
    public ProtoBufException()
    {
        // Creates an exception with no message text and no bundle reference.
        super();
    }

    /**
     * creates and initializes a new ProtoBufException instance
     * 
     * @param msg exception detail
     */
    public ProtoBufException(String msg)
    {
        super(msg);
    }

    /**
     * creates and initializes a new ProtoBufException instance from a
     * message bundle entry without substitution
     * 
     * @param bundleBaseName exception message bundle base name (without
     *        locale/extension)
     * @param bundleKey exception message bundle key
     * @param theBundleClassLoader classloader used for loading message bundle
     */
    public ProtoBufException(final String bundleBaseName, final String bundleKey,
            final ClassLoader theBundleClassLoader)
    {
        // The cast to String selects the single-substitution constructor of the superclass, so
        // this behaves like a bundle entry with no substitution value.
        super(bundleBaseName, bundleKey, (String) null, theBundleClassLoader);
    }

    /**
     * creates and initializes a new ProtoBufException instance from a
     * message bundle entry with a single substitution
     * 
     * @param bundleBaseName exception message bundle base name (without
     *        locale/extension)
     * @param bundleKey exception message bundle key
     * @param theSubstitution message substitution
     * @param theBundleClassLoader classloader used for loading message bundle
     */
    public ProtoBufException(final String bundleBaseName, final String bundleKey,
            final String theSubstitution, final ClassLoader theBundleClassLoader)
    {
        // Use this overload when the bundle message has exactly one placeholder. The substitution
        // is passed through unchanged to the superclass constructor.
        super(bundleBaseName, bundleKey, theSubstitution, theBundleClassLoader);
    }

    /**
     * creates and initializes a new ProtoBufException instance from a
     * message bundle entry with a set of substitutions
     * 
     * @param bundleBaseName exception message bundle base name (without
     *        locale/extension)
     * @param bundleKey exception message bundle key
     * @param theSubstitution set of message substitutions
     * @param theBundleClassLoader classloader used for loading message bundle
     */
    public ProtoBufException(final String bundleBaseName, final String bundleKey,
            final Object[] theSubstitution, final ClassLoader theBundleClassLoader)
    {
        // Use this overload when the bundle message has several placeholders. The array supplies
        // the substitutions and is passed through as given.
        super(bundleBaseName, bundleKey, theSubstitution, theBundleClassLoader);
    }

}
