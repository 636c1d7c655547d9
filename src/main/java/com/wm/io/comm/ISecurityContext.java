package com.wm.io.comm;

/**
 * The credentials a link is opened with; each transport reads them from its
 * own implementation.
 */
public interface ISecurityContext
{
}
