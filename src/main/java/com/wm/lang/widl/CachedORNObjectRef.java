/*
 * Resolves a dotted object reference against a cached DOM tree, returning either a table of
 * matched nodes or, for a PROPERTY reference, pieces cut from a string value. The constructor
 * splits the reference at periods into RefElement steps: parent, sibling, root, attribute or
 * child-range steps. RefByAttr, and RefByRange with its RefRange bounds, hold the parsed matching
 * rules. getObjectTable resets its scratch fields and calls the recursive retrieve, which passes
 * each node one step yields into the next step and appends what the collect step yields to the
 * open row, closing the row after multi-node or array steps. create keeps parsed references in a
 * static cache keyed by text and HTML/XML mode and hands out clones.
 */
package com.wm.lang.widl;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.CachedParentImpl;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.HtmlType;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.StringMatcher;
import com.wm.util.StringParser;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Node;

/**
 * Cloneable lets create return a copy of an already parsed reference instead of parsing the text
 * again.
 */
public class CachedORNObjectRef implements Cloneable
{
  //Reference types
  public static final int OBJECT   = 0;
  /**
   * OBJECT references gather nodes at the last token; PROPERTY references gather at the
   * next-to-last token and keep the last token for cutting a string value (see collect, toString
   * and getPropArray).
   */
  public static final int PROPERTY = 1;

  /**
   * Static and shared by every reference: maps "X" or "H" plus the reference text to a parsed
   * ORNObjectRef, so the same text parses once per mode.
   */
  static Hashtable refCache = new Hashtable(100);
 /*
  * This class creates an array of DOM nodes from a given Document Object
  *  and an Object Reference string.
  * It is assumed that all nodes in the document are of the same type: HTML 
  *  or XML
  *
  * Exceptions: Exceptions are thrown if the Object Reference is invalid.
  *  If the Object Reference points to an empty space, null is returned instead.
  *
  * Types:
  *  ROOT, ELEMENTS, BYATTR, PARENT, SEQUENCE, ORDER
  */
  //Relative element types
  public static final int ELEMENTS  = 1;
  public static final int BYATTR    = 2;
  public static final int PARENT    = 3;
  public static final int ROOT      = 4;
  public static final int SEQUENCE  = 5;
  public static final int ORDER     = 6;

  /**
   * The matching code compares against any and wildcard by identity (==), not by text, so which of
   * these objects a name list holds decides whether a name filter applies.
   */
  static Name unknownName = Name.create( "?" );
  static Name any         = Name.create( "?" );
  static Name wildcard    = Name.create( "?" );

  //RefRange element types
  public static final int TEXT       = 1;
  /**
   * Distinct bit values, but RefRange stores exactly one of them in type and tests it with ==.
   */
  public static final int NUM        = 2;
  public static final int END        = 4;
  public static final int TEXT_REGEX = 8;

  //RefByRange element types
  public static final int ELEMENT   = 1;
  /**
   * RefByRange.type: ELEMENT picks one position (or every text match), RANGE an inclusive span,
   * OFFSET every increment-th position from start to the end.
   */
  public static final int RANGE     = 2;
  public static final int OFFSET    = 4;

  int type;
  String reference;

  /**
   * Scratch state for one getObjectTable run: lastRow is the length of the open row, nullCount the
   * row closes since the last collection, collected the total nodes gathered, maxRowLen the widest
   * row; root holds the rows and row the open one, or null when none is open.
   */
  int lastRow, nullCount, collected, maxRowLen;
  List root, row;

  /**
   * One RefElement per period-separated token, in reference order; retrieve indexes into it by
   * step number.
   */
  List tokens;
  RefElement current = null;
  /**
   * Read by RefElement and RefByAttr while parsing: in HTML mode names are uppercased and carry no
   * prefix.
   */
  boolean isHTML;


  /**
   * Parsing happens here, so a malformed reference throws at construction rather than at lookup.
   */
  CachedORNObjectRef( String reference, int type, boolean isXML ) throws WattReferenceException
  {
    this.reference = reference;
    this.type      = type;
    this.isHTML    = !isXML;

    tokens = new List();
    parse();
  }
  /**
   * Returns a clone of the cached parse, cast to this class; a cache miss builds and stores a new
   * ORNObjectRef first. If clone or the cast throws, the exception is dropped and an uncached
   * instance is parsed from the text.
   */
  public static CachedORNObjectRef create( String ref, int type, boolean isXML ) throws WattReferenceException
  {
    // The mode letter keeps HTML and XML parses of the same text apart, for example "Xa.b" versus
    // "Ha.b".
    String key = (isXML ? "X" : "H") + ref;
    ORNObjectRef oref = (ORNObjectRef)refCache.get( key );
    if (oref == null)
    {
      oref = new ORNObjectRef( ref, type, isXML );
      refCache.put( key, oref );
    }
    try
    {
      return (CachedORNObjectRef)oref.clone();
    }
    catch( Exception e )
    {
    }
    return new CachedORNObjectRef( ref, type, isXML );
  }
  public Object clone() throws CloneNotSupportedException{ return super.clone(); }
  /**
   * Index of the token whose matches become table cells. For "tr[0-end].td[0-end].x" an OBJECT
   * reference collects at token 2, a PROPERTY one at token 1.
   */
  public int collect()
  {
    if (type == OBJECT)
      return size()-1;

    return size()-2;
  }
  /**
   * The nullCount left by the last getObjectTable: the row closes after the final collection,
   * which is 2 for a two-level array walk such as tr[0-end].td[0-end].
   */
  public int dimensions()
  {
    return nullCount;
  }
  public int size() { return tokens.size(); }

  /**
   * Only OBJECT and PROPERTY are accepted, checked before any token is built.
   */
  private void parse() throws WattReferenceException
  {
    if (type != OBJECT && type != PROPERTY)
      throw new WattReferenceException( "Invalid Object Reference Type" );

    int count = 0;
    // Each period-separated token becomes a RefElement numbered by position; an empty token, as
    // from two periods, makes RefElement throw.
    StringParser sp = new StringParser( reference, ".", "'/", true );
    sp.countTokens();
    while( sp.hasMoreTokens() )
    {
      tokens.addElement( new RefElement( sp.nextToken(), count++ ) );
    }
  }
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append( "<<ORNObjectRef: type=" + type );
    // A PROPERTY reference omits its last token, which slices strings rather than selecting nodes.
    int len = (type == OBJECT ? tokens.size() : tokens.size()-1 );
    for (int i = 0; i < len; i++)
      sb.append(tokens.elementAt(i));

    return sb.toString() + ">>";
  }

  /**
   * Builds a rectangular table: one row per run of collections between row closes, padded with
   * nulls to the widest row. Example tr[0-end].td[0-end] over two tr of three td each: each td
   * pass fills a row of 3, so the result is 2 x 3. Returns null when nothing was collected.
   */
  public CachedNodeImpl[][] getObjectTable( CachedNodeImpl store ) throws WattReferenceException, WMDocumentException
  {
    // These fields persist on the object between calls, so every run starts from zero.
    lastRow = 0; nullCount = 0; collected = 0; maxRowLen = 0;
    root = new List();
    row  = null;
    retrieve( store, store, 0 );

    // An empty result is reported as null, not as a zero-length array.
    if (collected == 0)
      return (CachedNodeImpl[][])null;

    // Rows may differ in length; maxRowLen sets the width and shorter rows get null cells.
    CachedNodeImpl[][] table = new CachedNodeImpl[root.size()][maxRowLen];
    int rSize = root.size();
    for (int i = 0; i < rSize; i++)
    {
      CachedNodeImpl[] currow = new CachedNodeImpl[maxRowLen];
      row = (List)root.elementAt( i );
      row.copyInto( currow );
      int rowSize = row.size();
      for (int j = rowSize; j < maxRowLen; j++)
        currow[j] = null;
      table[i] = currow;
    }

    // Drops the working lists so the table is the only result kept.
    row  = null;
    root = null;
    return table;
  }
  /**
   * Runs step index on store, then either collects its matches or recurses into each match with
   * the next step. Rows are opened lazily and closed after any step that is an array or yields
   * more than one node.
   */
  private void retrieve( CachedNodeImpl doc, CachedNodeImpl store, int index ) throws WattReferenceException, WMDocumentException
  {
    RefElement current = (RefElement)tokens.elementAt( index );
    if (current == null)
      return;

    List temp = new List();
    current.retrieve( doc, store, temp );

    // At the collect step matches go into the open row instead of being descended into.
    if (index == collect() )  //elements
    {
      // Collection is skipped while nullCount is 2 or more, that is, after two row closes with no
      // collection between them; the early return also skips the row close below.
      if (nullCount >= 2)
        return;

      // The row is created only when something is about to be collected, so a closed row leaves no
      // empty entry in root.
      if (row == null)
      {
        row = new List();
        root.addElement( row );
      }

      // Reset because a collection has happened; it counts only closes since the latest
      // collection.
      nullCount = 0;
      collected += temp.size();
      lastRow   += temp.size();
      if (lastRow > maxRowLen) maxRowLen = lastRow;
      int tSize = temp.size();
      for (int i = 0; i < tSize; i++)
      {
        row.addElement( temp.elementAt( i ) );
      }
    }
    else
    {
      // Null matches, such as an out-of-range element pick, are not descended into.
      int tSize = temp.size();
      for (int i = 0; i < tSize; i++)
      {
        CachedNodeImpl target = (CachedNodeImpl)temp.elementAt( i );
        if (target != null)
          retrieve( doc, target, index+1 );
      }
    }

    // Closing the row makes the next collection start a new row; with tr[0-end].td[0-end] the td
    // step closes each row and the tr step's close raises nullCount to 2.
    if (temp.size() > 1 || current.isArray())
    {
      row = null;
      lastRow = 0;
      ++nullCount;
    }
  }

  RefElement getLastElement() { return (RefElement)tokens.lastElement(); }

  public int getRefType() { return type; }

  /**
   * OBJECT asks whether the last step was parsed as an array; PROPERTY asks whether the last step
   * has more than one range, for example x[0,2].
   */
  public boolean isPropArray() 
  {
    if (type == OBJECT) 
      return getLastElement().isArray(); 

    return (getLastElement().size() > 1);
  }

  public String getPropType() 
  { 
    return getLastElement().property; 
  }

  /**
   * Returns null for a null source or when the last step yields no pieces, never an empty array.
   */
  public String[] getPropArray( String source ) throws WMDocumentException
  {
    if (source == null) return null;
    List sol = getLastElement().getPropArray( source );
    if (sol == null || sol.size() == 0) 
      return null;

    String[] ret = new String[sol.size()];
    sol.copyInto( ret );
    return ret;
  }

  /*
  * ORNReference Elements
  * An array of the following type of elements is maintained.
  *  Element( t=ELEMENTS,
  *                 { v=1,2,3,4:name,'string',(expr),(expr)+(expr) }
  *           t=BYATTR,
  *                 { v=name(attr=value) }
  *           t=PARENT,
  *                 { v=NULL }
  *           t=ROOT
  *           t=SEQUENCE
  *           t=ORDER
  */
  class RefElement
  {
    /**
     * type is one of ELEMENTS through ORDER; sequence is the token's position; ancestor holds the
     * signed step count used by PARENT, SEQUENCE and ORDER.
     */
    int  type, sequence;
    int  ancestor = 0;
    /**
     * isArray is set for several ranges or any range with an end; allowRecurse is cleared by a
     * leading '~'; byName is cleared by the bare-name fallback in parse.
     */
    boolean byName = true, isArray = false, allowRecurse = true;
    /**
     * The name part before '[' for ELEMENTS, or the whole token for a bare-name lookup;
     * getPropType returns it.
     */
    String property = null;
    /**
     * Filled only for ELEMENTS; localNames and nsPrefixes are index-aligned pairs, and attr is set
     * for BYATTR.
     */
    List ranges = new List();  //<RefByRange>
    List localNames = new List();
    List nsPrefixes = new List();
    RefByAttr attr;

    //------------------------ CONSTRUCTOR
    public RefElement( String text, int sequence ) throws WattReferenceException
    {
      // A null or empty token is rejected; parse below reads its first character.
      if (text == null || text.length() == 0)
        throw new WattReferenceException( "Object Token is NULL (two periods?)" );

      this.sequence = sequence;
      parse( text );
    }
    /**
     * Number of parsed ranges, zero for steps without brackets.
     */
    public int size() { 
      if( ranges == null ) {
        return 0;
      }

      return ranges.size(); 
    }
    public boolean isArray() { return isArray; }
    public String toString() {

      StringBuffer sb = new StringBuffer();
      // Shows the name lists and type, then the ranges or the attribute test.
      sb.append( "{" + nsPrefixes + ", " + localNames + "," + type + "," );

      if (type != BYATTR)
      {
        int rSize = ranges.size();
        for (int i = 0; i < rSize; i++)
        {
          sb.append(((RefByRange)ranges.elementAt(i)).toString());
        }
      }
      else
        sb.append( attr.toString() );

      return sb.toString() + "}";
    }
    /**
     * Returns the element child at a zero-based position, counting element nodes only; null if
     * there are fewer. Children text, A, text, B with offset 1: A makes the counter 0, B makes it
     * 1, so B is returned.
     */
    private CachedNodeImpl getPeerByOffset( CachedParentImpl parent, int offset ) throws WMDocumentException
    {
      CachedNodeImpl peer = parent.getFirstChild();

      int iCtr = -1;
      while (peer != null && iCtr < offset)
      {
        if (peer.getNodeType() == Node.ELEMENT_NODE)
          iCtr++;

        if (iCtr == offset)
          return peer;

        peer = (CachedNodeImpl)peer.getNextSibling();
      }

      return peer;   
    }
    /**
     * Like getPeerByOffset but counts only elements with the same local name and prefix as node;
     * null if there are too few.
     */
    private CachedNodeImpl getSiblingByOffset( CachedParentImpl parent, CachedNodeImpl node, int offset ) throws WMDocumentException
    {
      CachedNodeImpl sibling = parent.getFirstChild();

      int iCtr = -1;
      while (sibling != null)
      {
        if (sibling.getNodeType()  == Node.ELEMENT_NODE &&
            safeEquals(node.getLocalName(), sibling.getLocalName()) &&
            safeEquals(node.getPrefix(), sibling.getPrefix()) &&
            ++iCtr == offset)
          return sibling;

        sibling = (CachedNodeImpl)sibling.getNextSibling();
      }

      return null;   
    }

    /**
     * Zero-based position of node among its parent's element children; a null parent gives 0.
     */
    private int getPeerIndex( CachedParentImpl parent, CachedNodeImpl node ) throws WMDocumentException
    {
      int iCtr = 0;
      if (parent == null) return 0;
      CachedNodeImpl sibling = parent.getFirstChild();

      while (sibling != null && sibling != node)
      {
        if (sibling.getNodeType() == Node.ELEMENT_NODE)
        {
          iCtr++;
        }
        sibling = (CachedNodeImpl)sibling.getNextSibling();
      }
      return iCtr;   
    }

    /**
     * Zero-based position of node among element siblings sharing its local name and prefix; a null
     * parent gives 0.
     */
    private int getIndex( CachedParentImpl parent, CachedNodeImpl node ) throws WMDocumentException
    {
      int iCtr = 0;
      if (parent == null) return 0;
      CachedNodeImpl sibling = parent.getFirstChild();

      while (sibling != null && sibling != node)
      {
        if (sibling.getNodeType()  == Node.ELEMENT_NODE &&
            safeEquals(node.getLocalName(), sibling.getLocalName()) &&
            safeEquals(node.getPrefix(), sibling.getPrefix()) )
        {
          iCtr++;
        }
        sibling = (CachedNodeImpl)sibling.getNextSibling();
      }
      return iCtr;   
    }
    //------------------------------------------------------------ ANY TYPE
    void retrieve( CachedNodeImpl doc, CachedNodeImpl store, List row ) throws WMDocumentException, WattReferenceException
    {
      // Appends this step's matches for one input node to row; a step that finds nothing adds
      // nothing, except an out-of-range single pick, which adds null.
      switch (type)
      {
        //------------------------------------------------------------ ELEMENTS
        case ELEMENTS:
          // The name lists are copied to arrays for the range matchers.
          Name[] myLocalNames = new Name[localNames.size()];
          Name[] myNSPrefixes = new Name[nsPrefixes.size()];
          localNames.copyInto( myLocalNames );
          nsPrefixes.copyInto( myNSPrefixes );

          int rSize = ranges.size();
          for (int i = 0; i < rSize; i++)
          {
            ((RefByRange)ranges.elementAt(i)).retrieve( store, row, myNSPrefixes, myLocalNames );
          }
          break;
        //------------------------------------------------------------ BYATTR
        case BYATTR:
          // One attribute search per name pair; each pass scans the whole subtree of store.
          int lSize = localNames.size();
          for (int x = 0; x < lSize; x++)
          {
            attr.retrieve( store, row, (Name)nsPrefixes.elementAt( x ), (Name)localNames.elementAt( x ) );
          }
          break;

        //------------------------------------------------------------ PARENT
        case PARENT:

          // A zero or negative count adds nothing, so "^0" matches nothing.
          if (ancestor <= 0)
            return;

          CachedNodeImpl o = store;
          int i = 0;
          // Climbs ancestor levels; "^2" yields the grandparent, and running out of parents adds
          // nothing.
          while (o != null && i++ < ancestor )
          {
            o = (CachedNodeImpl)o.getParentNode();
            if (o == null)
              return;
          }

          row.addElement( o );

          break;

        //------------------------------------------------------------ ROOT
        case ROOT:
          o = doc;
          row.addElement( o );

          break;

        //------------------------------------------------------------ SEQUENCE
        case SEQUENCE:
          // Moves by ancestor among same-name siblings: for the third row sibling (index 2), "-1"
          // gives index 1, the second row; a negative result or a missing sibling adds nothing.
          store = store.getReferenceNode();
          CachedNodeImpl p = (CachedNodeImpl)store.getParentNode();
          if (p == null)
            return;
          int offset = getIndex((CachedParentImpl)p, store );
          offset += ancestor;
          if (offset < 0)
            return;

          CachedNodeImpl s = getSiblingByOffset( (CachedParentImpl)p, store, offset );
          if (s == null)
            return;

          row.addElement( s );
          break;
       //------------------------------------------------------------ ORDER
        case ORDER:
          // Moves by ancestor among all element siblings regardless of name: "@1" gives the next
          // element, and "@-1" parses to -1 and gives the previous one.
          store = store.getReferenceNode();
          p = (CachedNodeImpl)store.getParentNode();
          if (p == null)
            return;
          offset = getPeerIndex((CachedParentImpl)p, store );
          offset += ancestor;
          if (offset < 0)
            return;

          s = getPeerByOffset( (CachedParentImpl)p, offset );
          if (s == null)
            return;

          row.addElement( s );
          break;
      }
    }

    /**
     * For ELEMENTS each range cuts a piece from source; any other step type returns source
     * unchanged as a single entry.
     */
    public List getPropArray( String source ) throws WMDocumentException
    {
      List row = new List();
      if (type == ELEMENTS)
      {
        int rSize = ranges.size();
        for (int i = 0; i < rSize; i++)
        {
          ((RefByRange)ranges.elementAt(i)).getPropArray( source, row );
        }
      }
      else
        row.addElement( source );
      return row;
    }
    /*
    * Parses one element of an object reference.
    * A leading ~ is a flag for specifying not to recurse when searching for
    *  an element given only a name.
    * ^n selects the parent, n being an optional number of levels to look up
    *  the tree.
    * +n and -n select a sibling of the same name n positions away.
    * @n selects an element sibling n positions away.
    * name[expr] selects child elements; expr is one or more ranges separated
    *  by commas (an empty expr means 0-end).
    * name(attr=value) seeks elements whose attribute attr holds value.
    * doc selects the document root.
    * Any other text is looked up as the value of the name attribute.
    */
    private void parse( String text ) throws WattReferenceException
    {
      int firstChar = text.charAt( 0 );
      // The '~' is stripped before the type checks; only RefByRange reads allowRecurse, so it
      // affects ELEMENTS tokens alone.
      if (firstChar == '~')
      {
        allowRecurse = false;
        text = text.substring( 1 );
        firstChar = text.charAt( 0 );
      }

      int len  = text.length();
      int open = text.indexOf( '[' );
      int open2= text.indexOf( '(' );

      // "^" alone or "^x" means one level; "^3" means three.
      if (firstChar == '^')
      {
        type = PARENT;
        ancestor = 1;
        if (len > 1)
          try { ancestor = Integer.parseInt( text.substring( 1 )); }
          catch( NumberFormatException e ) { ancestor = 1; }
      }
      else if (firstChar == '+' || firstChar == '-')
      {
        type = SEQUENCE;
        try
        {
          ancestor = len > 1 ? Integer.parseInt( text.substring( 1 ) ) : 1;
        }
        catch( NumberFormatException e )
        {
          ancestor = 1;
        }
        // The sign comes from the first character: "-2" gives -2, "+" alone gives 1.
        if (firstChar == '-')
          ancestor = 0 - ancestor;
      }
      else if (firstChar == '@')
      {
        type = ORDER;
        try
        {
          ancestor = len > 1 ? Integer.parseInt( text.substring( 1 ) ) : 1;
        }
        catch( NumberFormatException e )
        {
          ancestor = 1;
        }
      }
      else if (open >= 0 && (open2 < 0 || open2 > open))
      {
        // Taken when '[' comes before any '(', so "div(id='a[1]')" is an attribute step, not
        // ELEMENTS.
        type = ELEMENTS;
        property = text.substring( 0, open );
        getObjectTypes( property );
        if (text.charAt( len - 1 ) != ']')
          throw new WattReferenceException( "Invalid Object Reference. No close bracket in \"" + text + "\"" );

        String indexStr = text.substring( open + 1, len - 1 );

        // "tr[]" selects all children, as "tr[0-end]".
        if (indexStr.length() == 0)
          indexStr = "0-end";
        StringParser tokens = new StringParser( indexStr, ",", "'/", true );
        // "td[1,3]" makes two ranges and an array; "td[2]" alone stays a single pick unless its
        // range has an end.
        if (tokens.countTokens() > 1)
          isArray = true;
        while( tokens.hasMoreTokens() )
        {
          RefByRange tempRange = new RefByRange( tokens.nextToken(), allowRecurse );
          ranges.addElement( tempRange );
          if (tempRange.end != null)
            isArray = true;
        }
      }
      else if (open2 >= 0)
      {
        // The names before '(' limit which elements are tested; the text inside the parentheses is
        // the attribute test.
        open = open2;
        type = BYATTR;
        getObjectTypes( text.substring( 0, open ) );
        if (text.charAt( len - 1 ) != ')')
          throw new WattReferenceException( "Invalid Object Reference. No close parenthesis in \"" + text + "\"" );

        String indexStr = text.substring( open + 1, len - 1 );
        attr = new RefByAttr( indexStr, isHTML );

      }
      else if (text.equalsIgnoreCase( "doc" ))
      {
        // Matched case-insensitively; "doc[...]" is taken earlier as ELEMENTS.
        type = ROOT;
      }
      else
      {
        // Any other token looks up elements by their name attribute: "total" becomes the test
        // name='total' with the unknownName marker as element name.
        type = BYATTR;
        nsPrefixes.addElement( null );
        localNames.addElement( unknownName );
        property = text;
        StringBuffer sb = new StringBuffer();
        sb.append( "name='" );
        sb.append( text );
        sb.append( '\'' );
        attr = new RefByAttr( sb.toString(), isHTML );      
        byName = false;
      }
    }
    /**
     * Will parse string in a format like "prefix:name|prefix2:name2" or
     * "name|name2" and assign value appropriatly. 
     */
    private void getObjectTypes( String typeString ) throws WattReferenceException 
    {
      // Splits "a|b" into alternatives, adding one prefix and one local name per entry so the two
      // lists stay aligned.
      StringTokenizer st = new StringTokenizer( typeString, "|" );
      if( isHTML ) {
        while( st.hasMoreTokens() ) {
          nsPrefixes.addElement( null );
          // HTML names are uppercased and mapped through HtmlType.equivalent, with a null prefix.
          localNames.addElement( HtmlType.equivalent(st.nextToken().toUpperCase()) );
        }
      } else {
        while( st.hasMoreTokens() ) {
          String name = st.nextToken();
          // account for schema prefixes
          nsPrefixes.addElement( ParseName.getPrefix(name) );
          localNames.addElement( ParseName.getLocalName(name) );
        }
      }
    }
  }
  class RefByAttr
  {
    /**
     * The attribute name to test, its prefix (null in HTML mode), the expected value, and whether
     * value is a regex.
     */
    Name attrNSPrefix;
    Name attrLocalName;
    String value;
    boolean isRegex = false;

    RefByAttr( String text, boolean isHTML ) throws WattReferenceException
    {
      if (text == null)
        throw new WattReferenceException( "Null Attribute Element" );

      // An '=' must appear; parse further requires it not to be the first character.
      if (text.indexOf( '=' ) < 0)
        throw new WattReferenceException( "Attribute Element lacks a value" );
      parse( text, isHTML );
    }
    //------------------------------------------------------------ ANY TYPE
    void retrieve( CachedNodeImpl store, List row, Name elemNSPrefix, Name elemLocalName ) throws WMDocumentException, WattReferenceException
    {
      // Appends matching elements from the whole subtree below store, not just its children.
      collectByAttrVal( row, store, elemNSPrefix, elemLocalName );
    }
    //------------------------------------------------------------ BYATTR
    private void collectByAttrVal( List row, CachedNodeImpl parent, Name elemNSPrefix, Name elemLocalName ) throws WMDocumentException, WattReferenceException
    {
      // A null parent ends the recursion.
      if (parent == null)
        return;

      CachedNodeImpl nodeList = (CachedNodeImpl)parent.getFirstChild();

      // The regex branch filters on element name like the plain branch, and recurses before
      // testing, so deeper matches come before their parent. Any exception, including a bad
      // pattern, ends the search silently, keeping whatever was already added.
      if( isRegex ) {
        try {
          PatternCompiler compiler = new Perl5Compiler();
          PatternMatcher matcher   = new Perl5Matcher();
          Pattern pattern = compiler.compile( value );
          String attrVal = null;
          while( nodeList != null ) {
            collectByAttrVal( row, nodeList, elemNSPrefix, elemLocalName );

            attrVal = CachedORNReference.getAttributeValueByPrefix( nodeList, attrNSPrefix, attrLocalName );
            if( attrVal != null && (elemLocalName == any || elemLocalName == null ||
                (safeEquals(nodeList.getLocalName(),elemLocalName.toString()) &&
                safeEquals(nodeList.getPrefix(),elemNSPrefix))) ) {
              String val = attrVal.toString();
              if (val != null && matcher.contains( val, pattern )) {
                row.addElement( nodeList );
              }
            }

            nodeList = (CachedNodeImpl)nodeList.getNextSibling();
          }
        } catch ( Exception e ) { }
      } else {
        // Plain branch: each node is tested before its subtree, so results come in document order.
        String attrVal = null;
        StringMatcher sm = new StringMatcher( value );

        Attribute attribute = null;
        while( nodeList != null ) {
          // Name filter: the any marker or a null name accepts every node; otherwise local name
          // and prefix must both match.
          if( elemLocalName == any || 
              elemLocalName == null ||
              (safeEquals(nodeList.getLocalName(),elemLocalName.toString()) && 
              (safeEquals(nodeList.getPrefix(),elemNSPrefix))))
          {
            attrVal = CachedORNReference.getAttributeValueByPrefix( nodeList, attrNSPrefix, attrLocalName );
            if( attrVal != null && sm.match( attrVal ) ) {
              row.addElement( nodeList );
            }
          }
          // Recursion runs for every child, whether it matched or not.
          collectByAttrVal( row, nodeList,
          elemNSPrefix, elemLocalName );

          nodeList = (CachedNodeImpl)nodeList.getNextSibling();
        }
      }
    }
    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append( '(' );
      if( attrNSPrefix != null ) {
        sb.append( attrNSPrefix );
        sb.append( ':' );
      }
      sb.append( attrLocalName );
      sb.append( '=' );
      sb.append( value );
      sb.append( ')' );
      return sb.toString();
    }
    /**
     * "name='Total'" gives value Total; "class=/^row/" gives regex ^row; "id=7" gives 7. The quote
     * and slash forms drop the first and last character of the value.
     */
    private void parse( String text, boolean isHTML ) throws WattReferenceException
    {
      int eIdx = text.indexOf( '=' );
      if (eIdx > 0)
      {
        String name = text.substring( 0, eIdx );
        // HTML attribute names are uppercased to match the HTML element naming.
        if( isHTML ) {
            attrLocalName = Name.create( name.toUpperCase() );
        } else {
            attrNSPrefix = ParseName.getPrefix( name );
            attrLocalName = ParseName.getLocalName( name );
        }
        
        if (text.charAt( eIdx + 1 ) == '\'')
          value = text.substring( eIdx + 2, text.length() - 1 );
        else if (text.charAt( eIdx + 1 ) == '/')
        {
          value = text.substring( eIdx + 2, text.length() - 1 );
          isRegex = true;
        }
        else
          value = text.substring( eIdx + 1 );

      }
      else
        throw new WattReferenceException( "attribute missing ='value'" );
    }
  }
  /*
  * ORNReference RefByRange
  * A RefByRange takes on the following type of syntax
  *  (expr)
  *  (expr)-(expr)
  *  expr-expr
  *  expr+increment
  *
  * Text values are to be contained in single quotes.
  */
  class RefByRange
  {
    /**
     * start is always set; end is set for RANGE and OFFSET; increment is used only by OFFSET;
     * recurse comes from the owning step's allowRecurse.
     */
    int    type, increment = 1;
    RefRange start, end;
    boolean recurse;


    RefByRange( String text, boolean recurse ) throws WattReferenceException
    {
      if (text == null)
        throw new WattReferenceException( "Null Index Element" );

      this.recurse = recurse;
      parse( text );
    }
    public String toString()
    {
      return "[" + start + ", " + end + (increment > 1 ? " +" + increment
                                                       : "")+ "]";
    }
    /**
     * Cuts a piece of source for this range: "[2-4]" on "abcdefg" gives begin 2 and end 5, so
     * "cde"; "[0-end]" on "abc" gives "abc". OFFSET ranges add nothing.
     */
    public void getPropArray( String source, List row ) throws WMDocumentException
    {
      if (source == null)
        return;

      int beginIndex = 0;
      int endIndex = 0;
      switch (type)
      {
        case ELEMENT:
          // Text and regex picks delegate to RefRange and add their result as is, without index
          // checks.
          if (start.type == TEXT)
          {
            row.addElement( start.text( source ) );
            return;
          }
          else if (start.type == TEXT_REGEX)
          {
            row.addElement( start.regex( source ) );
            return;
          }
          else
          {
            // A numeric pick is one character: "[1]" on "abc" gives "b".
            beginIndex = start.index( source );
            endIndex = beginIndex + 1;
          }
          break;

        case RANGE:
          // The end index is inclusive, hence the + 1 for substring.
          beginIndex = start.index( source );
          endIndex = end.index( source ) + 1;
          break;

        default:
          return;
      }
      int len = source.length();
      // An end past the string is clamped; a negative bound or a begin past the end adds nothing.
      if (endIndex > len) endIndex = len;
      if (beginIndex < 0 || endIndex < 0 || beginIndex > len)
        return;

      // Bounds in reverse order throw rather than yielding an empty piece; the message reports the
      // inclusive end.
      if (beginIndex > endIndex)
        throw new WMDocumentException( "Begin index " + beginIndex + " is larger than end index " + (endIndex - 1) );

      row.addElement( new String( source.substring(beginIndex,
              endIndex)));
    }
    /**
     * Appends child nodes, other than text and CDATA, whose name matches any pair; a child
     * matching several pairs is added once per pair. With recurse it descends depth-first, so a
     * node precedes its descendants.
     */
    private void gatherChildren( CachedNodeImpl parent, List collect, Name[] nsPrefixes, Name[] localNames, boolean recurse ) throws WMDocumentException, WattReferenceException
    {
      if (parent.getFirstChild() == null )
      {
        return;
      }
      CachedNodeImpl child = (CachedNodeImpl)parent.getFirstChild();
      while (child != null)
      {
        if (child.getNodeType() != Node.TEXT_NODE &&
            child.getNodeType() != Node.CDATA_SECTION_NODE)
        {
          for( int i=0; i < localNames.length; i++ ) {
            Name nsPrefix = nsPrefixes[i];
            Name localName = localNames[i];
            // The wildcard object matches any name and skips the prefix test; otherwise a null
            // prefix matches only a null prefix.
            if (localName == wildcard ||
                (safeEquals(localName,child.getLocalName()) &&
                 (nsPrefix == wildcard ||safeEquals(nsPrefix,child.getPrefix())))) {
              collect.addElement( child );
            }
          }

          if (recurse)
            gatherChildren( child, collect, nsPrefixes,
                          localNames, recurse );
        }
        if (child != null)
          child = (CachedNodeImpl)child.getNextSibling();
      }
    }

    /**
     * Direct children with the given local name and prefix, in order; returns null when none match
     * but an empty list for a null parent or no children.
     */
    private List getChildrenByType( CachedNodeImpl parent, Name nsPrefix, Name localName ) throws WMDocumentException, WattReferenceException
    {
      List results = new List();
      if (parent == null)
        return results;

      CachedNodeImpl child = (CachedNodeImpl)parent.getFirstChild();
      if (child == null)
      {
        return results;
      }

      while (child != null)
      {
        if (safeEquals(child.getLocalName(),localName.toString()) && (safeEquals(child.getPrefix(), nsPrefix ))) {
          results.addElement( child );
        }
        child = (CachedNodeImpl)child.getNextSibling();
      }

      if( results.size() > 0 ) {
        return results;
      }

      return null;
    }
      //------------------------------------------------------------ ANY TYPE
    void retrieve( CachedNodeImpl store, List row, Name[] nsPrefixes, Name[] localNames ) throws WMDocumentException, WattReferenceException
    {
      List collected = null;

      // A single concrete name allows the direct one-pass match.
      if( localNames.length == 1 && localNames[0] != wildcard ) {
        // with a single prefix/localname the direct children of that type
        // can be gathered in one pass; otherwise fall back to a multi-match
        collected = getChildrenByType( store, nsPrefixes[0], localNames[0] );
      }

      // Several names, a wildcard, or no direct match fall back to gatherChildren on direct
      // children only.
      if (collected == null || collected.size() == 0)
      {
        collected = new List();
        // look at children first, recurse only if nothing was found
        gatherChildren( store, collected, nsPrefixes, localNames, false );

        // Only when direct children give nothing, and recursion is allowed, is the whole subtree
        // searched.
        if (collected.size() == 0 && recurse )
        {
          gatherChildren( store, collected, nsPrefixes, localNames, true );
        }
      }

      if (collected != null && collected.size() != 0)
      {
        // collected now has the element set we want to work with in a List
        retrieve( row, collected );
      }
    }
    /**
     * Synchronized on this range because index(List) moves the nextText cursors in its RefRange
     * bounds; concurrent selections would disturb each other's cursor.
     */
    synchronized void retrieve( List row, List collected ) throws WMDocumentException
    {
        // Cursors restart at 0 so each selection scans the candidate list from the top.
        start.init();
	if(end != null )
	{
	   end.init();
	}
      
      switch (type)
      {
        //==================================================
        case ELEMENT:
          // Text and regex picks add every matching element in list order, each index call
          // resuming after the previous match.
          if (start.type == TEXT || start.type == TEXT_REGEX)
          {
            Object o;
            while((o = start.element(collected)) != null )
            {
              row.addElement( o );
            }
           }
          else
           {
             // A single numeric or end pick; an index outside the list adds null.
             row.addElement( start.element( collected ) );
           }
          break;

        //==================================================
        case RANGE:
          // Inclusive span: "[1-end]" over four candidates adds indices 1 to 3; an index beyond
          // the list adds null.
          int beginIndex = start.index( collected );
          int endIndex   = end.index( collected );
          for (int i = beginIndex; i <= endIndex; i++)
          {
            row.addElement( start.element( collected,  i ) );
          }
          break;

        //==================================================
        case OFFSET:
          // "0+2" over five candidates adds indices 0, 2 and 4.
          beginIndex = start.index( collected );
          endIndex   = end.index( collected );
          for (int i = beginIndex; i <= endIndex; i += increment)
          {
	    if( i <= endIndex ) {
	      row.addElement( start.element( collected, i ) );
	    }
          }
          break;
      }
    }

  /*
  * This routine parses a range into its start and, for ranges and
  *  increments, its end element.
  */
    private void parse( String text ) throws WattReferenceException
    {
      // Splits a range token into start and, for spans and steps, end, setting type from its form.
      if (text.charAt( 0 ) == '(')
      {
        int loc = text.indexOf( ')' );
        if (loc < 0)
          throw new WattReferenceException( "() element missing close parenthesis" );

        // The dash is searched after the close parenthesis: "(3-1)-end" gives start "(3-1)" and
        // end "end", while "(3-1)" alone is a single pick.
        int loc2 = text.indexOf('-',loc);
        if (loc2 > 0)
        {
          type = RANGE;
          start = new RefRange( text.substring( 0, loc + 1 ) );
          end   = new RefRange( text.substring( loc2 + 1 ) );
        }
        else
        {
          type = ELEMENT;
          start = new RefRange( text );
        }
      }
      else if (text.charAt( 0 ) == '/')
      {
        type  = ELEMENT;
        start = new RefRange( text );
      }
      else
      {
        int loc;
        // A '+' outside a quoted start means a stepped range to the end: "0+2".
        if ((loc = text.indexOf('+')) >= 0 && text.charAt( 0 ) != '\'')
        {
          type = OFFSET;
          int len = text.length();
          if (loc >= len - 1)
            throw new WattReferenceException( "Range increment is NULL" );

          start     = new RefRange( text.substring( 0, loc ) );
          end       = new RefRange( "end" );
          try
          {
            // The step must be a positive integer; "0+x" or "0+0" throws.
            int offset = Integer.valueOf( text.substring( loc + 1 ) ).intValue();
            increment = offset;
          }
          catch( Exception e )
          {
            throw new WattReferenceException( "Subscript '" + text.substring( loc + 1 ) + "' must be an integer" );
          }
          if (increment <= 0)
            throw new WattReferenceException( "Range increment is less than 1" );
        }
        else if ((loc = text.indexOf('-') ) >= 0 && text.charAt( 0 ) != '\'')
        {
          // "1-3" selects indices 1 through 3; a token starting with a quote is never split here.
          type = RANGE;
          start     = new RefRange( text.substring( 0, loc ) );
          end       = new RefRange( text.substring( loc + 1 ) );
        }
        else
        {
          type    = ELEMENT;
          start   = new RefRange( text );
        }
      }
    }
  }
  /*
  * ORNReference RefRange
  * A RefRange takes on the following type of syntax
  *  number   [index]
  *  end      [last index]
  *  'text'   [text to search for]
  *  /regex/  [pattern to search for]
  *  (expr-n) [expr with an offset]
  */
  class RefRange
  {
    /**
     * offset comes from the "(expr-n)" form and is added to numeric and end positions; nextText is
     * where the next text or regex search starts.
     */
    int    type, offset = 0;
    String value;
    int nextText = 0;

    RefRange( String text ) throws WattReferenceException
    {
      if (text == null)
        throw new WattReferenceException( "Range Element is NULL" );
      parse( text );
    }

    public void init( ) {
	     nextText=0;
    }

    public String toString()
    {
      return value + (offset != 0 ? "(" + offset + ")" : "");
    }
    /**
     * Position within a string: TEXT is the first occurrence (offset ignored, -1 if absent), NUM
     * is the number plus offset, END is the last index plus offset; regex ranges give -1.
     */
    int index( String source )
    {
      switch (type)
      {
        case TEXT:
          return source.indexOf( value );

        case NUM:
          try
          {
            return Integer.valueOf( value ).intValue() + offset;
          }
          catch( Exception e )
          {
            return offset;
          }

        case END:
          // For "abc" with "(end-1)": 3 - 1 - 1 = 1.
          return source.length() - 1 + offset;
      }

      return -1;
    }

    /**
     * Delegates to StringMatcher.getTokens with this range's text as pattern.
     */
    String text( String source )
    {
      StringMatcher sm = new StringMatcher( value, true );
      return sm.getTokens( source );
    }
    /**
     * Joins every capture group of the first match: "(\d+)-(\d+)" on "ab 12-34" gives "1234". No
     * match or no captured group 1 gives ""; a bad pattern gives null.
     */
    String regex( String source ) throws WMDocumentException
    {
      StringBuffer sb = new StringBuffer();
      try
      {
        PatternCompiler compiler = new Perl5Compiler();
        PatternMatcher matcher   = new Perl5Matcher();
        Pattern pattern = compiler.compile( value );
        PatternMatcherInput input = new PatternMatcherInput( source );
        if (matcher.contains( input, pattern ))
        {
          MatchResult result = matcher.getMatch();
          int groups = result.groups();
          if (groups >= 1 && result.group( 1 ) != null)
          {
            for (int i=1; i<groups; i++)
              sb.append( result.group(i) );
          }
        }
      }
      catch( Exception e )
      {
        return null;
      }

      return sb.toString();
    }

    /**
     * Position within a node list. Text and regex forms test each element's text content from
     * nextText onward and move nextText past the hit, so repeated calls return successive matches
     * and then -1.
     */
    int index( List list ) throws WMDocumentException
    {
      switch (type)
      {
        case TEXT:
          StringMatcher sm = new StringMatcher( value );
          int lSize = list.size();
          for (int i = nextText; i < lSize; i++)
          {
            if (sm.match( element(list,i).getTextContent() ))
            {
              nextText = i+1; 
             return i;
            }
          }

          return -1;

        case NUM:
          try
          {
            return Integer.valueOf( value ).intValue() + offset;
          }
          catch( Exception e )
          {
            return offset;
          }

        case END:
          // "end" is the last index; with an offset of -1 it is the one before.
          return list.size() - 1 + offset;

        case TEXT_REGEX:
          try
          {
            PatternCompiler compiler = new Perl5Compiler();
            PatternMatcher matcher   = new Perl5Matcher();
            Pattern pattern = compiler.compile( value );

	    int listSize = list.size();
            for (int i=nextText; i < listSize; i++)
            {
              if (matcher.contains( element(list,i).getTextContent(),pattern ))
              {
                nextText = i+1;
                return i;
              }
            }
          }
          catch( Exception e )
          {
            // A bad pattern or any failure during matching is reported as no match.
            return -1;
          }
          return -1;
      }

      return -1;
    }

    /**
     * Element at this range's index, or null when the index is out of range or nothing matched.
     */
    CachedNodeImpl element( List list ) throws WMDocumentException
    {
      return element(list,index(list));
    }
    CachedNodeImpl element( List list, int pos )
    {
      if (pos > list.size()-1 ||
          pos < 0)
      {
        return null;
      }
      return (CachedNodeImpl)list.elementAt( pos );
    }
    /**
     * Forms: 'text', /regex/, (expr-n), END in any case, or an integer; anything else throws.
     */
    private void parse( String text ) throws WattReferenceException
    {
      if (text.indexOf( '\'' ) == 0)
      {
        type = TEXT;
        if (text.charAt( text.length() - 1 ) != '\'' )
          throw new WattReferenceException( "Text Range Element missing close in (" + text + ")" );

        value = text.substring( 1, text.length() - 1 );
      }
      else if (text.indexOf('/') == 0)
      {
        type = TEXT_REGEX;
        if (text.charAt( text.length() - 1 ) != '/' )
          throw new WattReferenceException( "Regex Range Element missing close in (" + text + ")" );

        value = text.substring( 1, text.length() - 1 );
      }
      else if (text.indexOf( '(' ) == 0)
      {
        // "(3-1)" requires the close parenthesis last and a dash: the inner "3" is parsed as its
        // own range and the offset becomes -1, so the position is 2.
        int dash = text.indexOf( '-' );
        if (text.indexOf( ')' ) != text.length() - 1 ||
              dash < 0           )
        {
          throw new WattReferenceException( "Range Offset Invalid" );
        }
        RefRange sample = new RefRange( text.substring( 1, dash ) );
        try
        {
          // The substring starts at the dash, so the offset is always negative or zero.
          offset = Integer.valueOf( text.substring( dash, text.length() - 1 ) );
        }
        catch( Exception e )
        {
          throw new WattReferenceException( "Value '" + text.substring( dash, text.length() - 1 ) + "' must be an integer" );
        }
        type   = sample.type;
        value  = sample.value;
      }
      else
      {
        value = text;
        if (text.equalsIgnoreCase( "END" ))
        {
          type = END;
        }
        else
        {
          try
          {
            // Parsed only to validate; index parses value again each time it is used.
            Integer.valueOf( text ).intValue();
            type = NUM;
          }
          catch( NumberFormatException x )
          {
            throw new WattReferenceException( "Invalid range in object reference: " + text );
          }
        }
      }
    }
  }

  /**
   * Compares names, given as String or Name, by their text. Two nulls count as equal (no prefix),
   * and null never equals a non-null name.
   */
  private boolean safeEquals( Object s1, Object s2 ) {
    if( s1 == null ) {
	if( s2 == null ) {
	  return true;
	}
	return false;
    }
    return s2 != null && s1.toString().equals( s2.toString() );
  }

}
