/*
 * Holds string constants that describe the type com.wm.app.repov4.server.IRemoteRepoServer: its
 * qualified name, one name string per method entry and, for some entries, an array of positional
 * placeholder names. Each name string is a base name followed by a numeric suffix. The suffixes
 * count from 0 to 78 in declaration order with no gaps or repeats, so a base name that appears
 * twice, such as stepUp, still gets two distinct strings. The class has no methods; every member
 * is public static final and is read through the class name.
 */
package com.wm.app.repov4.server.stubs;

/**
 * Declared final, so no subclass can add to or shadow this set of names.
 */
public final class X_IRemoteRepoServer {
    /**
     * Qualified name of the described type, whose simple name is this class's name without the X_
     * prefix. Because it is a String constant set from a literal, javac inlines its value into
     * every class that reads it, so changing it also means rebuilding those readers.
     */
    public static final String cname = "com.wm.app.repov4.server.IRemoteRepoServer";

    /**
     * Each _name string matches its own field name up to _name; for example, isAlive0_name holds
     * "isAlive0". The trailing digits are the entry's position in the sequence, and isAlive0 has
     * no _args array.
     */
    public static final String isAlive0_name = "isAlive0";

    public static final String isPrimaryServer1_name = "isPrimaryServer1";

    public static final String getServerState2_name = "getServerState2";

    public static final String getServerConnInfo3_name = "getServerConnInfo3";

    public static final String shutdownRepositoryServer4_name = "shutdownRepositoryServer4";

    public static final String getRemoteServerVersion5_name = "getRemoteServerVersion5";

    public static final String getPrimaryConnInfo6_name = "getPrimaryConnInfo6";

    public static final String getSession7_name = "getSession7";

    public static final String renegotiatePrimary8_name = "renegotiatePrimary8";

    public static final String notifyRefreshCache9_name = "notifyRefreshCache9";

    public static final String getClusterCache10_name = "getClusterCache10";

    /**
     * A placeholder list is paired with its entry by field name: replace _name with _args. Every
     * list in this class holds a single element, "a", and an entry without such a field has no
     * list declared here.
     */
    public static final String[] getClusterCache10_args = new String[] {
        "a"};

    /**
     * Entries 11 to 48 all start with get and none has an _args array; the suffix rises by one
     * with each entry.
     */
    public static final String getConnThreadMin11_name = "getConnThreadMin11";

    public static final String getConnThreadMax12_name = "getConnThreadMax12";

    public static final String getConnRetryCount13_name = "getConnRetryCount13";

    public static final String getConnRetryDelay14_name = "getConnRetryDelay14";

    public static final String shutdown15_name = "shutdown15";

    public static final String getStoreTypeParm16_name = "getStoreTypeParm16";

    public static final String getMaxDataExtentsParm17_name = "getMaxDataExtentsParm17";

    public static final String getMaxIndexExtentsParm18_name = "getMaxIndexExtentsParm18";

    public static final String getDataThresholdParm19_name = "getDataThresholdParm19";

    public static final String getIndexThresholdParm20_name = "getIndexThresholdParm20";

    public static final String getDBNameParm21_name = "getDBNameParm21";

    public static final String getDBGroupParm22_name = "getDBGroupParm22";

    public static final String getLogGroupParm23_name = "getLogGroupParm23";

    public static final String getLogSizeParm24_name = "getLogSizeParm24";

    public static final String getDBSizeParm25_name = "getDBSizeParm25";

    public static final String getAvgBlkSizeParm26_name = "getAvgBlkSizeParm26";

    public static final String getEstNumEntriesParm27_name = "getEstNumEntriesParm27";

    public static final String getJDBCDriverParm28_name = "getJDBCDriverParm28";

    public static final String getJDBCUrlParm29_name = "getJDBCUrlParm29";

    public static final String getJDBCUserParm30_name = "getJDBCUserParm30";

    public static final String getJDBCSweeperIntervalParm31_name = "getJDBCSweeperIntervalParm31";

    public static final String getJDBCSweeperAgeParm32_name = "getJDBCSweeperAgeParm32";

    public static final String getJDBCSegmentSizeParm33_name = "getJDBCSegmentSizeParm33";

    public static final String getJDBCMaxCacheParm34_name = "getJDBCMaxCacheParm34";

    public static final String getJDBCErrorLogParm35_name = "getJDBCErrorLogParm35";

    public static final String getJDBCMaxConnRetryParm36_name = "getJDBCMaxConnRetryParm36";

    public static final String getJDBCConnRetryIntervalParm37_name = "getJDBCConnRetryIntervalParm37";

    public static final String getJDBCVendorPropsParm38_name = "getJDBCVendorPropsParm38";

    /**
     * The doubled Parm belongs to the stored string, here and in entry 40, so any comparison
     * against it needs this exact spelling.
     */
    public static final String getConsistencyCheckParmParm39_name = "getConsistencyCheckParmParm39";

    public static final String getAttemptRepairParmParm40_name = "getAttemptRepairParmParm40";

    public static final String getAvailIndexCnt41_name = "getAvailIndexCnt41";

    public static final String getAvailDataSpace42_name = "getAvailDataSpace42";

    public static final String getCurrentDataExtents43_name = "getCurrentDataExtents43";

    public static final String getCurrentIndexExtents44_name = "getCurrentIndexExtents44";

    public static final String getSessionTimeoutParm45_name = "getSessionTimeoutParm45";

    public static final String getRepoLogFileParm46_name = "getRepoLogFileParm46";

    public static final String getPersistStoreParm47_name = "getPersistStoreParm47";

    public static final String getModeParm48_name = "getModeParm48";

    /**
     * From entry 49 on, each set-prefixed name has a one-element _args array; setRepoLogFile49
     * through setPriority59 form an unbroken run of them.
     */
    public static final String setRepoLogFile49_name = "setRepoLogFile49";

    public static final String[] setRepoLogFile49_args = new String[] {
        "a"};

    public static final String setSessionTimeoutParm50_name = "setSessionTimeoutParm50";

    public static final String[] setSessionTimeoutParm50_args = new String[] {
        "a"};

    public static final String setMaxDataExtents51_name = "setMaxDataExtents51";

    public static final String[] setMaxDataExtents51_args = new String[] {
        "a"};

    public static final String setMaxIndexExtents52_name = "setMaxIndexExtents52";

    public static final String[] setMaxIndexExtents52_args = new String[] {
        "a"};

    public static final String setDataThreshold53_name = "setDataThreshold53";

    public static final String[] setDataThreshold53_args = new String[] {
        "a"};

    public static final String setIndexThreshold54_name = "setIndexThreshold54";

    public static final String[] setIndexThreshold54_args = new String[] {
        "a"};

    public static final String setJDBCConnRetryCount55_name = "setJDBCConnRetryCount55";

    public static final String[] setJDBCConnRetryCount55_args = new String[] {
        "a"};

    public static final String setJDBCConnRetryDelay56_name = "setJDBCConnRetryDelay56";

    public static final String[] setJDBCConnRetryDelay56_args = new String[] {
        "a"};

    public static final String setJDBCSweeperInterval57_name = "setJDBCSweeperInterval57";

    public static final String[] setJDBCSweeperInterval57_args = new String[] {
        "a"};

    public static final String setJDBCSweeperAge58_name = "setJDBCSweeperAge58";

    public static final String[] setJDBCSweeperAge58_args = new String[] {
        "a"};

    public static final String setPriority59_name = "setPriority59";

    public static final String[] setPriority59_args = new String[] {
        "a"};

    /**
     * Entries 60 to 65 start with get or is and carry no placeholder list.
     */
    public static final String getMax60_name = "getMax60";

    public static final String getMin61_name = "getMin61";

    public static final String getActive62_name = "getActive62";

    public static final String getStepSize63_name = "getStepSize63";

    public static final String isSuspended64_name = "isSuspended64";

    public static final String isActive65_name = "isActive65";

    /**
     * setMax66, setMin67 and setStepSize68 resume the pattern of one placeholder per set-prefixed
     * entry.
     */
    public static final String setMax66_name = "setMax66";

    public static final String[] setMax66_args = new String[] {
        "a"};

    public static final String setMin67_name = "setMin67";

    public static final String[] setMin67_args = new String[] {
        "a"};

    public static final String setStepSize68_name = "setStepSize68";

    public static final String[] setStepSize68_args = new String[] {
        "a"};

    /**
     * stepTo69 is not set-prefixed but still pairs with a one-element array.
     */
    public static final String stepTo69_name = "stepTo69";

    public static final String[] stepTo69_args = new String[] {
        "a"};

    public static final String getPriority70_name = "getPriority70";

    /**
     * resume71, suspend72 and reset73 have no _args arrays.
     */
    public static final String resume71_name = "resume71";

    public static final String suspend72_name = "suspend72";

    public static final String reset73_name = "reset73";

    /**
     * stepUp appears as 74 and 75, and stepDown as 76 and 77; only the suffix tells each pair
     * apart. In each pair exactly one entry has a list: stepUp75 and stepDown76 do, while stepUp74
     * and stepDown77 do not.
     */
    public static final String stepUp74_name = "stepUp74";

    public static final String stepUp75_name = "stepUp75";

    public static final String[] stepUp75_args = new String[] {
        "a"};

    public static final String stepDown76_name = "stepDown76";

    public static final String[] stepDown76_args = new String[] {
        "a"};

    public static final String stepDown77_name = "stepDown77";

    /**
     * getIdentity78 is the last entry, so 78 is the highest suffix and the sequence holds 79
     * names.
     */
    public static final String getIdentity78_name = "getIdentity78";

}
