package com.wm.xsd.coder;

import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An XSDCoder converts a schema into XSD XML and writes it to the given
 * OutputStream.
 * 
 */
public interface IXSDCoder {
  /**
   * Specify whether to add the XML declaration when generating the XSD.
   * 
   * @param use
   *          true to prepend the XML declaration to the XSD, false, otherwise.
   */
  public void setUseXMLDeclaration(boolean use);

  /**
   * Specifies to use UTF8 strictly or let the run-time use it's default
   * encoding.
   * 
   * @param use
   *          true to use UTF8, false to indicate do not use UTF8.
   */
  public void setUseUTF8(boolean use);

  /**
   * Specifies whether the XML code should be spaced out for easier reading.
   * 
   * @param makeItPretty
   *          true to space the XML out, false to leave all on the same line.
   */
  public void setMakeItPretty(boolean makeItPretty);

  /**
   * Sets the number of spaces the XSD itself should be padded. initialPadding
   * value is 4 by default.
   * 
   */
  public void setInitialPadding(int initialPadding);

  /**
   * Generates XSD for the schemas.
   * 
   * @param os
   *          Stream to write the generated XSD.
   * @param schemas
   *          The schemas that are generated. This is typically as many schemas
   *          that make up the service description.
   * @param namespacesURIsToPrefixes
   *          A Namespaces instance that maps namespace names to XML prefixes.
   *          This is a small optimization. Pass an empty instance if you have
   *          only a single namespace. Pass a populated map. This can be
   *          generated, for example, when parsing the WSDL or XSD.
   */
  public void encode(OutputStream os, XSSchema[] schemas, Namespaces namespacesURIsToPrefixes)
      throws IOException, XSDCoderException;

  /**
   * Generates XSD for the schemas.
   * 
   * @param os
   *          Stream to write the generated XSD.
   * @param schemas
   *          The schemas that are generated. This is typically as many schemas
   *          that make up the service description.
   * @param namespacesURIsToPrefixes
   *          A Namespaces instance that maps namespace names to XML prefixes.
   *          This is a small optimization. Pass an empty instance if you have
   *          only a single namespace. Pass a populated map. This can be
   *          generated, for example, when parsing the WSDL or XSD.
   * @param useSagAttributes
   *          if true, sag attributes will be added to the XSD for saga fragments.
   * @param trace
   *          if true, then trace the coding process
   */
  public void encode(OutputStream os, XSSchema[] schemas, Namespaces namespacesURIsToPrefixes,
      boolean useSagAttributes, boolean trace) throws IOException, XSDCoderException;

  /**
   * Generates XSD for the schema.
   * 
   * @param os
   *          Stream to write the generated XSD.
   * @param xsSchema
   *          The schema that is generated.
   * @param namespacesURIsToPrefixes
   *          A Namespaces instance that maps namespace names to XML prefixes.
   *          This is a small optimization. Pass an empty instance if you have
   *          only a single namespace. Pass a populated map. This can be
   *          generated, for example, when parsing the WSDL or XSD.
   */
  public void encode(OutputStream os, XSSchema xsSchema, Namespaces namespacesURIsToPrefixes)
      throws IOException, XSDCoderException;

  /**
   * Generates XSD for the schema marking Saga attributes
   * 
   * @param os
   *          Stream to write the generated XSD.
   * @param schema
   *          The schema that is generated.
   * @param namespacesURIsToPrefixes
   *          A Namespaces instance that maps namespace names to XML prefixes.
   *          This is a small optimization. Pass an empty instance if you have
   *          only a single namespace. Pass a populated map. This can be
   *          generated, for example, when parsing the WSDL or XSD.
   * @param useSagAttributes
   *          if true, sag attributes will be added to the XSD for saga fragments.
   * @param trace
   *          if true, then trace the coding process
   */
  public void encode(OutputStream os, XSSchema schema, Namespaces namespacesURIsToPrefixes,
      boolean useSagAttributes, boolean trace) throws IOException, XSDCoderException;

  /**
   * Generates XSD for the schema.
   * 
   * @param os
   *          Stream to write the generated XSD.
   * @param xsSchema
   *          The schema from which the XSD will be generated.
   * @param namespaces
   *          A Namespaces instance that maps namespace names to XML prefixes.
   *          This is a small optimization. Pass an empty instance if you have
   *          only a single namespace. Pass a populated map. This can be
   *          generated, for example, when parsing the WSDL or XSD.
   * @return The namespaces declared in the schema. This is useful if you want
   *         to mark the schema as "coded" and rehydrate on the fly as part of
   *         the service request.
   */
  public Namespaces encode2(OutputStream os, XSSchema xsSchema, Namespaces namespaces)
      throws IOException, XSDCoderException;

}
