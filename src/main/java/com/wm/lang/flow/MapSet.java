package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.GlobalVariables;
import com.wm.util.Values;

import java.util.Vector;

/**
 * A MapSet object performs the work of moving data from one
 * IData to another according to the MAP-SET node type.  It is
 * immutable.
 */
public class MapSet
{
	 //
	 // private members
	 //
	 Object data;
	 boolean variables;
	 boolean globalVariables;
	 boolean overwrite;
	 int dataType,dataDim;
	 MapWmPathInfo mapPath;
	 MapPathProcessorIf pathProcessor;
	 
	 
	 /**
	  * name, type and dimension of the target as described by the map path
	  */
	    String targetName;
	    int targetType;
	    int targetDim;
	 
	 
	 /**
		 * Construct a MapSet object.
		 * @param data a String or String[] or String[][] or IData or IData[], the basics to be set into an output
		 * @param variables perform %variable% substitution
		 * @param overwrite whether exist branch can be overwriten.
        * @param mapPath a MapWmPathInfo object representing a path to map the data to.
		 */
		public MapSet(Object data, boolean variables, boolean overwrite, MapWmPathInfo mapPath)
		{
			this(data, variables, false, overwrite, mapPath);
		}

		/**
		 * Construct a MapSet object.
		 * @param data a String or String[] or String[][] or IData or IData[], the basics to be set into an output
		 * @param variables legacy %variable% substitution in pipeline
		 * @param globalVariables global variable substitution
		 * @param overwrite whether exist branch can be overwriten.
		 * @param mapPath a MapWmPathInfo object representing a path to map the data to.
		 */
		public MapSet(Object data, boolean variables, boolean globalVariables, boolean overwrite, MapWmPathInfo mapPath)
		{
			this.mapPath = mapPath;
			this.variables = variables;
			this.globalVariables = globalVariables;
			this.overwrite = overwrite;
			this.data =	mapPath.convertData(data);
			targetName = mapPath.getDataName();
			targetType = mapPath.getDataType();
			targetDim =  mapPath.getDataDimension();
			
			mapPath.setBestEffort(true);
			pathProcessor = MapPathProcessorFactory.create(mapPath);
			init();
		}
	 
	 //
	 // initialize object
	 //
	 
	 /**
	  * initialize type (1 = string, 2 = IData, 3 = object) and dimension of data
	  */
	 	
	 private void init()
	 {
		 if (data != null)
		 {
			 if (data instanceof String)
			 {
				 dataType = 1;
				 dataDim = 0;
			 } 
			 else if (data instanceof String[])
			 {
				 dataType = 1;
				 dataDim = 1;
			 }
			 else if (data instanceof String[][])
			 {
				 dataType = 1;
				 dataDim = 2;
			 }
			 else if (data instanceof IData)
			 {
				 dataType = 2;
				 dataDim = 0;
			 }
			 else if (data instanceof IData[])
			 {
				 dataType = 2;
				 dataDim = 1;
			 }
			 else if (data instanceof Object[])
			 {
				 dataType = 3;
				 dataDim = 1;			
			 } else {
				 dataType = 3;
				 dataDim = 0;
			 }				
		 }
	 }
	 
	 
	/**
	 * Set data into an output. This will clone data object and search for any %variable%s 
	 * which are to be substituted.
	 * 
	 * @param pipeline IData pipeline
	 * @param source IData source
	 * @param fs FlowState. Used for error handling when using global variables
	 */	
	 public void set(IData pipeline, IData source, FlowState fs) throws Exception
	 {
        RunTimeMapSet rt = new RunTimeMapSet();
        rt.set(pipeline, source, fs);
	 }

    /**
     * Substitutes the variables of a processed list with String values
     * found in the pipeline.
     *
     * @param list the literal parts and variable paths
     * @param pipeline the pipeline, where variables are looked up
     * @return String
     */
    public static String substituteVars(Object[] list, IData pipeline)
	 {
        StringBuffer sb = new StringBuffer();
			
        // Only complete literal/variable pairs are walked here; for a list of length 5, length
        // becomes 4 and the fifth element is appended after the loop as a trailing literal.
        int length = (list.length/2)*2;
			for (int i = 0; i < length; i+=2)
			{		 
				sb.append((String)list[i]);	
				MapWmPathInfo pathInfo = (MapWmPathInfo)list[i+1];
				// A missing value or a value that is not a String, such as an IData or an array,
				// is never substituted; the reference is written back as %path% instead.
				Object ob = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
				
                if( ob instanceof String)
                {
                   sb.append((String)ob);
                }
                else
                {
                  // non-String values keep the variable reference unchanged
					sb.append("%"+pathInfo.path+"%");
                }
			}

			if ((list.length/2)*2  != list.length) 
				sb.append((String)list[list.length - 1]);					
		
		return sb.toString();
	}

	 /**
	  * Substitutes the variables of a processed list, first from the pipeline,
	  * then from the global variables.
	  *
	 * @param list the literal parts and variables in param level or MapCopy, MapDelete
	 * @param pipeline the pipeline, where we try to find the variable
	 * @param fs the context FlowState
	 * @param variables whether to use pipeline substitution
	 * @param globalVariables whether to use global variable substitution
	 * @return String based on str, was substituted by real value
	 */
	public static String substituteVars(Object[] list, IData pipeline, FlowState fs, boolean variables, boolean globalVariables)
	{
        StringBuffer sb = new StringBuffer();

        int length = (list.length/2)*2;
		for (int i = 0; i < length; i+=2)
		{
			sb.append((String)list[i]);
			boolean replaced = false;

			MapWmPathInfo pathInfo = (MapWmPathInfo)list[i+1];
			if (variables)
			{
				Object ob = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
				if( ob instanceof String)
				{
					sb.append((String)ob);
					replaced = true;
				}
			}
			
			// Global variables are consulted only when the pipeline gave no String value, so a
			// pipeline value always takes precedence over a global one of the same name.
			if (!replaced && globalVariables)
			{
				String path = pathInfo.path;
				String value = GlobalVariables.getInstance().getDecryptedValue(path);
				//set exception in fs if variable does not exists using on error = EXIT FLOW
				if (value != null)
				{
					sb.append(value);
					replaced = true;
				}
				else if (null != fs) 
				{
					// A missing global variable ends the flow through fs but does not stop this
					// method; the text is still built, with %path% left in place.
					setError(fs, FlowExceptionBundle.GLOBAL_VARIABLE_DOES_NOT_EXIST, new Object[]{path});
				}
			}

			if (!replaced)
			{
				sb.append("%"+pathInfo.path+"%");
			}
		}

		if ((list.length/2)*2  != list.length)
			sb.append((String)list[list.length - 1]);

		return sb.toString();
	}
	 
	 /**
	  * try to parse variables from str, if there is no any variable definition,
	  * returns null. if find some variables in str, returns a list of
	  * alternating literal parts and variable names
	 * @param str (String)
	 * @return (String[])
	  */
	 public static String[] parseVars(String str)
	 {
		 // Both the ASCII percent sign and the full-width percent sign U+FF05 mark variables, and
		 // the two can be mixed within one string.
		 if (str == null || (str.indexOf('%') < 0 && str.indexOf('\uFF05') < 0))
			 return null;
		 
         Vector tokens = new Vector();
			
		 int index = 0;
		 int last = 0;
		 int flag = 0;

         // in one round, parse one out of str
		 do	
			{			
				 int begin = -1;
				 while (begin < 0) 
				{
					 int single_percent = str.indexOf('%', index);
					 int double_percent = str.indexOf('\uFF05', index);
					
					 // Picks whichever percent sign comes first; when neither is found, begin
					 // stays -1 and the search loop ends.
					 if (single_percent < double_percent && single_percent != -1 || double_percent == -1)
						 begin = single_percent;
					 else if (double_percent < single_percent && double_percent != -1 || single_percent == -1)
						 begin = double_percent;
					
					 if (begin < 0)
						 break;
					
					 // a doubled percent sign is an escape, skip it
					 if ((begin + 1 < str.length()) && (str.charAt(begin + 1) == '%' ||
						 (str.charAt(begin + 1) == '\uFF05')))
					 {
						 // Two adjacent percent signs are an escape; the search moves past both
						 // and they stay in the literal text.
						 index = begin + 2;
						 begin = -1;
					 }
				}

				 if (begin < 0) {
					break;
				 } else if (begin + 1 >= str.length())	{
					last = str.length();
					 break;
				}
				
				 int end = -1;
				 index = begin + 1;
				
				 while (end < 0) 
				{
					 // An ASCII closing sign is looked for before a full-width one, so a
					 // full-width opener followed later by an ASCII sign still closes on the ASCII
					 // sign.
					 end = str.indexOf('%', index);
					
					 if (end >= 0)
						 continue;
					
					 end = str.indexOf('\uFF05', index);
					
					 if (end < 0)
						 break;
				}

				 // An opening sign with no closing sign ends parsing; the text from last onward is
				 // then handled after the loop.
				 if (end < 0)
					 break;

				 // Tokens always alternate literal and name, so an empty literal is added when a
				 // variable starts right where the previous token ended.
				 if(begin == last)
					 tokens.addElement(new String());				
				 else
					 tokens.addElement(str.substring(last, begin));				
				 tokens.addElement(str.substring(begin + 1, end));				
				 index = end + 1;
				
				 last = index;
				 flag = index;
				
			}	while(index < str.length());
		 
		 if(last < str.length() && tokens.size() > 1)
			 tokens.addElement(str.substring(last));		
		 // When parsing ends exactly at the string end, flag equals last and an empty trailing
		 // literal is added. For "a%x%" the result is {"a","x",""}.
		 if(last == str.length() && tokens.size() > 1)
			 tokens.addElement(str.substring(flag, last));
		 
		 // Fewer than two tokens means no complete variable was found, and null tells callers
		 // there is nothing to substitute.
		 if (tokens.size() < 2)
			 return null;			
		
		return (String[])tokens.toArray(new String[tokens.size()]);
	 }
	 	 	 
	 /**
	  * build a list of variables.
	  * Literal parts are kept as strings, every variable name is replaced
	  * by a MapWmPathInfo; an odd trailing element is copied unchanged.
	  * Used in MapCopy and MapDelete and Feed input parameters
	 * @param list a string array normally returned by parseVars
	 * @return the parsed array, or null for a null or empty list
	 */
	 
	 public static Object[] processPath(String[] list)
	 {
		 if (list == null || list.length < 1)
			 return null;

		 Object[] result = new Object[list.length];
			
		int length = (list.length/2)*2;
		 for (int i = 0; i < length; i+=2)
		{
			 	result[i] = list[i];
			 	// Odd positions hold variable names; each is turned into a path so the
			 	// substitution code can look it up in the pipeline.
			 	result[i+1] = MapWmPathInfo.create(list[i+1]);
			}
			
			if ((list.length/2)*2  != list.length) 
				result[result.length - 1] = list[list.length - 1];					 
		 
		return result;
	 }

	class RunTimeMapSet
	{
		 Object clonedData;
		 
		 Object[] subList;
		 
		 //
		 // public methods
		 //
		 
		 public RunTimeMapSet()
		 {
			 // Each run works on its own clone, so substitution never changes the data held by
			 // this immutable MapSet.
			 clonedData = MapUtil.cloneData(data);
			 
			 // does not required to fill generated map, when no %variables% replacement needed
			 if ( !(variables||globalVariables) || data == null )
				 return;
			 
			 // check: if clonedData contains variables at all and record the spots
			 
			 if (MapSet.this.data instanceof String)
			 {			
				 // A plain String is replaced as a whole, so its parsed list is kept directly
				 // instead of as records that locate values inside a container.
				 String[] vars = parseVars((String)clonedData);
				 subList = processPath(vars);				
			 } else {				 
				 Vector vars = new Vector();
				 
				 if (clonedData instanceof String[])
				 {
					 seekVariables(vars,(String[])clonedData);
				 } else if (clonedData instanceof String[][]) {
					 seekVariables(vars,(String[][])clonedData);
				 } else if (clonedData instanceof IData) {
					 seekVariables(vars,(IData)clonedData);
				 } else if (clonedData instanceof IData[]) {
					 seekVariables(vars,(IData[])clonedData);
				 }
				 
				 if (!vars.isEmpty())
				 {
					 // Each entry is {parent, position, processed list}, where position is an
					 // Integer index for arrays and a WmPathItem for documents.
					 subList = vars.toArray(new Object[vars.size()]);
				 }
			}
		}

	

		/**
		 * Substitute variables in the cloned data
		 *
		 * @param pipeline
		 * @param fs the context FlowState
		 */
		void substitute(IData pipeline, FlowState fs)
		{
			if (!( variables || globalVariables ))
				return;
				
			//if does not NOT require to substitute, just leave function	
			if (subList == null || subList.length < 1)
				return;
				
			//process STRING as String content; as the type OBJECT, IDATA	as references
			if (data instanceof String)
			{
				clonedData = substititeVariables(subList, pipeline, fs);
				
				//if the result is still enclosed in '%' and the original value starts or ends
				//with a full-width percent sign, keep the original value
				if (clonedData instanceof String && ((String)clonedData).length() != 0)
				{
					String trueResult = (String)clonedData;
					
					// A result still wrapped in ASCII percent signs means the variable was not
					// resolved; if the input used a full-width sign, the untouched input is kept
					// rather than the converted form.
					if (trueResult.charAt(0) == '%' &&
						trueResult.endsWith("%")&&
						(((String)data).startsWith("\uFF05") ||
						 ((String)data).endsWith("\uFF05")))
						clonedData = data;
					
				}

			} else if ((data instanceof String[] ||
				 data instanceof String[][] ||
				 data instanceof IData ||
				 data instanceof IData[])) {
				
				for (int i = 0; i < subList.length; i++)
				{
					// Records write into the containers inside clonedData, so the substituted
					// values appear in clonedData itself.
					Object [] vars = (Object[])subList[i];
					Object parent = vars[0];	 
					Object[] list = (Object[])vars[2];
				
					if (parent instanceof String[])
					{
						String[] array = (String[])parent;
						array[((Integer)vars[1]).intValue()] =	substititeVariables(list,pipeline,fs);					
					} else if ( parent instanceof IData) {					
						IDataWmPathProcessor.put((IData)parent,
						substititeVariables(list,pipeline,fs), 
						(WmPathItem)vars[1], pipeline);
					}					
				}	
			}
	}

	 /**
	  * Get real value by replacing the variables of a processed list
	  * @param subList the processed list
	  * @param pipeline the pipeline
	  * @param fs the context FlowState
	  * @return String content with substituted variables
	  */
	 private String substititeVariables(Object[] subList, IData pipeline, FlowState fs)
	 {
		 return substituteVars(subList,pipeline,fs,variables,globalVariables);

	 }

	 /**
	  * Method to map data values from a source IData to a pipeline IData.
	  *
	 * @param	pipeline specifies the pipeline <code>IData</code> that is the <code>IData</code> object to map data to.
	 * @param	source specifies the <code>IData</code> object to map data from.
	  * @param fs the context FlowState
	 */
	public void set(IData pipeline, IData source, FlowState fs) throws Exception
	{	 
		 if (mapPath == null || data == null)
			 return;
			 
      // created only after the null checks, so nothing is instanced when leaving early
      MapError mapError = MapError.create(pipeline);

			 
		 // Variables are looked up in source, not in pipeline, even when pipeline-style
		 // substitution is enabled.
		 substitute(source, fs);
		 
		 if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SINGLE)
		{
			  // Each setData call receives its own copy of clonedData, so the pipeline never
			  // shares objects with this run.
			  MapWmPathUtil.setData(pipeline, MapUtil.cloneData(clonedData), dataDim,
				mapPath.getDataProcessor(), overwrite, mapError, source);						  							
		} else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SIMPLE) {

			MapFlatData pathContainer = pathProcessor.createPathContainer(pipeline, null, source);
			
			// the container holds the parent documents, the first one receives the data
			IData[] parents = (IData[])pathContainer.getData();
			MapWmPathUtil.setData(parents[0], MapUtil.cloneData(clonedData), dataDim,
						       mapPath.getDataProcessor(), overwrite, mapError, source);
		} else if (mapPath.getDataDimension() == dataDim) {

			// one element at every level of the path
			int[] sourceSize = new int[mapPath.getPathDepth()];
			for (int i = 0; i < sourceSize.length; i++)
				sourceSize[i] = 1;

			MapFlatData pathContainer = pathProcessor.createPathContainer(pipeline, sourceSize, source);
			IData[] targetValues = (IData[])pathContainer.getData();
			Object[] obj = new Object[1];
			obj[0] = MapUtil.cloneData(clonedData);
			MapWmPathUtil.setData(targetValues, mapPath.getDataProcessor(), obj,
						       overwrite, mapError, source);
		} else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_GENERAL) {
			// Only path character 0 with a mismatched dimension is an error; any other path
			// character that matched none of the branches above sets nothing.
			throw new RuntimeException("Data doesn't have the same type or dimension.");
		}

	}

	 /**
    * records every element of the list that contains variables
	 */
	final void seekVariables(Vector varList, String[] list)
	 {
		 for (int i = 0; i < list.length; i++)
		 {
			 String[] find = parseVars(list[i]);
			 
			 if (find != null)
			 {				
				 Object[] objs = new Object[3];		
				 
				 objs[0] = list;
				 objs[1] = new Integer(i);
				 objs[2] = processPath(find);
				 varList.addElement(objs);
			 }
		 }
	 }
	
	 final void seekVariables(Vector varList, String[][] table)
	 {
		 for (int i = 0; i < table.length; i++) {
			 seekVariables(varList, table[i]);
		}
	}


	 /**
    * records every String value of the document that contains variables,
    * descending into nested values
	 */
	final void seekVariables(Vector varList, IData value)
	 {
		 IDataCursor cursor = value.getCursor();		 
		 int index = 0;
		 
		 while(cursor.next())
		 {			
			 Object data =cursor.getValue();
			 
			 if (data instanceof String)
			 {
				 String[] find = parseVars((String)data);
				 
				 if (find != null)
				 {
					 Object[] objs = new Object[3];		
				 
					 objs[0] = value;
					 // The position counts every key seen by the cursor, not only String keys, so
					 // that duplicate keys can still be told apart.
					 objs[1] = new WmPathItem(cursor.getKey(), null, index, -1, -1, 1, 0);
					 ((WmPathItem)objs[1]).setPathType(WmPathItem.PATH_POSITION);

					 objs[2] = processPath(find);
					 varList.addElement(objs);
				 }				
			 } else if (data instanceof String[]) {
				 seekVariables(varList, (String[])data);
			 } else if (data instanceof String[][]) {
				 seekVariables(varList, (String[][])data);			 
			 } else if (data instanceof IData) {
				 seekVariables(varList, (IData)data);			
			 } else if (data instanceof IData[]) {
				 seekVariables(varList, (IData[])data);			 
			 }
			 
			 index++;
		 }
		 
		 // The cursor is destroyed only when the loop ends normally; an exception during the walk
		 // skips this call.
		 cursor.destroy();
	 }
	 
	 final void seekVariables(Vector varList, IData[] data)
	 {
		 for (int i = 0; i < data.length; i++)			 
		 	seekVariables(varList, data[i]);
	 }	 
	 }	 
    /**
     * Marks the flow state as exited with the given localized error.
     * @param fs the flow state to exit
     * @param errorCode the error code
     * @param subs the message substitutions
     */
  private static void setError (FlowState fs, String errorCode, Object[] subs)
  {
    // FlowExit.signalOptions[1] is the exit signal used when a global variable is missing.
    FlowExit flowExit = new FlowExit(new Values (new Object[][]{{"from", "$flow"},{"signal", FlowExit.signalOptions[1]}}));
    flowExit.setLocalizedExceptionInfo(errorCode,"",subs);
    fs.setExit(flowExit);
    // Marking the state done makes the flow stop after the current step.
    fs.setDone(true);
  }
}
