package com.wm.util.template;

/**
 * %comment% ... %endcomment%: the block is read but writes nothing.
 */
public class CommentToken extends TemplateToken
{
	public CommentToken(String arg)
	{
		super(arg);
	}

	public void eval(Reporter r, String encoding)
	{
	}
}
