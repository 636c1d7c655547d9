package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.OIDTable;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The state shared by the coders of one message: the encoding style stack, the style coders,
 * the objects named by id, the forward references still waiting for them, the stack of element
 * states of the decoder and the decoded pipeline.
 */
public class Context
{
	/** Object to OID, filled by the encoder. */
	protected OIDTable _OIDs;
	/** Encoding style Name to its style coder. */
	protected Hashtable _stylists;
	protected Stack _encodingStyles;

	private Hashtable _objects;
	private Hashtable _forwardRefs;
	private Stack _states;
	private NSRecord _schema;
	private IData _pipeline;
	private boolean _processedRoot;
	private boolean _legacyCall;
	private boolean _providerSideCoder;
	private boolean _wsdlFirstProvider;

	public Context()
	{
		_encodingStyles = new Stack();
		_objects = new Hashtable();
		_forwardRefs = new Hashtable();
		_states = new Stack();
		// The decoder reads the body's elements as children of this root state.
		ProcessingState root = new ProcessingState();
		root.setRoot(true);
		_states.push(root);
	}

	public void pushEncodingStyle(Name name)
	{
		_encodingStyles.push(name);
	}

	public void popEncodingStyle()
	{
		// Pops on an empty stack throw EmptyStackException, so pushes and pops must pair.
		_encodingStyles.pop();
	}

	/** The encoding style in force, or null when none was pushed. */
	public Name getEncodingStyle()
	{
		return _encodingStyles.isEmpty() ? null : (Name)_encodingStyles.peek();
	}

	// ---- decoding state

	ProcessingState getCurrentState()
	{
		// Null only after the root state pushed by the constructor has been popped.
		return _states.isEmpty() ? null : (ProcessingState)_states.peek();
	}

	void pushState(ProcessingState state)
	{
		_states.push(state);
	}

	ProcessingState popState()
	{
		// Throws EmptyStackException when the stack is empty.
		return (ProcessingState)_states.pop();
	}

	/** The object decoded for an id, or null when it has not been seen yet. */
	public Object getObject(Name id)
	{
		// Hashtable rejects null keys, so a null id is answered here.
		return id == null ? null : _objects.get(id);
	}

	/**
	 * Keeps the object decoded for an id and hands it to the forward references that wait for it.
	 */
	public void put(Name id, Object value)
	{
		// A null id or value throws NullPointerException, since Hashtable takes no nulls. A second
		// put for the same id replaces the object but resolves nothing, as the waiting references
		// are gone.
		_objects.put(id, value);
		// Removed before resolving, so each waiting reference is set at most once.
		Vector refs = (Vector)_forwardRefs.remove(id);
		if (refs != null)
		{
			for (int i = 0; i < refs.size(); i++)
			{
				// put declares no checked exception, so a failed reference is rethrown unchecked.
				// References after it in the list, already removed, are never set.
				try
				{
					((SoapForwardRef)refs.elementAt(i)).setValue(value);
				}
				catch (SoapCoderException e)
				{
					throw new SoapCoderRuntimeException(e);
				}
			}
		}
	}

	void addForwardRef(SoapForwardRef ref) throws SoapCoderException
	{
		if (ref.getID() == null)
		{
			throw new SoapCoderException("HREF without ID: " + ref);
		}
		// References for one id wait in arrival order and are resolved in that order by put.
		Vector refs = (Vector)_forwardRefs.get(ref.getID());
		if (refs == null)
		{
			refs = new Vector();
			_forwardRefs.put(ref.getID(), refs);
		}
		refs.addElement(ref);
	}

	/** The first forward reference still waiting for the id, or null. */
	SoapForwardRef getForwardRef(Name id)
	{
		if (id == null)
		{
			return null;
		}
		Vector refs = (Vector)_forwardRefs.get(id);
		// Only the first reference is returned; the others stay queued.
		return refs == null || refs.isEmpty() ? null : (SoapForwardRef)refs.elementAt(0);
	}

	public NSRecord getSchema()
	{
		return _schema;
	}

	public IData getPipeline()
	{
		return _pipeline;
	}

	public void setPipeline(IData pipeline)
	{
		_pipeline = pipeline;
	}

	boolean notProcessedRoot()
	{
		return !_processedRoot;
	}

	void setProcessedRoot(boolean processed)
	{
		_processedRoot = processed;
	}

	public boolean isLegacyCall()
	{
		return _legacyCall;
	}

	public boolean isProviderSideCoder()
	{
		return _providerSideCoder;
	}

	public boolean isWsdlFirstProvider()
	{
		return _wsdlFirstProvider;
	}
}
