/*
 * Collects the warning and error messages produced by a compatibility check in two lists. Callers
 * add messages as they find them and then ask hasWarnings or hasErrors.
 */
package com.wm.lang.websvc;

import java.util.ArrayList;
import java.util.List;

public class CompatibilityChangeStatus {

	List<String> _warnings;
	List<String> _errors;

	public CompatibilityChangeStatus() {
		_warnings = new ArrayList<String>();
		_errors = new ArrayList<String>();
	}
	
	/**
	 * The given lists are kept as they are, not copied, so later additions go into the caller's
	 * lists. A null argument becomes a new empty list.
	 */
	public CompatibilityChangeStatus(List<String> warnings, List<String> errors) {
		_warnings = warnings != null ? warnings : new ArrayList<String>();
		_errors = errors != null ? errors : new ArrayList<String>();
	}

	public boolean hasWarnings() {
		// Returns true once at least one warning is present, including warnings already in a list
		// passed to the constructor.
		return _warnings.isEmpty() ? false : true;
	}

	public List<String> getWarnings() {
		return _warnings;
	}

	public void addWarning(String warningMsg) {
		_warnings.add(warningMsg);
	}

	public boolean hasErrors() {
		return _errors.isEmpty() ? false : true;
	}

	public List<String> getErrors() {
		return _errors;
	}

	public void addError(String errorMsg) {
		_errors.add(errorMsg);
	}
}
