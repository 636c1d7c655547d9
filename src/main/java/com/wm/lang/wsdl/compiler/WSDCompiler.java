/*
 * Compiles a WSDL description, with any imported documents, into packaged results held by a
 * CompilerWorkspace. compile flattens the source IData into info sets and runs a first pass that
 * symbolizes each definition. A second pass then translates recorded messages, folders, bindings
 * and services in that order, rewriting operation inputs from the soap body parts attribute
 * between the binding and service steps, and finally calls WSDExp. The order matters because ports
 * look up bindings already stored in the workspace. Separate helpers validate incoming definitions
 * against a schema node in the namespace and read boolean values from IData.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDSourcePackager;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class WSDCompiler 
{
  /**
   * Read once at class load; Boolean.valueOf means only a case-insensitive "true" turns on the
   * debug printing.
   */
  private static boolean debug = Boolean.valueOf(System.getProperty("watt.server.WSDL.debug", "false")).booleanValue();

  /**
   * For validating the incoming WSD.
   */
  static final NSName SCHEMA_FOR_WSDL = NSName.create("pub.wsd.w3c:structures");
  
  /**
   * Message reported for an invalid WSD.
   */
  private static String INVALID_WSD = "WSDL definition is INVALID";
  
  /**
   * Managing all WSD processing.
   */  
  public static final Expressions WORK_HORSE =  Expressions.create();

  /**
   * @param ns the namespace stored in the compiler workspace.
   * @param url fully qualified file system or remote addressable url of
   * the wsd to translate into an IS-friendly IData object.
   * @param locale the locale stored in the compiler workspace.
   *
   * @return the packaged compilation results.
   */
  public static final IData compile(Namespace ns, String url, Locale locale) throws WMDocumentException, IOException, Exception{
    // Builds the source IData from the URL and compiles with wsi set to false.
    return compile(ns, WSDSourcePackager.build(url, null, null), locale, false);
  }

  /**
   * @param ns the namespace stored in the compiler workspace.
   * @param wsdSource IData structure that represents the wsd document.
   * @param locale the locale stored in the compiler workspace.
   * 
   * @return the packaged compilation results.
   */
  public static final IData compile(Namespace ns, IData wsdSource, Locale locale) throws WMDocumentException, IOException {
    return compile(ns, wsdSource, locale, false);
  }

  public static final IData compile(Namespace ns, IData wsdSource, Locale locale, boolean wsi) throws WMDocumentException, IOException {
    // Each compilation gets a new workspace, so no symbols or errors carry over between calls.
    CompilerWorkspace workspace = new CompilerWorkspace();
    workspace.ns                =  ns;
    workspace.locale            =  locale;
    workspace._source           =  wsdSource;
    workspace._wsi              =  wsi;

    WSDInfoSet[] wiss = generateWISs(wsdSource);
    boolean successful = runFirstPass(wiss, workspace);
    if (debug && successful) {
      System.out.println("WSDCompiler first pass successful");
    }

    // The second pass runs even when the first reported errors; success only controls the debug
    // message, and the results are packaged either way.
    successful = runSecondPass(workspace);
    if (debug && successful) {
      System.out.println("WSDCompiler second pass successful");
    }

    return workspace.packageResults();
  }
  
  public static boolean runFirstPass(WSDInfoSet[] wiss, CompilerWorkspace ws) throws WMDocumentException {
    // Each info set is pushed as current on the workspace around its symbolization and popped
    // afterwards, in source order.
    for(int i = 0; i < wiss.length; i++) {
      ws.pushCurrent(wiss[i]);
      WORK_HORSE.symbolize(wiss[i].getDefination(), ws, null);
      ws.popCurrent();  
    }  
    // Success means the workspace holds no recorded errors.
    return ws.getErrors() == null;
  }

  static boolean runSecondPass(CompilerWorkspace ws) throws WMDocumentException {
    ElementNode temp = null;
    QName  tempQName = null;

    // Symbol arrays are read once up front; each kind is translated in a fixed order, and a null
    // array skips that kind.
    SymbolComponent[] msa = ws.getMessageSymbols(); 
    SymbolComponent[] fsa = ws.getFolderSymbols(); 
    SymbolComponent[] bsa = ws.getBindingSymbols(); 
    SymbolComponent[] ssa = ws.getServiceSymbols(); 

    if(msa != null) {
      if(debug) {
        System.out.println("WSDCompiler.runSecondPass calling MessageExp.translate");
      }  
      for(int i=0; i < msa.length; i++) {
        temp = msa[i].getElementNode();
        tempQName = msa[i].getQName();
        MessageExp.translate(temp, ws, null, tempQName);
      }
    }  

    if(fsa != null) {
      if(debug) {
        System.out.println("WSDCompiler.runSecondPass calling FolderExp.translate");
      }  
      for(int i=0; i < fsa.length; i++) {
        temp = fsa[i].getElementNode();
        tempQName = fsa[i].getQName();
        FolderExp.translate(temp, ws, null, tempQName);
      }
    }  

    // Bindings are translated before services because PortExp fetches each port's binding from the
    // workspace's binding map.
    if(bsa != null) {
      if(debug) {
        System.out.println("WSDCompiler.runSecondPass calling BindingExp.translate");
      }  
      for(int i=0; i < bsa.length; i++) {
        temp = bsa[i].getElementNode();
        tempQName = bsa[i].getQName();
        BindingExp.translate(temp, ws, null, tempQName);
      }
    }
    
    // Use the 'parts' attribute of the binding's soap body for an operation to replace that operation's input signature in the folder, so that only the listed parts are used.
    
    Binding[] bindings = ws.getBindings();
    // For every operation in every folder, each binding that knows the operation by name is
    // checked for a soap body on its input, trying the SOAP 1.1 namespace first and SOAP 1.2
    // second.
    Folder[] folders = ws.getFolders();
    for (int i=0;i<folders.length;i++)
    {
    	Operation[] operations = folders[i].getOperations();
    	if (operations != null){
    		for (int ii=0;ii<operations.length;ii++)
    		{
    			// Taken before the binding loop, so every replacement signature is built from the
    			// operation's original input message.
    			Signature inputSig =operations[ii].getInput(); 
    			String opername = operations[ii].getName();
    			for (int iii=0;iii<bindings.length;iii++)
    			{
    				  OperationBindingInfo operationBindingInfo = bindings[iii].getOperationInfo(opername);
					   if (operationBindingInfo !=null){
						   if (operationBindingInfo.getInput() != null)
						   {

						   ExtendedElement soapbody = operationBindingInfo.getInput().getExtendedElement(QName.create("http://schemas.xmlsoap.org/wsdl/soap/", "body"));
						   if (soapbody == null) // for soap 1.2
						   {
							   soapbody = operationBindingInfo.getInput().getExtendedElement(QName.create("http://schemas.xmlsoap.org/wsdl/soap12/", "body"));  
						   }
						   if (soapbody!= null){
							   
							  ExtendedAttribute partsattr = soapbody.getExtAttr(QName.create(null, "parts"));
							  if (partsattr!= null){
								  String partsvalue = partsattr.getValue();
								  // Parts are split on single spaces or commas, so "a b,c" gives
								  // [a, b, c]; a comma followed by a space produces an empty entry
								  // between them.
								  String parts[] =partsvalue.split("[ ,]");
								  // The replacement input keeps the original message, type and
								  // name but takes the extended elements from the binding's input,
								  // while the output signature is kept as is. When several
								  // bindings carry parts for the same operation name, the last one
								  // processed wins.
								  Signature newinputsig = Signature.create(inputSig.getMessage(), operationBindingInfo.getInput().getExtendedElements(), inputSig.getSigType(), inputSig.getName());
								  Signature[] siglist = new Signature[2];
								  siglist[0] =newinputsig;
								  siglist[1]= operations[ii].getOutput();
								  operations[ii].setParaOrder(parts);
								  operations[ii].setSignList(siglist);
								  
							  }
						   }
						   }
					  }
    			}
    		}
    		
    	}
    }
    
    // now we have filterd the input message as per parts attribute in the filtered soap body 
    
    if(ssa != null) {
      if(debug) {
        System.out.println("WSDCompiler.runSecondPass calling ServiceExp.translate");
      }  
      for(int i=0; i < ssa.length; i++) {
        temp = ssa[i].getElementNode();
        tempQName = ssa[i].getQName();
        ServiceExp.translate(temp, ws, null, tempQName);
      }
    }

    if(debug) {
      System.out.println("WSDCompiler.runSecondPass calling WSDExp.translate");
    }  
    // temp still holds the element node read last in the loops above, or null when there were no
    // symbols.
    WSDExp.translate(temp, ws, null);

    return ws.getErrors() == null;
  }
  
  /**
   * Recursively gets wsd sources.
   */
  static final WSDInfoSet[] generateWISs(IData wsdSource) throws WMDocumentException, IOException {
    // Sources are collected depth-first in cursor order: {source: A, import-wsd: {source: B}}
    // yields [A, B].
    Vector vec = new Vector();
    recursiveGetSource(wsdSource, vec);
    WSDInfoSet[] wiss = new WSDInfoSet[vec.size()];
    vec.copyInto(wiss);
    return wiss;
  }
  
  private static final void recursiveGetSource(IData wsd, Vector holder) throws IOException, WMDocumentException {
    IDataCursor cursor = wsd.getCursor();

    while(cursor.next()) {
      String key   = cursor.getKey();
      Object value = cursor.getValue();

      // Keys other than source and import-wsd are ignored; their values are cast to String and
      // IData respectively.
      if(key.equals("source")) {
        holder.addElement(new WSDInfoSet((String)value));
      }
      else if(key.equals("import-wsd")) {
        recursiveGetSource((IData)value, holder);
      }  
    } 
  }

  /**
   * Renders a validation report of the incoming wsd.
   */
  static final IData validateIncomingWSD(WSDInfoSet[] wiss, Namespace ns) throws WMDocumentException {
    NSNode node = ns.getNode(SCHEMA_FOR_WSDL);
    // Without a schema node of the expected type no validation happens and null is returned, the
    // same value as for a valid document.
    if(node == null || !node.getNodeTypeObj().equals(NSSchema.TYPE)) {
      return null;
    }

    NodeValidator validator=null;
    IData result      = null;
    IDataCursor idc   = null;
    boolean         valid = true;

    for(int i = 0; i < wiss.length; i++) {
      validator = new NodeValidator(wiss[i].getDefination());
      validator.setMaximumErrors(-1); 
      validator.setNamespace(ns);
      result = validator.validate();
      idc    = result.getCursor();

      // Stops at the first invalid definition and returns its validator result, tagged with that
      // definition's source and a fixed message.
      if(!getBoolean(idc, "isValid")) {
        IDataUtil.put(idc, "source", wiss[i].getSource());  
        IDataUtil.put(idc, "message", INVALID_WSD);  
        return result;
      }
    }  

    return null;
  }

  /**
   * Boolean values are used as is, strings are parsed case-insensitively as "true", and anything
   * else, including a missing key, counts as false.
   */
  static boolean getBoolean(IDataCursor idc, String key) {
    Object o = IDataUtil.get(idc, key);
    if(o instanceof Boolean) {
      return ((Boolean)o).booleanValue();
    }  
    else if(o instanceof String) {
      return Boolean.valueOf(o.toString()).booleanValue();
    }  
    else {
      return false;
    }
  }

  public static void main(String[] args) {
    try {
      String url = args[0];
      // Compiles the URL given as the first argument with no namespace and prints each binding's
      // protocol number; failures are printed only in debug mode.
      IData result = WSDCompiler.compile(null, url, Locale.getDefault());
      IDataCursor idc = result.getCursor();
      WSD wsd = (WSD)IDataUtil.get(idc, "wsdObj");

      Binding[] bindings = wsd.getBindings();
      System.out.println("Done");
      for(int i=0; i < bindings.length; i++) {
        Binding binding = bindings[i];
        int protocol = binding.getProtocol();
        System.out.println(protocol);
      }  
    }
    catch(Exception e) {
      if(WSDCompiler.debug) {
        e.printStackTrace();
      }  
    }
  } 
}
