/*
 * Empty final class; Global creates and holds one shared instance.
 */
package com.wm.app.rt;

public final class PortSentry
{
}
