package com.wm.data;

/**
 * One step of a {@link TreePath}: a key with its index (type KEY), a move down into the value
 * of the current entry (type DOWN) or a move up to the parent document (type UP).
 */
public final class TreePathToken
{
  /**
   * UP and DOWN tokens carry a null key and index 0.
   */
  public static final int KEY  = 1;
  public static final int DOWN = 2;
  public static final int UP   = 3;

  private final int type;
  private final String key;
  private final int index;

  /**
   * Package-private, so only classes of this package create tokens.
   */
  TreePathToken(int type, String key, int index)
  {
    this.type = type;
    this.key = key;
    this.index = index;
  }

  public int getType()
  {
    return type;
  }

  /** The key of a KEY token, null for the others. */
  public String getKey()
  {
    return key;
  }

  /**
   * Which entry with the key is meant: 1 is the first, 2 the second; -1 is the last, -2 the
   * one before it. A key written without an index has index 1.
   */
  public int getIndex()
  {
    return index;
  }
}
