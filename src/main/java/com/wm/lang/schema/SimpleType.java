/*
 * Declares the contract for simple XML Schema datatypes: its name, deep cloning, and facets and
 * constraints read or written either as IData or as Constraint arrays, optionally with a Locale.
 * It also covers fixed facets, primitive-type and list/union queries, the owning node name and
 * value validation. Facet and constraint setters may throw NSException.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.util.QName;

import java.util.Locale;

public abstract interface SimpleType extends TypeDef
{
	public abstract String getTypeName();

	public abstract Object deepClone();

	public abstract IData getFacets();
	public abstract void setFacets(IData facets) throws NSException;
	public abstract void setFacets(IData facets, Locale l) throws NSException;

	public abstract Constraint[] getConstraints();
	public abstract void setConstraints(Constraint[] constraints) throws NSException;
	public abstract void setConstraints(Constraint[] constraints, Locale l) throws NSException;

	public abstract IData getFixedFacets();

	public abstract void setFixedFacets(IData facets) throws NSException;
	public abstract NSRecord  getFacetsMetadata();
	public abstract String getSourceName();
	public abstract String getVersion();

	public abstract QName[] getPrimitiveQNames();
	
	public abstract int getPrimitiveType();
	
	public abstract boolean isUnionType();
	
	public abstract boolean isListType();

	public abstract NSName getTargetOwnerName();
	public abstract void setTargetOwnerName(NSName ownername);

	/**
	 * Validation comes in two forms, one keyed by a target namespace URI and one taking a value
	 * type, a context object and an extra string.
	 */
	public boolean validate(String targetNSUri, Object data);
	public boolean validate(String valueType, Object data, Object context, String s);

	public abstract void setNamespace(Namespace ns); 

	public abstract Constraint[] getDisplayableConstraints();
}
