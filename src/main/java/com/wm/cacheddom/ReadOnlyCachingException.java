package com.wm.cacheddom;

/**
 * The Class ReadOnlyCachingException.
 */
public class ReadOnlyCachingException extends RuntimeException {

}
