package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Defines a container class for Map nodes.
 *
 * The top level object for the Flow language map editor.
 * Most of its complexity is hidden in the methods of 
 * <code>MapCompiler</code> and <code>MapValidator</code>.
 *
 */
public class FlowMap extends FlowElement {

	/**
	 * The map is an independent (standalone) unit.
	 */
	public static final String MODE_STANDALONE = "STANDALONE";

	/**
	 * The map is the input map of a invoke node.
	 */
	public static final String MODE_INPUT = "INPUT";

	/**
	 * The map is the output map of a invoke node.
	 */
	public static final String MODE_OUTPUT = "OUTPUT";
	
	/**
     * The map is the input map of a invoke node where a user wants to directly map 0 or many fields from input 
     * to output if the name is same. 
     */
	public final static String MODE_INVOKEINPUT = "INVOKEINPUT";
	
	/**
     * The map is the output map of a invoke node where a user wants to directly map that will only copy explicitly mapped fields.
     */
	public final static String MODE_INVOKEOUTPUT = "INVOKEOUTPUT";

	/**
	 * @see FlowElement#getValues
	 * @see FlowElement#setValues
	 * @see #getValues
	 * @see #setValues
	 */
	public static final String KEY_MODE = "mode";

	/**
	 * @see FlowElement#getValues
	 * @see FlowElement#setValues
	 * @see #getValues
	 * @see #setValues
	 */
	public static final String KEY_TARGET = "target";

	/**
	 * @see FlowElement#getValues
	 * @see FlowElement#setValues
	 * @see #getValues
	 * @see #setValues
	 */
	public static final String KEY_SOURCE = "source";
    
    /**
     *  @see FlowElement#getReportable
     */
    public static final String HAS_EXPLICIT_MAPPING = "hasexplicitmapping"; 

    public static final String[] MODE_OPTIONS = { MODE_STANDALONE,MODE_INPUT,MODE_OUTPUT,MODE_INVOKEINPUT,MODE_INVOKEOUTPUT};

	/**
	 * @undocumented
	 */
	static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";

	// store the value of mode
	String mode;
	
	/**
	 * @undocumented
	 */
	MapCompiler compiler;

	/**
	 * @undocumented
	 */
	MapValidator validator;

	/**
	 * Holds target schema
	 * @see FlowMap#KEY_TARGET
	 */
	Values target;

	/**
	 * Holds source schema
	 * @see FlowMap#KEY_SOURCE
	 */
	Values source;

	private NSRecord targetRec;
	private NSRecord sourceRec;

	private boolean isSchemaInit = false;	// do schema inits
	
	/**
     * boolean value of true if a user now allows to copy object to same field name , false otherwise. 
     */
	boolean invokeSameCopy;
	
	/**
	 * indicates that the map contains disabled service invokes
	 */
	private boolean disabledNodes = false;


	/**
	 * @undocumented
	 */
	public FlowMap(Values val) {
		super(val);
		type = "MAP";
		validator = new MapValidator(this);
	}

	/**
	 * Initialize copy method based on the copy mode selected by a user and the type of the map.
	 * Implicit and explicit mapping are treated differently depending on the map type. 
	 */
	@Override
	public void init(Namespace ns) {
		// Order matters. The schema records must exist, and the child invoke maps must be
		// initialised, before compiler.init() receives the records.
		validator.validate();
		compiler = new MapCompiler(this);

		initSchema(ns);	// init schema first

		// initialize child maps
		FlowMapInvoke[] nodes = validator.getInvokeMaps();
		if (nodes != null) {
			for (int i=0; i<nodes.length; i++) {
				FlowMap fm = nodes[i].input_map;
				if (fm != null) {
					fm.init(ns);
				}
				fm = nodes[i].output_map;
				if (fm != null) {
					fm.init(ns);
				}
			}
		}

		compiler.init(sourceRec, targetRec);

		// mark whether the map contains disabled nodes
		Object[] tempNodes = compiler.getExecNodes();
		// This precomputes whether the filtering pass in invoke() is needed, so maps without
		// disabled nodes skip it on every run.
		if ( tempNodes != null ) {
			for(int i=0; i<tempNodes.length; i++)   {
				if ( tempNodes[i] instanceof FlowMapInvoke ) {
					if ( !((FlowElement)tempNodes[i]).isEnabled() ) {
						disabledNodes = true;
					}
				} else if ( tempNodes[i] instanceof SuperMapCopy ) {
					if ( ((SuperMapCopy)tempNodes[i]).getMapInvoke() == null ) {
						disabledNodes = true;
					}
					else if ( !((SuperMapCopy)tempNodes[i]).getMapInvoke().isEnabled() ) {
						disabledNodes = true;
					}
				}
			}
		}
	}

	/**
	 * Execute this map.
	 */
	@Override
	public void invoke(FlowState state) {
		if (state.getMapLog() != null) {
			MapError mapLog = state.getMapLog();
			mapLog.logLastField(null);
			mapLog.addLogs(state.getPipeline());
		}
		try {
			invoke(state.getPipeline(),state);
			// A standalone map finishes its flow state when it runs in one go. When stepping,
			// finishing is left to the step logic.
			if (MODE_STANDALONE.equals(mode) && !state.isStepMap()) {
				state.setDone(true);
			}
		}
		finally {
			// The logs added before the run are always removed, even if a node throws.
			if (state.getMapLog() != null) {
				MapError mapLog = state.getMapLog();
				mapLog.removeLogs(state.getPipeline());
			}
		}
	}
	
	/**
	 * Execute this map.
	 */
	public void invoke(IData pipeline) {
		invoke(pipeline, null);
	}

    /**
     * Returns the pipeline, or a clone of the pipeline according to
     * the compiler tag <code>compiler.clonePipeline</code> 
     *
     */
    private IData getPipelineOrClone( IData pipeline ) {
        return compiler.clonePipeline() ? 
                       MapUtil.cloneIDataObject( pipeline ) : 
                       pipeline;
    }//end getPipelineOrClone

    /**
     * Shared sentinel that is compared by identity only, never by content. It marks "no working
     * copy made yet in this run", so the pipeline is cloned at most once per run, and only when
     * some node needs the copy.
     */
    private static final IData NOT_YET_CLONED = IDataFactory.create();

	/**
	 * Execute this map.
	 */
	private void invoke(IData pipeline, FlowState fs) {
        IData cloned = NOT_YET_CLONED;
        
        Object[] nodes = compiler.getExecNodes();
        
        // disabledNodes is worked out once in init(). Disabled invokes, and super copies whose
        // invoke is missing or disabled, are dropped here. The step counter then only counts
        // runnable nodes.
        if ( disabledNodes && nodes != null ) {
            ArrayList enabledNodes = new ArrayList( nodes.length );
            for(int i=0; i<nodes.length; i++)   {
                if ( nodes[i] instanceof FlowMapInvoke ) {
                    if ( ((FlowElement)nodes[i]).isEnabled() ) {
                        enabledNodes.add( nodes[i] );
                    }
                } else if ( nodes[i] instanceof SuperMapCopy ) {
                    if ( ((SuperMapCopy)nodes[i]).getMapInvoke() != null && ((SuperMapCopy)nodes[i]).getMapInvoke().isEnabled() ) {
                        enabledNodes.add(nodes[i]);
                    }
                } else {
                    enabledNodes.add( nodes[i] );
                }
            }
            nodes = enabledNodes.toArray();
        }
        
		// An empty map still has to end a stepping session. Otherwise the caller would keep
		// stepping into a map that has nothing to run.
		if(nodes == null || nodes.length == 0){
			if(fs != null && fs.isStepMap()){
				fs.setDone(true);
				fs.setStepMap(false);
			}
			return;
		}

		// In step mode each call runs one node. getNextMap() counts calls and is not a node index.
		// With 3 nodes, the value moves 0→1→2→3→-1. On those calls first is -1, 0, 1 and 2. The
		// call with first = -1 runs nothing and only records nodes[0] as the next node. The call
		// after the state reaches -1 ends the map.
		int first = 0;
		int last = nodes.length;

		if(fs!=null){
			if(fs.isStepMap()){
				// we are stepping thru this map
				int nextMap = fs.getNextMap();
				// A negative value means the last node already ran on the previous step. Reset the
				// stepping state and report the map as finished without running anything.
				if(nextMap < 0){
					fs.setDone(true);
					fs.setNextMap(0);
					fs.setStepMap(false);
					fs.setChildResults(null);
					return;
				}
				nextMap++; // next node
				// Once the counter passes the node count, -1 is stored. That makes the following
				// call the terminating one.
				if(nextMap > last){
					fs.setNextMap(-1);
				}else{
					fs.setNextMap(nextMap);
				}
				// The counter is two ahead of the index of the node to run now, so first may be -1
				// on the opening step. The loop then runs at most the single node [first,
				// first+1).
				first = nextMap-2; 	// last node we executed
				last = first+1;
			}
		}

		if(first >= 0){
			boolean isMapInvoke = false;
			//If first node is being executed set the mapInvokeError attribute to false
			if(first == 0 && fs != null){
				fs.setMapInvokeError(false);
			}
			if(fs!=null){
				// From the second node on, a stepped run reuses the copy saved in the state. Every
				// step therefore reads the same snapshot that the first copy, set or invoke
				// produced. Without this, each step would clone afresh.
				if(fs.isStepMap() && (first!=0)){
					// if we a stepping thru this node, use the copy of the pipeline
					// for all nodes from second thru last

					// if not we'll use the compiler's value of clonePipeline
					if(fs.getClonedCopy() != null){
						cloned = fs.getClonedCopy();
					}
				}
			}
			for(int i=first; i<last; i++) {
				if(nodes[i] instanceof FlowMapCopy) {
					FlowMapCopy copy = (FlowMapCopy)nodes[i];
					// Copies to a field of the same name are skipped at run time, and they do not
					// trigger the clone.
					if (!copy.isSameFieldCopy()) {
						if (cloned == NOT_YET_CLONED) {
							cloned = getPipelineOrClone(pipeline);
							if(fs!=null){
								if(fs.isStepMap()){
									fs.setClonedCopy(cloned);
								}
							}
						}

						// Values are read from the clone when one is made, so a copy sees the
						// pipeline as it was before this map changed it.
						copy.copy(pipeline, cloned);
					}
					
				} else if(nodes[i] instanceof FlowMapSet) {
					if (cloned == NOT_YET_CLONED) {
						cloned = getPipelineOrClone(pipeline);
						if(fs!=null){
							if(fs.isStepMap()){
								fs.setClonedCopy(cloned);
							}
						}
					}
					((FlowMapSet)nodes[i]).set(pipeline, fs);
					// An exit raised by a set stops the map at once. The later nodes and the
					// deletion of marked fields at the end are skipped.
					if(fs != null && fs.getExit() != null){
						return;
					}
				} else if(nodes[i] instanceof FlowMapDelete) {
					// mark a node for deletion
					((FlowMapDelete)nodes[i]).markDelete(pipeline);

				} else if(nodes[i] instanceof FlowMapInvoke) {
					if ( ((FlowMapInvoke)nodes[i]).isEnabled() ) {
						if (cloned == NOT_YET_CLONED) {
							cloned = getPipelineOrClone( pipeline );
							if(fs!=null){
								if(fs.isStepMap()){
									fs.setClonedCopy(cloned);
								}
							}
						}
						((FlowMapInvoke)nodes[i]).invokeService(cloned, fs);
						isMapInvoke = true;
					}
				} else if(nodes[i] instanceof SuperMapCopy) {
					if (((SuperMapCopy)nodes[i]).getMapInvoke().isEnabled()) {
						//perform super map copy
						((SuperMapCopy)nodes[i]).copy(pipeline);
					}
				}

				// Marked fields are removed only after the last node has run. In step mode this
				// happens only on the final step, so earlier steps still see the fields.
				if (i == nodes.length-1) {
					//execute at the end of the loop
					deleteMarkedNodes(pipeline);
					
					// Invoke errors are cleared only if an invoke ran in this call and none of
					// them flagged an error.
					if (isMapInvoke && fs != null) {
						if ( !fs.isMapInvokeError()) {
							fs.clearLastErrorInfo();
						}
					}
				}
			}
		}
        
		if(fs!=null){
			if(fs.isStepMap()){
				// The path of the node to run next is exposed for stepping. A super copy needs two
				// entries: the invoke's path and the copy's path within that invoke's output map.
				if(fs.getNextMap() < 0){
					fs.supermapPath = null;
				}else{
					// node to be executed next
                    
                    Object nextItem = nodes[first+1];
                    if (nextItem instanceof FlowMapInvoke) {
                        FlowMapInvoke nextNode = (FlowMapInvoke) nextItem;
                        fs.supermapPath = new String[]{nextNode.donor.getPathByRef()};
                    }
                    else if (nextItem instanceof SuperMapCopy) {
                        SuperMapCopy nextNode = (SuperMapCopy) nextItem;
                        FlowMapInvoke fmi = nextNode.getMapInvoke();
                        fs.supermapPath = new String[] {fmi.donor.getPathByRef(), nextNode.getMapCopy().getPathByRef(fmi.donor.getOutputMap())};
                    }
                    else {
                        FlowElement nextNode = (FlowElement) nextItem;
                        fs.supermapPath = new String[]{nextNode.getPathByRef()};
                    }
				}
			}
		}
        
		//set the children results to null.  During stepMap the results will get set
		if(fs != null) 
			fs.setChildResults(null);
	}
	
	void deleteMarkedNodes(IData pipeline){
		FlowMapDelete[] deletes = compiler.getDeleteMaps();
		
		if ( deletes == null ) {
			return;
		}
		
        for (int i = 0; i < deletes.length; i++) {
            // delete a node
			deletes[i].deleteMarker(pipeline);
        }
	}

	/**
	 * @undocumented
	 */
	public void invokeInputPipelet(IData pipeline, IData pipelet, FlowState fs) {

		Object[] nodes = compiler.getExecNodes();
		if (nodes == null) {
			return;
		}

		for(int i=0; i<nodes.length; i++) {
			if(nodes[i] instanceof FlowMapCopy) {
				((FlowMapCopy)nodes[i]).copy(pipelet, pipeline, pipeline);
			} else if(nodes[i] instanceof FlowMapSet) {
				((FlowMapSet)nodes[i]).set(pipelet, pipeline, fs);
				// fs must not be null here once a set node is reached.
				if(fs.getExit() != null){
					return;
				}
			}
		}
	}

	/**
	 * @undocumented
	 */
	public void invokeOutputPipelet(IData pipeline, IData pipelet) {

		Object[] nodes = compiler.getExecNodes();
		if (nodes == null) {
			return;
		}

		for(int i=0; i<nodes.length; i++) {
			if(nodes[i] instanceof FlowMapCopy) {
				((FlowMapCopy)nodes[i]).copy(pipeline, pipelet);
			}
		}
	}

	/**
	 * Add a <i>valid</i> node to this map.
	 */
	@Override
	public void addNode(FlowElement node) {

		if (isValid(node)) {
			super.addNode(node);
			if (validator != null) {
				validator.addAssignedField(node);
			}
		}
	}

	/**
	 * @undocumented
	 */
	@Override
	public void insertNodeAt(FlowElement node, int index) {

		if (isValid(node)) {
			super.insertNodeAt(node, index);
			if (validator != null) {
				validator.addAssignedField(node);
			}
		}
		else {
			System.err.println("Rejecting: " + node);
		}
	}

	/**
	 * @undocumented
	 */
	@Override
	public void deleteNode(FlowElement node) {

		super.deleteNode(node);
		if (validator != null) {
			validator.deleteAssignedField(node);
		}
	}

	/**
	 * @undocumented
	 */
	@Override
	public void deleteNodeAt(int index) {

		FlowElement node = getNodeAt(index);
		super.deleteNodeAt(index);
		if (validator != null) {
			validator.deleteAssignedField(node);
		}
	}

	// -----------------------------

	/**
	 * @undocumented
	 *
	 * Get the invoke transformers that are invalid, or null
	 * if there is no validator.
	 */
	public FlowMapInvoke[] getInvalidTransformers() {
		if (validator != null) {
			return validator.getInvalidTransformers();
		}
		return null;
	}

	// -----------------------------

	/**
	 * Return an Values representation of this object. 
	 */
	@Override
	public Values getValues() {

		Values parData = super.getValues();

		// A null mode is written out as STANDALONE, the same default that setValues and
		// setFromData apply on read.
		parData.put(KEY_MODE, (mode == null ? MODE_STANDALONE : mode));

		String s = encodeValues(source);
		if (s != null) {
			parData.put(KEY_SOURCE, s);
		}

		s = encodeValues(target);
		if (s != null) {
			parData.put(KEY_TARGET, s);
		}
		return parData;
	}

	/**
	 * Initialize thie object from an Values.
	 */
	@Override
	public void setValues(Values val) {

		if (val == null) {return;}

		super.setValues(val);

		mode = val.getString(KEY_MODE);
		if(mode == null){
			mode = MODE_STANDALONE;
		}

		target = decodeValues(val.getString(KEY_TARGET));
		source = decodeValues(val.getString(KEY_SOURCE));
		// The records are dropped so that the next init() rebuilds them from the newly loaded
		// schema values.
		targetRec = null;
		sourceRec = null;
		isSchemaInit = false;
	}

	/**
	 * @undocumented
	 *
	 * Return an IData representation of this object. 
	 */
	@Override
	public IData getAsData() {

		IData parData = super.getAsData();

		IDataCursor ic = parData.getCursor();
		IDataUtil.put(ic, KEY_MODE, (mode == null ? MODE_STANDALONE : mode));

		if (source != null) {
			IDataUtil.put(ic, KEY_SOURCE, source);
		}

		if (target != null) {
			IDataUtil.put(ic, KEY_TARGET, target);
		}
		ic.destroy();

		return parData;
	}

	/**
	 * Initialize thie object from an IData.
	 */
	@Override
	public void setFromData(IData val) {

		if (val == null) {return;}

		super.setFromData(val);

		IDataCursor ic = val.getCursor();
		mode = IDataUtil.getString(ic, KEY_MODE);
		if(mode == null){
			mode = MODE_STANDALONE;
		}

		target = Values.use(IDataUtil.getIData(ic, KEY_TARGET));
		source = Values.use(IDataUtil.getIData(ic, KEY_SOURCE));
		ic.destroy();
		targetRec = null;
		sourceRec = null;
		isSchemaInit = false;
	}

	XMLCoder xmlCoder;

	XMLCoder getXMLCoder() {
		if (xmlCoder == null) {
			xmlCoder = new XMLCoder(true);
			xmlCoder.setUseXMLHeader(false);
		}
		return xmlCoder;
	}

	String encodeValues(Values val) {

		if (val == null) { return null;}
	
		// The schema is wrapped under the key "xml". decodeValues reads back the same key.
		Object[][] in = {{"xml", val}};

		XMLCoder coder = getXMLCoder();
		try {
			byte[] encData = coder.encodeToBytes(new Values(in));
			return new String(encData, "UTF8");
		}
		catch (Exception e) {
			if (JournalLogger.isLogEnabled(17, JournalLogger.FAC_FLOWMAP, JournalLogger.ERROR)) {
				JournalLogger.log(17, JournalLogger.FAC_FLOWMAP, JournalLogger.ERROR, e.toString());
			}
			return null;
		}
	}

	Values decodeValues(String str) {

		if (str == null || str.length() == 0) {
			return null;
		}

		XMLCoder coder = getXMLCoder();
		try {
			// The coder is set up without writing a header, so one is added before decoding when
			// the stored text lacks it.
			str = addXMLHeader(str);
			Values decData = coder.decodeFromBytes( str.getBytes("UTF8"));
			return decData.getValues("xml");
		}
		catch (Exception e) {
			if (JournalLogger.isLogEnabled(18, JournalLogger.FAC_FLOWMAP, JournalLogger.ERROR)) {
				JournalLogger.log(18, JournalLogger.FAC_FLOWMAP, JournalLogger.ERROR, e.toString());
			}
		}
		return null;
	}

	/**
	 * @undocumented
	 */
	protected String addXMLHeader(String data) {

		if ((data != null) && (!(data.startsWith("<?xml")))) {
			data = XMLHEADER + data;
		}
		return data;
	}


	/**
	 * Set the "mode".
	 * @see #getMode
	 * @see #MODE_STANDALONE
	 * @see #MODE_INPUT
	 * @see #MODE_OUTPUT
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Get the "mode" string.
	 * @see #setMode
	 * @see #MODE_STANDALONE
	 * @see #MODE_INPUT
	 * @see #MODE_OUTPUT
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Set the source and target schema information.
	 * CAVEAT: sourceSchema and targetSchema are compressed and then added to the map. 
	 */
	public void setSchemaInfo(NSRecord sourceSchema, NSRecord targetSchema) {
		// compress deep clones of the original schemas
		sourceRec = compressSchema((NSRecord)sourceSchema.deepClone(), "source");
		targetRec = compressSchema((NSRecord)targetSchema.deepClone(), "target");
		source = getRecordValues(sourceRec);
		target = getRecordValues(targetRec);
		
		sourceRec = null;
		targetRec = null;
		isSchemaInit = false;	// to be init later
	}

	/**
	 * Get the target schema information.
	 * @see #setSchemaInfo
	 */
	public NSRecord getTarget(Namespace ns) {
		return (target != null ? NSRecord.createRecord(ns, target) : null);
	}

	/**
	 * Get the source schema information.
	 * @see #setSchemaInfo
	 */
	public NSRecord getSource(Namespace ns) {
		return (source != null ? NSRecord.createRecord(ns, source) : null);
	}

	/**
	 * @undocumented
	 */
	void initSchema(Namespace ns) {
		targetRec = (target != null ? NSRecord.createRecord(ns, target) : null);
		sourceRec = (source != null ? NSRecord.createRecord(ns, source) : null);
		isSchemaInit = true;
	}
	
	/**
	 * Get the validator for the specified map
	 */
	public MapValidator getValidator() {
		return validator;
	}
	
	/**
	 * Get all map copy nodes
	 */
	public FlowMapCopy[] getCopyMaps() {
		return validator.getCopyMaps();
	}
	
	/**
	 * Get all map set nodes
	 */
	public FlowMapSet[] getSetMaps() {
		return validator.getSetMaps();
	}
	
	/**
	 * Get all map delete nodes
	 */
	public FlowMapDelete[] getDeleteMaps() {
		return validator.getDeleteMaps();
	}
	
	/**
	 * Get all map invoke nodes 
	 */
	public FlowMapInvoke[] getInvokeMaps() {
		return validator.getInvokeMaps();
	}
	/**
	 * Set copy mode.
	 */
	public void setCopyMode(boolean invokeSameCopy) {
		this.invokeSameCopy = invokeSameCopy;
	}
	
	/**
	 * Recursively change rec_ref in the target and source schemas from oldName
	 * to newName, then re-initialize the map.
	 */
	public void changeRecRefs(String newName, String oldName, Namespace ns) {
		changeRecRefs(target, newName, oldName);
		changeRecRefs(source, newName, oldName);
		init(ns);
	}
	
	/**
     * Analyzes the updated target/source records, and replaces any instances of the old
     * record name found in the rec_ref value with the new record name. (This recurses
     * into the fields of the record.)
     */
	void changeRecRefs(Values rec, String newName, String oldName) {	
		// Walks the whole field tree, so nested record references are renamed too. The match must
		// be exact.
		if ( rec == null || newName == null || oldName == null ) {
			return;
		}
		String recRef = rec.getString("rec_ref");
		if ( recRef != null && recRef.equals(oldName) ) { 
			rec.put("rec_ref", newName);
		}
		Values[] recFields = rec.getValuesArray("rec_fields");
		if ( recFields == null ) {
			return;
		}
		for ( int i = 0; i < recFields.length; i++ ) {
			changeRecRefs(recFields[i], newName, oldName);
		}
	}
	
	/**
     * Determine if a map node is valid.
     *
     * @param map the node to check
     */
	public boolean isValid(FlowElement map) {
		return validator.isValid(map);
	}

	/**
     * Get the validation result for a map node.
     *
     * @param map the node to check
     */
	public String getValidation(FlowElement map) {
		return validator.getValidation(map);
	}

	public boolean isValidAssignedField(String to) {
		return validator.isValidAssignedField(to);
	}

	public boolean isValidCopy(String from, String to) {
		return validator.isValidCopy(from, to, false); // copy method is ignored
	}

	public boolean isValidImplicit(String from, String to) {

		if (!(FlowMapCopy.isValidImplicit(from, to))) {
			return false;
		}
		return isValidCopy(from, to);
	}

	/**
	 * Return an Values representation of this object. 
	 */
	@Override
    public Values getReportable() {

		Values reportableData = super.getReportable();

		reportableData.put(KEY_MODE, (mode == null ? MODE_STANDALONE : mode));

        boolean explicitmapping = 
            (getCopyMaps() != null && getCopyMaps().length > 0) ||
            (getSetMaps() != null && getSetMaps().length > 0) ||
            (getDeleteMaps() != null && getDeleteMaps().length > 0);
            
        reportableData.put(HAS_EXPLICIT_MAPPING, explicitmapping ? Boolean.TRUE.toString() : Boolean.FALSE.toString());   
            
        FlowMapInvoke[] invokes = getInvokeMaps();
        if ( invokes != null ) {
            Vector mapinvokes = new Vector(invokes.length);
            for (int i=0; i<invokes.length; i++) {
                mapinvokes.addElement(invokes[i].getReportable());
            }
            reportableData.put("mapinvokenodes", mapinvokes);
        }
            
		return reportableData;
	}

	/**
	 * Returns a deep copy of this FlowMap with its own MapValidator,
	 * so that the clone does not share the validator of this map.
	 *
	 * @return an Object that is a copy of this FlowMap.
	 */
	@Override
	public Object deepClone() {
		FlowMap clone = (FlowMap)super.deepClone();
		// A new validator is bound to the clone. The validator keeps a reference to its owning
		// map, so sharing it would make the clone report on the original.
		clone.validator = new MapValidator(clone);
		
		return clone;
	}
	
	/**
	 * Override clone method.
	 *
	 * @return an Object that is a copy of this FlowMap.
	 */
	@Override
	public Object clone() {
		FlowMap fm = (FlowMap)super.clone();
		
		if (compiler != null) {
			fm.compiler = (MapCompiler)compiler.clone();
		}
		
		fm.validator = new MapValidator(fm);
		
		return fm;
	}
	
	@Override
	public void compressSchema(Namespace ns){
		if(target!=null){
			NSRecord record = NSRecord.createRecord(ns,target);
			record = compressSchema(record, "target");
			target = getRecordValues(record);
		}
		if(source!=null){
			NSRecord record = NSRecord.createRecord(ns,source);
			record = compressSchema(record, "source");
			source = getRecordValues(record);
		}
	}
	
	private Values getRecordValues(NSRecord record){
		if(record == null) return null;
		Values v = record.getValues();
		NSField[] children = record.getFieldNodes();
		if(children != null && children.length != 0){
			Values[] vals = new Values[children.length];
			for(int i=0; i<children.length; i++){
				if(children[i]!=null){
					if(children[i].getType()==NSField.FIELD_RECORD){
						vals[i] = getRecordValues((NSRecord)(children[i]));
					}else{
						vals[i] = children[i].getValues();
					}
				}
			}
			v.put("rec_fields", vals);
			return v;
		}
		return v;
	}
	
	/**
	 * Every field starts editable. Fields along the path of a copy, set, delete or nested invoke
	 * copy are then marked read-only. Finally any record still editable loses all its fields. What
	 * remains is the mapped paths only. A map with no nodes returns null, which drops that schema
	 * entirely.
	 */
	private NSRecord compressSchema(NSRecord record, String type){
		FlowElement[] nodes = getNodes();
		if(nodes == null || nodes.length == 0){
			return null;
		}
		if(record == null)return null;
		// Referenced records are kept as they are and are not trimmed.
		if(record instanceof NSRecordRef) return record;
		NSField[] fields = record.getFieldNodes();
		if(fields == null || fields.length == 0){
			return record;
		}
		boolean isTarget = type.equals("target");
		record.setUIEditable(true);
		markRecord(record);	// mark all sub recs and the fields in sub recs as editable
		for(int i=0; i<nodes.length; i++){
			if(nodes[i] instanceof FlowMapCopy){
				MapWmPathInfo pathInfo = isTarget ? ((FlowMapCopy)nodes[i]).getParsedTo() : ((FlowMapCopy)nodes[i]).getParsedFrom();
				filterRecord(record, pathInfo);
			}else if(nodes[i] instanceof FlowMapSet){
				// Set nodes only write to the target, so they never keep source fields.
				if(isTarget){
					filterRecord(record, ((FlowMapSet)nodes[i]).getParsedPath());
				}
			}else if(nodes[i] instanceof FlowMapDelete){
				filterRecord(record, ((FlowMapDelete)nodes[i]).getParsedPath());
			}else if(nodes[i] instanceof FlowMapInvoke){
				FlowMap map = (isTarget ? nodes[i].getOutputMap() : nodes[i].getInputMap());
				FlowMapCopy[] copys = null;
				
				if (map != null) {
					copys = map.getCopyMaps();
				}
				
				if(copys != null){
					for(int j=0; j<copys.length; j++){
						MapWmPathInfo pathInfo = (isTarget ? copys[j].getParsedTo() : copys[j].getParsedFrom());
						filterRecord(record, pathInfo);
					}
				}
			}
		}
		deleteRecord(record);
		return record;
	}
	
	private void filterRecord(NSRecord record, MapWmPathInfo path){
		if(record == null || path == null)return;
		WmPathItem[] items = path.getPathItems();
		NSRecord parent = record;
		NSField field;
		for(int i=0; i<items.length; i++){
			field = NSRecordWmPathProcessor.get(parent, items[i]);

			if(field == null)return;	// return if no field found
			field.setUIEditable(false);
			// Once the first path step matches, the top record becomes read-only, so deleteRecord
			// walks into it instead of clearing it.
			if(i==0)record.setUIEditable(false);	// set the record as read only
			// The path stops at the first field that is not a record, because it has no children
			// to walk into.
			if(field.getType() != NSField.FIELD_RECORD)return;	// return if field is not of record type
			parent = (NSRecord)field;
		}
	}
	
	private void markRecord(NSRecord record){
		NSField[] fields = record.getFieldNodes();
		if(fields == null)return;
		for(int i=0; i<fields.length; i++){
			fields[i].setUIEditable(true);
			if(fields[i].getType() == NSField.FIELD_RECORD) {
				markRecord((NSRecord)fields[i]);
			}
		}
	}
	
	private void deleteRecord(NSRecord record){
		// An editable record had no mapped field inside it, so all of its fields are removed
		// together.
		if(record.isUIEditable()){
			record.removeAllFields();
		}else{
			NSField[] fields = record.getFieldNodes();
			if(fields == null)return;
			for(int i=0; i<fields.length; i++){
				if(fields[i].getType() == NSField.FIELD_RECORD) {
					deleteRecord((NSRecord)fields[i]);
				}
			}
		}
	}
}
