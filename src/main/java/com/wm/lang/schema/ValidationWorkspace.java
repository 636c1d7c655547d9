package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.LocalizedMessage;

import java.util.Locale;
import java.util.Vector;

/**
 * State shared by one validation run: the error list, the limit on errors,
 * the current location and the options. Errors are IData with the keys
 * pathName, errorCode and errorMessage.
 */
public class ValidationWorkspace
{
    /** 1 for IData (values) validation, 2 for node validation. */
    int _workspaceType;

    /** Stop after this many errors; Validator.ALL_ERRORS (-1) for no limit. */
    int maximumErrors = Validator.DEFAULT_MAXIMUM_ERRORS;

    boolean ignoreContent;

    boolean verbose;

    /** Set once the error limit is reached; validation unwinds when it is true. */
    boolean completed;

    /** Cleared by the first error. */
    boolean valid = true;

    /** Location of the content being checked, used by the two-argument addError. */
    String baseLocationPath = "";

    /**
     * Appended to baseLocationPath by the two-argument addError; an empty value adds nothing.
     */
    String relativeLocationPath = "";

    /**
     * The verbose trace; NodeValidator returns it as the result message.
     */
    StringBuffer sb = new StringBuffer();

    private Vector _errors = new Vector();

    /**
     * Index into _errors set by bookmark. It is 0 until then, so a snapshot taken without a
     * bookmark returns every error.
     */
    private int _bookmark;

    private Locale _locale;

    public ValidationWorkspace()
    {
    }

    public int getWorkspaceType()
    {
        return _workspaceType;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    public Locale getLocale()
    {
        return _locale;
    }

    public void setLocale(Locale locale)
    {
        _locale = locale;
    }

    /**
     * Adds an error at the current location (baseLocationPath/relativeLocationPath).
     */
    public void addError(String errorCode, LocalizedMessage errorMessage)
    {
        addError(baseLocationPath, relativeLocationPath, errorCode, errorMessage);
    }

    public void addError(String errorCode, String errorMessage)
    {
        // A plain string message is stored as it is, without localization.
        addEntry(composePath(baseLocationPath, relativeLocationPath), errorCode, errorMessage);
    }

    public void addError(String baseLocationPath, String name, String errorCode, LocalizedMessage errorMessage)
    {
        // A LocalizedMessage is resolved now, in the workspace locale; a null message stays null.
        addEntry(composePath(baseLocationPath, name), errorCode,
                errorMessage == null ? null : errorMessage.getLocalizedMessage(_locale));
    }

    public void addError(String baseLocationPath, String name, String errorCode, String errorMessage)
    {
        addEntry(composePath(baseLocationPath, name), errorCode, errorMessage);
    }

    private static String composePath(String base, String name)
    {
        // Examples: base "/a" with name "b" gives "/a/b"; an empty name gives "/a"; a null base
        // with "b" gives "/b".
        if (base == null) base = "";
        if (name == null || name.length() == 0) return base;
        return base + "/" + name;
    }

    private void addEntry(String pathName, String errorCode, String errorMessage)
    {
        // Nothing is recorded after the limit, so the list never grows past maximumErrors.
        if (completed) {
            return;
        }
        IData error = IDataFactory.create();
        IDataCursor c = error.getCursor();
        c.insertAfter(Keys.PATH_NAME, pathName);
        c.insertAfter(Keys.ERROR_CODE, errorCode);
        c.insertAfter(Keys.ERROR_MESSAGE, errorMessage);
        c.destroy();
        _errors.addElement(error);
        valid = false;
        // With maximumErrors 2, the second error sets completed. A limit of 0 or 1 stops after the
        // first error.
        if (maximumErrors != Validator.ALL_ERRORS && _errors.size() >= maximumErrors) {
            completed = true;
        }
    }

    /**
     * The errors so far, or null if there are none.
     */
    public IData[] getErrors()
    {
        if (_errors.size() == 0) {
            return null;
        }
        // Returns a new array on each call; the IData entries themselves are shared.
        IData[] errors = new IData[_errors.size()];
        _errors.copyInto(errors);
        return errors;
    }

    /**
     * Marks the current end of the error list for retrieveErrorSnapshot.
     */
    public void bookmark()
    {
        _bookmark = _errors.size();
    }

    /**
     * The errors added since the last bookmark, or null if there are none.
     */
    public IData[] retrieveErrorSnapshot()
    {
        // n is 0 when no error was added since the bookmark.
        int n = _errors.size() - _bookmark;
        if (n <= 0) {
            return null;
        }
        IData[] errors = new IData[n];
        for (int i = 0; i < n; i++) {
            // These are the same IData objects as in the full list.
            errors[i] = (IData)_errors.elementAt(_bookmark + i);
        }
        return errors;
    }
}
