package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.StringParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for arbitrary naming 
 */
public class ServicePathInfo
{
    /**
     * Types of path
     */
    static public final String TYPE_INVOKE     = "invoke";
    static public final String TYPE_SIGNATURE  = "signature";
    static public final String TYPE_SUB_PATH   = "subPath";

    static public final int INDEX_NONE         = -1;
    static public final int INDEX_ATTRIBUTE    = -2;
    /**
     * In get(NSService, ServicePathItem), 1 selects the input signature and 2 the output. Any
     * other index returns the specification.
     */
    static public final int INDEX_SIGNATURE_IN  = 1;
    static public final int INDEX_SIGNATURE_OUT = 2;

    /**
     * Strings Tag
     */
    private final static String VERSION_TAG = "Service Path";
    private final static String VERSION_NUMBER = "1.0";

    static public final String SEPARATOR_PATH = "/";
    static public final String SEPARATOR_TYPE = ";";
    /**
     * Surrounds the sub path in toString, and is handed to StringParser together with the
     * separators when parsing.
     */
    static public final String SUB_PATH_SEP   = "\"";

    private static ServicePathInfo _instance = new ServicePathInfo();
 
    /**
     * Returns the current instance of the ServicePathInfo    
     *
     * @return current ServicePathInfo
     */
    public static ServicePathInfo current() {
        return _instance;
    }

    protected String getVersionTag() {
        return VERSION_TAG;
    }

    protected String getVersionNumber() {
        return VERSION_NUMBER;
    }

    protected String createVersion() {
        // Produces "/Service Path;1.0". parsePath requires this as the first segment.
        return SEPARATOR_PATH + getVersionTag() + SEPARATOR_TYPE + getVersionNumber();
    }

    protected boolean validateVersion(String versionPath) {
         // Tag and number must both match exactly, for example "Service Path" and "1.0". A missing
         // token gives null and fails the check.
         StringParser dt = new StringParser(versionPath, SEPARATOR_TYPE, SUB_PATH_SEP, true);
         String tag = dt.hasMoreTokens()?dt.nextToken():null;
         String number = dt.hasMoreTokens()?dt.nextToken():null;
         return getVersionTag().equals(tag) && getVersionNumber().equals(number);
    }
    
    /**
     * Creates a unique path for the property of the Service
     *
     * @param type      type of property
     * @param index     index of the property
     * @param subPath   optional encoded subPath of the property
     */
    public  String createPath(String type, int index, String subPath) {
        // A null type produces no path at all.
        if(type == null)
            return null;

        // For example, createPath("signature", 1, "in") gives "/Service
        // Path;1.0/signature;1;subPath;\"in\"".
        StringBuffer p = new StringBuffer(createVersion());
        ServicePathItem pathItem = new ServicePathItem(type, index, subPath);
        p.append(pathItem.toString());
        
        return p.toString();
    }

    /**
     * Parses a given path of the Service which has been created by using createPath
     *
     * @param path Unique path of the property of a Service
     *
     * @return An array of path information    
     */
    public  ServicePathItem[] parsePath(String path) throws Exception {
        // Null or empty input throws rather than returning null.
        if ((path == null) || (path.length() == 0)              )
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_PATH_NULL, "");
        StringParser st = new StringParser(path, SEPARATOR_PATH, SUB_PATH_SEP, true);
        if(!st.hasMoreTokens())
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_ARGUMENT_PATH, "", path);
        // The version segment must come first. A mismatch throws before any item is read.
        if(!validateVersion(st.nextToken()))
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.VERSION_TAG_MISMATCH, "");

        List<ServicePathItem> pathInfo = new ArrayList<ServicePathItem>();
        while(st.hasMoreTokens()){
            // Items that fail to parse come back null and are dropped without error.
            ServicePathItem item = createPathItem(st.nextToken());
            if(item != null)
                    pathInfo.add(item);
        }

        // Returning null here means a returned array is never empty. Callers test for null and may
        // then read index 0.
        if(pathInfo.isEmpty())
            return null;

        return pathInfo.toArray(new ServicePathItem[pathInfo.size()]);
    }

    /**
     * Extend this method to create your own path item
     *
     * @param path     path of one item
     * @return path item for the given path.
     */
    protected ServicePathItem createPathItem(String path){
        // Any exception from parse turns into a null item, which parsePath skips.
        ServicePathItem item = new ServicePathItem(null, INDEX_NONE, null);
        try{
            item.parse(path);
            return item;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Returns a the node which is subjected to the path. This is used to get either the signature or specification of the service.
     *
     * @param service   Service to which the node belongs to
     * @param path      path of the node
     * @return node found for the path.
     */
    public Object get(NSService service, String path) {
        // A parse failure returns null. Only the first item is used, and it must be a signature
        // item. Later items are ignored.
        ServicePathItem[] items = null;
        try{
             items = parsePath(path);
        }catch(Exception e){
             return null;
        }
        if(items == null)
            return null;

        if(TYPE_SIGNATURE.equals(items[0].getType()))
            try{
                    return get(service, items[0]);
            }catch(Exception e){
                return null;
            }
        
        return null;
    }

    public void set(NSService svc, Object node, String path) {
        new Exception("Not implemented yet").printStackTrace();
    }



    /**
     * Get a node in a NSRecord via a path.
     * See <b>NSRecordWmPathProcessor.get</b> for more information.
     *
     * @param record    Record which contains the desired node
     * @param path      path of te node
     * @return The desired node
     */
    public Object get(NSRecord record, String path) {
        // A null or empty path yields the record itself.
        if ((path == null) || (path.length() == 0))
            return record;
        return NSRecordWmPathProcessor.get(record, path);
    }

    /**
     * Set a node in a NSRecord via a path.
     * See <b>NSRecordWmPathProcessor.put</b> for more information.
     *
     * @param record    Record which contains the desired node
     * @param node      new node for the specified path
     * @param path      path of te node
     */
    public void set(NSRecord record, NSField node, String path) {
        NSRecordWmPathProcessor.put(record, node, WmPathInfo.parsePath(path));
    }
   
     /**
     * Get all nodes from a record along a common path.  To get the path nodes,
     * the paths at each level of nodes MUST all be the same and a record.. i.e. 
     * the path must start at the top level record and, along the path, ONLY 
     * fields of type record can be traversed.
     *
     * @param record    Record which contains the desired node
     * @param path      path of the node
     * @return The nodes along the path
     */
    public Object[] getPathNodes(NSRecord record, String path)
    {
        if ((record == null) || (path == null))
            return null;

        WmPathItem[] pathInfo = WmPathInfo.parsePath(path);
        if (pathInfo == null)
            return null;
        
        // One slot per path item. If an intermediate node is not a record, the loop stops and
        // later slots stay null. For example, with three items whose first is a plain field, the
        // result is [field, null, null].
        int len = pathInfo.length - 1;
        Object[] nodes = new Object[pathInfo.length];
        for (int i = 0; i < len; i++)
        {
            NSField field = NSRecordWmPathProcessor.get(record, pathInfo[i]);
            nodes[i] = field;
            if (field instanceof NSRecord)
            {
                record = (NSRecord) field;
            }
            else
            {
                // cannot descend further
                return nodes;
            }
        }
        
        // The last item is looked up in the deepest record reached and may be of any field type.
        nodes[len] = NSRecordWmPathProcessor.get(record, pathInfo[len]);
        
        return nodes;
    }

    /**
     * Returns a the node which is subjected to the path.
     *
     * @param service   Service to which the node belongs to
     * @param item      path item
     * @return node found for the path item.
     */
    public Object get(NSService service, ServicePathItem item) throws Exception   {
        // Non-signature items throw. A missing signature, or a missing input or output, returns
        // null.
        if (!TYPE_SIGNATURE.equals(item.getType()))
            throw new NSException(NSExceptionBundle.class, NSExceptionBundle.NOT_A_SIGNATURE, "");
        if (item.getIndex() == INDEX_SIGNATURE_IN){
            NSSignature sig = service.getSignature();
            if((sig != null) && (sig.getInput() != null))
                return get(sig.getInput(), item.getSubPath());
        
        }else if (item.getIndex() == INDEX_SIGNATURE_OUT){
            NSSignature sig = service.getSignature();
            if((sig != null) && (sig.getOutput() != null))
                return get(sig.getOutput(), item.getSubPath());
        }else{
            return service.getSpecification();
        }
        
        return null;
    }
    /**
     * Path Item 
     */
    public static class ServicePathItem{
        protected String type;
        protected int index;
        protected String subPath;

        public ServicePathItem(String type, int index, String subPath){
            this.type = type;
            this.subPath = subPath;
            this.index = index;
        }

        public String getType(){
            return type;
        }

        public int getIndex(){
            return index;
        }

        public String getSubPath(){
            return subPath;
        }

        @Override
        public String toString(){
            // The format is "/type;index", plus ";subPath;\"sub\"" when a sub path is set. For
            // example "/signature;2" or "/signature;1;subPath;\"in\"".
            StringBuffer path = new StringBuffer(SEPARATOR_PATH);
            path.append(type);
            path.append(SEPARATOR_TYPE);
            path.append(index);
            if(subPath != null){
                    path.append(SEPARATOR_TYPE);
                    path.append(TYPE_SUB_PATH);
                    path.append(SEPARATOR_TYPE);
                    path.append(SUB_PATH_SEP);
                    path.append(subPath);
                    path.append(SUB_PATH_SEP);
            }
            return path.toString();
        }
        public void parse(String path) throws Exception{
            // Reset first, so a failure after this point leaves type null and index INDEX_NONE.
            type = null;
            index = INDEX_NONE;
            subPath = null;
            StringParser dt = new StringParser(path, SEPARATOR_TYPE, SUB_PATH_SEP, false);
            if(!dt.hasMoreTokens())
                throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_ARGUMENT_PATH, "", path);
            type = dt.nextToken();
            try{
                // this can fail if the index is "#node" or "[]"
                // just set index to -1 if no good
                index = Integer.parseInt(dt.nextToken());
            }catch(Exception e){
                    // -1 equals INDEX_NONE. This covers any failure to read or parse the index
                    // token.
                    index = -1;
            }
            if(dt.hasMoreTokens()){
                    String tag = dt.nextToken();
                    // The sub path is taken only when the third token is literally "subPath" and a
                    // fourth token follows. Otherwise it stays null.
                    if(TYPE_SUB_PATH.equals(tag) && dt.hasMoreTokens()){
                            subPath = dt.nextToken();
                    }
            }
        }
    }

    /**
     * Obtains type of signature for the given service's signature path
     *
     * @param path      Signature path of the Service
     * @return
     *      <code>ServicePathInfo.INDEX_SIGNATURE_IN</code> - If path is for input signature<br>
     *      <code>ServicePathInfo.INDEX_SIGNATURE_OUT</code> - If path is for output signature<br>
     *      <code>ServicePathInfo.INDEX_NONE</code> - If the path is not correct
     */
    public int getSignatureType(String path){
        // The first item's index is returned whenever its type is a signature, so values such as 5
        // or -1 pass through, not only the two signature constants.
        int type = INDEX_NONE;
        ServicePathItem[] items = null;
        try{
             items = parsePath(path);
        }catch(Exception e){
             return type;
        }
        if(items != null && items[0].getType().equals( TYPE_SIGNATURE) ) {
            type = items[0].getIndex();
        }
        return type;
    }
}
