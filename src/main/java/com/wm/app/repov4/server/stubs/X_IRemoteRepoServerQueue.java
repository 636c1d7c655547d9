/*
 * Names the type com.wm.app.repov4.server.IRemoteRepoServerQueue and its six entries, suffixed 0
 * to 5, with placeholder lists for the enqueue and dequeue entries only.
 */
package com.wm.app.repov4.server.stubs;

public final class X_IRemoteRepoServerQueue {
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServerQueue";

    public static final String enqueue0_name = "enqueue0";

    public static final String[] enqueue0_args = new String[] {
        "a",
        "b",
        "c"};

    /**
     * enqueue and dequeue each appear twice; in both pairs the three-placeholder form comes first
     * (0 and 3) and the two-placeholder form second (1 and 4).
     */
    public static final String enqueue1_name = "enqueue1";

    public static final String[] enqueue1_args = new String[] {
        "a",
        "b"};

    /**
     * destroy2 and getRepoKey5 carry no placeholder list.
     */
    public static final String destroy2_name = "destroy2";

    public static final String dequeue3_name = "dequeue3";

    public static final String[] dequeue3_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String dequeue4_name = "dequeue4";

    public static final String[] dequeue4_args = new String[] {
        "a",
        "b"};

    public static final String getRepoKey5_name = "getRepoKey5";

}
