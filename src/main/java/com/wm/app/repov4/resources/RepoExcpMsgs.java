/*
 * Maps exception message identifiers to display patterns through the standard ListResourceBundle
 * mechanism. A lookup by a key such as BAR.0010.0008 returns the matching pattern from the
 * contents table, and the pattern is written for java.text.MessageFormat. Keys follow
 * BAR.component.message, so the middle group ties related messages together, such as directory,
 * stream, session or cursor errors. Placeholders in these patterns start at {2}; none use {0} or
 * {1}. Several patterns end in a colon and hold no placeholder at all.
 */
package com.wm.app.repov4.resources;

import java.util.ListResourceBundle;

/**
	A list resource bundle holding message data for use by localized exception messages. Each message
	has an identifier and a display format.
	<p>
	As each sub-component is developed, it can create an appropriate set of exception messages with
	message identifiers for example &quot;BAR.xxxx.yyyy&quot;. Here &quot;xxxx&quot; identifies the component, and &quot;yyyy&quot;
	identifies the error message. These are used when creating a RepositoryException as follows:<br>
	<code>throw new RepositoryException(&quot;&comp-name;.nnnn.mmm&quot;, source, ex);</code><br>
		where<br>
			<b>&comp-name;</b> is a unique product identifier.<br>
			<b>source</b> is the object in which the error has occurred.<br>
			<b>ex</b> is a throwable instance.<br>
	<p>	
		The format for each string is described in java.text.MessageFormat.
*/ 
public class RepoExcpMsgs extends ListResourceBundle 
{
	/**
	 * Each row is a key and pattern pair. ListResourceBundle requires the key to be a String and
	 * matches it exactly, so the comment headings only group rows for readers, and keys must stay
	 * unique. Under MessageFormat, {2} takes the argument at index 2, so an argument array of
	 * length 3 fills "Directory: \"{2}\" already exists", while a pattern using {3}, such as the
	 * entry version message, needs length 4. An index past the array end is printed as the
	 * placeholder text itself, for example {3}. In new patterns a single quote starts quoted text
	 * and must be doubled to print.
	 */
	static final Object[][] contents = 
	{
		{ "BAR.0002.0000", "Wrapped Exception:" },

		// RepoDirectory messages
		{ "BAR.0010.0001", "Directory: insert exception:" },
		{ "BAR.0010.0002", "Directory: update exception:" },
		{ "BAR.0010.0003", "Directory: rename exception:" },
		{ "BAR.0010.0004", "Directory: get queue failed, invalid object type" },
		{ "BAR.0010.0005", "Directory: entry version \"{2}\" does not exist for entry \"{3}\"" }, 
		{ "BAR.0010.0007", "Directory: delete exception:" },
		{ "BAR.0010.0008", "Directory: \"{2}\" already exists" },
		{ "BAR.0010.0009", "Directory: entry \"{2}\" is not a symbolic link" },
		{ "BAR.0010.0011", "Directory: object has been destroyed" },
		{ "BAR.0010.0012", "Directory: null not allowed in compound directory path expression" }, 
		{ "BAR.0010.0013", "Directory; key \"{2}\" not found" }, 
		{ "BAR.0010.0014", "Directory: key \"{2}\" is not a repository directory" }, 
		{ "BAR.0010.0015", "Directory: \"{2}\" can not be versioned" },
		{ "BAR.0010.0016", "Directory: illegal state, directory may have been destroyed" },
		{ "BAR.0010.0017", "Directory: \"{2}\" is an invalid symbolic link target" }, 
		{ "BAR.0010.0018", "Directory: \"{2}\" is a repository directory and an invalid symbolic link target" }, 
		{ "BAR.0010.0019", "Directory: \"{2}\" is a repository IData object and an invalid symbolic link target" }, 
		{ "BAR.0010.0021", "Directory: new key {2} can not be a compound key" },
		{ "BAR.0010.0022", "Directory: RepoQueue {2} can not be versioned" },
		{ "BAR.0010.0023", "Directory: \"{2}\" is a symbolic link and is invalid as a symbolic link target" }, 
		{ "BAR.0010.0024", "Directory: Entry {2} not versioned" },
		{ "BAR.0010.0025", "Directory: reconnect attempt failed" }, 
		{ "BAR.0010.0026", "Directory: get queue failed, object is null" }, 
		{ "BAR.0010.0027", "Directory: can not be target of an update for entry {2}" }, 
		{ "BAR.0010.0028", "Directory: invalid version number {2}" },
		{ "BAR.0010.0029", "Directory: invalid relative version number {2}" },
		{ "BAR.0010.0030", "Directory: cannot delete current version for entry {2}" },
		{ "BAR.0010.0031", "Directory: illegal transaction state, {2} not allowed in active transaction" },
		{ "BAR.0010.0032", "Directory: testAndSet failed for entry {2}:" },
		{ "BAR.0010.0033", "Directory: testAndSet failed for entry {2} - Invalid Entry Type" },
		{ "BAR.0010.0034", "Directory: key \"{2}\" is not a repository stream" }, 
		{ "BAR.0010.0035", "Directory: internal error, unknown repository container type, {2}" },
		// RepoInternalQueue messages
		{ "BAR.0011.0100", "Queue: constructor failure:" },  
		{ "BAR.0011.0101", "Queue: enqueue failure:" },  
		{ "BAR.0011.0102", "Queue: dequeue failure:" },  

		// RepoInternalInputStream/RepoInternalOutputStream messages
		{ "BAR.0012.0200", "Stream: Invalid length key type: {2}" },  
		{ "BAR.0012.0201", "Stream: DataException: {2}" },  
		{ "BAR.0012.0202", "Stream: Invalid Object: {2} missing {3}" },  
		{ "BAR.0012.0203", "Stream: Invalid Segments key type: {2}" },  
		{ "BAR.0012.0204", "Stream: Segment {2} not found in {3}" },  
		{ "BAR.0012.0205", "Stream: Invalid Status key type: {2}" },  
		{ "BAR.0012.0206", "Stream: EOF - Pending stream" },  
		{ "BAR.0012.0207", "Stream: {2} already open for output" },  
		{ "BAR.0012.0208", "Stream: {2} closed" },  
		{ "BAR.0012.0209", "Stream: Error Writing byte[] to OutputStream: {2}" },  
		{ "BAR.0012.0210", "Stream: Error Flushing OutputStream: {2}" },  
		{ "BAR.0012.0211", "Stream: Error Closing OutputStream: {2}" },  
		{ "BAR.0012.0212", "Stream: Error Reading InputStream: {2}" },  
		{ "BAR.0012.0213", "Stream: Error Closing InputStream: {2}" },  

        // RepoKeyParser messages
        { "BAR.0013.0300", "NameParser: missing component key" },  
        { "BAR.0013.0301", "NameParser: invalid key syntax: \"{2}\""},  
        { "BAR.0013.0302", "NameParser: index missing from key \"{2}\"" },  
        { "BAR.0013.0303", "NameParser: index not numeric \"{2}\"" },  
        { "BAR.0013.0304", "NameParser: bad array index syntax \"{2}\"" },  

        // Illegal argument messages
        { "BAR.0014.0400", "Illegal argument: Directory object cannot be stored" },
        { "BAR.0014.0403", "Illegal argument: Key must be specified" },
        { "BAR.0014.0404", "Illegal argument: Action must be ADD, DELETE, or CHANGE" },


		// RepoSession messages
		{ "BAR.0015.0500", "Session: Logon required" },  
		{ "BAR.0015.0505", "Session: RepoStream object in use, RepoAPI calls not allowed" },  
		{ "BAR.0015.0510", "Session: Invalid logon URL \"{2}\" specified" }, 
		{ "BAR.0015.0511", "Session: No default server specified" }, 
		{ "BAR.0015.0515", "Session: Active repository session, logon not allowed" }, 
		{ "BAR.0015.0516", "Session: Internal Error, invalid Transaction Resource object" }, 
		{ "BAR.0015.0518", "Session: Duplicate logon not allowed" }, 
		{ "BAR.0015.0519", "Session: Session not logged on" },
		{ "BAR.0015.0520", "Session: Session disabled due to LUW timeout" }, 
		{ "BAR.0015.0521", "Session: Previous LUW timeout still in progress, try again later" }, 

		// RepoOpenServer messages
		{ "BAR.0016.0600", "Internal Error: local server connection config invalid" }, 
		{ "BAR.0016.0601", "Internal Error: during server initialization exception:" }, 
		{ "BAR.0016.0603", "Internal Error: connection to repository server failed, missing remote refid" }, 
		{ "BAR.0016.0604", "Internal Error: Repository server shutdown failed:" }, 
		{ "BAR.0016.0605", "Internal Error: Repository server is not the primary server" }, 

		// RepoServer messages
		{ "BAR.0017.0700", "RepoStore: Internal Error creating Repo Server object:" }, 
		{ "BAR.0017.0701", "RepoStore: Unable to initialize Repository backing store" }, 
		{ "BAR.0017.0702", "RepoStore: Repository server has been destroyed" }, 
		{ "BAR.0017.0703", "RepoStore: Repository backing store not initialized" }, 
		{ "BAR.0017.0704", "RepoStore: Missing 'persiststore' config parm" }, 

		// RepoConnectionServer messages
		{ "BAR.0018.0900", "RepoConnection: Secondary server could not find primary repository server" }, 
		{ "BAR.0018.0901", "RepoConnection: Could not find primary repository server: {2}" }, 
		{ "BAR.0018.0904", "RepoConnection: Reconnect failed, no remote server cluster connection information available" }, 

		// RepoTransactionManager messages
		{ "BAR.0019.1100", "Transaction: Resource already participating in a transaction" }, 
		{ "BAR.0019.1101", "Transaction: Illegal transaction state, transaction destroyed" }, 
		{ "BAR.0019.1102", "Transaction: Illegal transaction state, session mismatch" }, 
        { "BAR.0019.1103", "Transaction: Illegal transaction state, IDataSharedCuror Transactions not supported" },
        { "BAR.0019.1104", "Transaction: TransactionException: Cursor has been destroyed" },

		// RepoSharedCursor messages
		{ "BAR.0020.1200", "SharedCursor: illegal state, cursor destroyed" }, 
		{ "BAR.0020.1201", "SharedCursor: reconnect attempt failed" }, 
		{ "BAR.0020.1202", "SharedCursor: invalid resource specified" }, 
		{ "BAR.0020.1203", "SharedCursor: Reconnect Exception detected" }, 
		{ "BAR.0020.1204", "SharedCursor: Can not get key, cursor is unpositioned." }, 
		{ "BAR.0020.1205", "SharedCursor: Can not get value, cursor is unpositioned." }, 

		// RepoQueue messages
		{ "BAR.0021.1300", "Queue: reconnect attempt failed" }, 
		{ "BAR.0021.1301", "Queue: illegal state, queue destroyed" }, 
		{ "BAR.0021.1302", "Queue: object has been destroyed" }, 
		{ "BAR.0021.1303", "Queue: Repository Queue entry corrupted" }, 

		// RepoData messages
		{ "BAR.0022.1400", "Data: illegal state, IData destroyed" }, 
		{ "BAR.0001.1401", "RuntimeException: unsupported cursor {2}" },

		// RepoMigrate messages
		{ "BAR.0023.1500", "Migration: export not implemented in RepoMigrate, use Repov2Migrate or Repov3Migrate to export your specific Repo version" }, 
		{ "BAR.0023.1501", "Migration: exception:{2}" }, 
		{ "BAR.0023.1502", "Migration: Error During Import, probably Coder mismatch between Export and Import utilities: exception:{2}" }, 
		{ "BAR.0023.1503", "Migration: import not implemented in {2}, use RepoMigrate to import" }, 

		// Additional RepoDirCodec Exceptions
		{ "BAR.0005.1600", "RepoDirCodec: DecodeParms must be called before decode" }, 
		{ "BAR.0005.1601", "RepoDirCodec: Unserializable repo object" }, 
		{ "BAR.0005.1602", "RepoDirCodec: Repo Must be Standalone" }, 
		// additional CommException exceptions
		{ "BAR.0006.1700", "CommException: sendRequest() failed" }, 
		{ "BAR.0006.1701", "CommException: ConnectionServer closed" }, 
		// RepoServerAccess exceptions
		{ "BAR.0006.1702", "CommException: Missing keyword:{2}" }, 
	};

	/**
	 * Returns the table itself, not a copy. ListResourceBundle reads it on the first lookup and
	 * builds its own key map from the rows, so changes made to the array after that point are not
	 * seen by the bundle.
	 */
	@Override
	public Object[][] getContents() { return contents; }
}
