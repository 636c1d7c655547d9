package com.wm.app.repov4.client;

/**
 * Interface to retrieve the underlying object from the RepoClient Object
 */
public interface IRepoClientObject {

    /**
     * Implementations here return the wrapped server object, or null after destroy or finalize.
     */
    public Object getObject();
}
