package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.rt.IRemoteObject;
import com.wm.util.text.UUID;

/**
 * RemoteRepoServerSessionImpl provides the publically
 * accessible methods for initiating remote Repository operations.
 */
public class RemoteRepoServerSessionImpl extends RepoServerSession
	implements IRemoteRepoServerSession, IRemoteObject {

	// -----------------------------------------------------------------------------
	// Instance Data
	// -----------------------------------------------------------------------------

	/* Unique identifier */
	private String _uuid = UUID.generate();

	// -----------------------------------------------------------------------------
	// Constructor Methods
	// -----------------------------------------------------------------------------

	/**
	 * Constructs a RemoteRepoServerSessionImpl object
	 * @param server		backing RepoServer
	 * @exception 			RepositoryException thrown if the session
	 * 							could not be constructed.
	 */
	public RemoteRepoServerSessionImpl(RepoServer server) throws RepositoryException {
		// The session is built on the given server, and any RepositoryException raised while
		// building it reaches the caller unchanged.
		super(server);
	}
	
	// -----------------------------------------------------------------------------
	// Public Interface Methods
	// -----------------------------------------------------------------------------

   /**
    * Obtains the root remote directory within the repository.
    * @param logon			passed on to getRootDirectory.
    * @return 				an IRemoteRepoServerDirectory
    * @exception 			RepositoryException thrown if unable to obtain
    * 							a top-level repository directory object.
    */
   public IRemoteRepoServerDirectory getRemoteRootDirectory(boolean logon)
	   throws RepositoryException {
	   IRemoteRepoServerDirectory v = null;

	   // The local root directory is wrapped so it can be handed out remotely; a failure in
	   // getRootDirectory propagates and no wrapper is made.
	   v = new RemoteRepoServerDirectoryImpl(getRootDirectory(logon));
	   
	   return v;
   }
   
	// -----------------------------------------------------------------------------
	// Interface IRemoteObject methods
	// -----------------------------------------------------------------------------

	/**
	 * Returns the unique id generated for this session.
	 * @return a String
	 */
	public String getObjectId() {
		// The id is fixed when the session object is created and stays the same for the life of
		// the session.
		return _uuid;
	};

};
