package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.IOException;

/**
 * The MapSet contains the information required to define a single data
 * field to be set to a given value.
 *
 * This object should be created (default) and then set (JavaBeans
 * style). init() should be invoked before it is used.
 */
public class FlowMapSet extends FlowElement implements MapIf
{
  // Property identifiers
  public static final String FIELD              = "field";
  public static final String IS_STRING          = "isString";
  public static final String ENCODING_BASE64    = "b64";
  public static final String ENCODING_XML_VALUES = "XMLValues";

  // XML headers prepended to encoded data
  static final String XMLHEADER           = "<?xml version=\"1.0\"?>\n\n" ;
  static final String XMLUTF8HEADER       = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" ;

  XMLCoder coder;

  // Save the field name
  String field;
  boolean sourceIsUTF8 = false;
  String  position;

  // Encoding algorithm (Base64, XMLValues) applied to the Flow data
  String encoding;

  // helpers
  boolean  overwrite;     // allow overwrites of prev. assigned data
  boolean  variables;     // allow building of arrays
  boolean  globalVariables;     // allow building of arrays with global indices
  String   className;     // default class name
  NSField  dtype;        // structure describing data
  Object data;           // The input data
  
  public static final String KEY_RULE_FIELD = "field";
  public static final String KEY_RULE_OVERWRITE = "overwrite";
  public static final String KEY_RULE_VARIABLES = "variables";
  public static final String KEY_RULE_GLOBAL_VARIABLES = "globalVariables";
  public static final String KEY_RULE_CLASSNAME = "className";
  public static final String KEY_RULE_DATA = "data";
  public static final String KEY_RULE_DENC = "d_enc";
  public static final String KEY_RULE_I18N = "mapseti18n";
  public static final String KEY_RULE_POSITION = "fieldPosition";
  public static final String POSITION_SOURCE = "source";
  public static final String POSITION_TARGET = "target";

  public boolean isGlobalVariables() {
    return globalVariables;
  }

  public void setGlobalVariables(boolean globalVariable) {
    globalVariables = globalVariable;
  }

        /**
         * Constructor
         */
  public FlowMapSet(Values val) {
    super(val);
    type = "MAPSET";
  }
        
  public FlowMapSet(IData data) {
    super(data);
    type = "MAPSET";
  }

        /**
         * Method deepClone
         *
         * Clones this element, including a deep copy of IData[] input data.
         *
         * @return    the cloned element
         */
  public Object deepClone() {
    FlowMapSet clonedFlowMapSet = null;

    clonedFlowMapSet = (FlowMapSet)super.deepClone();

    try {

      if (data instanceof IData[]) {
        // Each element is deep-cloned so the copy's input data shares no IData with the original;
        // any other data type keeps the reference the superclass clone produced.
        IData[] localData = (IData[])data, clonedDataArray = new IData[localData.length];
        for (int i=0; i<localData.length; i++)
          clonedDataArray[i] = IDataUtil.deepClone(localData[i]);
        clonedFlowMapSet.setInput(clonedDataArray);
      }
    } catch (IOException x) {
      // An IOException from IDataUtil.deepClone is only printed, so the clone is still returned,
      // possibly holding the superclass's shallow data.
      System.err.println(x);
    }
    return clonedFlowMapSet;
  }

        /**
         * Implement abstract method; map set elements cannot be invoked.
         *
         * @param fs the flow state
         */
  public void invoke(FlowState fs) {
    throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
  }

  /**
   * Return false
   */
  public boolean hasNodes() {
    return false;
  }

  /**
   * Returns the field name.
   */
  public String getField () { return field; }

  public String getEncoding () { return encoding; }
  public boolean isOverwrite() { return overwrite; }
  public boolean isVariables() { return variables; }
  public String getClassName() { return className; }
  public java.lang.Object getInput() { return data; }
  public NSField getInputType() { return dtype; }
  public String getFieldPosition() { return position; }

  public void setEncoding(String encode) { encoding = encode; }

  public void setOverwrite(boolean b) { this.overwrite = b; }
  public void setVariables(boolean b) { this.variables = b; }
  public void setClassName(String name) { className = name; }
  public void setInput(java.lang.Object data) { this.data = data; }
  public void setInputType(NSField dtype) { this.dtype = dtype; }
  public void setFieldPosition(String position) { this.position = position; }

  /**
   * field: The pipeline field which will be set, as a path. Throws
   *        IllegalArgumentException if the path cannot be parsed.
   */
  public void setField (String field) 
  {
    this.field = field;
    // The path is parsed eagerly so a bad field fails here rather than at init(); note that
    // this.field is already assigned when the exception is thrown.
    mapPath = MapWmPathInfo.create(field);
    if(mapPath==null)
    {
      throw new IllegalArgumentException("Illegal path: "+field);
    }
  }
  public void setField (String name, int type, int dim)
  {
    setField(WmPathInfo.getPath(name, type, dim));
  }

  public void setField (String[] names, int[] types, int[] dims)
  {
    setField(WmPathInfo.getPath(names, types, dims));
  }


  /**
   * Get a Map of values which represents this FlowMapSet.
   *
   * @return Values and the NSField as a map.
   */
  public Values getValues() {
    //Values for current state
    Values parData = super.getValues();

    // Apply parameters
    sourceIsUTF8 = true;

    // Serializing always flips sourceIsUTF8 to true, because the output below is written as UTF-8
    // and tagged with KEY_RULE_I18N "true".
    parData.put(FlowMapSet.KEY_RULE_FIELD,field);

    if (encoding == null) {
      // A null encoding is replaced in the field itself, not just in the output, so later reads of
      // getEncoding() return XMLValues.
      encoding = ENCODING_XML_VALUES ;
    }
    parData.put(FlowMapSet.KEY_RULE_DENC, encoding);
    parData.put(FlowMapSet.KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
    parData.put(FlowMapSet.KEY_RULE_VARIABLES, variables ? "true" : "false");
    parData.put(FlowMapSet.KEY_RULE_GLOBAL_VARIABLES, globalVariables ? "true" : "false");
    if(className != null)
      parData.put(FlowMapSet.KEY_RULE_CLASSNAME, className);
    if(position != null) {
      parData.put(KEY_RULE_POSITION, position);
    }


    // Create the data
    if (data != null) {
      // Convert the data
      Object[][] pairs = {
        { "xml", data },
        { "type", dtype }
      };
      // A UTF-8 coder is built here, since the output is always written and tagged as UTF-8.
      XMLCoder coder = new XMLCoder(true) ;
      coder.setUseXMLHeader(false) ;
      if (encoding.equals(ENCODING_BASE64)) {
        try {
          // Base64 output is ASCII, so decoding it as UTF-8 yields the same text in any case.
          byte[] encData = coder.encodeToBytes (new Values(pairs));
          // Data in Java strings should always be UTF-8 encoded.
          parData.put(KEY_RULE_DATA, 
                      new String(Base64.encode(encData), "UTF8"));
        } catch (Exception e) {
          // Encoding failures are only logged, and the map is returned without a data entry, so
          // the value is silently dropped.
          JournalLogger.log(13, JournalLogger.FAC_FLOWOP, JournalLogger.DEBUG, e);
        }
      } else if (encoding.equals(ENCODING_XML_VALUES)) {
        try {
          // Encode into a byte buffer.
          ByteOutputBuffer os = new ByteOutputBuffer();
          coder.encode(os, new Values(pairs));
          byte[] encData = os.toByteArray();

          parData.put(KEY_RULE_DATA, 
                      new String(encData, "UTF8"));
        } catch (Exception e) {
          JournalLogger.log(13, JournalLogger.FAC_FLOWOP, JournalLogger.DEBUG, e);
        }
      } else {
        // unknown encoding
        JournalLogger.log(12, JournalLogger.FAC_FLOWOP, JournalLogger.DEBUG, encoding);
      }
    }

    parData.put(KEY_RULE_I18N, "true"); // marks the data as UTF-8 encoded

    // The result is a fresh superclass map overlaid with parData, so keys set here override the
    // parent's same-named keys.
    return super.getValues().copyFrom(parData);
  }

  /*
   * Set the state of this MapSet from a Value object.
   */
  public void setValues (Values val) 
  {
    if (val == null)
      return;

    // Load values for current state
    super.setValues(val);

    field     = val.getString(FlowMapSet.KEY_RULE_FIELD);
    encoding  = val.getString(FlowMapSet.KEY_RULE_DENC);

    if (encoding == null) {
      encoding = ENCODING_XML_VALUES ;
    }
    String str = val.getString(FlowMapSet.KEY_RULE_OVERWRITE);
    // Overwrite and variables default to true when absent; only the exact string "false" turns
    // them off. globalVariables is the reverse: only "true" turns it on.
    this.overwrite = (str == null || !str.equals("false"));

    str = val.getString(FlowMapSet.KEY_RULE_VARIABLES);
    this.variables = (str == null || !str.equals("false"));

    str = val.getString(FlowMapSet.KEY_RULE_GLOBAL_VARIABLES);
    this.globalVariables = "true".equals(str);

    this.className = val.getString(FlowMapSet.KEY_RULE_CLASSNAME);
    this.position = val.getString(KEY_RULE_POSITION);

    str = val.getString(KEY_RULE_I18N);
    // Sources without the i18n marker are treated as UTF-8; only an explicit "false" selects the
    // network or file encoding.
    sourceIsUTF8 = !(str != null && str.equals("false"));

    String raw = val.getString(FlowMapSet.KEY_RULE_DATA);
    // With no encoded data, data and dtype keep whatever they held before this call.
    if (raw == null)
      return;

    if (coder == null)
    {
      coder = new XMLCoder(sourceIsUTF8) ;
      coder.setUseXMLHeader(false) ;
    }

    // Use UTF8 for UTF-8 sources, otherwise the network or file encoding
    if (encoding.equals(ENCODING_BASE64)) {
      try {
        Values decData;
        if (sourceIsUTF8) {
          // decode the base64 text as UTF8
          raw = addXMLHeader(Base64.decodeUTF8(raw));
          // The header is added after Base64 decoding so the XML declaration matches the byte
          // encoding chosen on the next line.
          decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
        } else {
          raw = addXMLHeader(Base64.decode(raw));
          // For non-UTF-8 sources, a network encoding other than UTF8 wins; when it is UTF8, the
          // file encoding is used instead.
          if (!EncUtil.getNetEncoding().equals("UTF8")) {
            // Non-UTF8 network encoding: re-encode with it
            decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
          } else {
            // Otherwise use the file encoding
            decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
          }
        }
        data  = decData.get("xml");
        // The decoded map must hold "xml" for the value and "type" for its NSField description,
        // matching the pairs written by getValues.
        dtype = NSField.create(null, decData.getValues("type"));
      } catch (Exception e) {
        JournalLogger.log(13, JournalLogger.FAC_FLOWOP, JournalLogger.DEBUG, e);
      }
    } else if (encoding.equals(ENCODING_XML_VALUES)) {
      try {
        raw = addXMLHeader(raw);
        Values decData;

        if (sourceIsUTF8) {
          decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
        } else if (!EncUtil.getNetEncoding().equals("UTF8")) {
          decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
        } else {
          // Otherwise use the file encoding
          decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
        }
          
        data  = decData.get("xml");
        dtype = NSField.create(null, decData.getValues("type"));
      } catch (Exception e) {
        JournalLogger.log(13, JournalLogger.FAC_FLOWOP, JournalLogger.DEBUG, e);
      }
    } else {
      // unknown encoding
      JournalLogger.log(12, JournalLogger.FAC_FLOWOP, JournalLogger.DEBUG, encoding);
    }
  }        

  
  /**
   * Get an IData which represents this FlowMapSet.
   *
   * @return IData with the properties and the data.
   */
  public IData getAsData() {
    //Values for current state
    IData parData = super.getAsData();
    IDataCursor ic = parData.getCursor();

    // Apply parameters
    sourceIsUTF8 = true;

    IDataUtil.put(ic, FlowMapSet.KEY_RULE_FIELD,field);

    if (encoding == null) {
      encoding = ENCODING_XML_VALUES ;
    }
    IDataUtil.put(ic, FlowMapSet.KEY_RULE_DENC, encoding);
    IDataUtil.put(ic, FlowMapSet.KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
    IDataUtil.put(ic, FlowMapSet.KEY_RULE_VARIABLES, variables ? "true" : "false");
    IDataUtil.put(ic, FlowMapSet.KEY_RULE_GLOBAL_VARIABLES, globalVariables ? "true" : "false");
    if(className != null)
      IDataUtil.put(ic, FlowMapSet.KEY_RULE_CLASSNAME, className);
    if(position != null) {
      IDataUtil.put(ic, KEY_RULE_POSITION, position);
    }

    // Store the data as-is, without encoding it.
    if (data != null) {
      // Unlike getValues, the data is stored as the raw object with no encoding, yet KEY_RULE_I18N
      // is still written.
      IDataUtil.put(ic, KEY_RULE_DATA, data);
    }

    IDataUtil.put(ic, KEY_RULE_I18N, "true"); // marks the data as UTF-8 encoded

    ic.destroy();
    return parData;
  }

  /*
   * Set the state of this MapSet from an IData object.
   */
  public void setFromData (IData val) 
  {
    if (val == null)
      return;

    // Load values for current state
    super.setFromData(val);

    IDataCursor ic = val.getCursor();
    field     = IDataUtil.getString(ic, FlowMapSet.KEY_RULE_FIELD);
    encoding  = IDataUtil.getString(ic, FlowMapSet.KEY_RULE_DENC);

    if (encoding == null) {
      encoding = ENCODING_XML_VALUES ;
    }
    String str = IDataUtil.getString(ic, FlowMapSet.KEY_RULE_OVERWRITE);
    this.overwrite = (str == null || !str.equals("false"));

    str = IDataUtil.getString(ic, FlowMapSet.KEY_RULE_VARIABLES);
    this.variables = (str == null || !str.equals("false"));

    str = IDataUtil.getString(ic, FlowMapSet.KEY_RULE_GLOBAL_VARIABLES);
    this.globalVariables = "true".equals(str);

    this.className = IDataUtil.getString(ic, FlowMapSet.KEY_RULE_CLASSNAME);
    this.position = IDataUtil.getString(ic, KEY_RULE_POSITION);

    str = IDataUtil.getString(ic, KEY_RULE_I18N);
    sourceIsUTF8 = !(str != null && str.equals("false"));

    // The data entry is restored as stored; getAsData writes no type, so dtype is not
    // changed by this method.
    this.data = IDataUtil.get(ic, KEY_RULE_DATA);
    ic.destroy();
  }        

  /**
   * Set the target data of the field with the value that was computed when
   * init() was called.
   * @param pipeline  The MSB to receive the field.
   */
  public void set(IData pipeline, FlowState fs) 
  {
    set(pipeline, pipeline, fs);
  }    

  public void set(IData pipeline) {
    set(pipeline, pipeline, null);
  }    

  /**
   * Set the target data of the field with the value that was computed when
   * init() was called.
   * @param pipeline  The MSB object to receive the field.
   * @param source    The MSB object holding the source field to be copied.
   * @param fs        The flow state, passed on to the map set.
   */
  public void set(IData pipeline, IData source, FlowState fs) 
  {
    // Nothing is set until init() has built mapSet and input data exists.
    if (mapSet == null || data == null) return;

    try {
      mapSet.set(pipeline, source, fs);

      // Record the last set field with the error watcher, if any.
      MapError mapError = MapError.create(pipeline);
      if (mapError != null) {
        mapError.logLastField(getParsedPath().getPathID());
      }

    } catch (Exception e) {
      // The error watcher is told only when this journal level is enabled.
      if (JournalLogger.isLogEnabled(5, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE3)){
        JournalLogger.log(5, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE3,
             e.getMessage(), field);

        // Log the error with the error watcher, if any.
        MapError mapError = MapError.create(pipeline);
        if (mapError != null) {
          mapError.logError("Set", e.getMessage() + "  field=" + field);
        }
      }
    }
    return;
  }

  /**
   * Check the field's path against the declared type or the data.
   */
  public boolean isValid() {

    // The path is re-parsed each call; a field that does not parse gives a null mapPath, and the
    // dereference below then throws.
    MapWmPathInfo mapPath = MapWmPathInfo.create(field);

    if (dtype != null) {
      // A declared type takes precedence, and both its type and its dimension must match the path;
      // with neither dtype nor data the field counts as valid.
      return mapPath.getDataType()      == dtype.getType() &&
             mapPath.getDataDimension() == dtype.getDimensions();
    } else if (data != null) {
      return MapWmPathUtil.dataCheck(data,mapPath.getDataPathItem(),null);
    }

    return true;
  }

  protected String addXMLHeader(String data)
  {
    // Text that already starts with an XML declaration is left as it is; otherwise the header
    // matches sourceIsUTF8.
    if (data != null && !data.startsWith("<?xml"))
    {
      if (sourceIsUTF8)
        return XMLUTF8HEADER + data ;
      else
        return XMLHEADER + data ;
    }
    return data;
  }

  MapSet mapSet;
  MapWmPathInfo mapPath;

  /**
   * Handle any initialization activities, if needed.
   */
  public void init(NSRecord source, NSRecord target) 
  {
    // init re-parses the field each time, so a field changed after setField takes effect here; an
    // unparsable field leaves mapSet null and set() does nothing.
    mapPath = MapWmPathInfo.create(field);
    if(mapPath!=null)
    {
      mapPath.setClassName(className);

      // Compile the target path
      mapPath.compile(target);

      // Now create Map Set object which handles the data.
      mapSet = new MapSet(data,
                          variables,
                          globalVariables,
                          overwrite,
                          mapPath);
    }
    else
      mapSet = null;
  }
  public MapWmPathInfo getParsedPath()
  {
    if(mapPath!=null)
      return mapPath;
    else
    {
      if(field != null)
      {
        // The parsed path is cached on first use; it stays null while field is null.
        mapPath = MapWmPathInfo.create(field);
        return mapPath;
      }
      return null;
    }
  }

  /**
   * Get a Values object representing the object for the benefit of a non-service invoker.
   * Implements invokable.
   */ 
  public Values getReportable() {
    Values reportableData = new Values();
    reportableData.put(FlowMapSet.KEY_RULE_FIELD, field);
    reportableData.put(FlowMapSet.KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
    reportableData.put(FlowMapSet.KEY_RULE_VARIABLES, variables ? "true" : "false");
    reportableData.put(FlowMapSet.KEY_RULE_GLOBAL_VARIABLES, globalVariables ? "true" : "false");
    reportableData.put(FlowMapSet.KEY_RULE_DATA, data);

    MapWmPathInfo parsedPath = getParsedPath();
    NSRecord root = new NSRecord(null);
    // The path is expanded into a scratch record so the reported field carries its NSField
    // description.
    NSField wmField = NSRecordWmPathProcessor.create(root,field);
    if( root.getFields() != null && root.getFields().length > 0 ) {
      Values aField = null;
      if( wmField != null ) {
        aField = wmField.getReportable();
      } else {
        // When the processor returns no field, the first top-level field built under root is
        // reported instead.
        aField = root.getFields()[0].getReportable();
      }
      // Only the first path item's type is checked here, so a record-reference root is reported
      // even for deeper paths.
      int fieldType = parsedPath.getTypeInfo()[0];
      if( fieldType == NSField.FIELD_RECORDREF ) {
        aField.put("field_type", "recref");
        String refNSName =
          parsedPath.getPathItems()[0].getNSName();
        NSName refName = NSName.create(refNSName);
        aField.put("ref_name",
          (refName!=null ? refName.getNodeName() : null) );
      }
      reportableData.put(FlowMapSet.KEY_RULE_FIELD, aField);
    }

    boolean isScalarString = parsedPath.getDataType()==NSField.FIELD_STRING &&
                             parsedPath.getDataDimension()==NSField.DIM_SCALAR;
    reportableData.put(FlowMapSet.IS_STRING, isScalarString ? "true" : "false");
    
    // For scalar strings, report the password hint of the field type.
    if (isScalarString) {
      String isPassword = null;
      if (dtype != null && dtype.getHints() != null) {
        // The hint value is cast to String, so a non-String "field_password" hint would throw
        // here.
        IDataCursor ic = dtype.getHints().getCursor();
        isPassword = (String)IDataUtil.get(ic, "field_password");
        ic.destroy();
      }
      reportableData.put("field_password", isPassword);
    }

    // include parent properties
    return super.getReportable().copyFrom(reportableData);
  }
}
