/*
 * Holds the qualified name of com.wm.app.repov4.server.IRemoteRepoServerDirectory, one suffixed
 * name string for each of its 35 entries, and placeholder lists for most of them. The suffixes run
 * from 0 to 34 in declaration order with no gaps. Each list is paired with its entry by replacing
 * _name with _args, and each holds one to three letters. Every member is public static final and
 * there are no methods.
 */
package com.wm.app.repov4.server.stubs;

public final class X_IRemoteRepoServerDirectory {
    /**
     * Being a literal-initialised String constant, this value is inlined by javac into every class
     * that reads it.
     */
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServerDirectory";

    public static final String getValue0_name = "getValue0";

    /**
     * Placeholder letters always start at "a" and follow in order, so a list's length equals the
     * position of its last letter: {"a"} has one, and {"a","b","c"} has three.
     */
    public static final String[] getValue0_args = new String[] {
        "a"};

    public static final String get1_name = "get1";

    /**
     * get1 holds the bare base name get with two placeholders; its string differs from getValue0
     * in both base and suffix.
     */
    public static final String[] get1_args = new String[] {
        "a",
        "b"};

    public static final String next2_name = "next2";

    public static final String[] next2_args = new String[] {
        "a"};

    /**
     * destroy3 has no _args array; the only other entries here without one are
     * getDirectoryClone25, getRepoKey26 and inTransaction34.
     */
    public static final String destroy3_name = "destroy3";

    public static final String containsKey4_name = "containsKey4";

    public static final String[] containsKey4_args = new String[] {
        "a",
        "b"};

    public static final String getKey5_name = "getKey5";

    public static final String[] getKey5_args = new String[] {
        "a"};

    public static final String delete6_name = "delete6";

    public static final String[] delete6_args = new String[] {
        "a",
        "b"};

    public static final String insert7_name = "insert7";

    /**
     * insert7 is one of six three-placeholder entries, the others being rename9, update10,
     * createLink14, getAsVersion31 and getAsRelativeVersion32.
     */
    public static final String[] insert7_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String createDirectory8_name = "createDirectory8";

    public static final String[] createDirectory8_args = new String[] {
        "a",
        "b"};

    public static final String rename9_name = "rename9";

    public static final String[] rename9_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String update10_name = "update10";

    public static final String[] update10_args = new String[] {
        "a",
        "b",
        "c"};

    /**
     * createDirectory8 and createDirectories11 differ only by the plural and the suffix, and each
     * keeps its own string and two-element list.
     */
    public static final String createDirectories11_name = "createDirectories11";

    public static final String[] createDirectories11_args = new String[] {
        "a",
        "b"};

    public static final String createData12_name = "createData12";

    public static final String[] createData12_args = new String[] {
        "a",
        "b"};

    public static final String createQueue13_name = "createQueue13";

    public static final String[] createQueue13_args = new String[] {
        "a",
        "b"};

    /**
     * createLink14 takes three placeholders, while deleteLink15 and isLink16 take two.
     */
    public static final String createLink14_name = "createLink14";

    public static final String[] createLink14_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String deleteLink15_name = "deleteLink15";

    public static final String[] deleteLink15_args = new String[] {
        "a",
        "b"};

    public static final String isLink16_name = "isLink16";

    public static final String[] isLink16_args = new String[] {
        "a",
        "b"};

    public static final String getDirectory17_name = "getDirectory17";

    public static final String[] getDirectory17_args = new String[] {
        "a",
        "b"};

    public static final String getAllDirectories18_name = "getAllDirectories18";

    /**
     * Entries 18, 19 and 22 to 24 each have a one-element list, unlike the two-element lists
     * around them.
     */
    public static final String[] getAllDirectories18_args = new String[] {
        "a"};

    public static final String getAllContainers19_name = "getAllContainers19";

    public static final String[] getAllContainers19_args = new String[] {
        "a"};

    public static final String getQueue20_name = "getQueue20";

    public static final String[] getQueue20_args = new String[] {
        "a",
        "b"};

    public static final String getValueReference21_name = "getValueReference21";

    public static final String[] getValueReference21_args = new String[] {
        "a",
        "b"};

    public static final String getAllEntryKeys22_name = "getAllEntryKeys22";

    public static final String[] getAllEntryKeys22_args = new String[] {
        "a"};

    public static final String getAllEntryElements23_name = "getAllEntryElements23";

    public static final String[] getAllEntryElements23_args = new String[] {
        "a"};

    public static final String hasMoreData24_name = "hasMoreData24";

    public static final String[] hasMoreData24_args = new String[] {
        "a"};

    /**
     * getDirectoryClone25 and getRepoKey26 have no placeholder lists, though the entries on both
     * sides of them do.
     */
    public static final String getDirectoryClone25_name = "getDirectoryClone25";

    public static final String getRepoKey26_name = "getRepoKey26";

    /**
     * The version group runs from 27 to 33; each has two placeholders except getAsVersion31 and
     * getAsRelativeVersion32, which have three.
     */
    public static final String incrementVersion27_name = "incrementVersion27";

    public static final String[] incrementVersion27_args = new String[] {
        "a",
        "b"};

    public static final String getVersion28_name = "getVersion28";

    public static final String[] getVersion28_args = new String[] {
        "a",
        "b"};

    public static final String getCurrentVersion29_name = "getCurrentVersion29";

    public static final String[] getCurrentVersion29_args = new String[] {
        "a",
        "b"};

    public static final String getOldestVersion30_name = "getOldestVersion30";

    public static final String[] getOldestVersion30_args = new String[] {
        "a",
        "b"};

    public static final String getAsVersion31_name = "getAsVersion31";

    public static final String[] getAsVersion31_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String getAsRelativeVersion32_name = "getAsRelativeVersion32";

    public static final String[] getAsRelativeVersion32_args = new String[] {
        "a",
        "b",
        "c"};

    public static final String deleteOldestVersion33_name = "deleteOldestVersion33";

    public static final String[] deleteOldestVersion33_args = new String[] {
        "a",
        "b"};

    /**
     * inTransaction34 closes the list, giving 35 entries numbered 0 to 34.
     */
    public static final String inTransaction34_name = "inTransaction34";

}
