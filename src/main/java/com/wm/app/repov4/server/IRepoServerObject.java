package com.wm.app.repov4.server;

/**
 * This interface is used to manage transient resources for a repo server
 * 
 */
public interface IRepoServerObject
{
    /** This method gets a reference to the IRepoServerObject for this entity.
     * 
     * @return object reference 
     */
    public Object getObject();
    /**
     * This method gets the session-object index for this entity.
     * 
     * @return object index
     */
    public String getObjectId();
}
