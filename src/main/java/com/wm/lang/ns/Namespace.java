package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * Abstract representation of an active namespace containing services and pub.schemas.
 */
public abstract class Namespace
{
	public abstract NSInterface   getRootNode();
	
    public abstract IData         makeNode(NSNode node) throws NSException;
    
    public abstract boolean       nodeExists(NSName name);
    public abstract NSNode        getNode(NSName name);
    public abstract void          putNode(NSNode node);
    public abstract void          putNode(NSNode node, boolean rename);
    public abstract void          deleteNode(NSNode node) throws NSException;

    public abstract NSService     createService(NSPackage parentPackage, 
                                                   NSName name, NSServiceType type);
    /**
     * Not abstract: this returns null unless a subclass overrides it.
     */
    public NSInterface            createInterface(NSPackage parentPackage, NSName name){return null;}
    public abstract NSPackage     createPackage(String name);
    public abstract NSPackage     getPackage(String name);

    public abstract NSPackage[]   getAllPackages();

    /**
     * By default both invoke overloads call the service directly, with no handling by the
     * namespace.
     */
    public Values                 invoke(NSService svc, Values input) throws Exception{return svc.invoke(input);}
    public IData                  invoke(NSService svc, IData pipeline) throws Exception{return svc.invoke(pipeline);}

    /**
     * Register a pub.schema document with the namespace.
     * 
     * @param schema   The pub.schema
     * @return         <code>true</code> if successful
     * @exception NSException
     */
    public abstract boolean       registerSchema(NSSchema schema) throws NSException;

    /**
     * Register a pub.record definition with the namespace.
     * 
     * @param record   The pub.record.
     * @return         <code>true</code> if successful
     * @exception NSException
     */
    public abstract boolean       registerRecord(NSRecord record) throws NSException;	
    /**
     * Unless overridden, this throws the UnsupportedOperationException declared in this package,
     * not the java.lang one. A catch block for java.lang.UnsupportedOperationException does not
     * catch it.
     */
    public boolean       		  registerRecord(NSRecord record, boolean overwrite) throws NSException{throw new UnsupportedOperationException();}
    
}
