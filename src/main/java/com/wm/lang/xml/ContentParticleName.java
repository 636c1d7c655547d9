/*
 * A name particle: flattening returns a copy with the same name and multiplicity, and its string
 * is the name followed by ?, + or *.
 */
package com.wm.lang.xml;

/**
 * A content particle naming one element type.
 */
public class ContentParticleName extends ContentParticle
{
	XmlName name;

	public ContentParticleName(XmlName name)
	{
		this.name = name;
	}

	public int getType()
	{
		return TYPE_NAME;
	}

	public XmlName getName()
	{
		return name;
	}

	public ContentParticle getFlattenedModel()
	{
		ContentParticleName copy = new ContentParticleName(name);
		copy.optional = optional;
		copy.repeatable = repeatable;
		return copy;
	}

	public void appendString(StringBuffer sb)
	{
		sb.append(name);
		appendMultiplicity(sb);
	}
}
