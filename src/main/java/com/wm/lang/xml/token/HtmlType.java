package com.wm.lang.xml.token;

import com.wm.util.Name;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * HTMLType is the instance type for HTML elements that describes the behavior for that
 * element.
 */
public final class HtmlType implements Cloneable {
	
	public Name    name;             // Name of the HTML tag
	public boolean isEmpty;          // Whether empty or not
	public boolean isPretty;         // Whether pretty or not.  Bunch of behavior here
	public boolean isStructural;     // Whether block style element or not
	public boolean allowPara;        // Wether to allow the tag to be placed in
	                                 // a paragraph
	public boolean allowNest;        // Whether tag can "nest" within itself.
	public Name           wantsParent; // Tag must be within the referenced tag, in addition
	// to whatever other containment rules should apply.
	public String[] closeTags;       // Tags that implicitly terminate it, but do not contain
	                // or nest.
	
	public boolean isParagraph;      // Is paragraph!
	public boolean squeeze;          // Whether to squeeze out space here...
	public Name    urlAttribute;     // Attribute name that expresses a remote resource
	
	/**
	 * Filled by initialize() when the class loads and added to through addType(), so lookups see
	 * types registered at runtime.
	 */
	private static Map<Name, HtmlType> byType;
	private static Map<Name, Name> convertTags;	 
	private static Map<Name, Name> alsoAddAs;
	
	/**
	 * Compared by reference in the constructor, so only a Name that is this same instance marks a
	 * type as a paragraph.
	 */
	private static final Name para = Name.create("P");
	
	public static final String docTag  = "_DOCUMENT_";
	public static final String xmlTag  = "_DXML_";
	public static final String htmlTag = "_DHTML_";
	
	/**
	 * Set from the table at the end of initialize(); getType(Name) clones defHTML for unknown
	 * names, so it must not be null by then.
	 */
	public static HtmlType defHTML;
	public static HtmlType defXML;
	public static HtmlType docTAG;
	
	static {
		initialize();
	}
	
	static String[] parseCloseTags(String tagString) {
		
		
		StringTokenizer st = new StringTokenizer(tagString);
		
		List<String> v = new Vector<String>();
		
		while (st.hasMoreTokens()) {
			
			String next = st.nextToken();
			
			if (!next.equals(""))
				v.add(next);
		}
		
		return v.toArray(new String[v.size()]);
	}
	
	/**
	 * A type with the same name replaces the earlier entry. The argument is returned so callers
	 * can chain.
	 */
	public static synchronized HtmlType addType(HtmlType t) {
		
		byType.put(t.name, t);
		
		return t;
	}
	
	/**
	 * Unlike the Name overload, this returns null for an unregistered name and registers nothing.
	 */
	public static synchronized HtmlType getType(String name) {
		
		return byType.get(Name.create(name));
	}
	
	/**
	 * Returns the HTML type for the given name. If no type exists, a new type is
	 * created based on the default HTML type.
	 * 
	 * @param  name  Name to retrieve
	 * @return       Type for name.  Will not return null!
	 */
	public static synchronized HtmlType getType(Name name) {
		
		// A null name skips the lookup, and the clone keeps the default name. The clone then
		// replaces the registry entry for htmlTag, while defHTML still refers to the earlier
		// instance.
		HtmlType type = null;
		
		if (name != null) {
			
			type = byType.get(name);
			
			if (type != null)
				return type;
		}
		
		//  If not found, clones the default HTML type and registers the new one
		
		try {
			// Object.clone is shallow, so the clone shares defHTML's closeTags array and Name
			// references.
			type = (HtmlType) HtmlType.defHTML.clone();
		} catch (CloneNotSupportedException cn) {
			//  Never will get here!
			return null;
		}
		
		// If we were passed a name, fill it in.  Otherwise leave it in the default
		// HTML type case (e.g. "_DHTML_" !)
		if (name != null)
			type.name = name;
		
		return HtmlType.addType(type);
	}
	
	/**
	 * Same as the array constructor, with close tags given as one whitespace-separated string.
	 */
	public HtmlType(Name name, boolean isEmpty, boolean isPretty, boolean isStructural, boolean allowNest,
			boolean allowPara, String closeTags, boolean squeeze) {
		this(name, isEmpty, isPretty, isStructural, allowNest, allowPara, HtmlType.parseCloseTags(closeTags),
				squeeze);
	}
	
	/**
	 * @param  name         Name of the tag to create.
	 * @param  isEmpty      Whether empty/container
	 * @param  isPretty     Whether pretty (formatting) tag
	 * @param  isStructural Whether structural (collapses around this !)
	 * @param  allowNest    Allows nesting within itself
	 * @param  allowPara    Are allowed when implied paragraph exists
	 * @param  closeTags    Set of tags that vertually close this, by still allowing nesting.
	 * @param  squeeze      Whether to squeeze emphasized whitespace around this tag
	 *
	 */
	public HtmlType(Name name, boolean isEmpty, boolean isPretty, boolean isStructural, boolean allowNest,
			boolean allowPara, String[] closeTags, boolean squeeze) {
		
		// Reference comparison, see para.
		isParagraph = name == HtmlType.para;
		
		this.name     = name;
		this.isEmpty  = isEmpty;
		this.isPretty = isPretty;
		this.isStructural = isStructural;
		this.allowNest = allowNest;
		this.allowPara = allowPara;
		this.squeeze   = squeeze;
		
		this.closeTags = closeTags;
	}
	
	/**
	 * Second name a tag is also added under, for example H3 gives HEADING. Returns null for a null
	 * or unmapped tag.
	 */
	public static Name getAlsoAddAs(Name tag) {
		
		return tag == null ? null
				: HtmlType.alsoAddAs.get(tag);
	}
	
	/**
	 * Returns true if a token of the given type/subtype implicitly shuts
	 * of this tag.
	 *
	 * @param tag  Tag, or final tag, to check.
	 * @param ht   Nearest enclosing tag to the open/close tag.  Used
	 *             to determine if we skid into a "pretty" structural domain.
	 * @return     True if tag shuts this tag.
	 */
	public boolean willEndTag(Token tag, HtmlType ht) {
		
		boolean isEnd = tag.type == Token.ENDELEMENT;
		
		// If this is a pretty paragraph, prevent any end of paragraph from
		// occurring (e.g. back to back paragraphs ie  <P><P>):
		
		if (isParagraph && isEnd)
			return true;
		
		// If this is a straight match, don't malign the match for normal nesting
		// rules unless the end tag
		
		if (name == tag.localName && (!allowNest || isEnd))
			return true;
		
		// If the tag inserting this is a formatting tag and we are not structural,
		// and the tag being shut off is not a formatting, not structural, and
		// is non-empty, then shut us off.  Last rule prevents non-empty formatting
		// structures from screwing up new ones specs in <A> and <PRE> tags.
		
		if (isPretty && !isStructural && (!ht.isPretty || ht.isStructural) && !ht.isEmpty)
			return true;
		
		if (closeTags.length > 0 && tag.localName != null) {
			
			// End tags get a leading slash, for example an end TD gives "/TD". String.equals is
			// case-sensitive, so this must match the table's upper-case spelling.
			String match = new String((isEnd ? "/"
					: "")
					+ tag.localName.toString());
			
			for (int i = 0; i < closeTags.length; i++) {
				
				if (closeTags[i].equals(match))
					return true;
				
				if (isEnd && closeTags[i].equals("/*"))
					return true;
				
				if (closeTags[i].equals("*"))
					return true;
				
			}
			
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Maps an alias to its canonical tag, for example "IMAGES" gives IMG. An unmapped name comes
	 * back as the created Name itself.
	 */
	public static Name equivalent(String t) {
		
		Name name = Name.create(t);
		
		Name equiv = HtmlType.convertTags.get(name);
		
		return equiv == null ? name
				: equiv;
	}
	
	/**
	 * Order matters. The tables must be loaded before the urlAttribute and wantsParent lookups and
	 * before the default types are read back.
	 */
	static private void initialize() {
		
		//  These are tags that have to be remapped to a topicType.
		String convert[][] = {
				{ "DOC", HtmlType.docTag },
				{ "DOCUMENT", HtmlType.docTag },
				
				{ "IMAGE", "IMG" },
				{ "ANCHOR", "A" },
				{ "PARA", "P" },
				{ "ITEM", "LI" },
				
				// These equivlances are brain dead.  Would be better to have
				// Profiler use singular tags instead of colluding their names
				// badly.
				{ "LINKS", "LINK" },
				{ "LISTS", "LIST" },
				{ "INPUTS", "INPUT" },
				{ "ITEMS", "LI" },
				{ "HEADINGS", "HEADING" },
				{ "TABLES", "TABLE" },
				{ "FORMS", "FORM" },
				{ "IMAGES", "IMG" },
				{ "ANCHORS", "A" },
				{ "PARAS", "P" },
				};
		
		// Later pairs with the same alias would overwrite earlier ones.
		convertTags = new HashMap<Name, Name>(convert.length);
		
		for (int i = 0; i < convert.length; i++)
			convertTags.put(Name.create(convert[i][0]), Name.create(convert[i][1]));
		
		// The flags for the HTML tags.
		String known[][] = {
				
				// Root names and other "special" structures that are not HTML (or XML)
				// tags, but that we still want to place special structure on.
				{ HtmlType.htmlTag, "0", "0", "0", "0", "1", "" },
				{ HtmlType.xmlTag, "1", "0", "0", "0", "1", "" },
				{ HtmlType.docTag, "1", "0", "0", "1", "1", "" },
				
				{ "OBJECT", "1", "0", "0", "1", "1", "" },
				{ "LAYER", "1", "0", "0", "1", "1", "" },
				{ "LABEL", "1", "0", "0", "1", "1", "" },
				{ "TBODY", "1", "0", "0", "1", "1", "" },
				
				// A comment
				{ "!--", "0", "0", "0", "0", "1", "" },
				
				// HTML tags
				{ "A", "1", "2", "0", "0", "1", "TH /TH TD /TD TR /TR TABLE /TABLE" },
				{ "ADDRESS", "1", "0", "0", "0", "1", "" },
				{ "APPLET", "1", "0", "0", "0", "1", "" },
				{ "AREA", "0", "0", "0", "0", "1", "" },
				{ "B", "1", "1", "0", "0", "1", "" },
				{ "BASE", "0", "0", "0", "0", "1", "" },
				{ "BASEFONT", "0", "0", "0", "0", "1", "" },
				{ "BIG", "1", "1", "0", "0", "1", "" },
				{ "BLOCKQUOTE", "1", "1", "0", "0", "1", "" },
				{ "BODY", "1", "2", "0", "1", "1", "" },
				{ "BR", "0", "0", "0", "0", "1", "" },
				{ "CENTER", "1", "1", "0", "0", "1", "" },
				
				// Content type tags that are somewhat formatting in nature.
				{ "CITE", "1", "2", "0", "0", "1", "" },
				{ "CODE", "1", "1", "0", "0", "1", "" },
				{ "DFN", "1", "1", "0", "0", "1", "" },
				
				{ "DL", "1", "0", "1", "0", "1", "" },
				{ "DIV", "1", "0", "1", "1", "1", "" },
				{ "EM", "1", "1", "0", "0", "1", "" },
				{ "FONT", "1", "2", "0", "1", "1", "TH /TH TD /TD TR /TR TABLE /TABLE LI /LI /A" },
				{ "FORM", "1", "0", "0", "0", "1", "" },
				{ "FRAME", "0", "0", "0", "0", "1", "" },
				{ "FRAMESET", "1", "0", "0", "0", "1", "" },
				{ "H1", "1", "1", "0", "0", "1", "" },
				{ "H2", "1", "1", "0", "0", "1", "" },
				{ "H3", "1", "1", "0", "0", "1", "" },
				{ "H4", "1", "1", "0", "0", "1", "" },
				{ "H5", "1", "1", "0", "0", "1", "" },
				{ "H6", "1", "1", "0", "0", "1", "" },
				{ "HEAD", "1", "0", "0", "0", "1", "" },
				{ "HR", "0", "0", "0", "0", "1", "" },
				{ "HTML", "1", "2", "0", "1", "1", "" },
				{ "I", "1", "1", "0", "0", "1", "" },
				{ "IMG", "0", "0", "0", "0", "1", "" },
				{ "ISINDEX", "0", "0", "0", "0", "1", "" },
				{ "KBD", "1", "1", "0", "0", "1", "" },
				{ "LINK", "0", "0", "0", "0", "1", "" },
				{ "MAP", "1", "0", "0", "0", "1", "" },
				{ "META", "0", "0", "0", "0", "1", "" },
				{ "NOBR", "1", "1", "0", "0", "1", "" },
				{ "OL", "1", "0", "1", "0", "1", "" },
				{ "P", "1", "2", "0", "1", "1", "PRE LI TD TH DD /*" },
				{ "PARAM", "0", "0", "0", "0", "1", "" },
				
				{ "PRE", "1", "2", "0", "0", "0", "TH /TH TD /TD TR /TR /TABLE" },
				{ "S", "1", "1", "0", "0", "1", "/STRONG" },
				{ "SAMP", "1", "1", "0", "0", "1", "" },
				{ "SMALL", "1", "1", "0", "0", "1", "" },
				{ "SUB", "1", "1", "0", "0", "1", "" },
				{ "SUP", "1", "1", "0", "0", "1", "" },
				{ "SCRIPT", "1", "0", "0", "0", "0", "" },
				{ "STRIKE", "1", "1", "0", "0", "1", "" },
				{ "STRONG", "1", "1", "0", "0", "1", "/S" },
				{ "STYLE", "1", "1", "0", "0", "1", "" },
				{ "TABLE", "1", "0", "1", "0", "1", "" },
				{ "TITLE", "1", "0", "0", "0", "1", "" },
				{ "TT", "1", "1", "0", "0", "1", "" },
				{ "U", "1", "1", "0", "0", "1", "" },
				{ "UL", "1", "0", "1", "0", "1", "" },
				{ "VAR", "1", "1", "0", "0", "1", "" },
				{ "INPUT", "0", "0", "0", "0", "1", "" },
				{ "SELECT", "1", "0", "0", "1", "1", "" },
				{ "OPTION", "1", "0", "0", "0", "1", "/SELECT" },
				{ "TEXTAREA", "1", "0", "0", "1", "1", "" },
				
				// Table and list tags from the HTML 4.0 recommendation.
				
				{ "TR", "1", "2", "0", "1", "1", "/TABLE" },
				{ "TD", "1", "2", "0", "1", "1", "/TABLE TR /TR TH /TH" },
				{ "TH", "1", "2", "0", "1", "1", "/TABLE TR /TR TD /TD" },
				
				{ "LI",   "1","0","0","1","1", "UL /UL OL /OL TR /TR TH /TH TD /TD /TABLE" },
				
				{ "DD", "1", "0", "0", "0", "1", "/DL DT /DT" },
				{ "DT", "1", "0", "0", "0", "1", "/DL DD /DD" },
				
				// These get dumped out as a hard break, and we might apply any
				// number of semantics to them.  So far are: break of tag pair,
				// and single line.
				{ "LINE", "1", "2", "0", "0", "1", "" },
				
				// XML oriented tags that must match up with tokenizer.
				{ "SEC-DOCUMENT", "1", "0", "0", "0", "1", "" } };
		
		HtmlType.byType = new HashMap<Name, HtmlType>(known.length);
		
		// Columns: [1] "1" means a container (isEmpty is the opposite); [2] "0" plain, "1" pretty,
		// "2" pretty and structural; [3] allowNest; [4] allowPara; [5] squeeze; [6] close tags.
		// Note [6] is passed before [5] to match the constructor. For P: not empty, pretty,
		// structural, no nesting, allowed in a paragraph, squeezed.
		for (int i = 0; i < known.length; i++)
			HtmlType.addType(new HtmlType(Name.create(known[i][0]), !known[i][1].equals("1"), !known[i][2].equals(
					"0"), known[i][2].equals("2"), known[i][3].equals("1"), known[i][4].equals("1"),
					known[i][6], known[i][5].equals("1")));
		
		// getType(String) returns null for names missing from the table, so every tag named here
		// must have a row above.
		HtmlType.getType("A").urlAttribute = Name.create("HREF");
		HtmlType.getType("IMG").urlAttribute = Name.create("SRC");    // IMG tag reference
		HtmlType.getType("FRAME").urlAttribute = Name.create("SRC");
		HtmlType.getType("FORM").urlAttribute = Name.create("ACTION");
		HtmlType.getType("INPUT").urlAttribute = Name.create("SRC");
		HtmlType.getType("TABLE").urlAttribute = Name.create("BACKGROUND");
		HtmlType.getType("TD").urlAttribute = Name.create("BACKGROUND");
		HtmlType.getType("TH").urlAttribute = Name.create("BACKGROUND");
		HtmlType.getType("BODY").urlAttribute = Name.create("BACKGROUND");
		HtmlType.getType("AREA").urlAttribute = Name.create("HREF");
		HtmlType.getType("SCRIPT").urlAttribute = Name.create("SRC");
		HtmlType.getType("BLOCKQUOTE").urlAttribute = Name.create("CITE");
		HtmlType.getType("A").urlAttribute = Name.create("HREF");
		HtmlType.getType("LINK").urlAttribute = Name.create("HREF");
		HtmlType.getType("HEAD").urlAttribute = Name.create("PROFILE");
		HtmlType.getType("BASE").urlAttribute = Name.create("HREF");
		
		// Contextual tags that fall out unless they are wrapped in a given
		// type.  Additional containment rules may apply as well.
		HtmlType.getType("INPUT").wantsParent = Name.create("FORM");
		// Any tag given a wantsParent must also be in the table.
		HtmlType.getType("SELECT").wantsParent = Name.create("FORM");
		HtmlType.getType("TEXTAREA").wantsParent = Name.create("FORM");
		
		// Read back from the table, so the special rows for htmlTag, xmlTag and docTag must stay
		// in it.
		HtmlType.defHTML = HtmlType.getType(HtmlType.htmlTag);
		HtmlType.defXML = HtmlType.getType(HtmlType.xmlTag);
		HtmlType.docTAG = HtmlType.getType(HtmlType.docTag);
		
		//  Also add tags.
		String[][] alsoDumpAs = {
				{ "OL", "LIST" },
				{ "UL", "LIST" },
				{ "H1", "HEADING" },
				{ "H2", "HEADING" },
				{ "H3", "HEADING" },
				{ "H4", "HEADING" },
				{ "H5", "HEADING" },
				{ "H6", "HEADING" },
		};
		
		// Only OL, UL and H1 to H6 have a second name, and getAlsoAddAs returns null for the rest.
		HtmlType.alsoAddAs = new HashMap<Name, Name>(alsoDumpAs.length);
		
		for (int i = 0; i < alsoDumpAs.length; i++)
			HtmlType.alsoAddAs.put(Name.create(alsoDumpAs[i][0]), Name.create(alsoDumpAs[i][1]));
	}
	
	/**
	 * For example the P type prints as "<P:false:true>".
	 */
	public String toString() {
		
		return "<" + name + ":" + isEmpty + ":" + isPretty + ">";
	}
}
