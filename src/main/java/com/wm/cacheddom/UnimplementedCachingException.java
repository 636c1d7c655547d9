package com.wm.cacheddom;

/**
 * The Class UnimplementedCachingException.
 */
public class UnimplementedCachingException extends RuntimeException {

}
