package com.wm.lang.xml.token;

/**
 * Character-by-character scanner that finds the charset named by a META tag in the head of an
 * HTML document. process returns null while undecided, the name when found, or "" once the head
 * is over (a BODY tag or the end of HEAD) without one.
 */
public class WmDocReaderHtmlScanner
{
    /**
     * A tag longer than this is not a META tag that is of interest and is skipped.
     */
    static private final int MAX_TAG_LENGTH = 1024;
    /**
     * A longer charset name is cut to this many characters and returned cut.
     */
    static private final int MAX_NAME_LENGTH = 32;

    private boolean       _inTag;
    private boolean       _overflow;
    private boolean       _done;
    private StringBuilder _tag = new StringBuilder();

    public String process(char c)
    {
	if (_done)
	    return "";
	if (!_inTag)
	{
	    if (c == '<')
	    {
		_inTag = true;
		_overflow = false;
		_tag.setLength(0);
	    }
	    return null;
	}
	if (c != '>')
	{
	    if (_tag.length() < MAX_TAG_LENGTH)
		_tag.append(c);
	    else
		_overflow = true;
	    return null;
	}
	_inTag = false;
	// An overlong tag is dropped whole, even a BODY or META tag, and scanning goes on with the
	// next tag.
	if (_overflow)
	    return null;
	// Matching is done on a lower-cased copy, and the positions found in it are used to take the
	// name from _tag.
	String tag = _tag.toString().toLowerCase();
	if (tag.startsWith("body") || tag.startsWith("/head"))
	{
	    _done = true;
	    return "";
	}
	if (!tag.startsWith("meta"))
	    return null;
	int pos = tag.indexOf("charset");
	if (pos < 0)
	    return null;
	// 7 is the length of "charset", so pos now points just past that word.
	pos += 7;
	while (pos < tag.length() && Character.isWhitespace(tag.charAt(pos)))
	    pos++;
	if (pos >= tag.length() || tag.charAt(pos) != '=')
	    return null;
	pos++;
	while (pos < tag.length() && (Character.isWhitespace(tag.charAt(pos))
		|| tag.charAt(pos) == '"' || tag.charAt(pos) == '\''))
	    pos++;
	int start = pos;
	while (pos < tag.length() && pos - start < MAX_NAME_LENGTH)
	{
	    char ch = tag.charAt(pos);
	    if (Character.isWhitespace(ch) || ch == '"' || ch == '\'' || ch == ';' || ch == '/')
		break;
	    pos++;
	}
	// An empty value such as charset="" gives no result, and scanning goes on.
	if (pos == start)
	    return null;
	_done = true;
	// the original spelling is kept
	return _tag.substring(start, pos);
    }
}
