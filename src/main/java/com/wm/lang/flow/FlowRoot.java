package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.StringTokenizer;

/**
 * Representation of a service flow to be invoked. This is the
 * top level object inside a Flow I/S. It represents the sequence of steps that
 * need to be processed to complete the service.
 */
public class FlowRoot extends FlowSequence {
  /** string static var to store the supported version id **/
  public static final String KEY_ROOT_VERSION = "version";

  /**
   * Whether or not to clean up inspection points fragments while removing them
   */
  public static final String KEY_ROOT_CLEANUP = "cleanup";

  /** flow language version * */
  public static final String FLOW_VERSION = "3.0";

  /**
   * Flag <code>persistable</code> and <code>parentWSD</code> keys used to lookup value from
   * <code>IData</code>.
   */
  public static final String KEY_ROOT_PERSISTABLE = "persistable";

  public static final String KEY_ROOT_PARENT_WSD = "parentWsd";

  /** Keys to hold the size of the visualization */
  public static final String KEY_ELEMENT_STARTX = "start-x";

  public static final String KEY_ELEMENT_STARTY = "start-y";

  public static final String KEY_ELEMENT_ENDX = "end-x";

  public static final String KEY_ELEMENT_ENDY = "end-y";

  /** Size of zoom (percentage) **/
  public static final String KEY_ELEMENT_ZOOM = "zoom";

  /** starting x,y of visualization **/
  private int startX;

  private int startY;

  private int endX;

  private int endY;

  /** zoom size of visualization **/
  private int zoom;

  // If true maintain inspection points
  private boolean persistable;

  // specifies the parent WSD; if any
  private String parentWSD;

  /** Specify the Flow language version supported by this engine **/
  String version = FLOW_VERSION;

  /**
   * By default all fragments around inspection points will be auto cleaned up
   * when invoking an inspection point if this flag is true.
   */
  boolean cleanup;

  /** true if this root has been initialized */
  boolean isInitialized;

  /**
   * This is not a marshalled value.... it holds the namespace data about the
   * service that must be done outside of runtime.... initially comes from the
   * parsed grammar...later from the actual service data
   */
  String name; // service fully qualified

  // namespace name declaration

  /**
   * This is used during a parse, but should be maintained over life of the
   * object any parses
   */
  SignatureState sigState; // used only during a sanity check stage

  /**
   * Currently selected FlowElement
   */
  FlowElement currentElement;

  public FlowRoot(Values val) {
    super(val);
    type = "ROOT";
  }

  public FlowRoot(IData val) {
    super(val);
    type = "ROOT";
  }

  static public FlowRoot createRoot(Values val) {
    if (val == null) {
      return null;
    }
    FlowRoot x = new FlowRoot(val);
    x.setValues(val);
    return x;
  }

  static public FlowRoot createRoot(IData val) {
    if (val == null) {
      return null;
    }
    FlowRoot x = new FlowRoot(val);
    x.setFromData(val);
    return x;
  }

  // VALUES

  public NSRecord getProperties() {
    NSRecord prop = super.getProperties();
    prop.addField(new NSField(null, KEY_ROOT_VERSION, NSField.FIELD_STRING, NSField.DIM_SCALAR));
    prop.addField(new NSField(null, KEY_ROOT_CLEANUP, NSField.FIELD_STRING, NSField.DIM_SCALAR));
    return prop;
  }

  public Values getValues() {
    Values v = super.getValues();
    // The root does not write the exit-on value of its parent class.
    v.remove("exit-on");
    // Coordinates equal to 0 and a zoom of 100 are the defaults and are left out as null, matching
    // the defaults read back by setValues.
    Object[][] o1 = { { KEY_ROOT_VERSION, version }, { KEY_ROOT_CLEANUP, String.valueOf(cleanup) },
        { KEY_ELEMENT_STARTX, (startX != 0) ? String.valueOf(startX) : null },
        { KEY_ELEMENT_STARTY, (startY != 0) ? String.valueOf(startY) : null },

        { KEY_ELEMENT_ENDX, (endX != 0) ? String.valueOf(endX) : null },
        { KEY_ELEMENT_ENDY, (endY != 0) ? String.valueOf(endY) : null },
        { KEY_ELEMENT_ZOOM, (zoom != 100) ? String.valueOf(zoom) : null }, { KEY_ROOT_PERSISTABLE, (persistable ? "true" : null) },
        { KEY_ROOT_PARENT_WSD, parentWSD } };
    return v.copyFrom(new Values(o1));
  }

  public void setValues(Values val) {
    super.setValues(val);
    if (val == null) {
      return;
    }
    if (val.containsKey(KEY_ROOT_VERSION)) {
      version = val.getString(KEY_ROOT_VERSION);
    }
    // A missing cleanup key means true; a present value is true only for the text "true" in any
    // case.
    cleanup = (val.containsKey(KEY_ROOT_CLEANUP)) ? Boolean.valueOf(val.getString(KEY_ROOT_CLEANUP)).booleanValue() : true;

    startX = val.getInt(KEY_ELEMENT_STARTX, 0);
    startY = val.getInt(KEY_ELEMENT_STARTY, 0);
    endX = val.getInt(KEY_ELEMENT_ENDX, 0);
    endY = val.getInt(KEY_ELEMENT_ENDY, 0);
    zoom = val.getInt(KEY_ELEMENT_ZOOM, 100);
    persistable = val.getBoolean(KEY_ROOT_PERSISTABLE);
    parentWSD = val.getString(KEY_ROOT_PARENT_WSD);
  }

  // IDataable
  public IData getAsData() {
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    // remove the original exit-on clause
    if (ic.first("exit-on")) {
      ic.delete();
    }
    IDataUtil.put(ic, FlowRoot.KEY_ROOT_VERSION, version);
    IDataUtil.put(ic, FlowRoot.KEY_ROOT_CLEANUP, String.valueOf(cleanup));
    if (startX != 0) {
      IDataUtil.put(ic, FlowRoot.KEY_ELEMENT_STARTX, String.valueOf(startX));
    }
    if (startY != 0) {
      IDataUtil.put(ic, FlowRoot.KEY_ELEMENT_STARTY, String.valueOf(startY));
    }
    if (endX != 0) {
      IDataUtil.put(ic, FlowRoot.KEY_ELEMENT_ENDX, String.valueOf(endX));
    }
    if (endY != 0) {
      IDataUtil.put(ic, FlowRoot.KEY_ELEMENT_ENDY, String.valueOf(endY));
    }
    if (zoom != 100) {
      IDataUtil.put(ic, FlowRoot.KEY_ELEMENT_ZOOM, String.valueOf(zoom));
    }
    if (persistable) {
      IDataUtil.put(ic, FlowRoot.KEY_ROOT_PERSISTABLE, "true");
    }
    // Written even when null, unlike the other optional keys.
    IDataUtil.put(ic, FlowRoot.KEY_ROOT_PARENT_WSD, parentWSD);
    ic.destroy();
    return val;
  }

  public void setFromData(IData val) {
    super.setFromData(val);
    if (val == null) {
      return;
    }
    IDataCursor ic = val.getCursor();
    if (ic.first(KEY_ROOT_VERSION)) {
      version = IDataUtil.getString(ic, KEY_ROOT_VERSION);
    }
    cleanup = (ic.first(KEY_ROOT_CLEANUP)) ? Boolean.valueOf(IDataUtil.getString(ic, KEY_ROOT_CLEANUP)).booleanValue() : true;
    startX = IDataUtil.getInt(ic, KEY_ELEMENT_STARTX, 0);
    startY = IDataUtil.getInt(ic, KEY_ELEMENT_STARTY, 0);
    endX = IDataUtil.getInt(ic, KEY_ELEMENT_ENDX, 0);
    endY = IDataUtil.getInt(ic, KEY_ELEMENT_ENDY, 0);
    zoom = IDataUtil.getInt(ic, KEY_ELEMENT_ZOOM, 100);
    // Unlike setValues, a missing persistable or parentWsd key leaves the current value as it is.
    if (ic.first(KEY_ROOT_PERSISTABLE)) {
      persistable = IDataUtil.getBoolean(ic);
    }
    if (ic.first(KEY_ROOT_PARENT_WSD)) {
      parentWSD = IDataUtil.getString(ic);
    }
    ic.destroy();
  }

  // The State Values
  public Values getStateValues() {
    return super.getStateValues().copyFrom(getValues());
  }

  public void setStateValues(Values val) {
    super.setStateValues(val);
    setValues(val);
  }

  // GETTERS AND SETTERS

  public String getVersion() {
    return version;
  }

  public void setVersion(String v) {
    version = v;
  }

  public boolean isCleanup() {
    return cleanup;
  }

  public void setCleanup(boolean clean) {
    cleanup = clean;
  }

  public String getParentWSD() {
    return parentWSD;
  }

  public void setParentWSD(String parent) {
    parentWSD = parent;
  }

  // NAMESPACE RECORD INTERCEPTION

  /**
   * Sets the old-style Namespace path.
   */
  public void setNSName(String name) {
    this.name = name;
  }

  public String getNSName() {
    return name;
  }

  // FILTER RUNTIME

  /**
   * This function takes a path that is used to reference other nodes. No
   * Reference tracking is done here... path only!
   */

  public FlowElement getNode(String path) {
    if (path == null) {
      return null;
    }

    FlowElement next = this;
    int node;

    // Path is slash-separated child indexes from the root, e.g. "2/0" is the first child of the
    // third child; a token that is not a number throws NumberFormatException.
    StringTokenizer st = new StringTokenizer(path, "/");
    while (st.hasMoreElements()) {
      node = Integer.parseInt(st.nextToken());
      next = next.getNodeAt(node);
    }

    return next;
  }

  /**
   * MUST be overridden because in the case of the root... its pipeline is its
   * input data and it really is responsible for the beginning and the end of
   * the flow service
   * 
   * @param state
   *            The flow state holding the pipeline.
   */
  public void init(FlowState state) {
    // The root keeps the pipeline object itself, not a clone, since the root's pipeline is the
    // service's own input and output.
    save_pipeline = state.getPipeline();
    start = true;
  }

  /**
   * A dedicated lock object; a shared cached Integer would join unrelated locks, which the new
   * instance avoids.
   */
  Integer lock = new Integer(0);

  // If init is called, then call it only once with sync protection
  public void init(Namespace ns) {
    // Checked outside and again inside the lock so only the first caller runs the parent init; the
    // unsynchronized check on a non-volatile flag may see false late and then wait for the lock.
    if (isInitialized) {
      return;
    }
    synchronized (lock) {
      if (isInitialized) {
        return;
      }
      super.init(ns);
      isInitialized = true;
    }
  }

  /**
   * Returns the signature state. This is always called by the root to fetch the
   * local signature state and give to it to each node in the invocation tree.
   * 
   * @param ns
   *            The namespace object.
   * @param sig
   *            The actual signature on this root.
   */
  public SignatureState getSignatureState(Namespace ns, NSSignature sig) {
    // Created on first call and reused after, so later calls with other arguments get the first
    // state.
    if (sigState == null) {
      sigState = new SignatureState(this, ns, sig);
    }
    return sigState;
  }

  public int getStartX() {
    return (startX);
  }

  public void setStartX(int newSX) {
    startX = newSX;
  }

  public int getStartY() {
    return (startY);
  }

  public void setStartY(int newSY) {
    startY = newSY;
  }

  public int getEndX() {
    return (endX);
  }

  public void setEndX(int newEX) {
    endX = newEX;
  }

  public int getEndY() {
    return (endY);
  }

  public void setEndY(int newEY) {
    endY = newEY;
  }

  public int getZoom() {
    return (zoom);
  }

  public void setZoom(int newZoom) {
    zoom = newZoom;
  }

  /**
   * Set persistable flag
   * 
   * @param flag
   */
  public void setPersistable(boolean flag) {
    persistable = flag;
  }

  /**
   * Is persistable
   * 
   * @return <code>true</code> if flow root is persistable else
   *         <code>false</code>
   */
  public boolean isPersistable() {
    return persistable;
  }

  /**
   * Get selected element
   * 
   * @return currently selected element
   */
  public FlowElement getSelectedElement() {
    return currentElement;
  }

  /**
   * Set the current element
   * 
   * @param element
   *            <code>FlowElement</code> to be set as current element
   */
  public void setSelectedElement(FlowElement element) {
    currentElement = element;
  }
}
