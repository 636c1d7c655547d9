package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <tt>XSModelGroup</tt> represents a
 * <a href="http://www.w3.org/TR/xmlschema-1/#Model_Groups"> model group</a>
 * in an xml schema.  A model group is an abstract schema component that can
 * be instantiated by either an xs:all, xs:choice, or xs:sequence element.  A
 * model group is a kind of particle and as such contains the logic for min
 * and max occurrences.  It is important to realize that the particle XML label
 * from the specification is equivalent to the term particle from graphs and
 * differs from the same term as it is used in the graph APIs found in <tt>
 * com.wm.xsd.graph package</tt>.
 *
 * @see XSAll
 * @see XSChoice
 * @see XSSequence
 */
public abstract class XSModelGroup extends XSParticle
{
    /**
     * Particles are kept in insertion order, and duplicates are allowed.
     */
    private List _particles;

    XSModelGroup()
    {
        super();
        _particles = new ArrayList();
    }

    /**
     * Returns an array of particles that are the members of this model group.
     * These particles are instance of the xs:any, xs:element, xs:choice, or xs:sequence xml elements,
     * corresponding to <tt>XSAny</tt>, <tt>XSElementParticle</tt>, <tt>XSModelGroup</tt>
     * (like a xs:choice or a xs:sequence).
     * @return an array of particles that are the members of this model group
     */
    public XSParticle[] getParticles()
    {
        // Each call returns a new array, so changing that array does not affect the group.
        XSParticle[] particles = new XSParticle[_particles.size()];
        _particles.toArray(particles);

        return particles;
    }

    /**
     * Adds a particle to this model group.
     * @param particle a particle to be added, expects either an instance of <tt>XSParticle</tt>
     *                 or <tt>XSElementParticle</tt>
     */
    public void addParticle(XSParticle particle)
    {
        _particles.add(particle);
    }

    /**
     * Overrides the default implementation. This method returns an array of edges
     * that are the particles that are members of this group.
     *
     * @return an array of edges that are the particles that are members of this group.
     * @see XSTerminal#edges
     */
    public XSNode[] edges()
    {
        // The edges are the particles in insertion order. An empty group yields an empty array.
        XSNode[] edges = new XSNode[_particles.size()];
        _particles.toArray(edges);

        return edges;
    }
}
