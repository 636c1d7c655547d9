/*
 * Holds the compiler's shared state while a set of XSD files is compiled: tables of declared
 * components, a stack of scope states, a stack of the schema file being processed, and the
 * bookkeeping for xs:redefine. Callers bracket the work on each file with pushCurrent and
 * popCurrent, and most lookups read the usage of the file on top of that stack. For a redefine,
 * setCurrentRedefinePath comes first, then redefineTarget records the new name of each redefined
 * component under the redefining file's usage. Later, renameTarget walks the redefine chain of a
 * file, records the renames it needs, and queues the files to rename. The get*Rename methods then
 * return the new names.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;

/**
 * The inherited uriSchemaPairs, createTransientSchemas, ns, pkg and b2bQName are used here, and
 * uriSchemaPairs caches one Schema per target namespace.
 */
public class XSDWorkspace extends CompilerWorkspace {

	private static final boolean debug = false;

    public Hashtable elementDecls = new Hashtable(11); // ElementDecl
    public HashSet   attributeNames = new HashSet(11); // AttributeDecl
    public Hashtable attrGroups = new Hashtable(11); // AttributeGroup
    public Hashtable modelGroups = new Hashtable(11); // ModelGroup
    public Hashtable types = new Hashtable(11); // SchemaType

    /**
     * The targetNS attribute of the <schema> element. This is needed
     * for ref attributes not in the same schema.
     */
    public String targetNS;
    public boolean attributeFormDefaultQualified;
    public boolean elementFormDefaultQualified;

    // indexed across the files for anonymous naming
    int _currentIndex = 1;

    public Facets facets = new Facets();
    
    /*
     * Collect all namespace declaration in entire schema document set
     */
    NSDeclCollecter _nsDeclCollecter = new NSDeclCollecter();
    
    // Stack to keep track of scope state of information
    Stack _state = new Stack();
    
    // All schema files of the document set
    SchemaInfoset[] siss;
    
    // Stack to keep track of current schema file being processed
    Stack _sissStack = new Stack();
    
    // redefine changes...
    // key is xsdSource redef path name, value is the usage of the redefining file
    HashMap<String, String> _fileMap = new HashMap<String, String>();  
    
    // index into siss, keyed by usage name
    HashMap<String, Integer> _fileIndex;
    
    // files that need renaming because of redefines
    ArrayList<SchemaInfoset> _renameFileList;
    
    // key is redefine usage name
    // where current file == base file i.e. ./A.xsd
    //   [ key = ./A.xsd   target = ./A.xsd : original
    //                     target = RD:./B.xsd:./A.xsd
    //                     []
    //   ] 
    HashMap<String, HashMap<String, String>>  _redefTypes = new HashMap<String, HashMap<String, String>>();
    /**
     * Same layout as _redefTypes, but for model groups: the usage of the redefining file maps to a
     * table from each redefined NCName to its name from XSDSource.redefTypeName.
     */
    HashMap<String, HashMap<String, String>> _redefGroups = new HashMap<String, HashMap<String, String>>();
    HashMap<String, HashMap<String, String>>  _redefAttrGroups = new HashMap<String, HashMap<String, String>>();

    // key is redefine [base] file identifier
    // [ key=./A.xsd [ target=RD:./B.xsd:./A.xsd  
    //                 target=type orig name : rename name
    //                 [] 
    //   ] 
    HashMap<String, HashMap<String, String>>  _renameTypes = new HashMap<String, HashMap<String, String>>();
    /**
     * Same layout as _renameTypes, but for model groups: the usage of the file being renamed maps
     * to a table from each original NCName to the redefined name it takes.
     */
    HashMap<String, HashMap<String, String>> _renameGroups = new HashMap<String, HashMap<String, String>>();
    HashMap<String, HashMap<String, String>>  _renameAttrGroups = new HashMap<String, HashMap<String, String>>();
    
    // redefine support....
    // process redefine elements first
    boolean _processingRedefine = false;
    /**
     * Set by redefineTarget the first time any component is redefined, and nothing here clears it
     * again.
     */
    boolean _redefinesPresent = false;
    
    // scope changes....
    boolean _baseSpecified;

    /**
     * The currently processed schema (cSchema).
     */
    public Schema cSchema;

    /**
     * The current redefine path
     */
    String _currentRedefPath;
    
    /**
     * The current redefine (component) name
     */
    QName _currentRedefineName;

    public String schemaDomain;
    
	/**
	 * Create a new workspace.
	 */
    XSDWorkspace() {
        super();
    }

    /**
     * Pushes a nested scope state, and each push needs a matching reset so that the enclosing
     * state becomes visible again.
     */
    public void setState(Integer aState) {
        _state.push(aState);
    }

    /**
     * Pops the innermost state, and does nothing on an empty stack, so an extra reset does no
     * harm.
     */
    public void reset() {
        if (!_state.empty())
            _state.pop();
    }

    /**
     * With no state pushed, this reports State.UNKNOWN, so the isCreating* checks below then
     * answer false.
     */
    public Integer getState() {
        if (!_state.empty()) {
            return (Integer)_state.peek();
        }
        return State.UNKNOWN;
    }

    public boolean isCreatingAttributeGroup() {
        return (getState() == State.CREATING_ATTRIBUTEGROUP);
    }

    public boolean isCreatingModelGroup() {
        return (getState() == State.CREATING_MODELGROUP);
    }

    public boolean isCreatingComplexType() {
        return (getState() == State.CREATING_COMPLEXTYPE);
    }

    public boolean isCreatingSimpleType() {
        return (getState() == State.CREATING_SIMPLETYPE);
    }
    
    public boolean isProcessingRedefine() {
    	return _processingRedefine;
    }
    
    public void setProcessingRedefine(boolean flag) {
    	_processingRedefine = flag;
    }
    
    public boolean redefinesPresent() {
    	return _redefinesPresent;
    }
    
    public void setCurrentRedefineName(QName theName) {
    	_currentRedefineName = theName;
    }

    public QName getCurrentRedefineName() {
    	return _currentRedefineName;
    }

  
    public boolean isBaseSpecified() {
    	return _baseSpecified;
    }

    public void setBaseSpecified(boolean flag) {
    	_baseSpecified = flag;
    }

    /**
     * A missing target namespace is keyed as "$$NULL", so all no-namespace schemas share one
     * cached Schema. A new Schema is built only on a cache miss, which also uses up one index in
     * computeName. The target namespace is set only for a real namespace, and a TNSException there
     * is dropped, so the schema is still cached.
     */
    void setupSchema(String targetNS, String domain) {
        String tns = (targetNS != null) ? targetNS : "$$NULL";
        cSchema = (Schema)uriSchemaPairs.get(tns);
        if (cSchema == null) {
            if (createTransientSchemas) {
                cSchema = NSSchema.createTransientSchema(ns, pkg, computeName());
            } else {
                cSchema = NSSchema.create(ns, pkg, computeName());
            }
            cSchema.setSchemaDomain(domain);
            try {
                if (!tns.equals("$$NULL"))
                    cSchema.setTargetNamespace(tns);
            } catch (TNSException e) {
            }
            uriSchemaPairs.put(tns, cSchema);
        }
    }

    /**
     * Return the next entry in the series for an anonymous entry.
     */
    NSName computeName() {
        // With no b2bQName, null is returned and the counter does not move. Otherwise the first
        // call gives b2bQName unchanged and later calls add the index: for a base name "x", the
        // second call gives "x_2" and the third gives "x_3".
        if (b2bQName == null) {
            return null;
        }
        NSName n = (_currentIndex == 1) ? b2bQName : NSName.create(
                                    b2bQName.toString() + "_" + _currentIndex);
        _currentIndex++;
        return n;
    }
    
    void registerNSDecl(String uriReference, String prefix) {
   		_nsDeclCollecter.put (uriReference, prefix);
    }

    /**
     * A null URI, or one already collected, is skipped, so the first prefix recorded for a URI
     * wins. The prefix comes from the namespace declaration in scope at the node. If there is
     * none, or it has no prefix, the URI is still recorded, with a null prefix.
     */
    void registerNSDecl(String uri, ElementNode node) {
    
        if ((uri == null) || _nsDeclCollecter.containsKey(uri))
    		return;
    	else {
    		Name anURI = Name.create(uri);
    		
    		NamespaceDecl decl = node.lookUpInScopeNSDeclByURI(anURI);
    		String prefix = null;
            if (decl != null)
            {
                Name aPrefix = decl.getPrefixWm();
                if (aPrefix != null)
                	prefix = aPrefix.toString();
            } 
    		registerNSDecl(uri, prefix);
    	}
    }
    
    protected IData createURIReferencePrefixPairs() {
		return _nsDeclCollecter.getIData();	    	
    }
    
    public String getCurrentTargetNamespace() {
    	// Returns null when no file is current, while the three getters below need a file pushed,
    	// because getCurrent then yields null.
    	return (hasValidCurrent())  ? getCurrent().getTargetNamespace() : null;
    }

    public String getCurrentChameleonNS() {
    	return getCurrent().getChameleonNS();
    }

    public String getCurrentUsage() {
    	return getCurrent().getSource().getUsage();
    }

    public boolean isCurrentRedefineTarget() {
    	return getCurrent().getSource().isRedefineTarget();
    }

    public boolean currentCotnainsRedefines() {
    	return getCurrent().getSource().containsRedefine();
    }
    

    /**
     * With no current file, false is returned, which is the unqualified form default.
     */
    public boolean getCurrentAttributeFormDefaultQualified() {
        return (hasValidCurrent()) ? getCurrent().getAttributeFormDefaultQualified() : false;
    }

    public boolean getCurrentElementFormDefaultQualified() {
        return (hasValidCurrent()) ? getCurrent().getElementFormDefaultQualified() : false;
    }
        
    /**
     * A null infoset is ignored and nothing is pushed.
     */
    public void pushCurrent(SchemaInfoset info) {
    	if (info == null)
    		return;
    	_sissStack.push(info);
    }

    /**
     * Finds the file whose <schema> element is the node itself, its parent or its grandparent. So
     * only nodes up to two levels below <schema> can be matched, and the first file in siss that
     * matches wins. siss must be set before this is called, and if no file matches, a
     * RuntimeException is thrown.
     */
    public void pushCurrent(ElementNode node) {
        Node parent = node.getParent();
        Node grandParent = null;

        if (parent != null) {
            grandParent = parent.getParent();
        }

        int i;

        // First we assume the node is the schema element (only way parent is null).
        // We also check if node parent or grand parent is the schema element.
        // The check of grand parent is for the case where node is not the schema.
        for (i = 0; i < siss.length; i++) {
            if (parent == siss[i].getSchema() ||
                grandParent == siss[i].getSchema() ||
                node == siss[i].getSchema()) {
                _sissStack.push(siss[i]);
                return;
            }
        }
        // Not good if we get here.
        throw new RuntimeException("should never get here");
    }

    /**
     * Popping an empty stack is a no-op.
     */
    public void popCurrent() {
        if (hasValidCurrent())
    		_sissStack.pop();
    }

    private SchemaInfoset getCurrent() {
    	return (hasValidCurrent()) ? (SchemaInfoset)_sissStack.peek() : null;
    }

    private boolean hasValidCurrent() {
    	return (!_sissStack.empty());
    }
        
    /**
     * Builds the redefine path from the redefine element's schemaLocation and the usage of the
     * current file, which is the redefining one. With initMap, that path is mapped back to the
     * redefining usage in _fileMap, which is the link renameTarget follows. This must run before
     * redefineTarget, which reads _currentRedefPath.
     */
    public void setCurrentRedefinePath(Node node, boolean initMap) {
        String schemaLoc = node.getAttributeValue(null, Expression.SCHEMA_LOCATION);
    	String use = getCurrent().getSource().getUsage();
    	_currentRedefPath = XSDSource.redefSubpathName(use, schemaLoc);
    	if (initMap) {
    		_fileMap.put(_currentRedefPath, use);
    	}
    }

    public void redefineType(QName typeName) {
    	redefineTarget(typeName, _redefTypes);
    }

    public String calcTypeRename(String oldName) {
    	return calcTargetRename(oldName, _redefTypes);
    }
    
	public void setRenameFileList(ArrayList<SchemaInfoset> list) {
		_renameFileList = list;
	}

	public void setFileIndex(HashMap<String, Integer> fi) {
		_fileIndex = fi;
	}

    public void renameType(QName typeName) {
    	renameTarget(typeName, _redefTypes, _renameTypes);
    }

    public QName getTypeRename(QName name) {
    	// return name __rename__
    	return getTargetRename(name, _renameTypes);
    }

    /**
     * Works like getTargetRename on the types table, but takes and returns a plain local name, and
     * gives null when the current file has no type renames or none for this name.
     */
    public String getTypeRename(String nonQualifiedConstraintName) {
        String usage = getCurrentUsage();
        HashMap<String, String> renameList = _renameTypes.get(usage);
        if (renameList == null)
            return null;

        String newName = renameList.get(nonQualifiedConstraintName);
        if (newName == null) {
            return null;
        }
        return newName;
    }

    public void redefineGroup(QName groupName) {
    	redefineTarget(groupName, _redefGroups);
    }

    public void renameGroup(QName groupName) {
    	renameTarget(groupName, _redefGroups, _renameGroups);
    }

    public QName getGroupRename(QName name) {
    	// return name __rename__
    	return getTargetRename(name, _renameGroups);
    }
    
    public String calcGroupRename(String oldName) {
    	return calcTargetRename(oldName, _redefGroups);
    }

    public void redefAttrGroup(QName targetName) {
        redefineTarget(targetName, _redefAttrGroups);
    }

    public void renameAttrGroup(QName targetName) {
    	renameTarget(targetName, _redefAttrGroups, _renameAttrGroups);
    }

    public QName getAttrGroupRename(QName name) {
    	// return name __rename__
    	return getTargetRename(name, _renameAttrGroups);
    }
    
    public String calcAttrGroupRename(String oldName) {
    	return calcTargetRename(oldName, _redefAttrGroups);
    }

    /**
     * Returns null when the current file redefined nothing of this kind or did not redefine
     * oldName.
     */
    public String calcTargetRename(String oldName, HashMap<String,HashMap<String, String>> redefTargets) {
        String usage = getCurrentUsage();

        HashMap<String, String> list = redefTargets.get(usage);
        
        if (list == null)
        	return null;

        return list.get(oldName);
    }

    /**
     * Only the local name is kept, so the namespace plays no part in the key, and redefining the
     * same name twice in one file keeps the last entry. For example, if the current usage is
     * "./B.xsd" and it redefines "T", the table for "./B.xsd" gains "T" mapped to
     * redefTypeName(_currentRedefPath, "T").
     */
    public void redefineTarget(QName targetName, HashMap<String,HashMap<String,String>> redefTargets) {
    	_redefinesPresent = true;
        String target = targetName.getNCName();
        String usage = getCurrentUsage();
        HashMap<String,String> targets = redefTargets.get(usage);
        if (targets == null) {
        	targets = new HashMap<String,String>();
        	redefTargets.put(usage, targets);
        }
        String renamedTarget = XSDSource.redefTypeName(_currentRedefPath, target);
        targets.put(target, renamedTarget);
    }

    /**
     * Needs setFileIndex and setRenameFileList to have been called. Starting at the current file,
     * each loop step maps the file's redefine path through _fileMap to the usage of the file that
     * redefines it, then checks whether that file redefined the name. On a match, the rename is
     * recorded under the starting file's usage, the starting file's direct redefiner is queued,
     * and the walk stops. Otherwise the walk moves to that redefining file and queues it if it is
     * a redefine target.
     */
    public void renameTarget(QName targetName, HashMap<String, HashMap<String, String>> redefTargets, HashMap<String, HashMap<String, String>> renameTargets) {
    	XSDSource xs = getCurrent().getSource();
        String type = targetName.getNCName();
        String finalUsage = xs.getUsage();
        String finalRedefPath = xs.getRedefPath();
        String finalRedefUsage = _fileMap.get(finalRedefPath);
        String redefPath;
        while ((redefPath = xs.getRedefPath()) != null) {
        	String redefUsage = _fileMap.get(redefPath);
        	HashMap<String, String> targets = redefTargets.get(redefUsage);
        	if (targets != null) {
		        String redefTarget = targets.get(type);
		        if (redefTarget != null) {
		        	xs.getUsage();
		        	HashMap<String, String> renameMap = renameTargets.get(finalUsage);
		        	if (renameMap == null) {
		        		renameMap = new HashMap<String, String>();
		        		renameTargets.put(finalUsage, renameMap);
		        	}
		        	renameMap.put(type, redefTarget);
		        	
			        int index = _fileIndex.get(finalRedefUsage);
		            SchemaInfoset sis = siss[index];
					// markProcessed keeps a file from being queued twice, however many names lead
					// to it.
					if (!sis.isProcessed()) {
						sis.markProcessed();
						_renameFileList.add(sis);
					}
		        	return;
		        }
        	}
        	// not found make this file cannonical
        	// and continue searching
        	String baseFile = _fileMap.get(redefPath);
            // If _fileMap has no entry for the path, the walk stops without recording a rename.
            if (baseFile == null) { // should never happen
            	break;
            }
            int index = _fileIndex.get(baseFile);
            SchemaInfoset sis = siss[index];
            xs = sis.getSource();
            if (sis.isRedefineTarget() && !sis.isProcessed()) {
            	sis.markProcessed();
            	_renameFileList.add(sis);
            }
        }
    }
    
    /**
     * Keeps the namespace of the original name and swaps only the local part. It returns null when
     * the current file has no renames of this kind or none for this name.
     */
    public QName getTargetRename(QName name, HashMap<String, HashMap<String, String>> renameTargets) {
        String ncname = name.getNCName();
        String usage = getCurrentUsage();
        HashMap<String, String> renameList = renameTargets.get(usage);
        if (renameList == null) {
            return null;
        }
        String newName = renameList.get(ncname);
        if (newName == null) {
            return null;
        }
        return QName.create(name.getNamespace(), newName);
    }
}
