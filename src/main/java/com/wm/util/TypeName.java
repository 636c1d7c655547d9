package com.wm.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * class TypeName
 */
public class TypeName {
	
	/**
	 * Constants
	 */
	private static final String SCHEME = "http://";
	private static final String AUTHORITY_DEFAULT = "localhost";
	private static final String LOCALNAME_PREFIX_DEFAULT = "__";
	private static final String SEPARATOR = "/";

	/**
	 * Member variables
	 */
	private static String _authority;
	private static String _localNamePrefix;
	
	/**
	 * Configuration properties
	 */
	private static final String CONFIG_AUTHORITY_FOR_NAMESPACE_NAME = "watt.core.generatedTypeName.namespaceName.authority";
	private static final String CONFIG_LOCAL_NAME_PREFIX = "watt.core.generatedTypeName.localName.prefix";

	/**
	 * 
	 * Create a namespace name URI for a new internal type. For example,
	 * <pre>
	 * createURI("mywebservice", "getVersion") => http://localhost/mywebservice/getVersion
	 * </pre>
	 * @param path the full path name of a folder - dot separator is used. e.g. mypackage.subpackage
	 * @param node the service name
	 * @return the namespace name URI 
	 */
	public static String createURI(String path, String node)
	{
		StringBuffer buf = new StringBuffer();
		
		synchronized (buf)
		{
			buf.append(SCHEME);
			buf.append(authority());
			
			appendPath(buf, path);
			
			buf.append(SEPARATOR);
			buf.append(node);
		}
		
		return buf.toString();		
	}
	
	/**
	 * Create a qualified name for a type. Resolve name conflicts if name is already in 
	 * typeNames.
	 * @param path
	 * @param node
	 * @param name - a field, message, or service name
	 * @param typeNames
	 * @return
	 */
	public static QName create(String path, String node, String name, HashSet typeNames)
	{
		String namespaceName = createURI(path, node);
		
		return create(namespaceName, name, typeNames);
	}
	
	/**
	 * 
	 * Create a new qualified name - resolve name conflicts
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames)
	{
		return create(namespaceName, name, typeNames, null);
	}

	/**
	 * Create a new QName - resolve name conflicts and save any conflicts into a single level table
	 * @param namespaceName - namespace name
	 * @param name - name
	 * @param typeNames - single level table to resolve conflicts
	 * @param typeNamesMap - single level table to save all resolved type names
	 * @return
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames, Map typeNamesMap)
	{
		return create (namespaceName, name, typeNames, null, typeNamesMap);
	}
	
	/**
	 * Create a new qualified name - resolve name conflicts, true 46 SOAP or 45
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @param is46SOAP
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames, boolean is46SOAP)
	{
		return create(namespaceName, name, typeNames, null, is46SOAP);
	}
	
	/**
	 * create with duplicatesResolved
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @param duplicatesResolved
	 * @return
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames, HashMap<QName, QName> duplicatesResolved)
	{
		return create(namespaceName, name, typeNames, duplicatesResolved, false);
	}
	
	/**
	 * create with typeNamesMap
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @param typeNamesMap
	 * @return
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames, HashMap<QName, QName> duplicatesResolved, Map typeNamesMap)
	{
		return create(namespaceName, name, typeNames, duplicatesResolved, false, typeNamesMap);
	}
	
	/**
	 * duplicatesResolved 
	 * duplicatesResolved - the resolved unique type names and original type names
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @param duplicatesResolved
	 * @param is46SOAP
	 * @return
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames, HashMap<QName, QName> duplicatesResolved, boolean is46SOAP)
	{
		return create(namespaceName, name, typeNames, duplicatesResolved, is46SOAP, null);
	}
	
	/**
	 * duplicatesResolved 
	 * duplicatesResolved - the resolved unique type names and original type names
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @param duplicatesResolved
	 * @param is46SOAP
	 * @param typeNamesMap
	 * @return
	 */
	public static QName create(String namespaceName, String name, HashSet typeNames, HashMap<QName, QName> duplicatesResolved, boolean is46SOAP, Map typeNamesMap)
	{
		String localName = null;
		
		if(is46SOAP)
		{
			localName  = Strings.cat(name, "ArrayItem");
		}
		else
		{
			localName  = Strings.cat(localNamePrefix(), name);	
		}
		QName typeName = QName.create(namespaceName, localName);
		QName typeNameO = typeName;
		QName originalTypeName = QName.create(namespaceName, name);
		boolean isReplaced = false;
		
		// if typeNamesMap is passed in, then it is the owner of the typeNames table, i.e, need to look up the hash map to obtain 
		// info for the current name
		if(typeNamesMap != null)
		{
			int i = 1;
			Object o = typeNamesMap.get(typeNameO);
			if(o != null)
			{
				// typeNamesMap keeps the last suffix used per base name as a string; e.g. stored
				// "2" gives suffix 3 for the next duplicate.
				i = Integer.parseInt((String)o);
				i++;
				typeName = QName.create(namespaceName, Strings.cat(localName, Integer.toString(i)));
				isReplaced =  true;
			}
			// The first occurrence stores "1" and keeps the unsuffixed name.
			typeNamesMap.put(typeNameO, Integer.toString(i));
			
			if(isReplaced && duplicatesResolved != null)
			{
				String typeNCName = typeName.getNCName();
				// The prefix is a regular expression here, so prefix characters with regex meaning
				// change what gets removed.
				typeNCName = typeNCName.replaceAll(localNamePrefix(), "");
				duplicatesResolved.put(QName.create(namespaceName, typeNCName),originalTypeName);
			}
		}	
		else
		{	
			if(typeNames != null)
			{
				int i = 1;
				// Tries suffixes 2, 3, ... until unused; e.g. __inString taken gives __inString2.
				while(typeNames.contains(typeName))
				{
					i++;
					typeName = QName.create(namespaceName, Strings.cat(localName, Integer.toString(i)));
					isReplaced =  true;
				}
				// Recording the chosen name makes the next call with the same name pick the next
				// suffix.
				typeNames.add(typeName);
				
				if(isReplaced && duplicatesResolved != null)
				{
					String typeNCName = typeName.getNCName();
					typeNCName = typeNCName.replaceAll(localNamePrefix(), "");
					duplicatesResolved.put(QName.create(namespaceName, typeNCName),originalTypeName);
				}
			}
		}
		
		return typeName;
	}

	/**
	 * Create a qualified name - for standard type such as records and documentTypes, which does not
	 * get the local name prefix
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @return
	 */
	public static QName create2(String namespaceName, String name, HashSet typeNames)
	{
		return create2(namespaceName, name, typeNames, null);
	}

	/**
	 * create2 with duplicatesResolved
	 * @param namespaceName
	 * @param name
	 * @param typeNames
	 * @param duplicatesResolved
	 * @return
	 */
	public static QName create2(String namespaceName, String name, HashSet typeNames, HashMap<QName, QName> duplicatesResolved)
	{
		// No local name prefix here, unlike create; the conflict suffixes still start at 2.
		QName typeName = QName.create(namespaceName, name);
		QName originalTypeName =typeName;
		boolean isReplaced = false;
		
		if(typeNames != null)
		{
			int i = 1;
			while(typeNames.contains(typeName))
			{
				i++;
				typeName = QName.create(namespaceName, Strings.cat(name, Integer.toString(i)));
				isReplaced = true;
			}
			typeNames.add(typeName);
			
			if(isReplaced && duplicatesResolved != null)
			{
				// The key keeps its suffix, e.g. Rec2 maps to Rec.
				duplicatesResolved.put(typeName, originalTypeName);
			}
		}
		
		return typeName;
	}
	
	/**
	 * Return the given tag with the local name prefix prepended.
	 * @param tag
	 */
	public static String typeNameCheck(String tag){
		
		// prepend the local name prefix
		return Strings.cat(localNamePrefix(), tag);
		
	}
	
	/**
	 * For local test only!!!
	 * @param args
	 */
	public static void main(String[] args)
	{
		String namespaceName = TypeName.createURI("pub.string", "concat");
		System.out.println(namespaceName);
		
		HashSet typeNames = new HashSet();
		
		QName typeName = TypeName.create(namespaceName, "inString", typeNames);
		System.out.println(typeName.getNamespace() + "#" + typeName.getNCName());
		
		QName typeName2 = TypeName.create(namespaceName, "inString", typeNames);
		System.out.println(typeName2.getNamespace() + "#" + typeName2.getNCName());
	}
		
	/**
	 * 
	 * Append the namespace prefix to a namespace name URI. The path must be 
	 * separated with "."
	 */
	private static void appendPath(StringBuffer buf, String folder)
	{
		// Create path - translate the path separator from "." to "/"
		StringTokenizer tokenizer = new StringTokenizer(folder, ".");
		// Empty segments are dropped, so "a..b" yields "/a/b" and an empty path adds nothing.
		while(tokenizer.hasMoreTokens())
		{
			buf.append(SEPARATOR);
			buf.append(tokenizer.nextToken());
		}
	}
	
	/**
	 * 
	 * Get the authority part of the namespace name URI
	 */
	private static String authority()
	{
		// Read once from the system property and cached; a later property change has no effect.
		if(_authority == null)
		{
			_authority = System.getProperty(CONFIG_AUTHORITY_FOR_NAMESPACE_NAME);
			if (_authority == null) _authority = AUTHORITY_DEFAULT;
		}
		
		return _authority;
	}
	
	/**
	 * 
	 * Get the localName prefix 
	 */
	private static String localNamePrefix()
	{
		if(_localNamePrefix == null)
		{
			// Cached on first use, like the authority, and shared by every caller.
			_localNamePrefix = System.getProperty(CONFIG_LOCAL_NAME_PREFIX);
			if (_localNamePrefix == null) _localNamePrefix = LOCALNAME_PREFIX_DEFAULT;
		}
		
		return _localNamePrefix;
	}	
}
