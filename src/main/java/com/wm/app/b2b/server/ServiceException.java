package com.wm.app.b2b.server;

import com.wm.util.ServerException;

/**
 * An exception representing an internal service-level error.
 */
public class ServiceException extends ServerException {

    /**
     * Create a new ServiceException instance with no detail message.
     */
    public ServiceException() {
        // call parent constructor
        super();
    }

    /**
     * Create a new ServiceException instance with a detail message.
     * @param msg  a short descriptive error message.
     */
    public ServiceException(String msg) {
        // call parent constructor
        super(msg);
    }

    /**
     * Create a new ServiceException instance that wraps an existing exception.
     * @param cause  a wrapped exception or underlying cause of this exception.
     */
    public ServiceException(Throwable cause) {
        // call parent constructor
        super(cause);
    }

    /**
     * Create a new ServiceException instance using a resource bundle and key.
     * @param bundleClass  the class to use when loading bundle resources.
     * @param bundleKey  the bundle key for the error message.
     */
    public ServiceException(Class bundleClass, String bundleKey) {
        // call parent constructor
        super(bundleClass, bundleKey, "");
    }
    
    /**
     * Create a new ServiceException instance using a resource bundle and key.
     * @param bundleClass  the class to use when loading bundle resources.
     * @param bundleKey  the bundle key for the error message.
     * @param sourceId a string identifying the source of the exception.
     * @param parameter an optional replacement value for a detail message.
     */    
    public ServiceException(Class bundleClass, String bundleKey, String sourceId, 
                String parameter) {  
        // call parent constructor
        super(bundleClass, bundleKey, sourceId, parameter);
    }
    
    /**
     * Create a new ServiceException instance using a resource bundle and key.
     * @param bundleClass  the class to use when loading bundle resources.
     * @param bundleKey  the bundle key for the error message.
     * @param sourceId a string identifying the source of the exception.
     */        
    public ServiceException(Class bundleClass, String bundleKey, String sourceId) {
        // call parent constructor
        super(bundleClass, bundleKey, sourceId);
    }
    
    /**
     * Create a new ServiceException instance using a resource bundle and key.
     * @param bundleClass  the class to use when loading bundle resources.
     * @param bundleKey  the bundle key for the error message.
     * @param sourceId a string identifying the source of the exception.
     * @param substitutions an array of objects that will be substituted
     * into the message.
     */        
    public ServiceException(Class bundleClass, String bundleKey, String sourceId, 
                Object[] substitutions) {
        // call parent constructor
        super(bundleClass, bundleKey, sourceId, substitutions);
    }
   
    /**
     * Create a new ServiceException instance using a resource bundle and key.
     * @param bundleClass  the class to use when loading bundle resources.
     * @param bundleKey  the bundle key for the error message.
     * @param sourceId a string identifying the source of the exception.
     * @param cause a wrapped exception or underlying cause of this
     * exception.
     * @param substitutions an array of objects that will be substituted
     * into the message.
     */        
    public ServiceException(Class bundleClass, String bundleKey, String sourceId, 
                Throwable cause, Object[] substitutions) {
        // call parent constructor
        super(bundleClass, bundleKey, sourceId, cause, substitutions);
    }
    
}
