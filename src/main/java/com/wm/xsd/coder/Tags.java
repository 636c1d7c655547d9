package com.wm.xsd.coder;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of the ITags interface. This implementation uses a List 
 * to store the tags.
 *
 *
 */
class Tags implements ITags, CoderConstants {

  /**
   * List of tags.
   */
  private List _tags;

  // Whether this is an empty tag  
  private boolean _isEmptyTag;

  // Initial capacity of the tag list
  private static final int CAPACITY = 3;

  /**
   * Package-access constructor.
   * @exclude
   *
   */    
  Tags() {
    // CAPACITY is only a starting size; the list grows as tags are added.
    _tags = new ArrayList( CAPACITY );
  }

  /**
   * Returns the number of tags in the container.
   *
   * @return Number of tags.
   */
   public int size() {
    return _tags.size();
   }

  /**
   * Add the given tag to the the end of the list.
   *
   * @param tag The tag to add to the container.
   */
   public void add(String tag)
{
    _tags.add( tag );
    }
    
  /**
   * Empties the tags container of all tags.
   */
  public void clear() {
    _tags.clear();
    // Resetting the flag keeps a reused Tags from carrying the previous component's empty-tag
    // setting.
    _isEmptyTag = false;      
  }
    
  /**
   * Specifies whether this is an empty tag (e.g., no tag body).
   *
   * @param isEmptyTag true, if empty tag, false otherwise
   */
  public void setEmptyTag(boolean isEmptyTag) {
    _isEmptyTag = isEmptyTag;
  }

  /**
   * Gets whether this is an empty tag.
   *
   * @see setEmptyTag(boolean)
   * @return true, if empty tag, false otherwise
   */
  public boolean isEmptyTag() {
    return _isEmptyTag;
  }

  /**
   * Gets the tag at the given location.
   *
   * @param index Offset into the tag list for the element you want to retrieve.
   * @return The tag.
   */
    public String get( int index )
    {
    // The index runs from 0 to size() - 1; any other value throws IndexOutOfBoundsException.
    return (String) _tags.get( index );
  }

  /**
   * Returns the contents of the ITags object as a string
   * in the format... <tag>\n.
   *
   * @return The tags in string form.
   */
  public String toString() {
    // Every tag, including the last, is followed by a newline, so tags "a" and "b" give "a\nb\n".
    StringBuffer sb = new StringBuffer();
    int size = size();
    for (int i = 0; i < size; i++) {
      sb.append( _tags.get(i) );
      sb.append( '\n' );
    }
    return sb.toString();
  }
}
