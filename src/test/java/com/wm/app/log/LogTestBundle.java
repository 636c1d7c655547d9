package com.wm.app.log;

import java.util.ListResourceBundle;

/** Messages for the journal log tests, keyed "major.minor" and "minor". */
public class LogTestBundle extends ListResourceBundle {
	/**
	 * "12.34" is looked up by major and minor, "34" by minor alone. {0} takes the first argument.
	 */
	protected Object[][] getContents() {
		return new Object[][] {
			{"12.34", "Disk {0} is full"},
			{"34", "Minor only {0}"},
		};
	}
}
