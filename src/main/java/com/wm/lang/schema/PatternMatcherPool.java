package com.wm.lang.schema;

import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

/**
 * Pool of ORO Perl5 pattern matchers shared by the datatype pattern checks.
 * A matcher is not thread safe, so each check takes one and returns it.
 */
public class PatternMatcherPool extends ObjectPool
{
    private static PatternMatcherPool _current;

    PatternMatcherPool()
    {
        super(2, 50, "Schema Pattern Matcher Pool", true);
        initPool();
    }

    /**
     * Synchronized so that concurrent first calls create only one pool; the pool is created on
     * first use.
     */
    public static synchronized PatternMatcherPool current()
    {
        if (_current == null) {
            _current = new PatternMatcherPool();
        }
        return _current;
    }

    public PooledObject createObject()
    {
        // Each pooled object owns its own matcher.
        return new PooledPatternMatcher(this);
    }
}
