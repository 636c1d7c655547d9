/*
 * Names the type com.wm.app.repov4.server.IRemoteRepoServerSession and its five entries, suffixed
 * 0 to 4; only getRemoteRootDirectory0 has a placeholder list, and it holds one element.
 */
package com.wm.app.repov4.server.stubs;

public final class X_IRemoteRepoServerSession {
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServerSession";

    public static final String getRemoteRootDirectory0_name = "getRemoteRootDirectory0";

    public static final String[] getRemoteRootDirectory0_args = new String[] {
        "a"};

    public static final String commit1_name = "commit1";

    public static final String rollback2_name = "rollback2";

    public static final String logoff3_name = "logoff3";

    public static final String isLoggedOn4_name = "isLoggedOn4";

}
