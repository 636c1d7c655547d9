package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.CronJob;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.Reportable;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.lifecycle.LifecycleManager;
import com.wm.util.lifecycle.LifecycleTimerTask;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public abstract class FlowElement
    implements IDataPortable, ValuesCodable, Cloneable, Reportable
{
    // PUBLIC static final elements
    // these are used as both the code and the string 
    public static final String TYPE_ROOT = "ROOT";
    public static final String TYPE_INVOKE = "INVOKE";
    public static final String TYPE_BRANCH = "BRANCH";
    public static final String TYPE_RETRY = "RETRY";
    public static final String TYPE_SEQUENCE = "SEQUENCE";
    public static final String TYPE_LOOP = "LOOP";
    public static final String TYPE_MAP = "MAP";
    public static final String TYPE_EXIT = "EXIT";
    public static final String TYPE_NOTIFY = "NOTIFY";
    public static final String TYPE_SPAWN = "SPAWN";
    public static final String TYPE_WAIT = "WAIT";

    public static final String TYPE_MAPCOPY = "MAPCOPY";
    public static final String TYPE_MAPDELETE = "MAPDELETE";
    public static final String TYPE_MAPSET = "MAPSET";
    public static final String TYPE_MAPEMPTY = "MAPEMPTY";
    public static final String TYPE_MAPINVOKE = "MAPINVOKE";
    // END PUBLIC static finals

    // the actual data document keys used to store and retrieve data in various places.
    public static final String KEY_ELEMENT_COMMENT = "comment";
    public static final String KEY_ELEMENT_TYPE = "type";
    public static final String KEY_ELEMENT_NAME = "label";
    public static final String KEY_ELEMENT_SCOPE = "scope";
    public static final String KEY_ELEMENT_INPUT_MAP = "input_map";
    public static final String KEY_ELEMENT_TIMEOUT = "timeout";
    public static final String KEY_ELEMENT_CONDITION = "evaluate-labels";
    public static final String KEY_ELEMENT_EXPAND = "expand";
    public static final String KEY_ELEMENT_NODES = "nodes";
    public static final String KEY_ELEMENT_OUTPUT_MAP = "output_map";
    public static final String KEY_ELEMENT_DISABLED = "disabled";
    public static final String KEY_ELEMENT_INVISIBLE = "invisible";
    public static final String KEY_ELEMENT_XPOS = "x-pos";
    public static final String KEY_ELEMENT_YPOS = "y-pos";
    public static final String KEY_ELEMENT_XTAIL = "x-tail";
    public static final String KEY_ELEMENT_YTAIL = "y-tail";
    static final String KEY_ELEMENT_STATE_NODEINDEX = "nodeIndex";
    static final String KEY_ELEMENT_STATE_PIPESTART = "pipeStart";
    static final String KEY_ELEMENT_STATE_PIPEDONE = "pipeDone";
    static final String KEY_ELEMENT_STATE_ID = "ID";
    // END data keys

  // PUBLIC/PRIVATE/PROTECTED member variables
    String type;
    String name;
    String comment;
    String scope;

    CopyOnWriteArrayList<FlowElement> nodes;
    FlowMap input_map;
    FlowMap output_map;
    FlowElement parent;

    // string representation
    String timeout;                 // substitution syntax

    // evaluated strings
    String subsTimeout;             // substituted timeout string.
    Object[] timeoutSubList;        // vector of substitution substrings and positions.
    boolean expand;

    long timeout_ms;
    long jobTime;


    boolean isRegex;



    boolean hasBreakPoint = false;
    boolean hasWatchPoint = false;
    boolean disabled = false;
    boolean invisible = false;
    int xPos = 0;
    int yPos = 0;
    int xTail = 0;
    int yTail = 0;

    // for IS regex label matching
    PatternCompiler compiler;
    PatternMatcher matcher;
    Pattern pattern;
    CronJob timeoutTask;
    boolean inputMapOnly;
    boolean outputMapOnly;

    // runtime state
    int id;
    int nodeIndex;
    boolean pipeStart = true;
    boolean pipeDone = false;
    boolean isCondition = false;
  // END PUBLIC/PRIVATE/PROTECTED

    LifecycleTimerTask timerTask = null;

    public FlowElement(Values val) { setValues(val); }
    public FlowElement(IData val) { setFromData(val); }


    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public boolean equals(FlowElement fe) {
        // Elements are equal when their ids match, not by reference, so two distinct elements with
        // the same id compare equal; indexOf relies on this while indexByRef uses identity.
        return (fe.getID() == getID());
    }

    public String getName() {
        if (name == null)
            return null;
        if (name.length() == 0)
            return null;
        return name;
    }
    
    public String getDebugLabel() {
    	return name == null ? "" : name;
    }

    public void setName(String name) { this.name = name; }

    /**
     * Gets the "type" of this FlowElement from the flow types resource bundle.
     * It then performs a look-up and attempts to locate a resource that 
     * matches the type for display purpose.
     * @return The type of this FlowElement.
     */
    public String getDisplayType()
    {
        return getDisplayType(Locale.getDefault());
    }
    
    /**
     * Gets the "type" of this FlowElement based on the specified Locale from 
     * the flow types resource bundle.
     * It then performs a look-up and attempts to locate a resource that 
     * matches the type for display purpose.
     * 
     * @param locale The Locale to use for getting the localized type.
     * @return The type of this FlowElement.
     */
    public String getDisplayType(Locale locale)
    {
        // Using FlowTypesBundle to get the corresponding localized names of the flow types.
        ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.flow.resources.FlowTypesBundle", locale);

        // ResourceBundle.getBundle throws rather than returning null when no bundle is found, and
        // getString throws for a missing key, so an unknown type raises an exception instead of
        // reaching the fallback.
        if(bundle == null)
           return this.type;
        
        String local_type = bundle.getString(type);
        if(local_type == null || local_type.length() == 0)
           return this.type;        
        
        return local_type;
    }

    /**
     * An attempt to get a meaningful verbose name for label/text representation
     * of an element. If the flow element's label is available, it will be used.
     * For some element types, we will try to get more fancy.
     * @return The FlowElement's label or information contained inside the 
     *         FlowElement.
     */
    public String getVerboseName()
    {
        return getVerboseName(Locale.getDefault());
    }

    /**
     * An attempt to get a meaningful verbose name for label/text representation
     * of an element. If the flow element's label is available, it will be used.
     * For some element types, we will try to get more fancy.
     * 
     * @param locale The locale to use to get the verbose name.
     * @return The FlowElement's label or information contained inside the 
     *         FlowElement.
     */
    public String getVerboseName(Locale locale) {
        if (name != null && name.length() > 0) {
            return name;
        }

        // A MAPINVOKE element is cast to FlowInvoke; an element of that type that is not a
        // FlowInvoke throws ClassCastException.
        if (getFlowType().equals (TYPE_MAPINVOKE)) {
            FlowInvoke temp = (FlowInvoke) this;
            NSName service = temp.getService();
            if (service != null) {
                LocalizedException invokeError = new FlowException(FlowExceptionBundle.class,
                                                                   FlowExceptionBundle.TRANSFORMER,
                                                                   "", 
                                                                   service.getFullName()
                                                                  );
                return invokeError.getMsgOnly(locale);
            }
        }
        if (getFlowType().equals (TYPE_INVOKE)) {
            FlowInvoke temp = (FlowInvoke) this;
            NSName service = temp.getService();
            if (service != null) {
                LocalizedException invokeError = new FlowException(FlowExceptionBundle.class,
                                                                   FlowExceptionBundle.INVOKE_FOR,
                                                                   "", 
                                                                   service.getFullName()
                                                                  );
                return invokeError.getMsgOnly(locale);
            }
        }

        LocalizedException error = new FlowException(FlowExceptionBundle.class,
                                                     FlowExceptionBundle.UNLABELED,
                                                     "");
        String unlabeled = error.getMsgOnly(locale);
        // Unlabeled elements without a service are shown as the localized "unlabeled" text
        // followed by the display type.
        return (unlabeled + " " + getDisplayType(locale));
    }

    public String getComment() { return comment; }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getFlowType() { return type; }
    public long getTimeout() { return timeout_ms; }

    public void init(FlowState state) {
    }

    public void init(Namespace ns) {
        // The maps are initialized before the children, and the children recursively in list
        // order.
        if (input_map != null) input_map.init(ns);
        if (output_map != null) output_map.init(ns);
        FlowElement[] nodes = getNodes();
        if (nodes == null) return;
        if (nodes.length == 0) return;
        for(int i = 0; i < nodes.length; i++)
            nodes[i].init(ns);
    }


    public abstract void invoke (FlowState state);

    public NSRecord getProperties() {
        NSRecord params = new NSRecord(null);
        params.addField(new NSField(null, KEY_ELEMENT_COMMENT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_ELEMENT_SCOPE, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_ELEMENT_TIMEOUT, NSField.FIELD_STRING, NSField.DIM_SCALAR));

        NSField label = new NSField(null, KEY_ELEMENT_NAME, NSField.FIELD_STRING, NSField.DIM_SCALAR);
        IData hints = label.getHints();
        if (hints == null) {
            hints = IDataFactory.create();
            label.setHints(hints);
        }
        IDataCursor ic = hints.getCursor();
        ic.insertAfter("field_usereditable", String.valueOf(true));
        ic.destroy();
        label.setStringOptions(new String[] {"$default", "$null"});
        params.addField(label);
        return params;
    }

    /**
     * Subclasses that return false make every node add, insert and delete method a no-op.
     */
    public boolean hasNodes() { return true; }

    /**
     * Walks up the parent chain to the nearest FlowRoot and delegates to it; this assumes FlowRoot
     * overrides the method, otherwise the call would recurse forever. It returns null when no
     * FlowRoot ancestor exists.
     */
    public String getNSName() {
        FlowElement root = this;
        FlowElement tmp = root;
        while (tmp != null) {
            if (root instanceof FlowRoot) {
                return root.getNSName();
            }else{
                tmp = root.getParent();
                if (tmp != null) root = tmp;
            }
        }
        return null;
    }

    public boolean isExpired() {
        // With lifecycle support and a scheduled task, the task's triggered flag decides and
        // jobTime is ignored.
        if (LifecycleManager.isTimeoutSupported() && timerTask != null) {
            return timerTask.isTriggered();
        }
        // A jobTime of 0 means no deadline is pending; cancelTimer resets it to 0.
        if (jobTime == 0)
            return false;
        if (jobTime < System.currentTimeMillis()) {
            JournalLogger.log(16, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getVerboseName());
            return true;
        }
        return false;
    }


    public void setDone(boolean done) { pipeDone = done; }
    public boolean isDone() { return pipeDone; }

    public String getScope() {
        return scope;
    }
    public void setScope(String value) {
        scope = value;
    }

    public void setTimeoutString(String value) { 
        timeout = value;
        // When the timeout holds %var% references the sub list is non-null and timeout_ms is left
        // unchanged; the real value is computed per run in startTimer from the pipeline. A plain
        // timeout is converted once here.
        timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
        if (timeoutSubList == null)
            timeout_ms = convertTime(timeout);
    }
    public String getTimeoutString() { return timeout; }
    /**
     * Gets the full scope for this FlowElement.
     * This starts at the root of the flow and descends to the current FlowElement.
     * @return The full scope for this FlowElement.
     */
    public String getFullScope()
    {
       // Scopes are prepended while walking up, so a child scope "b" under a parent scope "a"
       // yields "a/b". Elements with a null or empty scope add no segment.
       StringBuffer fullScope = new StringBuffer();
       FlowElement  element = this;
       
       while (element != null)
       {
          String elemScope = element.getScope();
          if (elemScope != null && elemScope.length() > 0)
          {
              if (fullScope.length() > 0)
                  fullScope.insert(0,"/");
              fullScope.insert(0,elemScope);
          }
          
          element = element.getParent();
       }
       
       return fullScope.toString();
    }
    public FlowElement getNodeAt(int index) {
        if (nodes == null) return null;
        if (index < 0) return null;
        if (index < nodes.size())
            return nodes.get(index);
        return null;
    }
    /**
     * Replaces only an existing slot; an out-of-range index returns null and leaves the list
     * unchanged. The return value is the element that was replaced.
     */
    FlowElement setNodeAt(FlowElement node, int index) {
        FlowElement ret = getNodeAt(index);
        if (ret == null)
            return null;
        nodes.set(index, node);
        return ret;
    }

    public FlowElement[] getNodes() {
        if (nodes == null)
            return null;
        FlowElement[] e = new FlowElement[nodes.size()];
        nodes.toArray(e);
        return e;
    }
    public int getNodeCount() {
        return nodes != null ? nodes.size() : 0;
    }

    public void addNode(FlowElement node)
    {
        if (!hasNodes()) return;
        insertNodeAt(node, -1);
    }
    public void insertNodeAt(FlowElement node, int index)
    {
        if (!hasNodes()) return;

        if (nodes == null)
            nodes = new CopyOnWriteArrayList<FlowElement>();

        // A negative or too-large index appends to the end, which is how addNode appends with -1.
        if (index < 0 || index > nodes.size())
            nodes.add(node);
        else nodes.add(index, node);
        // The inserted node's parent is always set here, but deleteNode and the other delete
        // methods never clear it.
        node.parent = this;
    }

    public void deleteNode(FlowElement node) {
        if (!hasNodes()) return;
        if (nodes == null)
            return;
        nodes.remove(node);
    }
    public void deleteNodeAt(int index) {
        if (!hasNodes()) return;
        if (nodes == null)
            return;
        // Unlike getNodeAt, this does no range check, so an invalid index throws from the list.
        nodes.remove(index);
    }
    public void deleteAllNodes() {
        if (!hasNodes()) return;
        if (nodes == null)
            return;
        nodes.clear();
    }

    /**
     * Path segments come from indexOf, which matches by id, so siblings sharing an id all report
     * the first one's index; getPathByRef matches by identity instead.
     */
    public String getPath() {
        if (parent != null)
            return Strings.cat(parent.getPath(), "/", Integer.toString(parent.indexOf(this)));
        return "";
    }

    public String getPathByRef() {
        if (parent != null)
            return Strings.cat(parent.getPathByRef(), "/", Integer.toString(parent.indexByRef(this)));
        return "";
    }

    /**
     * Stops at the given ancestor, giving a path relative to it; if that ancestor is never
     * reached, the path runs up to the root.
     */
    public String getPathByRef(FlowElement home) {
        if ((parent == null) || (this == home))
            return "";

        return Strings.cat(parent.getPathByRef(home), "/", Integer.toString(parent.indexByRef(this)) );
    }

    public int getNodeIndex() { return nodeIndex; }
    public void nextNodeIndex() { nodeIndex++; }
    public void setNodeIndex(int i) { nodeIndex = i; }

    // package-level use only!!
    int indexOf(FlowElement fe)
    {
        if (nodes == null)
            return -1;

        for(int i=0; i < nodes.size(); i++)
            if (nodes.get(i).equals(fe))
                return i;
        return -1;
    }

    public int indexByRef(FlowElement fe)
    {
        if (nodes == null)
            return -1;

        for(int i=0; i < nodes.size(); i++)
            if (nodes.get(i) == fe)
                return i;
        return -1;
    }

    public FlowElement getNode(String type, String name)
    {
        if (type == null) return null;
        // Searches depth-first, this element first, then its maps and children; a null name
        // matches only an element whose name is also null.
        if (this.type.equals(type))
        {
            if (name == null && this.name == null)
                return this;
            if (this.name != null && this.name.equals(name))
                return this;
        }

        if (nodes == null)
            return null;

        // The input and output maps are searched inside the child loop, before each child, and
        // only when the element has a non-null child list, so an element with no children never
        // has its maps searched.
        for(int i=0; i < nodes.size(); i++) {
            //look into any input maps as well
            if (input_map != null) {
                FlowElement result = input_map.getNode(type,name);
                if (result != null)
                    return result;
            }
            if (output_map != null) {
                FlowElement result = output_map.getNode(type,name);
                if (result != null)
                    return result;
            }
            FlowElement fe = nodes.get(i);
            if (fe != null) {
                FlowElement result = fe.getNode(type,name);
                if (result != null)
                    return result;
            }
        }
        return null;
    }


    /**
     * The type string selects the subclass; an unknown or missing type, including ROOT and
     * MAPEMPTY, yields null, and callers then drop the entry silently.
     */
    public static FlowElement create(Values val)
    {
        if (val == null) return null;

        String type = val.getString(KEY_ELEMENT_TYPE);
        if (type == null) return null;

        if (type.equals(TYPE_INVOKE))
            return new FlowInvoke(val);
        if (type.equals(TYPE_SEQUENCE))
            return new FlowSequence(val);
        if (type.equals(TYPE_BRANCH))
            return new FlowBranch(val);
        if (type.equals(TYPE_RETRY))
            return new FlowRetry(val);
        if (type.equals(TYPE_LOOP))
            return new FlowLoop(val);

        if (type.equals(TYPE_MAP))
            return new FlowMap(val);


        if (type.equals(TYPE_EXIT))
            return new FlowExit(val);
        if (type.equals(TYPE_SPAWN))
            return new FlowSpawn(val);
        if (type.equals(TYPE_NOTIFY))
            return new FlowNotify(val);
        if (type.equals(TYPE_WAIT))
            return new FlowWait(val);

        if (type.equals(TYPE_MAPCOPY))
            return new FlowMapCopy(val);
        if (type.equals(TYPE_MAPDELETE))
            return new FlowMapDelete(val);
        if (type.equals(TYPE_MAPSET))
            return new FlowMapSet(val);
        if (type.equals(TYPE_MAPINVOKE))
            return new FlowMapInvoke(val);


        return null;
    }

    public String toString() { return type; }

    /**
     * A shallow copy: the clone shares the nodes list, maps and parent with this element until
     * deepClone replaces them.
     */
    public Object clone() {
        try {
            return (FlowElement)super.clone();
        }catch(CloneNotSupportedException e){}
        return null;
    }

    public Object deepClone() {
        FlowElement newElement = (FlowElement)clone();

        // clone any children
        if (newElement.nodes != null) {
            // copy nodes list
            newElement.nodes = (CopyOnWriteArrayList<FlowElement>)newElement.nodes.clone();

            CopyOnWriteArrayList<FlowElement> newNodes = newElement.nodes;

            // new clones replace old cloned references
            for(int i = 0; i < newNodes.size(); i++) {
                newNodes.set(i, (FlowElement)newNodes.get(i).deepClone());
                // Each cloned child is re-pointed at the new parent; the top-level clone keeps the
                // original parent.
                newNodes.get(i).setParent(newElement);
            }
        }

        // clone any maps since they are exposed directly
        if (newElement.input_map != null)
            newElement.input_map = (FlowMap)newElement.input_map.deepClone();
        if (newElement.output_map != null)
            newElement.output_map = (FlowMap)newElement.output_map.deepClone();

        return newElement;
    }

    public void setParent(FlowElement parent) { this.parent = parent; }
    public FlowElement getParent() { return parent; }

    public FlowElement getFlowRoot()
    {
        FlowElement root = this;
        while (root.getParent() != null)
            root = root.getParent();
        return root;
    }

    public boolean isCondition() { return isCondition; }
    public void setIsCondition(boolean flag) { isCondition = flag; }

    /**
     * Does this element contain the given element.
     * @param node The FlowElement to test to see if this 'contains' it.
     * @return true if 'this' element contains the given element.
     */
    public boolean containsNode(FlowElement node)
    {
        FlowElement parentNode = node.getParent();

        while (parentNode != null)
        {
          if (parentNode == this)
            return true;
          parentNode = parentNode.getParent();
        }

        return false;
    }

    /**
     * convert a string representation of a simple time to its value
     * in ms
     * @param string value representing a time value
     * @return long value of time in ms
     */
    public static long convertTime(String val) {
        long result = 0;
        char time = 's';
        if (val == null) return result;
        if (val.length() == 0) return result;
        // this might be a number all by itself
        try {
            // Long.parseLong rejects a trailing unit letter, so this throws for "2m" and falls
            // through to split off the last character.
            result = val != null ? Long.parseLong(val.toString()) : 0;
        } catch (NumberFormatException e) {
            // took a chance and didn't work
            // try parsing off last character and
            // use that as unit conversion
            time = val.charAt(val.length()-1);
            try {
                result = Long.parseLong(val.substring(0,val.length()-1));
            } catch (NumberFormatException ee) {
                // bad format (does not end with a number)
                // or only a unit character
                // define zero return value
                result = 0;
            }
        }
        // The unit defaults to seconds, so a bare number is read as seconds: "30" gives 30000 ms,
        // "2m" gives 120000, "1h" gives 3600000. An unknown unit such as "5x" keeps the number 5
        // unscaled, and "abc" or "s" alone gives 0. The multiplication is not checked for
        // overflow.
        switch (time) {
            case 'h':
                result *= 3600000;
                break;
            case 'm':
                result *= 60000;
                break;
            case 's':
                result *= 1000;
                break;
            default:
                // unknown unit, keep the parsed number
        }
        return result;
    }

    // delegate up so we only have one impl to keep up to date.
    /**
     * parse out the input string into a sequence of variables
     * or non-variables. returns a list of strings that will
     * alternate between non-variables and variables.
     * variables are expected to be bracketed with
     * leading and trailing '%' chars
     * an unterminated leading '%' is treated as any other
     * ascii character - it is included in the character data
     * i.e. the input string "zzz%abc" will return a result
     * of:
     *   <zzz"> , "abc" , <">
     * @param string to parse
     * @return array of string values,
     *   first usually non-var, then var, etc..
     */
    public static String[] parseVars(String str) {
        return MapSet.parseVars(str);
    }
    /**
     * replace the vars in the list with the corresponding string values
     * from the pipeline.  These should already exist
     * in the pipeline.  Otherwise, the var will not be replaced
     * and the default name of that var will be used.
     * @param string array of alternating non-var, then var, or leading/
     *   trailing var
     * @param pipeline data to use for var substitution
     * @return string substituted string.
     */
    protected String substituteVars(String[] list, Values pipeline) {
        StringBuffer sb = new StringBuffer();
        // Entries are consumed in non-var, var pairs; for a list of 5 entries the length rounds
        // down to 4, so two pairs are processed and the fifth entry is appended after the loop.
        int length = (list.length/2)*2; // intentional == round down
        for(int i = 0; i < length; i+=2) {
            sb.append(list[i]);
            String var = list[i+1];
            // A leading slash is stripped so "/a/b" and "a/b" address the same pipeline node.
            if (var.startsWith("/"))
                var = var.substring(1);
            // Only String values are substituted; a missing key or any non-String value is written
            // back as "%var%", so the output still shows which variable went unresolved.
            Object ob = pipeline.getNode(var);
            if (ob instanceof String) {
                sb.append((String)ob);
            }else{
                sb.append("%"+var+"%");
            }
        }
        // add the last odd item if any
        if (list.length/2*2 !=list.length) {
            sb.append(list[list.length-1]);
        }
        return sb.toString();
    }//end substituteVars

    // consistency or vtable methods for various element types
    public FlowMap getInputMap() { return input_map; }
    public FlowMap getOutputMap() { return output_map; }

    public void setInputMap(FlowMap input_map) {
        this.input_map = input_map;
        if (input_map != null) {
            input_map.setMode("INPUT");
            input_map.parent = this;
        }
    }

    public void setOutputMap(FlowMap output_map) {
        this.output_map = output_map;
        if (output_map != null) {
            output_map.setMode("OUTPUT");
            output_map.parent = this;
        }
    }

    public IData getAsData()
    {
        Vector tempNodes = null;
        // The input and output maps are serialized into the same nodes list after the children; on
        // load, createFlowElement separates them again by their mode.
        if(nodes != null && !nodes.isEmpty())// Only add 'nodes' if there's any.
        {
            tempNodes = new Vector();
            for(int i = 0; i < nodes.size(); i++)
                tempNodes.add(nodes.get(i));
        }
        else
        {
           tempNodes = new Vector();
        }
        
        if(input_map != null)
            tempNodes.addElement(input_map.getAsData());
        
        if(output_map != null)
            tempNodes.addElement(output_map.getAsData());

        // Only add if there's any values inside the Vector.
        if(tempNodes.isEmpty())
        {
            tempNodes = null;
        }
        
        IData values = IDataFactory.create();
        IDataCursor ic = values.getCursor();

        // Use attribute if not null
        if(comment != null)
            ic.insertAfter(KEY_ELEMENT_COMMENT, comment);
        
        if(scope != null)
            ic.insertAfter(KEY_ELEMENT_SCOPE,scope);
        
        ic.insertAfter(KEY_ELEMENT_TYPE,getFlowType());
        // getName turns an empty label into null, so "" and null are stored the same way.
        ic.insertAfter(KEY_ELEMENT_NAME,getName());

        // Only set 'nodes' if there's any.
        if(tempNodes != null)
            ic.insertAfter(KEY_ELEMENT_NODES, tempNodes);
        
        if(timeout != null)
            ic.insertAfter(KEY_ELEMENT_TIMEOUT, timeout);            

        // Flags and coordinates are written only when set or non-zero; readers default missing
        // keys to false and 0.
        if (disabled)
            ic.insertAfter(KEY_ELEMENT_DISABLED, "true");
        if (invisible)
            ic.insertAfter(KEY_ELEMENT_INVISIBLE, "true");
        if (isCondition)
            ic.insertAfter(KEY_ELEMENT_CONDITION, "true");
        if (expand)
            ic.insertAfter(KEY_ELEMENT_EXPAND, "true");

        if (xPos != 0)
            ic.insertAfter(KEY_ELEMENT_XPOS, String.valueOf(xPos));
        if (yPos != 0)
            ic.insertAfter(KEY_ELEMENT_YPOS, String.valueOf(yPos));
        if (xTail != 0)
            ic.insertAfter(KEY_ELEMENT_XTAIL, String.valueOf(xTail));
        if (yTail != 0)
            ic.insertAfter(KEY_ELEMENT_YTAIL, String.valueOf(yTail));

        ic.destroy();
        return values;
    }

    public void setFromData(IData val)
    {
        if (val == null) return;
        IDataCursor ic = val.getCursor();
        type = IDataUtil.getString(ic,KEY_ELEMENT_TYPE);
        name = IDataUtil.getString(ic,KEY_ELEMENT_NAME);
        comment = IDataUtil.getString(ic,KEY_ELEMENT_COMMENT);
        scope = IDataUtil.getString(ic,KEY_ELEMENT_SCOPE);

        if (ic.first(KEY_ELEMENT_DISABLED))
            disabled = IDataUtil.getBoolean(ic);
        if (ic.first(KEY_ELEMENT_INVISIBLE))
            invisible = IDataUtil.getBoolean(ic);
        if (ic.first(KEY_ELEMENT_CONDITION))
            isCondition = IDataUtil.getBoolean(ic);
        if (ic.first(KEY_ELEMENT_EXPAND))
            expand = IDataUtil.getBoolean(ic);

        xPos = IDataUtil.getInt(ic, KEY_ELEMENT_XPOS, 0);
        yPos = IDataUtil.getInt(ic, KEY_ELEMENT_YPOS, 0);
        xTail = IDataUtil.getInt(ic, KEY_ELEMENT_XTAIL, 0);
        yTail = IDataUtil.getInt(ic, KEY_ELEMENT_YTAIL, 0);

        // An empty scope is normalized to null so it is neither serialized nor adds a "/" segment
        // in getFullScope.
        if (scope != null)
           if (scope.length() == 0)
               scope = null;
        
        timeout = IDataUtil.getString(ic,KEY_ELEMENT_TIMEOUT);
        timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
        if (timeoutSubList == null)
            timeout_ms = convertTime(timeout);

        // a label enclosed in slashes is a regular expression
        if (name != null && name.length() >= 2 && name.startsWith("/") && name.endsWith("/"))
        {
            isRegex = true;
        }
        // Any failure while rebuilding children is logged, which can leave nodes null or partly
        // built; the element itself still loads.
        try {
            Vector tempnodes = vectorFromValues(this, IDataUtil.get(ic, KEY_ELEMENT_NODES));
            nodes = new CopyOnWriteArrayList<FlowElement>();
            if (tempnodes != null) {
                nodes.addAll(tempnodes);
            }
        }catch(Exception e) {
            if (JournalLogger.isLogEnabled(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
                JournalLogger.log(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getName(), e.toString());
            }
        }
        ic.destroy();
    }


    public Values getValues()
    {
        Vector tempNodes = null;
        if(nodes != null && !nodes.isEmpty()) // Only add 'nodes' if there's any.
        {
            tempNodes = new Vector();
            for(int i = 0; i < nodes.size(); i++)
                tempNodes.add(nodes.get(i));
        }
        else
        {
           tempNodes = new Vector();
        }
        
        if(input_map != null)
            tempNodes.addElement(input_map.getValues());
        
        if(output_map != null)
            tempNodes.addElement(output_map.getValues());

        // Only add if there's any values inside the Vector.
        if(tempNodes.isEmpty())
        {
            tempNodes = null;
        }
        
        Object[][]  o = {
            {KEY_ELEMENT_COMMENT, comment},
            {KEY_ELEMENT_SCOPE,scope},
            {KEY_ELEMENT_TYPE,getFlowType()},
            {KEY_ELEMENT_NAME,getName()},
            {KEY_ELEMENT_NODES, tempNodes},
            {KEY_ELEMENT_TIMEOUT, timeout},
            {KEY_ELEMENT_DISABLED, disabled ? "true" : null},
            {KEY_ELEMENT_INVISIBLE, invisible ? "true" : null},
            {KEY_ELEMENT_CONDITION, isCondition ? "true" : null},
            {KEY_ELEMENT_EXPAND, expand ? "true" : null},

            {KEY_ELEMENT_XPOS, xPos != 0 ? String.valueOf(xPos) : null},
            {KEY_ELEMENT_YPOS, yPos != 0 ? String.valueOf(yPos) : null},
            {KEY_ELEMENT_XTAIL, xTail != 0 ? String.valueOf(xTail) : null},
            {KEY_ELEMENT_YTAIL, yTail != 0 ? String.valueOf(yTail) : null}
        };
        return new Values(o);
    }

    public void setValues(Values val) {
        if (val == null) return;
        type = val.getString(KEY_ELEMENT_TYPE);
        name = val.getString(KEY_ELEMENT_NAME);
        comment = val.getString(KEY_ELEMENT_COMMENT);
        scope = val.getString(KEY_ELEMENT_SCOPE);

        disabled = val.getBoolean(KEY_ELEMENT_DISABLED);
        invisible = val.getBoolean(KEY_ELEMENT_INVISIBLE);
        isCondition = val.getBoolean(KEY_ELEMENT_CONDITION);
        expand = val.getBoolean(KEY_ELEMENT_EXPAND);

        xPos = val.getInt(KEY_ELEMENT_XPOS, 0);
        yPos = val.getInt(KEY_ELEMENT_YPOS, 0);
        xTail = val.getInt(KEY_ELEMENT_XTAIL, 0);
        yTail = val.getInt(KEY_ELEMENT_YTAIL, 0);

        // Same normalization as setFromData: an empty scope becomes null.
        if (scope != null)
           if (scope.length() == 0)
               scope = null;
        
        timeout = val.getString(KEY_ELEMENT_TIMEOUT);
        timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
        if (timeoutSubList == null)
            timeout_ms = convertTime(timeout);

        // a label enclosed in slashes is a regular expression
        if (name != null && name.length() >= 2 && name.startsWith("/") && name.endsWith("/"))
        {
            isRegex = true;
        }

        // As in setFromData, a failure while building children is logged and may leave the
        // child list incomplete.
        try {
            Vector tempnodes = vectorFromValues(this, val.get(KEY_ELEMENT_NODES));
            nodes = new CopyOnWriteArrayList<FlowElement>();
            if (tempnodes != null) {
                nodes.addAll(tempnodes);
            }
        }catch(Exception e) {
            if (JournalLogger.isLogEnabled(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
                JournalLogger.log(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getName(), e.toString());
            }
        }
    }

    public Values getStateValues() {

        Object[][] o = {
            {KEY_ELEMENT_STATE_NODEINDEX, String.valueOf(nodeIndex)},
            {KEY_ELEMENT_STATE_PIPESTART, String.valueOf(pipeStart)},
            {KEY_ELEMENT_STATE_PIPEDONE, String.valueOf(pipeDone)},
            {KEY_ELEMENT_STATE_ID, String.valueOf(id)}
        };
        return new Values(o);
    }

    /**
     * Restores only the runtime position and id saved by getStateValues; the structure of the
     * element is unchanged.
     */
    public void setStateValues(Values val) {
        nodeIndex = val.getInt(KEY_ELEMENT_STATE_NODEINDEX);
        pipeStart = val.getBoolean(KEY_ELEMENT_STATE_PIPESTART);
        pipeDone = val.getBoolean(KEY_ELEMENT_STATE_PIPEDONE);
        id = val.getInt(KEY_ELEMENT_STATE_ID);
    }

    // used to rebuild a vector of child nodes for a flow.
    public static Vector vectorFromValues(FlowElement parent, Object on) {
        // Accepts either a Vector or a Values[] of children; any other type, or null, yields null,
        // and the caller then keeps an empty list.
        if(on == null) return null;
        if(on instanceof Vector) {
            Vector v = (Vector)on;
            Vector nodes = new Vector(v.size());
            for(int i = 0; i < v.size(); i++) {
                createFlowElement(parent, v.elementAt(i), nodes);
            }
            return nodes;
        }
        if(on instanceof Values[]) {
            Values[] v = (Values[])on;
            Vector nodes = new Vector(v.length);
            for(int i = 0; i < v.length; i++) {
                createFlowElement(parent, v[i], nodes);
            }
            return nodes;
        }
        return null;
    }

    static void createFlowElement(FlowElement parent, Object v, Vector  nodes) {
        FlowElement next;
        if(v instanceof Values) {
            next = FlowElement.create((Values)v);
        }else if(v instanceof IData) {
            next = FlowElement.create(Values.use((IData)v));
        }else {
            // Entries that are neither Values nor IData must already be FlowElements, otherwise
            // the cast throws.
            next = (FlowElement)v;
        }
        if(next != null) {
            next.parent = parent;
            // input and output maps are attached to the parent, not added as nodes
            if(next.type != null && next.type.equals(FlowElement.TYPE_MAP) && !parent.type.equals(FlowElement.TYPE_ROOT)) {
                FlowMap fm = (FlowMap)next;
                // Only maps in INPUT, INVOKEINPUT, OUTPUT or INVOKEOUTPUT mode are attached to the
                // parent; a map in any other mode stays in the child list. Attaching a second
                // input or output map replaces the first.
                if(fm.mode.equals("INPUT") || fm.mode.equals("INVOKEINPUT")) {
                    parent.setInputMap(fm);
                }else if(fm.mode.equals("OUTPUT") || fm.mode.equals("INVOKEOUTPUT")) {
                    parent.setOutputMap(fm);
                }else {
                    nodes.addElement(next);
                }
            } else {
                nodes.addElement(next);
            }
        }
    }

    // for support of 'IS'
    synchronized boolean initPattern() {
        compiler = new Perl5Compiler();
        matcher      = new Perl5Matcher();

        try {
            // The surrounding slashes are stripped before compiling; names reach here only when
            // they were at least two characters long with slashes at both ends.
            String tmp = name.substring(1, name.length() - 1);
            pattern = compiler.compile(tmp, 32768);
            return true;
        } catch(MalformedPatternException mpe) {
            // log and stop treating this label as a regex
            if (JournalLogger.isLogEnabled(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
                JournalLogger.log(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getName(), mpe.toString());
            }
            // A label that does not compile is logged once and then treated as plain text, so
            // later calls skip the regex path.
            isRegex = false;
            return false;
        }

    }
    synchronized boolean isRegexMatch(Object keyVal)
    {
        if (keyVal == null) return false;
        String s = keyVal.toString();

        // The pattern is compiled lazily on first use; both methods are synchronized, so the
        // shared matcher is never used by two threads at once.
        if (pattern == null)
            if (!initPattern())
                return false;

        if (matcher.contains(s, pattern))
            return true;
        return false;
    }

    boolean isConditionMatch(Object pipeline) {
        if (pipeline == null) return false;
        if (!(pipeline instanceof IData))
            return false;
        try {
            // A malformed expression is logged and counts as no match, so it does not abort the
            // branch evaluation.
            if (ExpressionEvaluator.evalToBoolean(name, (IData)pipeline))
                return true;
            return false;
        }catch(MalformedExpressionException mpe) {
            if (JournalLogger.isLogEnabled(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
                JournalLogger.log(4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getName(), mpe.toString());
            }
            return false;
        }
    }

    // for support of label addressability
    boolean matches(Object keyVal, boolean isCondition)
    {
        // an unlabeled element matches only an empty key
        if (name == null)
            return (keyVal != null && keyVal.toString().equals(""));

        // In condition mode the label is evaluated as an expression against the pipeline passed as
        // keyVal, so keyVal must be an IData or the match fails.
        if (isCondition)
            return isConditionMatch(keyVal);

        // a null key matches only the "$null" label
        if (keyVal == null)
            return name.equals("$null");

        // Straight text...simple String equality match
        if (name.equals(keyVal.toString()))
            return true;

        // Test if it is a regex type string...if it is, run it through patterns
        if (isRegex)
            return isRegexMatch(keyVal);

        return false;
    }

    /**
     * Checks whether this element's label is "$default".
     * @return true if the label is "$default".
     */
    boolean isDefault() {
        if(name != null && name.equals("$default"))
            return true;
        return false;
    }
    /**
     * Starts a countdown for this node.  If it reaches zero seconds, then
     *   the service timed out and needs to be broadcast as a fail.
     */
    public void startTimer(FlowState state)
    {
         long computedTimeout;
         // A substituted timeout is re-read on every start, so a pipeline variable that resolves
         // to "" or a non-number yields 0 and no timer is scheduled.
         if(timeoutSubList != null) {
             subsTimeout = MapSet.substituteVars(timeoutSubList, state.getPipeline());
             computedTimeout = convertTime(subsTimeout);
         }else {
             computedTimeout = timeout_ms;
         }

         // Zero or negative means no timeout; neither a timer task nor a jobTime is set.
         if(computedTimeout > 0) {
             if (LifecycleManager.isTimeoutSupported()) {
                 // schedule on the Lifecycle Timer
                 boolean generateExit = true;
                 // non-sequence children of a sequence with exit-on mode 1 or 2 don't generate an exit
                 if ((parent != null ) && (FlowSequence.TYPE_SEQUENCE.equals(parent.type))){
                     FlowSequence flowSequence = (FlowSequence)parent;
                     if (((flowSequence.exiton == 1) || (flowSequence.exiton == 2)) && !FlowElement.TYPE_SEQUENCE.equals(type)){
                         generateExit = false;
                     }
                 }
                 
                 timerTask = new LifecycleTimerTask(LifecycleManager.getLifecycleHandler(),getVerboseName(), generateExit);
                 LifecycleManager.getTimer().schedule(timerTask, computedTimeout);
             } else {
                 // Without lifecycle timeout support, expiry is polled: isExpired compares this
                 // absolute deadline to the clock.
                 jobTime = System.currentTimeMillis() + computedTimeout;
             }
         }
     }

    public void cancelTimer() {
        if(jobTime > 0)
            jobTime = 0;

        // The task reference is kept after cancelling, so isExpired keeps consulting the cancelled
        // task's triggered flag.
        if (timerTask != null)
            timerTask.cancel();
    }

    public boolean hasBreakPoint()
    {
        return hasBreakPoint;
    }

    public void setBreakPoint(boolean enable)
    {
        hasBreakPoint = enable;
    }

    public boolean hasWatchPoint()
    {
        return hasWatchPoint;
    }

    public void setWatchPoint(boolean enable)
    {
        hasWatchPoint = enable;
    }

    public boolean isEnabled()
    {
        return !disabled;
    }

    public void setEnabled(boolean enable)
    {
        disabled = !enable;
    }

    public boolean isExpanded()
    {
        return expand;
    }
    public void setExpanded(boolean expand)
    {
       this.expand = expand;
    }
    /**
     * Recursively resets the children's position and tail coordinates to zero.
     */
    public void resetChildrenPosition()
    {
        // Resets all descendants depth-first; this element's own position and tail are left as
        // they are.
        FlowElement[] children = getNodes();
        if (children == null) return;
        for(int i = 0; i < children.length; i++)
        {
            FlowElement child = children[i];
            child.resetChildrenPosition();
            child.setXPos(0);
            child.setYPos(0);
            child.setXTail(0);
            child.setYTail(0);
        }
    }

    public void setXPos(int x) { xPos = x; }
    public int getXPos() { return xPos; }

    public void setYPos(int y) { yPos = y; }
    public int getYPos() { return yPos; }

    public void setXTail(int x) { xTail = x; }
    public int getXTail() { return xTail; }

    public void setYTail(int y) { yTail = y; }
    public int getYTail() { return yTail; }

    public void setInvisible(boolean b) { invisible = b; }
    public boolean isInvisible() { return invisible; }

    public void setVisible(boolean b) { invisible = !b; }
    public boolean isVisible() { return !invisible; }

    public void setInputMapOnly(boolean flag) { inputMapOnly = flag; }
    public void setOutputMapOnly(boolean flag) { outputMapOnly = flag; }
    public boolean inputMapOnly() { return inputMapOnly; }
    public boolean outputMapOnly() { return outputMapOnly; }

    /**
     * Returns this Node as a combination of maps, strings and vectors.
     * @return The block as a Values representation.
     */
    public Values getReportable() {
        //Only add if there's input_map, there's any
        Vector tempNodes = new Vector();
        if(input_map != null)
            tempNodes.addElement(input_map.getReportable());

        // Only add 'nodes' if there's any.
        if(nodes != null && nodes.size() != 0)
        {
            for(int i = 0; i < nodes.size(); i++)
            {
               FlowElement element = nodes.get(i);
               tempNodes.addElement(element.getReportable());
            }
        }
        
        //Only add if there's output_map, there's any
        if(output_map != null)
            tempNodes.addElement(output_map.getReportable());

        // Only add if there's any values inside the Vector.
        if(tempNodes.isEmpty())
        {
            tempNodes = null;
        }
    
        // Only a subset of the keys is reported; visibility, expansion and coordinates are left
        // out.
        Object[][]  o = {
           {KEY_ELEMENT_COMMENT, comment},
           {KEY_ELEMENT_SCOPE,scope},
           {KEY_ELEMENT_TYPE,getFlowType()},
           {KEY_ELEMENT_NAME,getName()},
           {KEY_ELEMENT_NODES, tempNodes},
           {KEY_ELEMENT_TIMEOUT, timeout},
           {KEY_ELEMENT_DISABLED, disabled ? "true" : null},
           {KEY_ELEMENT_CONDITION, isCondition ? "true" : null},
        };
        return new Values(o);
    }
    
   /**
    * Compresses the schema in the same order as init: the maps first, then each child recursively.
    */
   public void compressSchema(Namespace ns) {
       if (input_map != null)
           input_map.compressSchema(ns);
       if (output_map != null)
           output_map.compressSchema(ns);
       FlowElement[] nodes = getNodes();
       if (nodes == null) return;
       if (nodes.length == 0) return;
       for(int i = 0; i < nodes.length; i++)
           nodes[i].compressSchema(ns);
   }
}
