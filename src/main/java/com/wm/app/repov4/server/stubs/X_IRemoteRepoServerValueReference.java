/*
 * Names the type com.wm.app.repov4.server.IRemoteRepoServerValueReference and its single entry,
 * getObject0, which has no placeholder list.
 */
package com.wm.app.repov4.server.stubs;

public final class X_IRemoteRepoServerValueReference {
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServerValueReference";

    public static final String getObject0_name = "getObject0";

}
