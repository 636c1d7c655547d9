/*
 * Holds a single Perl5Matcher, created together with the wrapper and lent out along with it.
 * poolInit and poolFree are empty, so a matcher goes back into use exactly as it was returned.
 */
package com.wm.lang.schema;

import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * A Perl5 matcher handed out by the PatternMatcherPool.
 */
public class PooledPatternMatcher extends PooledObject
{
    private final PatternMatcher _matcher = new Perl5Matcher();

    public PooledPatternMatcher(ObjectPool pool)
    {
        super(pool);
    }

    public PatternMatcher getPatternMatcher()
    {
        return _matcher;
    }

    public void poolInit()
    {
    }

    public void poolFree()
    {
    }
}
