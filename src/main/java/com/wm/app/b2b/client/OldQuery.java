/*
 * Wraps an NSQuery built from the given Context and forwards each namespace operation to it. Most
 * methods catch the NSRuntimeException that NSQuery throws and rethrow the ServiceException it
 * carries, so callers deal only with the checked type. The constructor refreshes the schema
 * registry, but only when the server reports version 3.5 or later.
 */
package com.wm.app.b2b.client;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.app.b2b.client.ns.NSRuntimeException;
import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;

/**
 * A <code>Namespace</code> insulator object. 
 */
public class OldQuery extends Query {
	
	public OldQuery( Context context ) {
		nsQuery = new NSQuery( context );
		try {
			// Any exception from the version lookup or the refresh is ignored, so construction
			// still succeeds; the registry is then left unrefreshed until refreshSchemaRegistry is
			// called.
			if( context.getServerVersion() >= 3.5 )
				refreshSchemaRegistry();
		} catch( Exception ignore ) { }		
	}
	
	public Namespace getNamespace() {
		// Returns the same NSQuery object that every other method delegates to, so calls made
		// through it act on the same state.
		return nsQuery;
	}

	public NSInterface getRootNode() 
		throws ServiceException
	{
		try {
			return nsQuery.getRootNode();
		} catch( NSRuntimeException x ) {
			// Rethrows the ServiceException held in the runtime wrapper rather than the wrapper
			// itself. The methods below that declare ServiceException repeat this pattern.
			throw x.se;
		}
	}
	
	public IData makeNode( NSNode ns ) 
		throws ServiceException 
	{ 
		try {
			return nsQuery.makeNode( ns );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
		
	public boolean nodeExists( NSName name ) 
		throws ServiceException 
	{ 
		try {
			return nsQuery.nodeExists( name );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public NSNode getNode( NSName ns ) 
		throws ServiceException 
	{ 
		try {
			return nsQuery.getNode( ns );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public void putNode( NSNode ns, boolean replace ) 
		throws ServiceException 
	{ 
		try {
			nsQuery.putNode( ns, replace );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}	
	
	public IData putNode( NSNode ns, boolean replace, boolean result ) 
		throws ServiceException 
	{ 
		try {
			return nsQuery.putNode( ns, replace, false );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}	
	
	public void deleteNode( NSNode ns ) 
		throws ServiceException 
	{ 
		try {
			nsQuery.deleteNode( ns );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public void copyNode( NSNode copy, NSPackage target, NSName name )
		throws ServiceException
	{
		try {
			nsQuery.copyNode( copy, target, name );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public void moveNode( NSNode copy, NSPackage target, NSName name )
		throws ServiceException
	{
		try {
			nsQuery.moveNode( copy, target, name, false );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public byte[] exportNode( NSNode ns )
		throws ServiceException
	{
		try {
			return nsQuery.exportNode( ns );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public byte[] exportPackage( NSPackage pkg )
		throws ServiceException
	{	
		try {
			return nsQuery.exportPackage( pkg );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public NSService createService( NSPackage pkg, NSName svc, NSServiceType style )
	  throws ServiceException
	{
		try {
			return nsQuery.createService( pkg, svc, style );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public NSInterface createInterface( NSPackage pkg, NSName inf )
	{
		// This method has no try/catch, so an NSRuntimeException from NSQuery reaches the caller
		// unchanged instead of as a ServiceException.
		return nsQuery.createInterface( pkg, inf );
	}
	
	public NSPackage createPackage( String name )
		throws ServiceException
	{
		try {
			return nsQuery.createPackage( name );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public NSPackage getPackage( String pkg )
		throws ServiceException
	{
		try {
			return nsQuery.getPackage( pkg );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public NSPackage[] getAllPackages()
		throws ServiceException
	{
		try {
			return nsQuery.getAllPackages();
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}

	public NSNode[] getNodes( NSPackage pkg ) 
		throws ServiceException 
	{
		try {
			// Asks the root interface for the package's nodes instead of calling NSQuery directly,
			// passing a null type array. A failure while fetching the root arrives already
			// converted by getRootNode().
			return getRootNode().getNodes( pkg, (NSType[])null );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public NSNode[] getNodes( NSInterface ifc, NSPackage pkg, NSType[] type ) 
		throws ServiceException 
	{
		try {
			return nsQuery.getNodes( ifc, pkg, type );
		} catch( NSRuntimeException x ) {
			throw x.se;
		}
	}
	
	public void clearCache() {
		// Like refreshSchemaRegistry below, this forwards straight to NSQuery with no exception
		// translation.
		nsQuery.clearCache();
	}

	public void refreshSchemaRegistry() {
		nsQuery.refreshSchemaRegistry();
	}
}
