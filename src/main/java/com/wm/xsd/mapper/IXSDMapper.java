/*
 * Declares the operations of a mapper that turns an array of NSRecord definitions into XML Schema:
 * setter methods take a string prefix and boolean options, and two map overloads return an IResult
 * or throw XSDMapperException.
 */
package com.wm.xsd.mapper;

import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.QName;

public interface IXSDMapper {

	public void setAttributePrefix(String prefix);

	public void setUseSoapRPCStyle(boolean useSoapRpcStyle);

	public void setUseSoapLiteralStyle(boolean useSoapLiteralStyle);

	public void setUseSchemaLocation(boolean useSchemaLocation);

	public void setUseGlobalDeclForTopLevelField(boolean useGlobalDeclForTopLevelField);

	public void setUseWrapperComplexTypesForInputDocumentTypes(boolean useWrapperComplexTypesForInputDocumentTypes);

	public void setReportRecursionWarning(boolean reportRecursionWarning);

	public void setGenerateSchemaForJavaWrapperTypes(boolean generateSchemaForJavaWrapperTypes);
	
	public boolean useSagAttributes();

	public IResult map(NSRecord[] record, Name typeName)
		throws XSDMapperException;

	/**
	 * Unlike the shorter overload, which takes only the records and a type name, this one also
	 * takes type names for input document types and a flag about creating elements for output
	 * document types.
	 */
	public IResult map(
		NSRecord[] record,
		QName[] typeNameForInputDocumentTypes,
		Name typeName,
		boolean createElementsForOutputDocumentTypes)
		throws XSDMapperException;

	public void setGenerateTypeNameWithPrefix(
		boolean generateTypeNameWithPrefix);
		
	public void setWSDVersionabove821(boolean wsdVersionabove821);

}
