/*
 * Turns one legacy facet into xsd facet tags. The facet name is first mapped to its schema name;
 * then enumeration and pattern facets get one tag per value, and every other facet gets a single
 * tag.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.LegacyFacet;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.util.SimpleTypeHelper;

public class LegacyFacetCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    LegacyFacet facet = (LegacyFacet)component;
    Object value = null;
    String facetName = facet.getName();
    value = facet.getValue();

    String tempString;


    facetName = SimpleTypeHelper.mapFacets(facetName);

    // When the mapped name is null or the facet has no value, nothing is written, yet the tags are
    // still marked empty below.
    if (facetName != null && value != null) {
      if (facetName.equals("enumeration") || facetName.equals("pattern")) {
        // Enumeration and pattern hold a String array, one element per value. Each value is
        // escaped as it is written; the facet's own array is left unchanged.
        String va[] = (String[])value;
        for (int j = 0; j < va.length; j++) {
          String escaped = EntityTable.getXmlString (va[j], true);
          tempString = Strings.cat("<xsd:", facetName, composeAttribute("value", escaped), "/>");
          tags.add(tempString);
        }
      } else {
        // Other facets write value.toString() as it stands, without entity escaping; for example,
        // a value of 10 becomes value="10".
        tempString = Strings.cat("<xsd:", facetName, composeAttribute("value", value.toString()), "/>");
        tags.add(tempString);
      }
    }
    tags.setEmptyTag(true);

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    return getTags(context);
  }
}
