/*
 * Adds key search to a wrapped cursor by stepping it with the inherited first, last, next and
 * previous calls and comparing each key with equals. A search leaves the cursor on the match, or
 * wherever the walk stopped. Instances come only from create.
 */
package com.wm.data;

/**
 * A wrapper that extends the abilities of another cursor.  This adds
 * hash searching capabilities.
 */
public final class HashCursor extends DataCursorWrapper implements IDataHashCursor {

  private HashCursor(IDataCursor cursor) {
    super(cursor);
  }

  public boolean first(String key) {
    boolean found = false;

    first();

    // A null key after first() means there is no current row, so the loop is skipped and false is
    // returned.
    if (getKey() != null) {
      do {
        if (getKey().equals(key)) {
          found = true;
          break;
        }

        if (next() == false) {
          break;
        }
      } while (true);
    }

    return found;
  }

  public boolean last(String key) {
    boolean found = false;

    last();

    if (getKey() != null) {
      do {
        if (getKey().equals(key)) {
          found = true;
          break;
        }

        if (previous() == false) {
          break;
        }
      } while (true);
    }

    return found;
  }

  public boolean next(String key) {
    boolean found = false;

    /* not positioned yet: the first element is a candidate too */
    if (getKey() == null) {
      if (next() == false) {
        return false;
      }

      if (getKey().equals(key)) {
        return true;
      }
    }

    // The current row is never tested here, so a cursor already on a matching row moves on to the
    // next match.
    do {
      if (next() == false) {
        break;
      }

      if (getKey().equals(key)) {
        found = true;
        break;
      }
    } while (true);

    return found;
  }

  public boolean previous(String key) {
    boolean found = false;

    // An unpositioned cursor has no key, so backward search returns false without moving.
    if (getKey() != null) {
      do {
        if (previous() == false) {
          break;
        }

        if (getKey().equals(key)) {
          found = true;
          break;
        }
      } while (true);
    }

    return found;
  }

  public static IDataHashCursor create(IDataCursor cursor) {
    return new HashCursor(cursor);
  }
}
