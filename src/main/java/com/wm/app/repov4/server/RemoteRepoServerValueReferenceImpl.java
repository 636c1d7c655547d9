package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.rt.IRemoteObject;
import com.wm.util.text.UUID;

import java.io.IOException;

/**
 * Holds an object for remote clients under an id of its own, generated once per instance.
 */
public class RemoteRepoServerValueReferenceImpl 
	implements IRemoteRepoServerValueReference, IRemoteObject {

	// -----------------------------------------------------------------------------
	// Instance Data
	// -----------------------------------------------------------------------------

	private Object _ref = null;
	/**
	 * The UUID is generated at construction and never changes.
	 */
	private String _uuid = UUID.generate();

	// -----------------------------------------------------------------------------
	// Constructor Methods
	// -----------------------------------------------------------------------------

	/**
	 * Constructs a RemoteRepoServerValueReferenceImpl object
	 * @param ref	a reference to the object to be held
	 */
	public RemoteRepoServerValueReferenceImpl(Object ref) {
		_ref = ref;
	}

	// -----------------------------------------------------------------------------
	// Interface IRemoteObject methods
	// -----------------------------------------------------------------------------

	/**
	 * Returns the unique id generated for this reference.
	 * @return a String
	 */
	public String getObjectId() {
		return _uuid;
	};

	/**
	 * Get the normal object associated with this RemoteObject.
	 */
	public Object getObject() throws RepositoryException {
		return _ref;
	}

	/**
	 * Object cleanup.
	 */
	protected void finalize() throws IOException {
		// Drops the held reference so that it no longer keeps the object alive once this wrapper
		// is collected.
		_ref = null;		
	}
};
