/*
 * Holds the console text for the repository backup and restore sample, looked up by short keys
 * through ListResourceBundle.
 */
package com.wm.app.repov4.sample;

import java.util.ListResourceBundle;

public class RepoBackupSampleResources extends ListResourceBundle 
	{
	/**
	 * sUsage is one string joined at compile time, with \n ending each option line; trailing
	 * commas in array initializers are allowed.
	 */
	static final Object[][] contents = 
		{
		{ "sNotLocal",		"Error: Repository mode must be 'standalone'"	},
		{ "sBackupDone",	"Repository backup completed, bytes="		},
		{ "sRestoreDone", 	"Repository restore completed"		},
		{ "sWarning", 		"Warning: this will overwrite the entire repository. Press enter to continue."		},
		{ "sUsage",	
			  "Usage: java RepoBackupSample <options>\n"    	
			+ " -b or -r      : backup or restore\n"			
			+ " -c pathname   : repo config file\n"		
			+ " -f pathname   : the backup file\n"		
			+ " -n            : no warnings desired"		,
		},
	};

	@Override
	public Object[][] getContents() { return contents; }
	}
