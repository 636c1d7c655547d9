/*
 * Names the type com.wm.app.repov4.server.IRemoteRepoServerData and its two entries, suffixed 0
 * and 1, neither of which has an _args array.
 */
package com.wm.app.repov4.server.stubs;

public final class X_IRemoteRepoServerData {
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServerData";

    public static final String getSharedCursor0_name = "getSharedCursor0";

    public static final String getRepoKey1_name = "getRepoKey1";

}
