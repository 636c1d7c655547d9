package com.wm.lang.schema;

import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.util.Name;

/**
 * Namespace names used by the schema components. The default namespace
 * stands for "no namespace" and is the one the XSD compiler uses.
 */
public interface W3CNamespaces
{
    /**
     * Taken from XSDCompiler, so the compiled schemas and these components use the same namespace
     * for "no namespace".
     */
    String WEBM_DEFAULT_NAMESPACE_STRING = XSDCompiler.WEBM_DEFAULT_NAMESPACE_STRING;
    Name   WEBM_DEFAULT_NAMESPACE        = XSDCompiler.WEBM_DEFAULT_NAMESPACE;
}
