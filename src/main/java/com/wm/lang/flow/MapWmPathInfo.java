/*
 * Parses a path string once, at construction, into WmPathItem levels and caches each level's name,
 * node dimension and type. It also caches the summed dimensions and classifies the path as single,
 * simple or general. compile then builds one WmPathItemProcessor per level while walking a schema
 * record downward, and getItemProcessors compiles lazily without a schema when none was built. The
 * leaf accessors read the last level. convertData turns a document, or a document array, into
 * instances of the class named by setClassName through that class's static create method.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataCodable;

import java.lang.reflect.Method;

/**
 * Utility class containing methods used for processing WmPath information
 * as Strings in Map services.
 */

public final class MapWmPathInfo
{
	// pathChar indicates COMPLEX WmPaths
	public static final int PATH_GENERAL		= 0;	// foo/foo

	// pathChar indicates SIMPLE scalar WmPaths
	public static final int PATH_SINGLE			= 1;	// foo
	public static final int PATH_SIMPLE			= 2;	// foo/bar


	String path;
    WmPathItem[] pathInfo;
    WmPathItemProcessor[] itemProcs;
    String[] names;
    int[] dims;
    int[] types;
    
    /**
     * Sum of getDimension over all levels, while nodePathDim sums getNodeDimension; both stay 0
     * when parsing fails.
     */
    int pathDim;
    int nodePathDim;
    /**
     * Holds one of the PATH_ constants after init, but setPathCharacter can store any int.
     */
    int pathChar;
    String className;
    
    
    boolean bestEffort = true;
    

    private MapWmPathInfo( String path ) {
        
        this.path = path;

        init();
    }
    
    /**
     * Returns null for a null or empty path, for a path WmPathInfo cannot parse, and for any
     * exception thrown while parsing, so a returned instance always has non-null path items.
     */
    public static MapWmPathInfo create( String path ) {
        
        if ( path == null || path.length() == 0 )
            return null;
            
        try {
            MapWmPathInfo aPathInfo = new MapWmPathInfo( path );
            if ( aPathInfo.getPathItems() != null )
                return aPathInfo;
            
            return null;
        }
        catch ( Exception e ) {
            return null;
        }
    }

	public void compile( NSRecord schemaInfo ) {
		compile( schemaInfo, true );
	}


    /**
     * Each processor is built against the record reached so far, before parent moves down a level;
     * once a level's field is not an NSRecord, every deeper level is built with a null parent. The
     * processor receives the negation of checkTypeAndDim, while the schema lookup receives it as
     * given. An unparsed or empty path leaves itemProcs null.
     */
    public void compile( NSRecord schemaInfo, boolean checkTypeAndDim ) {

        if ( pathInfo == null || pathInfo.length < 1 )
            return;

		itemProcs = new WmPathItemProcessor[pathInfo.length];
        NSRecord parent = schemaInfo;
        for ( int i=0; i<pathInfo.length; i++ ) {
			itemProcs[i] = new WmPathItemProcessor( parent, pathInfo[i], !checkTypeAndDim );
			NSField field = NSRecordWmPathProcessor.get( parent, pathInfo[i], checkTypeAndDim );
			if ( field instanceof NSRecord )
				parent = (NSRecord) field;
			else
				parent = null;
        }
    }
    
    private void init() {

        // On a parse failure, init logs the path and stops, leaving names, dims and types null and
        // pathChar at its default 0, PATH_GENERAL.
        pathInfo = WmPathInfo.parsePath( path );
        if ( pathInfo == null ) {
            JournalLogger.logDebugPlus( 2, 6, JournalLogger.FAC_FLOWMAP, path );
            return;
        }

        names = new String[pathInfo.length];
        for ( int i=0; i<pathInfo.length; i++ )
            names[i] = pathInfo[i].getName();


        dims = new int[pathInfo.length];
        for ( int i=0; i<pathInfo.length; i++ )
            dims[i] = pathInfo[i].getNodeDimension();


        types = new int[pathInfo.length];
        for ( int i=0; i<pathInfo.length; i++ )
            types[i] = pathInfo[i].getType();


        pathDim = 0;
        for ( int i=0; i<pathInfo.length; i++ )
            pathDim += pathInfo[i].getDimension();


        nodePathDim = 0;
        for ( int i=0; i<pathInfo.length; i++ )
            nodePathDim += pathInfo[i].getNodeDimension();


        // PATH_SIMPLE is chosen when the summed dimension equals the leaf's own, meaning the
        // earlier levels' dimensions sum to zero; a dimensioned middle level makes the sums differ
        // and yields PATH_GENERAL.
        if ( pathInfo.length == 1 )
            pathChar = PATH_SINGLE;
        else {
            if ( pathDim == pathInfo[pathInfo.length-1].getDimension() )
                pathChar = PATH_SIMPLE;
            else
                pathChar = PATH_GENERAL;
        }
    }
    
    public String[] getPathInfo( ) {
        return names;
    }
    
    /**
     * Compiles with a null schema on first use, so every processor is built with a null parent and
     * with type and dimension checks requested.
     */
    public WmPathItemProcessor[] getItemProcessors() {
		if ( itemProcs == null )
			compile( null );	//no schema available
        return itemProcs;
    }
    
    public int[] getTypeInfo() {
        return types;
    }

    public int[] getNodeDimInfo() {
        return dims;
    }

    public WmPathItem[] getPathItems() {
        return pathInfo;
    }
    
    public WmPathItem getDataPathItem() {
        return pathInfo[pathInfo.length-1];
    }
    
    /**
     * Unlike getItemProcessors, this does not compile first, so compile or getItemProcessors must
     * run beforehand or itemProcs is null.
     */
    public WmPathItemProcessor getDataProcessor() {
        return itemProcs[itemProcs.length-1];
    }
    
    //** getPathType ** returns the data type of the WmPath data leaf.
    public int getPathType() {
        return pathInfo[pathInfo.length-1].getType();
    }
    
    public int getPathDimension() {
        return pathDim;
    }
    
    public int getNodePathDimension() {
        return nodePathDim;
    }
    
    /**
     * Rebuilds the string from the parsed items and overwrites path, so path keeps whichever form,
     * plain or display, was produced last.
     */
    public String getPathString() {
        
        if ( pathInfo != null && pathInfo.length > 0 ) {
            StringBuffer sb = new StringBuffer();
            for ( int i=0; i<pathInfo.length; i++ )
                sb.append( pathInfo[i].toString() );
            
            path = sb.toString();
        }
        
        return path;
    }
    
    public String getPathDisplayString() {
        
        if ( pathInfo != null && pathInfo.length > 0 ) {
            StringBuffer sb = new StringBuffer();
            for ( int i=0; i<pathInfo.length; i++ )
                sb.append( pathInfo[i].getDisplayString() );
            
            path = sb.toString();
        }
        
        return path;
    }

    public int getPathCharacter() {

        return pathChar;
    }
    
    public void setPathCharacter( int mode ) {

        pathChar = mode;
    }
    
    public String getDataName() {
        return pathInfo[pathInfo.length-1].getName();
    }
    
    //** getJavaType ** returns the java data type of the WmPath data leaf.
    public int getJavaType() {
        return pathInfo[pathInfo.length-1].getJavaType();
    }

    
    //** getDataType ** returns the data type of the WmPath data leaf.
    public int getDataType() {
        return pathInfo[pathInfo.length-1].getType();
    }


    //** getDataDimension ** returns the data dimensionality of the WmPath data leaf.
    public int getDataDimension() {
        return pathInfo[pathInfo.length-1].getDimension();
    }
    
    public int getPathDepth() {
        return pathInfo.length;
    }
    
    /**
     * Maps a 1-based dimension number, counted from the innermost outward, to a level index. An
     * array leaf takes number 1. A table leaf takes 1 for its inner axis, returned as
     * pathInfo.length (one past the last level), and 2 for the leaf itself. Outer array levels
     * follow from the second-last level toward the root. For example, with three levels where
     * level 0 is an array and the leaf is a table: num 1 gives 3, 2 gives 2 and 3 gives 0. It
     * returns -1 when num exceeds pathDim or no level matches.
     */
    public int getIndexForDimension( int num ) {

        if ( pathDim < num )
            return -1;
            

        int sum = 0;

        if ( getDataDimension() == NSField.DIM_ARRAY ) {
            if ( ++sum == num )
                return pathInfo.length-1;
        }
        else if ( getDataDimension() == NSField.DIM_TABLE ) {
            if ( ++sum == num )
                return pathInfo.length;
            if ( ++sum == num )
                return pathInfo.length-1;
        }
           
        for ( int i= pathInfo.length-2; i>=0 ; i-- )
            if ( pathInfo[i].getDimension() == NSField.DIM_ARRAY )
                if ( ++sum == num )
                    return i;

        return -1;
    }

    /**
     * IDs are joined with no separator; getPathIDInfo keeps them per level.
     */
    public String getPathID() {

        StringBuffer sb = new StringBuffer();
        for ( int i=0; i<pathInfo.length; i++ )
            sb.append( pathInfo[i].getID() );
            
        return sb.toString();
    }

    public String[] getPathIDInfo() {

        String[] id = new String[pathInfo.length];
        for ( int i=0; i<pathInfo.length; i++ )
            id[i] = pathInfo[i].getID();
            
        return id;
    }
    
	public void setBestEffort( boolean bestEffort ) {
		
		this.bestEffort = bestEffort;
	}
	
	public boolean isBestEffort() {
		
		return bestEffort;
	}
	
	/**
	 * Returns null when nothing is compiled or no level reports a non-negative position; otherwise
	 * negative entries remain for levels without one.
	 */
	public int[] getAbsPosition() {
		if ( itemProcs == null || itemProcs.length == 0 )
			return null;

		int[] pos = new int[itemProcs.length];
		int found = 0;
		for ( int i=0; i<itemProcs.length; i++ ) {
			pos[i] = itemProcs[i].getAbsPosition();
			if ( pos[i] >= 0 )
				found++;
		}

		if ( found == 0 )
			return null;

		return pos;
	}

	public WmPathItem[] getPosPathItems() {
		if ( itemProcs == null || itemProcs.length == 0 )
			return null;

		WmPathItem[] pos = new WmPathItem[itemProcs.length];
		for ( int i=0; i<itemProcs.length; i++ )
			pos[i] = itemProcs[i].getPosPathItem();

		return pos;
	}

	public void setClassName( String className ) {

		this.className = className;
	}

	public String getClassName() {

		return className;
	}

	/**
	 * Returns data unchanged when there is no class name or no data. It also does so when the
	 * leaf's declared dimension differs from the array depth counted by getDataDimension(Object),
	 * or when the value's class (the component class for arrays) already has that name.
	 */
	Object convertData( Object data ) {

		if ( className == null || data == null )
			return data;

		int dataDim = getDataDimension( data );
		if ( getDataDimension() != dataDim )
			return data;

		String dataName = (data.getClass().isArray()) ? data.getClass().getComponentType().getName() : data.getClass().getName();
		if ( className.equals( dataName ) )
			return data;

		Object target = null;
		Method create = null;
		try {
			Class dataClass = Class.forName( className );
			// The class must expose a public no-argument create method, which is invoked with a
			// null receiver and so must be static. Its result must be an IData, or the data is
			// returned unchanged.
			create = dataClass.getMethod( "create", (Class[]) null );
			target = create.invoke( null, (Object[]) null );
			if ( !(target instanceof IData) )
				return data;
		}
		catch ( Exception e ) {
			return data;
		}

		// IDataCodable targets take the document through setIData; other targets get its entries
		// copied in by IDataUtil.copy.
		if ( data instanceof IData ) {

			if ( target instanceof IDataCodable )
				((IDataCodable) target).setIData( (IData) data );
			else
				IDataUtil.copy( (IData) data, (IData) target );
			return target;
		}

		// Creates a fresh instance per element, and one failing create returns the original array
		// unchanged. The first target created above only decides which copy style is used for
		// every element.
		if ( data instanceof IData[] ) {

			IData[] array = (IData[]) data;
			IData[] targets = new IData[array.length];
			for ( int i=0; i<targets.length; i++ ) {
				try {
					targets[i] = (IData) create.invoke( null, (Object[]) null );
				}
				catch ( Exception e ) {
					return data;
				}
			}

			if ( target instanceof IDataCodable ) {

				for ( int i=0; i<targets.length; i++ )
					((IDataCodable) targets[i]).setIData( array[i] );
			}
			else {
				for ( int i=0; i<targets.length; i++ )
					IDataUtil.copy( array[i], targets[i] );
			}
			return targets;
		}

		return data;
	}

	/**
	 * Counts array depth only up to two: an Object[][] gives 2, any other Object[] gives 1, and
	 * everything else, primitive arrays included, gives 0.
	 */
	private int getDataDimension( Object data ) {

		if ( data instanceof Object[][] )
			return 2;
		else if ( data instanceof Object[] )
			return 1;
		else
			return 0;
	}
}
