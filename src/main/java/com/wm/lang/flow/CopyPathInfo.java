/*
 * Carries a map from copy-target names to source paths, built from a flow invoke's input map, into
 * the pipeline under $mapPath so later code can fetch the source data of a target. create builds
 * it only for a non-Java target service when the pipeline holds $doPathCopy as "true", and for a
 * map step it also stores the earlier pipeline. addPathInfo and removePathInfo add and remove that
 * entry. getData resolves a named entry's path against the stored earlier pipeline, or against the
 * current one when none was stored.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;

public class CopyPathInfo {
	
	public static final String MAPPATH = "$mapPath";
	public static final String PIPELINE = "$oldPipeline";
	public static final String PATHCOPY = "$doPathCopy";
	
	IData pathInfo;

	CopyPathInfo( IData pathInfo ) {
		this.pathInfo = pathInfo;
	}
	
	public static String getPathInfo( IData pipeline, String dataName ) {
		// For dataName "out" this reads "$mapPath/out", the source path stored for target "out"; a
		// missing or non-String node gives null.
		String path = MAPPATH + "/" + dataName;
		MapWmPathInfo pathInfo = MapWmPathInfo.create( path );
		Object node = IDataWmPathProcessor.getNode( pipeline, pathInfo.getPathItems() );
		if( node instanceof String ) {
			return (String) node;
		}
		return null;
	}

	public static IData getPathInfo( IData pipeline ) {
		IDataCursor cursor = pipeline.getCursor();
		Object copyPathInfo = null;
		if( cursor.first( MAPPATH ) ) {
			copyPathInfo = cursor.getValue();
		}
		cursor.destroy();
		if( copyPathInfo instanceof IData ) {
			return (IData) copyPathInfo;
		}
		return null;
	}

	public static Object[] getData( IData pipeline, String pathName ) {
		IData mapPath = getPathInfo( pipeline );
		if( mapPath == null ) {
			return null;
		}
		IDataCursor cursor = mapPath.getCursor();
		if( cursor.first( pathName ) && cursor.getValue() instanceof String ) {
			String path = (String) cursor.getValue();
			if( path == null ) {
				cursor.destroy();
				return null;
			}
			IData oldPipe = null;
			// The same cursor is reused to look for the earlier pipeline, which create stores
			// inside this map.
			if( cursor.first( PIPELINE ) && cursor.getValue() instanceof IData ) {
				oldPipe = (IData) cursor.getValue();
			}
			cursor.destroy();
			MapWmPathInfo pathInfo = MapWmPathInfo.create( path );
			if( pathInfo == null ) {
				return null;
			}
			MapPathProcessorIf proc = MapPathProcessorFactory.create( pathInfo );
			if( proc == null ) {
				return null;
			}
			try {
				MapFlatData data = null;
				if( oldPipe == null ) {
					data = proc.getDataObject( pipeline, pipeline );
				} else {
					data = proc.getDataObject( oldPipe, oldPipe );
				}
				// Any failure while resolving the path is swallowed and reported as null, the same
				// as no data.
				return data == null ? null : data.getData();
			} catch( Exception e ) {
				return null;
			}
		} else {
			cursor.destroy();
		}
		return null;
	}

	static CopyPathInfo create( FlowInvoke invoke, Namespace ns, IData pipeline, IData oldPipe ) {
		if( invoke == null || ns == null || pipeline == null ) {
			return null;
		}
		if( invoke.getInputMap() == null ) {
			return null;
		}
		NSService svc = invoke.getService( ns, invoke.service );
		if( svc == null || svc.getServiceType().isJavaService() ) {
			return null;
		}
		IDataCursor cursor = pipeline.getCursor();
		Object doCopy = null;
		if( cursor.first( PATHCOPY ) ) {
			doCopy = cursor.getValue();
		}
		cursor.destroy();
		// Only the exact String "true" turns copying on; any other value, including a Boolean,
		// leaves it off.
		if( doCopy == null || !"true".equals( doCopy ) ) {
			return null;
		}		
		FlowMap input_map = invoke.getInputMap();
		IData copyPathInfo = getCopyPathInfo( input_map );
		if( copyPathInfo == null ) {
			return null;
		}
		// The earlier pipeline is stored only for a map step whose pipeline object differs from
		// it.
		if( invoke instanceof FlowMapInvoke && pipeline != oldPipe ) {
			if( oldPipe != null ) {
				IDataCursor c = copyPathInfo.getCursor();
				c.last();
				c.insertAfter( PIPELINE, oldPipe );
				c.destroy();
			}
		}
		return new CopyPathInfo( copyPathInfo );
	}

	void addPathInfo( IData pipeline ) {
		if( pathInfo == null ) {
			return;
		}
		IDataCursor cursor = pipeline.getCursor();
		cursor.last();
		cursor.insertAfter( MAPPATH, pathInfo );
		cursor.destroy();
	}

	void removePathInfo( IData pipeline ) {
		if( pathInfo == null ) {
			return;
		}
		IDataCursor cursor = pipeline.getCursor();
		// Only the first $mapPath entry is deleted.
		if( cursor.first( MAPPATH ) ) {
			cursor.delete();
		}
		cursor.destroy();
	}

	static IData getCopyPathInfo( FlowMap flowMap ) {
		FlowMapCopy[] copys = flowMap.getCopyMaps();
		if( copys == null ) {
			return null;
		}
		// Adds one entry per copy mapping, in mapping order, keyed by the target's data name and
		// holding its source path.
		IData copyPathInfo = IDataFactory.create( copys.length );
		IDataCursor cursor = copyPathInfo.getCursor();
		cursor.first();
		for( int i = 0; i < copys.length; i++ ) {
			MapWmPathInfo to = copys[i].getParsedTo();
			cursor.insertAfter( to.getDataName(), copys[i].getMapFrom() );
			cursor.next();
		}
		return copyPathInfo;
	}
}
