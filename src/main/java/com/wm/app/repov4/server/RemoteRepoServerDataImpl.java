package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.rt.IRemoteObject;
import com.wm.util.text.UUID;

import java.io.IOException;

/***
 * This is the stub for the RemoteRepositoryData class.
 */
public class RemoteRepoServerDataImpl implements IRemoteRepoServerData, IRemoteObject
{
    private IRepoServerData _data = null;
    private String _uuid = null;

    /***
     * Constructor sets the repository data obj passed in and
     * generates a UUID that serves as this object's id.
     */
    public RemoteRepoServerDataImpl(IRepoServerData data)
    {
        super();
        // The UUID is made once per wrapper, so two wrappers around the same data carry different
        // object ids.
        _uuid = UUID.generate();
        _data = data;

    }

    public String getObjectId()
    {
        return _uuid;
    }

    /***
     * Releases the reference to the wrapped data.
     */
    protected void finalize() throws IOException
    {
        // Dropping the reference only lets the wrapped data be collected; nothing on it is closed
        // or destroyed.
        _data = null;
    }

    /**
	 * Returns a remote wrapper around the shared cursor of the wrapped data.
	 */
    public IRemoteRepoServerSharedCursor getSharedCursor()
            throws RepositoryException
    {
        // Each call builds a new remote cursor wrapper around the cursor the data hands back.
        return new RemoteRepoServerSharedCursorImpl(_data.getSharedCursor());
    }

    public Object getObject()
    {
        return _data;
    }
    
    /** Get the repository key to this data */
    public RepoCompoundKey getRepoKey() {
    	return this._data.getRepoKey();
    }

}
