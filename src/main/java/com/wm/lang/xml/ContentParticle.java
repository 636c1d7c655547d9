package com.wm.lang.xml;

import com.wm.util.List;

/**
 * A content particle of an element declaration's content model: either a name
 * (ContentParticleName) or a group of particles (ContentParticleSet).
 */
public abstract class ContentParticle
{
	// particle types
	public static final int TYPE_NAME     = 0;
	public static final int TYPE_CHOICE   = 1;
	public static final int TYPE_SEQUENCE = 2;
	public static final int TYPE_MIXED    = 3;

	/**
	 * optional and repeatable together give the DTD multiplicity written by appendMultiplicity.
	 */
	boolean optional;
	boolean repeatable;

	public abstract int getType();

	/**
	 * Returns the element name of a name particle; null for a group.
	 */
	public XmlName getName()
	{
		return null;
	}

	/**
	 * Returns the particles of a group; null for a name particle.
	 */
	public List getChildren()
	{
		return null;
	}

	public boolean isOptional()
	{
		return optional;
	}

	/**
	 * This setter shares the getter's name and is told apart by its argument.
	 */
	public void isOptional(boolean val)
	{
		optional = val;
	}

	public boolean isRepeatable()
	{
		return repeatable;
	}

	public void isRepeatable(boolean val)
	{
		repeatable = val;
	}

	/**
	 * Returns an equivalent model in which nested groups of the same kind, and groups of a single
	 * particle, are merged into their parent.
	 */
	public abstract ContentParticle getFlattenedModel();

	public abstract void appendString(StringBuffer sb);

	/**
	 * Both flags give '*', optional alone gives '?', repeatable alone gives '+', and neither
	 * writes nothing. Example: a repeatable, optional name a gives "a*".
	 */
	void appendMultiplicity(StringBuffer sb)
	{
		if (optional && repeatable)
			sb.append('*');
		else if (optional)
			sb.append('?');
		else if (repeatable)
			sb.append('+');
	}

	/**
	 * Gives the DTD content-model syntax, for example "(a,b?)*".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		appendString(sb);
		return sb.toString();
	}
}
