package com.wm.util.template;

import java.io.File;

/**
 * An entry of the Reporter's template cache: the parsed template of a file, the file's
 * modification time when it was parsed, the encoding it was read with, and the time of
 * its last use.
 */
class TokenCacheEntry
{
	TemplateToken root;
	long fileMod;
	long lastUse;
	String encoding;

	TokenCacheEntry(File file, TemplateToken root)
	{
		this(file, root, null);
	}

	TokenCacheEntry(File file, TemplateToken root, String encoding)
	{
		this.root = root;
		this.encoding = encoding;
		this.fileMod = file.lastModified();
		this.lastUse = System.currentTimeMillis();
	}
}
