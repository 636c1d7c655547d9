package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;

import java.util.Vector;

/**
 * Utility class containing methods for processing WmPath information
 * 
 */
public class MapWmPathProcessor implements MapPathProcessorIf
{
	MapWmPathInfo pathInfo;
	
    
	public MapWmPathProcessor ( MapWmPathInfo pathInfo )
	{
		this.pathInfo = pathInfo;
	}
	
	public MapWmPathInfo getPathInfo()
	{
		return pathInfo;
	}
	public void setPathInfo( MapWmPathInfo pathInfo )
	{
		this.pathInfo = pathInfo;
	}
    
    /**
     * For a scalar leaf the path container itself is returned, after its sizes are resized to
     * depth-1 with 1. For array leaves, null is returned whenever any parent lacks the leaf value.
     */
    public MapFlatData getDataContainer(MapFlatData pathContainer, IData origPipe) {
		
		if ( pathContainer == null )
			return null;
		
		if ( pathInfo.getDataDimension() == NSField.DIM_SCALAR ) {
			pathContainer.setSize( 1, pathInfo.getPathDepth() - 1 );
			return pathContainer;
		}

		//-- Psuedo vector magic -- We will get an array of Object's to processes, and Vector to collect real nodes
		//--                        The Vector will hold an array of Object's that are real nodes in the data path

		IData[] next = (IData[]) pathContainer.getData();
		if ( next == null || next.length == 0 )
			return null;

		Object[] obj = new Object[next.length];
		WmPathItemProcessor dataProc = pathInfo.getDataProcessor();
		for ( int i=0; i<next.length; i++ ) {
			obj[i] = dataProc.get( next[i], origPipe );
			if ( obj[i] == null )
				return null;
		}


		int dim = pathInfo.getDataDimension();
		Object[] data = null;
		int[] dataSize = null;

		if ( dim == NSField.DIM_ARRAY ) {
			data = obj;
			dataSize = pathContainer.getSizes();
			// Sizes come from the container and its last slot is replaced in place. For 1-dim data
			// that slot holds the parent count, not the element count.
			dataSize[dataSize.length-1] = obj.length;
		}
		else if ( dim == NSField.DIM_TABLE ) {

			Vector collector = new Vector();		// collect element values
			for ( int i=0; i<obj.length; i++ ) {
				if ( obj[i] instanceof Object[][] ) {

					Object[][] aValue = (Object[][]) obj[i];
					for ( int j=0; j<aValue.length; j++ )
						collector.addElement( aValue[j] );
				}
			}

			if ( !collector.isEmpty() ) {
				data = new Object[collector.size()];
				collector.copyInto( data );
			}

			if ( data != null ) {
				dataSize = pathContainer.getSizes();
				// Integer division assumes every parent holds the same number of rows. Example: 3
				// parents with 6 rows total give 2.
				dataSize[dataSize.length-1] = data.length/obj.length;
			}
		}

		// With no 2-dim values found, or a dimension above 2, the result is null.
		return ( data == null ) ? null : new MapFlatData( data, dataSize );
	}

    /**
     * Flattens leaf values from all parents into one typed array. The last size becomes the
     * per-parent count, and a 2-dim leaf gets an extra trailing size. Null parent arrays are
     * skipped but still count in the divisor.
     */
    public MapFlatData getDataObject(MapFlatData dataContainer, IData origPipe) {
		
		if ( dataContainer == null )
			return null;
		
		int dim = pathInfo.getDataDimension();
		int type = pathInfo.getDataType();
		int javaType = pathInfo.getJavaType();
	
		Object[] data = null;
		int[] dataSize = null;
		if ( dim == NSField.DIM_SCALAR ) {
			IData[] parent = (IData[]) dataContainer.getData();

			data = new Object[parent.length];
			WmPathItemProcessor dataProc = pathInfo.getDataProcessor();
			for ( int i=0; i<parent.length; i++ ) {
				data[i] = dataProc.get( parent[i], origPipe );				//** Get the data
			}
		
			dataSize = dataContainer.getSizes();
			dataSize[dataSize.length-1] = 1;								//Add size reflecting scalar data object
		}
		else {
			Object[] parent = dataContainer.getData();
			if ( parent == null || parent.length == 0 )
				return null;
		
			Vector collector = new Vector();		// collect element values
			for ( int i=0; i<parent.length; i++ ) {
			
				Object[] aValue = (Object[]) parent[i];
				if ( aValue == null )
					continue;
					
				for ( int j=0; j<aValue.length; j++ )
					collector.addElement( aValue[j] );
			}
		
			// Average per parent by integer division. Example: 7 elements over 2 parents give 3.
			int size = collector.size()/parent.length;
			data = MapWmPathUtil.createList( type, javaType, collector.size() );	// Create a data array of correct size
			collector.copyInto( data );												// Move the elements into the data array
			
			if ( dim == NSField.DIM_ARRAY ) {
				dataSize = dataContainer.getSizes();
				dataSize[dataSize.length-1] = size;										//Add member size to the dimension info
			}
			else {
				int[] sizes = dataContainer.getSizes();	//2 dim case
				dataSize = new int[sizes.length + 1];
				System.arraycopy( sizes, 0, dataSize, 0, sizes.length );
				dataSize[dataSize.length-1] = size;										//Add member size to the dimension info
			}
		}

		return new MapFlatData( data, dataSize );
    }

	//** getDataObject(top) - Will return a flat unstructured list of data as extracted using the WmPath
	public MapFlatData getDataObject( IData pipeline, IData origPipe )
	{
		//** Get the pipeline elements which define the data stored at the end of the WmPath
		MapFlatData pathContainer = getPathContainer( pipeline, origPipe );
		if ( pathContainer == null )
			return null;

    	MapFlatData dataContainer = getDataContainer(pathContainer, origPipe);
		if ( dataContainer == null )
			return null;
			
		return getDataObject( dataContainer, origPipe );
	}

	//** createDataContainer() - Returns the existing data nodes of the WmPath, or creates them with the expected size
	public MapFlatData createDataContainer( MapFlatData pathContainer, int[] expectedSize, IData origPipe )
	{
		MapFlatData dataContainer = getDataContainer(pathContainer, origPipe);
		if ( dataContainer != null )
			return dataContainer;
			
		int type = pathInfo.getDataType();
		int dim = pathInfo.getDataDimension();
	
		if ( dim == NSField.DIM_SCALAR ) {
			return pathContainer;
		}
		
		IData[] parents = (IData[]) pathContainer.getData();
		int[] dataSize = pathContainer.getSizes();
		Object[] data = new Object[parents.length];
		
		WmPathItemProcessor dataProc = pathInfo.getDataProcessor();
		for ( int i=0; i<parents.length; i++ )
		{
			data[i] = createDataContainer( type, dim, expectedSize );
			dataProc.put(parents[i], data[i], origPipe);
		}
		
		if ( dim == NSField.DIM_ARRAY ) {
			dataSize[dataSize.length-1] = expectedSize[0];
		}
		else if ( dim == NSField.DIM_TABLE )	//2 dim case
		{
			Object[] aValue = (Object[]) data[0];		// convert to single dim
			// Assumes all created rows share data[0]'s length, which holds because each came from
			// the same expectedSize.
			Object[] result = new Object[data.length*aValue.length];
			for ( int i=0; i<data.length; i++ )
			{
				aValue = (Object[]) data[i];
				int k = i*aValue.length;
				for ( int j=0; j<aValue.length; j++ )
					result[j+k] = aValue[j];
			}
			data = result;
			
			int [] sizes = pathContainer.getSizes();
			dataSize = new int[dataSize.length + 1];
			// The path's last size slot is replaced by the two leaf sizes. Example: sizes {1,3,x}
			// with expected {2,4} gives {1,3,2,4}.
			System.arraycopy( sizes, 0, dataSize, 0, sizes.length - 1 );	//Drop last element of Path Container sizes
			dataSize[sizes.length-1] = expectedSize[0];
			dataSize[sizes.length]   = expectedSize[1];
		}
		
		return new MapFlatData( data, dataSize );
	}
	
	/**
	 * Type codes 1 string, 2 or 4 document, 3 object, as the inline comments label them. Other
	 * types, 2-dim documents or objects, and scalar strings return null.
	 */
	Object createDataContainer( int type, int dim, int[] size )
	{
		Object obj = null;

		if (type == NSField.FIELD_STRING)		//** string data
		{
			if ( dim == NSField.DIM_SCALAR )			//** scalar value case
				obj=null;

			else if ( dim == NSField.DIM_ARRAY )			//** linear array case
				obj = new String[size[0]];
				
			else if ( dim == NSField.DIM_TABLE )			//** two dimensional array case
				obj = new String[size[0]][size[1]];
		}			
		else if (type == NSField.FIELD_RECORD || type == NSField.FIELD_RECORDREF)		//** document data
		{
			if ( dim == NSField.DIM_SCALAR )
				obj = IDataFactory.create(1);

			else if ( dim == NSField.DIM_ARRAY )
				obj = new IData[size[0]];		// array of IData objects
		}
		else
		if ( type == NSField.FIELD_OBJECT)		//** object data
		{
			if ( dim == NSField.DIM_SCALAR )
				obj = new Object();
			
			else if ( dim == NSField.DIM_ARRAY )
				obj = new Object[size[0]];
		}
			
		return obj;
	}
	
	
	//** PathContainer Methods -- 
	
	public MapFlatData getPathContainer( IData pipeline, IData origPipe )
	{
		IData[] next = new IData[1];
		next[0] = pipeline;
		WmPathItem[] pathItems = pathInfo.getPathItems();
		WmPathItemProcessor[] itemProcs = pathInfo.getItemProcessors();
		
		// The last slot stays 0 here because the loop stops before the leaf, so callers fill it
		// in.
		int[] dataSize = new int[pathItems.length];
		boolean hasArray = false;
		for ( int i=0; i<dataSize.length-1; i++ )
		{
			if ( pathItems[i].getDimension() == NSField.DIM_SCALAR )
			{	// it is legal that this return null
				// Once an array has been crossed, a missing scalar node is filled with an empty
				// document in the result only, not stored in the pipeline. Before any array it
				// aborts the lookup.
				next = retrieveScalarContainer( next, itemProcs[i], hasArray, origPipe );
				if ( next == null )
					return null;
				
				dataSize[i] = 1;
			}
			else if ( pathItems[i].getDimension() == NSField.DIM_ARRAY )
			{	// it is legal that this returns null
				IData[] containers = retrieveArrayContainer( next, itemProcs[i], origPipe );
				if ( containers == null )
					return null;
				
				// Per-parent count by integer division. retrieveArrayContainer guarantees the
				// arrays are equally long or padded.
				dataSize[i] = containers.length/next.length;
				next = containers;
				hasArray = true;
			}
			else
			{
				JournalLogger.logDebugPlus( 2, 8, JournalLogger.FAC_FLOWMAP, pathInfo.getPathID() );
				return null;
			}
		}
	
		return new MapFlatData( next, dataSize );
	}
	
	//** createPathContainer() - Makes pipeline elements confrom to the WmPath in the pathinfo object
	//		-- Will NOT modify data nodes, just create the path containers
	//**						-- If scalar nodes exist, they do NOT get overwritten
	//**						-- If array elements exist, they do NOT get overwritten
	//**						-- If array elements get created, will fill with the correct number
	
	public MapFlatData createPathContainer(IData pipeline, int[] valuesSize, IData origPipe) {
	
		WmPathItem[] findPath = pathInfo.getPathItems();
		WmPathItemProcessor[] itemProcs = pathInfo.getItemProcessors();
	
		IData[]	next = new IData[1];
		next[0] = pipeline;
	
		int[] dataSize = new int[findPath.length];
		for ( int i=0; i<findPath.length-1; i++ )
		{
			// Takes the caller's size as given; a null valuesSize makes one container at each level.
			int size = ( valuesSize == null ) ? 1 : valuesSize[i];
			if ( findPath[i].getDimension() == NSField.DIM_SCALAR )
			{
				next = createScalarContainer(next, itemProcs[i], origPipe);
				dataSize[i] = size;
			}
			else if ( findPath[i].getDimension() == NSField.DIM_ARRAY )
			{
				IData[] containers = createArrayContainer(next, itemProcs[i], size, origPipe );
				if ( containers == null )
					return null;
				
				dataSize[i] = size;
				next = containers;
			}
			else
			{
				JournalLogger.logDebugPlus( 2, 8, JournalLogger.FAC_FLOWMAP, pathInfo.getPathID() );
				return null;
			}
		}
		
		return new MapFlatData( next, dataSize );
	}
	
	IData[] retrieveScalarContainer( IData[] parent, WmPathItemProcessor pathItem, boolean create, IData origPipe )
	{
		if ( parent == null || parent.length == 0 )
			return null;
	
		IData[] data = new IData[parent.length];
		for ( int j=0; j<parent.length; j++ )
		{
			Object o = pathItem.get( parent[j], origPipe );
			if ( o instanceof IData )
				data[j] = (IData) o;
			else
			{
				if ( !create )
					return null;
							
				data[j] = IDataFactory.create(1);
			}
		}

		return data;
	}

	/**
	 * All non-empty arrays must share one length, or null is returned. Parents without an array
	 * get len/num fresh documents. Null slots inside existing arrays are filled in place, which
	 * writes into the pipeline arrays. Fillers for missing parents are not put into the pipeline.
	 */
	IData[] retrieveArrayContainer( IData[] parent, WmPathItemProcessor pathItem, IData origPipe )
	{
		Object[] objs = new Object[parent.length];
		int len = 0;
		int num = 0;
		int commonSize = 0;
		boolean found = false;
		for ( int j=0; j<parent.length; j++ )
		{
			Object o = pathItem.get( parent[j], origPipe );
			if ( o instanceof IData[] )
			{
				objs[j] = (IData[]) o;
				int curSize = ((IData[]) o).length;
				if ( commonSize == 0 && curSize != 0 )	// 0 length arrays allowed
					commonSize = curSize;
				
				if ( curSize == 0 || curSize == commonSize )
				{
					len += curSize;
					num++;
				}
				else
					return null;
			}
			else
			{
				objs[j] = null;
				found = true;
			}
		}
			
		if ( num == 0 )
			return null;
			
		if ( found )
		{
			// Example: arrays of 3, 3 and one empty among three present give 6/3 = 2 entries for
			// each missing parent.
			len /= num;	// Gets the average number of children
			for ( int j=0; j<objs.length; j++ )
			{
				if ( objs[j] == null )
				{
					IData[] o = new IData[len];
					for ( int k=0; k<len; k++ )
						o[k] = IDataFactory.create(1);
				
					objs[j] = o;
				}
			}	
		}
			
		Vector collector = new Vector();		// collect element values
		for ( int j=0; j<parent.length; j++ )
		{
			if ( objs[j] instanceof IData[] )
			{
				IData[] aValue = (IData[]) objs[j];
				for ( int k=0; k<aValue.length; k++ )
                {
                    if ( aValue[k] == null ) {
                        aValue[k] = IDataFactory.create(1);
                    }
					collector.addElement( aValue[k] );
                }
			}
		}
		
		if ( collector.isEmpty() )
			return null;
			
		IData[] data = new IData[collector.size()];
		collector.copyInto( data );
	
		return data;
	}
	
	IData[] createScalarContainer( IData[] parent, WmPathItemProcessor itemProc, IData origPipe )
	{
		if ( parent == null || parent.length == 0 )
			return null;
	
		IData[] data = new IData[parent.length];
		for ( int j=0; j<parent.length; j++ )
		{
			Object o = itemProc.get( parent[j], origPipe );
			if ( o instanceof IData )
				data[j] = (IData) o;
			else
				data[j] = null;
		
			if ( data[j] == null )
			{
				data[j] = IDataFactory.create(1);
				itemProc.put( parent[j], data[j], origPipe );		// Set the node in the pipeline
			}
		}
		
		return data;
	}

	IData[] createArrayContainer( IData[] parent, WmPathItemProcessor itemProc, int size, IData origPipe )
	{
		if ( parent == null || parent.length == 0 )
			return null;
	
		IData[] data = retrieveArrayContainer( parent, itemProc, origPipe );
		// Creates new arrays only when nothing could be read. With size 0 the null result
		// propagates. A partial read, such as mismatched lengths, also yields null and triggers
		// creation that overwrites every parent.
		if ( data == null && size > 0 )
		{
			data = new IData[parent.length*size];
			for ( int j=0; j<parent.length; j++ )
			{
				IData[] aValue = new IData[size];
				for ( int i=0; i<size; i++ )
					aValue[i] = IDataFactory.create(1);
					
				itemProc.put( parent[j], aValue, origPipe );	// Set the node in the pipeline
				
				for ( int k=0; k<size; k++ )
					data[k + (j*size)] = aValue[k];
			}
				
		}
			
		return data;
	}
}
