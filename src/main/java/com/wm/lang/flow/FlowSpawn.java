package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/** 
 * Spawns a Flow Service from within a Flow Service.
 */
public class FlowSpawn extends FlowElement
{
    public static final String KEY_SPAWN_INPUT = "input";
    public static final String KEY_SPAWN_FLOWID = "flowId";
    public static final String KEY_SPAWN_SERVICE = "service";
    MapWmPathInfo inputPath;
    MapWmPathInfo flowIdPath;
    NSName service;


    /**
     * Constructor that takes a Values.
     * Subclass constructors must accept a records, definition values,
     * or a definition data. 
     */
    public FlowSpawn(Values val)
    {
        super(val);
        type = "SPAWN";
    }

    /**
     * Get properties definition.
     */
    @Override
	public NSRecord getProperties()
    {
        // get name and description
        NSRecord params = super.getProperties();
        
        // add the spawn fields
        params.addField(new NSField(null, KEY_SPAWN_INPUT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_SPAWN_FLOWID, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_SPAWN_SERVICE, NSField.FIELD_STRING, NSField.DIM_SCALAR));

        return params;           
    }

    /**
     * Get the spawn service name. 
     */
    public NSName getService()
    {
        return service;
    }

        /**
         * Get the service for this NSName.
         * @param  ns  the Namespace for which to get the service
         * @param  name   NSName for which to get the service
         * @return the service
         */
    public NSService getService (Namespace ns, NSName name)
    {
        // Returns null when the name is unknown or refers to a node that is not a service.
        NSNode svc = ns.getNode(name);
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE))
        {
            return ((NSService) svc);
        }
        return null;
    }

    /**
     * Does this element have any sub-nodes.
     * @return false, a spawn element is a leaf.
     */
    @Override
	public boolean hasNodes()
    {
        return false;
    }

    /**
     * Get the spawn input path. 
     */
    public String getInputPath()
    {
        // Returns null when no input path has been set.
        return inputPath == null ? (String)null : inputPath.getPathString();
    }
    
    /**
     * Get the spawn flow-id path. 
     */
    public String getFlowIdPath()
    {
        // Returns null when no flow-id path has been set.
        return flowIdPath == null ? (String)null : flowIdPath.getPathString();
    }    
    
    /**
     * Set the spawn service name. 
     */
    public void setService(NSName service)
    {
        this.service = service;
    }

    /**
     * Get the element Values for a design-time flow service tree.
     */
    @Override
	public Values getValues()
    {
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;

        Object[][] o =
        {
           { KEY_SPAWN_INPUT, inputPathString },
           { KEY_SPAWN_FLOWID, flowIdPathString },
           { KEY_SPAWN_SERVICE, service != null ? service.toString() : null }
        };
        return super.getValues().copyFrom( new Values( o ) );
    }

    /**
     * Set the element Values for a design-time flow service tree.
     */
    @Override
	public void setValues(Values val)
    {
        super.setValues(val);
        // All three fields are replaced on every call. A key missing from val is passed to create
        // as null, so a partial Values does not keep the earlier paths or service.
        inputPath = MapWmPathInfo.create(val.getString(KEY_SPAWN_INPUT));
        flowIdPath = MapWmPathInfo.create(val.getString(KEY_SPAWN_FLOWID));
        service = NSName.create(val.getString(KEY_SPAWN_SERVICE));
    }

    /**
     * Get the element as an IData for a design-time flow service tree.
     */
    @Override
	public IData getAsData()
    {
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;

        IData val = super.getAsData();
        // put the elements into the tree
        IDataCursor ic = val.getCursor();
        IDataUtil.put( ic, KEY_SPAWN_INPUT, inputPathString );
        IDataUtil.put( ic, KEY_SPAWN_FLOWID, flowIdPathString );
        IDataUtil.put( ic, KEY_SPAWN_SERVICE, service != null ? service.toString() : null );
        ic.destroy();

        return val;
    }

    /**
     * Set the element from an IData for a design-time flow service tree.
     */
    @Override
	public void setFromData(IData val)
    {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        // The same fields as setValues, read from an IData through a cursor. This keeps both
        // design-time forms in step.
        inputPath = MapWmPathInfo.create(IDataUtil.getString( ic, KEY_SPAWN_INPUT));
        flowIdPath = MapWmPathInfo.create(IDataUtil.getString( ic, KEY_SPAWN_FLOWID));
        service = NSName.create(IDataUtil.getString( ic, KEY_SPAWN_SERVICE));
        ic.destroy();
    }


    // stack methods


    /**
     * Set the state Values for sweeping over element state.
     */
    @Override
	public void setStateValues(Values val)
    {
        super.setStateValues(val);

        // A spawn keeps no run-time fields of its own, so restoring state only reapplies the
        // definition values.
        setValues(val);
    }


    /**
     * Initialize the element; nothing to do for a spawn.
     */
    @Override
	public void init(FlowState state)
    {}


    /**
     * Invoke the element.
     */
    @Override
	public void invoke(FlowState state) 
    {
    	if ( JournalLogger.isLogEnabled(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3) )
    		JournalLogger.log(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getDebugLabel(), state.toString());

        // The spawn does nothing else when invoked. It never sets the done flag itself and only
        // honours an exit request from the state.
        if (state.shouldExit(this)) 
        {
            state.willExit();
        } 
    }

    /**
     * Get the element Values that can be reported without recursing into
     * subnodes.
     * may be overriden by subclasses.
     *
     * @return  the element's reportable Values.
     */
    @Override
	public Values getReportable()
    {
        String inputPathString = inputPath != null ? inputPath.getPathString() : null;
        String flowIdPathString = flowIdPath != null ? flowIdPath.getPathString() : null;

        Object[][] o =
        {
           { KEY_SPAWN_INPUT, inputPathString },
           { KEY_SPAWN_FLOWID, flowIdPathString },
           { KEY_SPAWN_SERVICE, service != null ? service.getNodeName().toString() : null }
        };

        return super.getReportable().copyFrom( new Values( o ) );
    }
}
