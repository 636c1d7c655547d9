/*
 * A group particle whose children keep their insertion order. getFlattenedModel rebuilds the tree
 * bottom-up without changing the original, and appendString writes the group in DTD content-model
 * syntax.
 */
package com.wm.lang.xml;

import com.wm.util.List;

/**
 * A group of content particles: a choice (a|b), a sequence (a,b), or mixed content
 * (#PCDATA|a)*.
 */
public class ContentParticleSet extends ContentParticle
{
	int  type = TYPE_SEQUENCE;
	List children = new List();

	public ContentParticleSet()
	{
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public List getChildren()
	{
		return children;
	}

	public void addChild(ContentParticle cp)
	{
		children.addElement(cp);
	}

	public ContentParticle getFlattenedModel()
	{
		ContentParticleSet flat = new ContentParticleSet();
		flat.type = type;
		flat.optional = optional;
		flat.repeatable = repeatable;
		for (int i = 0; i < children.size(); i++)
		{
			ContentParticle child = ((ContentParticle) children.elementAt(i)).getFlattenedModel();
			// Only a child group of the same kind with no multiplicity is spliced in, so (a,(b,c))
			// becomes (a,b,c), while (a,(b,c)*) keeps its inner group.
			if (child.getType() == type && !child.optional && !child.repeatable)
			{
				// a nested group of the same kind adds nothing
				List grandChildren = child.getChildren();
				for (int j = 0; j < grandChildren.size(); j++)
					flat.addChild((ContentParticle) grandChildren.elementAt(j));
			}
			else
				flat.addChild(child);
		}
		// A non-mixed group left with one child and no multiplicity is replaced by that child, so
		// ((a)) flattens to a; a mixed group is kept because it stands for #PCDATA too.
		if (type != TYPE_MIXED && flat.children.size() == 1 && !optional && !repeatable)
			return (ContentParticle) flat.children.elementAt(0);
		return flat;
	}

	public void appendString(StringBuffer sb)
	{
		sb.append('(');
		// Mixed content always starts with #PCDATA, each child following a '|', giving
		// (#PCDATA|a|b).
		if (type == TYPE_MIXED)
		{
			sb.append("#PCDATA");
			for (int i = 0; i < children.size(); i++)
			{
				sb.append('|');
				((ContentParticle) children.elementAt(i)).appendString(sb);
			}
		}
		else
		{
			char delimiter = (type == TYPE_CHOICE) ? '|' : ',';
			for (int i = 0; i < children.size(); i++)
			{
				if (i > 0)
					sb.append(delimiter);
				((ContentParticle) children.elementAt(i)).appendString(sb);
			}
		}
		sb.append(')');
		appendMultiplicity(sb);
	}
}
