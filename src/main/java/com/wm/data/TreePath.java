package com.wm.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A path through nested documents, such as <code>/a/b[2]/c</code> or <code>../x[-1]</code>.
 * Steps are separated by '/'. A step is ".." (up to the parent document) or a key with an
 * optional index in brackets, 1-based, negative to count from the end. A '/' after a key goes
 * down into that entry's value. A path that starts with '/' is absolute: it is taken from the
 * top document.
 */
public final class TreePath
{
  private final boolean absolute;
  private final Vector tokens;

  private TreePath(boolean absolute, Vector tokens)
  {
    this.absolute = absolute;
    this.tokens = tokens;
  }

  /**
   * Parses a path.
   * @return the path, or null when the path is null or its syntax is wrong
   */
  public static TreePath safeCreate(String path)
  {
    if (path == null)
      return null;
    boolean absolute = path.startsWith("/");
    String rest = absolute ? path.substring(1) : path;
    Vector tokens = new Vector();
    // Both "/" and "" give a path with no steps; only the absolute flag tells them apart.
    if (rest.length() == 0)
      return new TreePath(absolute, tokens);

    // The limit -1 keeps trailing empty strings, so "a/" splits into ["a", ""] and the empty last
    // step is handled below.
    String[] steps = rest.split("/", -1);
    for (int i = 0; i < steps.length; i++)
    {
      String step = steps[i];
      boolean lastStep = i == steps.length - 1;
      if (step.equals(".."))
      {
        tokens.addElement(new TreePathToken(TreePathToken.UP, null, 0));
        continue;
      }
      if (step.length() == 0)
      {
        // only a trailing '/' may leave an empty step
        if (lastStep)
          break;
        // An empty step in the middle, as in "a//b", makes the whole path invalid.
        return null;
      }
      TreePathToken key = parseKey(step);
      if (key == null)
        return null;
      tokens.addElement(key);
      if (!lastStep)
        tokens.addElement(new TreePathToken(TreePathToken.DOWN, null, 0));
    }
    return new TreePath(absolute, tokens);
  }

  private static TreePathToken parseKey(String step)
  {
    int open = step.indexOf('[');
    if (open < 0)
      return step.indexOf(']') < 0 ? new TreePathToken(TreePathToken.KEY, step, 1) : null;
    // Rejects an empty key such as "[2]", text after the ']' and a second '['.
    if (open == 0 || !step.endsWith("]") || step.indexOf('[', open + 1) >= 0)
      return null;
    int index;
    try
    {
      index = Integer.parseInt(step.substring(open + 1, step.length() - 1));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    // Zero has no meaning: indexes count from 1 at the front and from -1 at the back.
    if (index == 0)
      return null;
    return new TreePathToken(TreePathToken.KEY, step.substring(0, open), index);
  }

  public boolean isAbsolute()
  {
    return absolute;
  }

  /** The steps in order, as {@link TreePathToken} objects. */
  public Enumeration getTokens()
  {
    return tokens.elements();
  }
}
