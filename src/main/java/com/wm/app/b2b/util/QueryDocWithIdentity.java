package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
 * A QueryDocWithIdentity object handles the construction of output by running the <em>query</em> on an
 * input node or idata object in a hierarchical order and also collects the calculated identities. This class is used to run
 * any XQL can be specified as <em>query</em> via the operation queries.
 *
 */
public class QueryDocWithIdentity
	implements ValuesCodable
{
	public static final int CORSVC0014 = 14;
	public static final int CORSVC0015 = 15;

	// packages the names and queries for the fields
	Vector identities;
	Vector fields;
	Values nsDecls;
	List identitiesInOrder;

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	/**
	 * Constructs a QueryDocWithIdentity object from an IData object containing the appropriate fields.
	 * The object must contain field definitions (field names and queries).
	 * 
	 * @param val an IData object that defines the fields (and possibly nsDecls)
	 *     used in the document.
	 */

	private QueryDocWithIdentity(IData val)
	{
		setIData(val);
	}	

	/**
	 * Creates a QueryDocWithIdentity object from a Values object containing the appropriate fields.
	 * The object must contain field definitions (field names and queries).
	 * 
	 * @param val a Values object that defines the fields (and possibly nsDecls)
	 *     used in the document.
	 */
	public static QueryDocWithIdentity create(Values val)
	{
		// A null definition yields no object instead of an empty one.
		if (val == null) return null;
		return new QueryDocWithIdentity(val);
	}

	/**
	 * Creates a QueryDocWithIdentity object from an IData object containing the appropriate fields.
	 * The object must contain field definitions (field names and queries).
	 * 
	 * @param val an IData object that defines the fields (and possibly nsDecls)
	 *     used in the document.
	 */
	public static QueryDocWithIdentity create(IData val)
	{
		// A null definition yields no object instead of an empty one.
		if (val == null) return null;
		return new QueryDocWithIdentity(val);
	}

	/**
	 * Gets the Values object representing this QueryDocWithIdentity object.
	 */
	public Values getValues()
	{
		// Only the field definitions and namespace declarations are encoded. Identities collected
		// by binding are not part of this state.
		Object v[][] = {
			{"fields", fields},
			{"nsDecls", nsDecls},
		};

		return new Values(v);
	}

	/**
	 * Reconstructs the state of this QueryDocWithIdentity object from the given 
	 * Values object.
	 *
	 * @param val a Values object to use in populating this object
	 */
	public void setValues(Values val)
	{
		if (val == null) return;
		
		// A missing "fields" or "nsDecls" entry sets the corresponding member from a null input.
		fields = createFields(val.get("fields"));
		nsDecls = QueryDocument.createNsDecls(val.get("nsDecls"), "QueryDocWithIdentity");
	}

	/**
	 * Reconstructs the state of this QueryDocWithIdentity object from the given 
	 * IData object.
	 *
	 * @param val a IData object to use in populating this object
	 */
	private void setIData(IData val)
	{
		if (val == null) return;
			
		IDataCursor id = val.getCursor();
		
		// Both members are cleared first, so a key missing from val leaves them null rather than
		// keeping earlier state.
		fields = null;
		if (id.first("fields")) 
			fields = createFields(id.getValue());
			
		nsDecls = null;
		if (id.first("nsDecls")) 
			nsDecls = QueryDocument.createNsDecls(id.getValue(),"QueryDocWithIdentity");
		// The cursor is released once both keys have been read.
		id.destroy();
	}		
	
	/** 
	 * Given an array of Values objects that represent tree leaves, this method sets a field named 
	 * <em>resultType</em> on each whose matching field has a known type, and recurses into
	 * nested <em>fields</em>.
	 *
     * @param pipeFields Values objects that represent tree leaves
     * @return the given array, or null if it was null
     */ 
	public Values[] updateFields(Values[] pipeFields)
	{
		if (pipeFields == null) return null;
       
		for (int iCtr = 0; iCtr < pipeFields.length; iCtr++)
			updateField(pipeFields[iCtr]);
		
		return pipeFields;
	}

	/** 
	 * Given an array of IData objects that represent tree leaves, this method sets a field named 
	 * <em>resultType</em> on each whose matching field has a known type, and recurses into
	 * nested <em>fields</em>.
	 *
     * @param pipeFields IData objects that represent tree leaves
     * @return the given array, or null if it was null
     */ 
	private IData[] updateFields(IData[] pipeFields)
	{
		if (pipeFields == null) return null;
       
		for (int iCtr = 0; iCtr < pipeFields.length; iCtr++)
			updateField(pipeFields[iCtr]);
		
		return pipeFields;
	}	

	/** 
	 * Update one field from the pipeline with the result type of the matching field.
     *
     * @param pipeField IData object that represents a tree leaf
     */ 
	private void updateField(IData pipeField)
	{
		QueryBindField qbf = null;
		// The name is matched ignoring case against the field definitions.
		qbf = findField(fields,ValuesEmulator.getString(pipeField, "name"));
		
		if (qbf == null)
			return;
	
		// only update the document when fieldType has a value
		if ( (qbf.fieldType != null) &&
			 (qbf.fieldType.length() > 0) )
			ValuesEmulator.put(pipeField, "resultType", qbf.fieldType );
		// Children are matched through the same lookup, so a nested entry is updated only when
		// findField locates a definition with its name.
		IData[] children = (IData[]) ValuesEmulator.get(pipeField, "fields");
		if (children != null)
			updateFields(children);			
	}	

	/** 
	 * Search the tree for a field by name, ignoring case.
     *
     * @param fieldVec vector of tree fields
     * @param fieldName name of field to look for.
	 * @return a QueryBindField object that represents the field, or null
     */ 
	private QueryBindField findField(Vector fieldVec,String fieldName)
	{
		QueryBindField qbf = null;
		// The top level is scanned first and the first case-insensitive match wins.
		int fSize = fieldVec.size();
		
		for (int iCtr = 0; iCtr < fSize; iCtr++)
		{
			qbf = (QueryBindField)fieldVec.elementAt(iCtr);
			if (qbf.fieldName.equalsIgnoreCase(fieldName))
					return qbf;
		}
			
		for (int iCtr = 0; iCtr < fSize; iCtr++)
		{
			qbf = (QueryBindField)fieldVec.elementAt(iCtr);
			if (qbf.fields == null) continue;
			if (qbf.children == null) continue;
			QueryBindField found = findField(qbf.children,fieldName);
			if (found != null) return found;
		}
		return null;
	}

	
	static Vector createFields(Object o)
	{		
		Vector fields = null;
		if (o instanceof Vector)
		{
			fields = (Vector) o;
			int fSize = fields.size();
			for (int i = 0; i < fSize; i++)
				fields.setElementAt(QueryBindField.create((IData)fields.elementAt(i)), i);
		}
		else if (o instanceof IData[])
		{
			IData[] v = (IData[]) o;
			// An IData[] is copied into a new Vector and the array itself is left unchanged.
			fields = new Vector();
			for (int i = 0; i < v.length; i++)
				fields.addElement(QueryBindField.create(v[i]));
		}
		else if (o != null)
		{
			// Any other non-null input is logged and yields null fields.
			JournalLogger.logDebug(CORSVC0014,JournalLogger.FAC_CORSVC,o.toString());
		}		
		return fields;
	}		

	/** Bind the service's fields from the given pipeline Values 
	 * object into the target.
     *
     * @param pipe the Values document to bind the fields from.
     * @param target Values object that receives the bound fields
     * @exception Exception if the service cannot bind the fields.
     */ 
	public void bindFieldsFromPipe(Values pipe,
								   Values target) throws Exception
	{
		bindFieldsFromPipe((IData) pipe, (IData) target);
	}


	/** Bind the service's fields from the given pipeline IData 
	 * object into the target.
     *
     * @param pipe the IData document to bind the fields from.
     * @param target IData object that receives the bound fields
     * @exception Exception if the service cannot bind the fields.
     */ 
	public void bindFieldsFromPipe(IData pipe,
								   IData target) throws Exception
	{
		if (pipe == null)
		{
			throw new LocalizedException(ClientExceptionBundle.class,
								ClientExceptionBundle.QUERYDOC_PIPE_NULL,
								"");
		}
		// Both identity collections are replaced on each bind, so the getters reflect only the
		// most recent call.
		identities = new Vector();
		identitiesInOrder = new List();
		if (fields != null)
		{	
			int fSize = fields.size();
			for (int i = 0; i < fSize; i++)
			{
				QueryBindField f = (QueryBindField) fields.elementAt(i);
				// A null field entry is reported with its index and the field count.
				if (f == null)
				{
					Object args[] = {new Integer(i), new Integer(fSize)};
					throw new LocalizedException(ClientExceptionBundle.class,
									    ClientExceptionBundle.QUERYDOC_FIELD_NULL,
									    "",
									    args);
				}
				if (f.fieldName == null) {
					throw new ClientException(ClientExceptionBundle.class,
									    ClientExceptionBundle.QUERYDOC_FIELD_NULL,
									    "",
									    i);
				}
					
				// Each bound value is stored in target under the field's name, replacing any value
				// already there.
				ValuesEmulator.put(target, f.fieldName, bindFieldFromPipe(pipe, target, f, nsDecls));
			}
		}	
	}
	
	/**
	 * Gets the list of identites calculated for this operation.
	 */
	public String[] getIdentities()
	{
		// A new array is built on each call, so changes to it do not affect the collected
		// identities.
		String identArray[] = new String[identities.size()];
		for(int iCtr = 0; iCtr < identArray.length; iCtr++)
			identArray[iCtr] = (String)identities.elementAt(iCtr);
		
		return identArray;
	}
	
	/**
	 * Gets the list of identities calculated for the respective operation. This list is a composite list containing 
	 * the list of identities for each of the mapped Record and Object fields.
	 */	
	public List getIdentitiesInOrder()
	{
		// This is the live list held by this object, and it is replaced on the next bind.
		return identitiesInOrder;
	}

	private Object bindFieldFromPipe(IData pipe, IData target, QueryBindField field, Values nsDecls) throws Exception
	{
		Object pipeVal, result;
		
		// Every top-level field is evaluated against the pipeline's "node" entry, which must be a
		// Node or an IData.
		pipeVal = ValuesEmulator.get(pipe, "node");
			
		if (pipeVal == null)
		{
			throw new ClientException(ClientExceptionBundle.class,
								   ClientExceptionBundle.QUERYDOC_REF_NODE_NULL,
				                   "",
								   field.fieldName);
		}

		if (!(pipeVal instanceof Node || pipeVal instanceof IData))
		{
			throw new ClientException(ClientExceptionBundle.class,
									  ClientExceptionBundle.QUERYDOC_NODE_PARAM_BAD,
						              "");
		}

		// The result starts as the input node, so a query-less grouping field binds its children
		// against that same node.
		result = pipeVal;
		
		result = bindField(pipeVal,
	    				   field,
	    				   nsDecls,
	    				   result);
		
		return result;
	}

	private Object bindField(Object node, QueryBindField field, Values nsDecls, Object result) throws Exception
	{

		// Every field must declare a query type, including grouping fields that have no query.
		if (field.queryType == null )
		{
			throw new ClientException(ClientExceptionBundle.class,
								   ClientExceptionBundle.QUERYDOC_TYPE_NULL,
				                   "",
								   field.fieldName);
		}
		
		// A field without a query only groups its children. The children are evaluated against the
		// current result, which is the parent's node, rather than a new query result.
		if ( (field.query == null) ||
			 (field.query.length() == 0) )
		{
			if (field.fields == null)
			{
				return null;
			}
				
			// The children are rebuilt from field.fields on every binding and stored on the field.
			field.children = createFields(field.fields);
		
	
			if (field.children == null)
			{
				return null;
			}
			return executeChildren(field.children, result);
		}

		// The namespace declarations given to the document are applied when the query is compiled.
		TreeExpression query = TreeExpression.create(field.queryType, field.query, nsDecls);
		
		if ( (field.fieldType != null) &&
			 (field.fieldType.length() > 0 ) )
		{
			int dim = 0;
			// The "[][]" test has to come first, since a two-dimensional type also contains "[]".
			// For example, "String[][]" gives dim 2, "Record[]" gives 1 and "String" gives 0.
			// indexOf must be greater than 0, so the brackets need a type name before them.
			if (field.fieldType.indexOf("[][]") > 0)
				dim = 2;
			else if (field.fieldType.indexOf("[]") > 0)
				dim = 1;

			// Record fields return a Node or IData result depending on what the input node is. The
			// two-dimensional case always asks for a node table.
			if (field.fieldType.startsWith("Record"))
			{
				switch (dim)
				{
					case 1 :
						if (node instanceof Node)
							result = query.getNodeArrayWithIdentities(node);
						else
							result = query.getIDataArrayWithIdentities(node);
						break;
					case 2 :
						result = query.getNodeTableWithIdentities(node);
						break;
					default :
						if (node instanceof Node)
							result = query.getNodeWithIdentities(node);
						else
							result = query.getIDataWithIdentities(node);
						break;
					
				}
				// Collect the identities for the mapped xpath query expression
				identitiesInOrder.addElement(query.getIdentities());
				
				// Nested fields are bound against the Record result itself, so each element of an
				// array result gets its own Values of child fields.
				if ( (result != null) &&
					 (field.fields != null) )
				{
					field.children = createFields(field.fields);
		
					if (field.children == null)
					{
						return null;
					}
					result = executeChildren(field.children, result);
				}
			}
			else if (field.fieldType.startsWith("Object"))
			{
				// One- and two-dimensional Object fields both return an object array.
				switch (dim)
				{
					case 1 :
					case 2 :
						result = query.getObjectArrayWithIdentities(node);
						break;
					default :
						result = query.getObjectWithIdentities(node);
						break;
				}
				
				// Collect the identities for the mapped xpath query expression
				identitiesInOrder.addElement(query.getIdentities());
			}
			else
			{
				switch (dim)
				{
					case 1 :
						result = query.getStringArrayWithIdentities(node);
						break;
					case 2 :
						result = query.getStringTableWithIdentities(node);
						break;
					default :
						result = query.getStringWithIdentities(node);
						break;
				}
			}
		}
		else
		{
			// With no declared type, the query picks the result shape. That type is then written
			// back onto the field, so later bindings take the typed branch and updateField can
			// report it as resultType.
			result = query.getBestResultsWithIdentities(node);
			field.fieldType = query.getBestResultType();
		}			
		
		//
		// Collect the non-null identities produced by the query.
		//
		Object ident = query.getIdentities();
		// Identities are flattened into one list, dropping null entries. A String, String[] or
		// String[][] is accepted, an unrecognised non-null type throws, and null adds nothing.
		if (ident instanceof String) 
		{
			identities.addElement(ident);
		}
		else if (ident instanceof String[]) 
		{
		    String identArray[] = (String[])ident;
		    for (int iCtr = 0; iCtr < identArray.length; iCtr++)
			{
				if (identArray[iCtr] != null ) 
				{
					identities.addElement(identArray[iCtr]);
				}
			}
		}
		else if (ident instanceof String[][]) 
		{
		    String identTable[][] = (String[][])ident;
		    for (int iCtr = 0; iCtr < identTable.length; iCtr++)
			{
					for (int jCtr = 0; jCtr < identTable[0].length; jCtr++)
				{
					if (identTable[iCtr][jCtr] != null ) identities.addElement(identTable[iCtr][jCtr]);
				}
			}
		}
		else if (ident != null)
		{
			throw new ClientException(ClientExceptionBundle.class,
										ClientExceptionBundle.QUERYDOC_IDENT_UNK_TYPE,
										"");
		}
		
		return result;
	}

	/**
	 * Turns a query result into Values of bound child fields. Arrays give one Values per element,
	 * and a null element gives an empty Values. A single Node or IData gives one Values. Any other
	 * result is returned unchanged.
	 */
	private Object executeChildren(Vector v, Object result) throws Exception
	{
		// Each child is bound against its own array element, not against the whole array.
		if (result instanceof Node[])
		{
			Node [] n = (Node[])result;
			Values newres[] = new Values[n.length];
			for(int j=0;j<newres.length;j++)
			{
				newres[j] = new Values();
				if(n[j] != null)
				{
					int vSize = v.size();
					for (int i = 0; i < vSize; i++)
					{
						QueryBindField qb = (QueryBindField)v.elementAt(i);
						newres[j].put(qb.fieldName, bindField(n[j],
										  qb,
										  nsDecls,
										  n[j]
										  ));
					}
				}
			}
			result = newres;
		}
		else if (result instanceof Node)
		{
			Values newres = new Values();
			int vSize = v.size();
			for (int i = 0; i < vSize; i++)
			{
					QueryBindField qb = (QueryBindField)v.elementAt(i);
					newres.put(qb.fieldName, bindField((Node)result,
									   qb,
									   nsDecls,
									   result
									   ));
				
			}
			result = newres;
		}
		else if (result instanceof IData[])
		{
			IData [] n = (IData[])result;
			Values newres[] = new Values[n.length];
			for(int j=0;j<newres.length;j++)
			{
				newres[j] = new Values();
				if(n[j] != null)
				{
					int vSize = v.size();
					for (int i = 0; i < vSize; i++)
					{
						QueryBindField qb = (QueryBindField)v.elementAt(i);
						newres[j].put(qb.fieldName, bindField(n[j],
										  qb,
										  nsDecls,
										  n[j]
										  ));
					}
				}
			}
			result = newres;
		}
		else if (result instanceof IData)
		{
			Values newres = new Values();
			int vSize = v.size();
			for (int i = 0; i < vSize; i++)
			{
				QueryBindField qb = (QueryBindField)v.elementAt(i);
				newres.put(qb.fieldName, bindField(result,
								   qb,
								   nsDecls,
								   result
								   ));
				
			}
			result = newres;
		}
		return result;
	}
	
	private static void dumpResult(QueryBindField qbf, Object node, Object result)
	{
		// Writes the field, query, input node and result type to standard output, then the result
		// laid out by its shape.
		System.out.println("QueryDocWithIdentity field:'" + qbf.fieldName + 
						   "' query:'" + qbf.query + 
						   "' node:" + node + 
						   " resultType:" + qbf.fieldType);

		if (result instanceof String)
		{
			System.out.println("  QueryDocWithIdentity String result:'" + (String)result + "'");
		}
		else if (result instanceof String[])
		{
		    String [] strArray = (String[])result;
		    for (int iCtr = 0; iCtr < strArray.length; iCtr++)
			{
				System.out.println("  QueryDocWithIdentity String[] result[" + iCtr + "]:'" + strArray[iCtr] + "'");
			}
		}
		else if (result instanceof String[][])
		{
		    String [][] strTable = (String[][])result;
		    for (int iCtr = 0; iCtr < strTable.length; iCtr++)
			{
				for (int jCtr = 0; jCtr < strTable[0].length; jCtr++)
				{
					System.out.println("  QueryDocWithIdentity String[][] result[" + iCtr + "][" + jCtr + "]:'" + strTable[iCtr][jCtr] + "'");
				}
			}
		}
		else if (result instanceof Node)
		{
			Node nodeResult = (Node)result;
			System.out.println("  QueryDocWithIdentity Node result:" + nodeResult.getPosition());
		}
		else if (result instanceof Node[])
		{
		    Node [] nodeArray = (Node[])result;
		    for (int jCtr = 0; jCtr < nodeArray.length; jCtr++)
			{
				System.out.println("  QueryDocWithIdentity Node[] result:" + nodeArray[jCtr].getPosition());
			}
		}
		else if (result instanceof IData)
		{
			IData nodeResult = (IData)result;
			System.out.println("  QueryDocWithIdentity IData result:" + nodeResult);
		}
		else if (result instanceof IData[])
		{
		    IData [] nodeArray = (IData[])result;
		    for (int jCtr = 0; jCtr < nodeArray.length; jCtr++)
			{
				System.out.println("  QueryDocWithIdentity IData[] result:" + nodeArray[jCtr]);
			}
		}
		else if (result == null)
		{
			System.out.println("  QueryDocWithIdentity result: null");
		}
		else if (result instanceof IData)
		{
			System.out.println("  QueryDocWithIdentity IData type result:" + result);
		}
		else if (result instanceof IData[])
		{
		    IData [] resValArray = (IData[])result;
		    for (int jCtr = 0; jCtr < resValArray.length; jCtr++)
			{
				System.out.println("  QueryDocWithIdentity IData[" + jCtr + "] type result:" + resValArray[jCtr]);
			}
		}
		else
		{
			System.out.println("  QueryDocWithIdentity other type result:" + result);
		}
	}
	
}
