package com.wm.lang.ns;

/**
 * NSFieldRef is a field that references another field.
 * 
 */
public class NSFieldRef
	extends NSField
{

	NSName	 targetName;
	NSField		target;
	/**
	 * True when the target exists, false otherwise.
	 */
	boolean		targetExists;

	
	/**
	 * Creates a reference to the given target field
	 * @param name name of this field
	 * @param target the referenced field
	 * @param dim dimensions of this field
	 */
	public NSFieldRef(Namespace ns,  String name, NSField target, int dim)
	{
		super(ns,NSRecord.TYPE, name,NSField.FIELD_FIELDREF,dim);
		// target must be non-null; its NSName is read at once.
		this.target=target;
		targetName = target.getNSName();
		targetExists = true;
	}
}
