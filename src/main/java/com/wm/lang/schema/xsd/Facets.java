package com.wm.lang.schema.xsd;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.xml.ElementNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the facets met while a restriction's children are translated
 * (FacetExp adds them), and turns them into Constraints. Enumeration and
 * pattern facets may repeat; their values are gathered into one constraint.
 */
public class Facets
{
    /**
     * Insertion order is kept, so constraints come out in the order their facets were first met.
     */
    private final LinkedHashMap<String, List<String>> _values = new LinkedHashMap<String, List<String>>();

    private final LinkedHashMap<String, Boolean> _fixed = new LinkedHashMap<String, Boolean>();

    public Facets()
    {
    }

    public void add(String facetName, String value, boolean fixed)
    {
        List<String> values = _values.get(facetName);
        if (values == null) {
            values = new ArrayList<String>();
            _values.put(facetName, values);
        }
        values.add(value);
        // The first flag is recorded, and after that only true: once any occurrence is fixed, the
        // facet stays fixed.
        if (fixed || !_fixed.containsKey(facetName)) {
            _fixed.put(facetName, Boolean.valueOf(fixed));
        }
    }

    /**
     * The collected facets as constraints, the restriction node kept for
     * resolving QName values; null when there are none. Unknown facet names
     * are left out.
     */
    public Constraint[] composeConstraint(ElementNode node)
    {
        if (_values.isEmpty()) {
            return null;
        }
        List<Constraint> result = new ArrayList<Constraint>();
        for (Map.Entry<String, List<String>> e : _values.entrySet()) {
            // Probing with no values shows whether the name is a known facet; an unknown one gives
            // null and is left out.
            Constraint probe = Constraint.create(e.getKey(), new String[0], false);
            if (probe == null) {
                continue;
            }
            // All values gathered for the name, such as repeated enumerations, go into one
            // constraint in the order they were added.
            String[] values = e.getValue().toArray(new String[e.getValue().size()]);
            boolean fixed = _fixed.get(e.getKey()).booleanValue();
            result.add(Constraint.create(probe.getFacetType(), values, fixed, node));
        }
        return result.toArray(new Constraint[result.size()]);
    }

    public void clear()
    {
        _values.clear();
        _fixed.clear();
    }
}
