package com.wm.app.repov4;

import com.wm.data.IData;

/**
 * A provider of a repository's starting data, passed to the standalone and shared server factories
 * in RepoServerFactory.
 */
public interface IRepoDataInit {

    /**
     * Provides an IData in which configuration data is stored for the local caller
     * to consume.
     * @return An IData document containing the data.
     * @throws RepositoryException
     */
    public IData init() throws RepositoryException;

    /**
     * Obtains the data storage implementation associated with the provider.
     * @return A handle to the object in which data will be stored.
     * @throws RepositoryException
     */
    public Object getStoreImpl() throws RepositoryException;
}
