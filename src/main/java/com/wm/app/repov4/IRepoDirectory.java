package com.wm.app.repov4;

import com.wm.data.IData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * A handle to one directory level of the repository; every operation here uses keys relative to
 * this directory, and sub-directories come back as further IRepoDirectory instances.
 */
public interface IRepoDirectory {

    /** Insert a new key and object into the repository. */
    public void insert(String key, Object o) throws RepositoryException;

    /** Insert a new key and object into the repository, and give it a new version identifier if supported by repo. */
    public void put(String key, Object o) throws RepositoryException;
    
    /**
     * Replace a key/value within the repository only if matching against current value.
     * @param key
     * @param match
     * @param replacement
     * @return true if replaced, false if current value doesn't match
     * @throws RepositoryException
     */
    public boolean testAndSet(String key, String match, String replacement) throws RepositoryException;

    /** Update an object already in the repository. */
    public void update(String key, Object o) throws RepositoryException;

    /** Rename a key that already exists in the repository to the given new key.
      */
    public void rename(String key, String newkey) throws RepositoryException;

    /** Delete an item from the repository. */
    public void delete(String key) throws RepositoryException;

    /** Create an empty directory in the repository.
      * Returns a repository instance pointing at the new directory.
      */
    public IRepoDirectory createDirectory(String key) throws RepositoryException;

    /** Create all directories in the repository to support the key.
      * Returns a repository instance pointing at intermediate store.
      */
    public IRepoDirectory createDirectories(String key) throws RepositoryException;
    
    /** Create a IData in the repository and return a handle to it
      */
    public IData createData(String key) throws RepositoryException;

    /** Create a StreamData in the repository and return an OutputStream for 
      * writing the data
      */
    public OutputStream createRepoOutputStream(String key) throws RepositoryException;
    
    /** 
      * Return a StreamData OutputStream 
      */
    public OutputStream getRepoOutputStream(String key) throws RepositoryException;

    /** 
      * Return a StreamData InputStream
      */
    public InputStream getRepoInputStream(String key) throws RepositoryException;
    
    /** Create a queue in the repository and return a handle to it */
    public IRepoQueue createQueue(String key) throws RepositoryException;

    /** Create a link in the repository */
    public void createLink(String key, String dest) throws RepositoryException;

    /** Delete a link in the repository */
    public void deleteLink(String key) throws RepositoryException;

    /** Get a sub-directory/store */
    public IRepoDirectory getDirectory(String key) throws RepositoryException;
    
    /** Get all sub-directory (non-recursive) */
    public IRepoDirectory[] getAllDirectories() throws RepositoryException;
    
    /** Get all containers associated with this store */
    public Object[] getAllContainers() throws RepositoryException;
    
    /** Obtain a handle to a queue. */
    public IRepoQueue getQueue(String key) throws RepositoryException;

    /** Get the object stored under the given key. */
    public Object get(String key) throws RepositoryException;

    /** Get a reference to the object (i.e. object pointer) stored under the
      * given key. Changes made to the returned object will be visible to
      * other clients. */
    public Object getValueReference(String key) throws RepositoryException;

    /** Test whether this repository contains the given key. */
    public boolean containsKey(String key) throws RepositoryException;

    /** Test whether this is a symbolic link. */
    public boolean isLink(String key) throws RepositoryException;

    /** Return a list of keys in this repository. */
    public String[] getAllEntryKeys() throws RepositoryException;

    /** Return an enumeration of the keys in this repository. */
    public Enumeration keys() throws RepositoryException;

   /** Return a list of values in this repository. */
    public Object[] getAllEntryElements() throws RepositoryException;

    /** Return an enumeration of the values in this repository. */
    public Enumeration elements() throws RepositoryException;

    /** Destroy this repository and all of its contents. */
    public void destroy() throws RepositoryException;

     /** Increment the version number for the specified entry.
       * Returns the new object in the repository. */
    public Object incrementVersion(String key) throws RepositoryException;

     /** Query for the current version of the specified entry. */
    public int getVersion(String key) throws RepositoryException;

     /** Query for the current version of the specified entry (relative version of 0). */
    public int getCurrentVersion(String key) throws RepositoryException;

     /** Query for the oldest saved version of the specified entry. */
    public int getOldestVersion(String key) throws RepositoryException;

     /** Delete the oldest stored version of the specified entry. */
    public void deleteOldestVersion(String key) throws RepositoryException;

     /** Get an old version of the object (absolute version). */
    public Object getAsVersion(String key, int version) throws RepositoryException;

    /** Get an old version of the object (relative to current version). Note
    *   that 0 or a positive relative version both return the current version.
    *   Negative relative versions return older versions of the object.
    */
    public Object getAsRelativeVersion(String key, int relativeVersion) throws RepositoryException;
}
