package com.wm.app.repov4;

/**
 * Stream item stored in the repository.
 */
public interface IRepoStream {

    /** Status of a stream whose data is still being written. */
    public static final String STREAM_PENDING    = "Pending";

    /** Status of a stream whose data is complete. */
    public static final String STREAM_COMPLETE =  "Complete";

    /** Returns true if input stream has ended.
      */
    public boolean isComplete() throws RepositoryException;
    
    /** Returns the length of the input stream.
      */
   public long getLength() throws RepositoryException;

    /** Returns one of STREAM_PENDING or STREAM_COMPLETE
      */
   public String getStatus() throws RepositoryException;
}
