/*
 * Holds the qualified name of com.wm.app.repov4.server.IRemoteRepoServerSharedCursor and 23
 * suffixed entry names, numbered 0 to 22 in declaration order. Most entries have an _args list of
 * one to three letters starting at "a". Several base names appear twice, and only the suffix and
 * list length tell the two apart. Every member is public static final.
 */
package com.wm.app.repov4.server.stubs;

public final class X_IRemoteRepoServerSharedCursor {
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServerSharedCursor";

    public static final String getValue0_name = "getValue0";

    public static final String[] getValue0_args = new String[] {
        "a"};

    /**
     * next1 has one placeholder and next2 has two; previous5/previous6 and first10/first11 follow
     * the same order.
     */
    public static final String next1_name = "next1";

    public static final String[] next1_args = new String[] {
        "a"};

    public static final String next2_name = "next2";

    public static final String[] next2_args = new String[] {
        "a",
        "b"};

    /**
     * destroy3 has no list, as do getCursorClone12 and getRepoKey22.
     */
    public static final String destroy3_name = "destroy3";

    public static final String getKey4_name = "getKey4";

    public static final String[] getKey4_args = new String[] {
        "a"};

    public static final String previous5_name = "previous5";

    public static final String[] previous5_args = new String[] {
        "a"};

    public static final String previous6_name = "previous6";

    public static final String[] previous6_args = new String[] {
        "a",
        "b"};

    public static final String delete7_name = "delete7";

    public static final String[] delete7_args = new String[] {
        "a"};

    public static final String setValue8_name = "setValue8";

    public static final String[] setValue8_args = new String[] {
        "a",
        "b"};

    /**
     * insertAfter9 and insertBefore16 take three placeholders, the most any entry here has.
     */
    public static final String insertAfter9_name = "insertAfter9";

    public static final String[] insertAfter9_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String first10_name = "first10";

    public static final String[] first10_args = new String[] {
        "a"};

    public static final String first11_name = "first11";

    public static final String[] first11_args = new String[] {
        "a",
        "b"};

    public static final String getCursorClone12_name = "getCursorClone12";

    public static final String getValueReference13_name = "getValueReference13";

    public static final String[] getValueReference13_args = new String[] {
        "a"};

    public static final String hasMoreData14_name = "hasMoreData14";

    public static final String[] hasMoreData14_args = new String[] {
        "a"};

    public static final String home15_name = "home15";

    public static final String[] home15_args = new String[] {
        "a"};

    public static final String insertBefore16_name = "insertBefore16";

    public static final String[] insertBefore16_args = new String[] {
        "a",
        "b",
        "c"};

    /**
     * insertDataAfter17 and insertDataBefore18 take two placeholders each, one fewer than
     * insertAfter9 and insertBefore16.
     */
    public static final String insertDataAfter17_name = "insertDataAfter17";

    public static final String[] insertDataAfter17_args = new String[] {
        "a",
        "b"};

    public static final String insertDataBefore18_name = "insertDataBefore18";

    public static final String[] insertDataBefore18_args = new String[] {
        "a",
        "b"};

    /**
     * The last pair reverses the usual order: last19 has two placeholders and last20 has one.
     */
    public static final String last19_name = "last19";

    public static final String[] last19_args = new String[] {
        "a",
        "b"};

    public static final String last20_name = "last20";

    public static final String[] last20_args = new String[] {
        "a"};

    /**
     * setKey21 takes two placeholders, while setValue8 also takes two and delete7 takes one.
     */
    public static final String setKey21_name = "setKey21";

    public static final String[] setKey21_args = new String[] {
        "a",
        "b"};

    public static final String getRepoKey22_name = "getRepoKey22";

}
