package com.wm.util.template;

/**
 * A template token that has no children and no end token, such as %value%.
 */
public class EmptyToken extends TemplateToken
{
	public EmptyToken()
	{
		super();
	}

	public EmptyToken(String args)
	{
		super(args);
	}

	public void init()
	{
		super.init();
	}

	/** Handles no argument itself; subclasses take the ones they know. */
	public boolean processArg(String arg, int argNum)
	{
		return false;
	}

	/** An empty token has no children to read. */
	public void parse(TemplateTokenizer tt)
	{
	}

	public void eval(Reporter r)
	{
		eval(r, null);
	}

	public void eval(Reporter r, String encoding)
	{
	}
}
