package com.wm.app.b2b.client.cache.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.SearchException;

/**
 * Instances of SearchResult are data-bearing objects that contain the result of a cache search, i.e. key, value,
 * aggregated results and attributes.
 */
public class SearchResult implements Serializable {
	/**
	 * long application-specific serial version identifier
	 */
	private static final long serialVersionUID = -8069315600121172667L;

	/**
	 * the key of the search result
	 */
	private final Object key;

	/**
	 * the value of the search result
	 */
	private final Object value;

	/**
	 * aggregated results
	 */
	private final List<Object> aggregatorResults;

	/**
	 * attributes corresponding to this search result
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Creates and initializes data objects required for <code>SearchResult</code> class.
	 * 
	 * @param result
	 *            holds the query result
	 * @param includeAttributes
	 *            if not <code>null</code>, used to initialize the attributes member variable.
	 * @param aggregate
	 *            if <code>true</code>, <code>aggregatorResults</code> are populated.
	 */
	public SearchResult(Result result, String[] includeAttributes, boolean aggregate) {
		// A key or value the search did not fetch raises SearchException; it is swallowed so the
		// field stays null instead of failing the whole result.
		Object keyLocal = null;
		try {
			keyLocal = result.getKey();
		} catch (SearchException ignore) {
		}

		Object valueLocal = null;
		try {
			valueLocal = result.getValue();
		} catch (SearchException ignore) {
		}

		key = keyLocal;
		value = valueLocal;
		// With aggregate false the list is null, not empty, so callers of getAggregatorResults
		// must check for null.
		if (aggregate) {
			aggregatorResults = result.getAggregatorResults();
		} else
			aggregatorResults = null;
		// initialize the attributes
		this.init(result, includeAttributes);
	}

	/**
	 * Utility method to initialize data fields.
	 * 
	 * @param result
	 * @param includeAttributes
	 */
	private void init(Result result, String[] includeAttributes) {

		// A null array leaves the attribute map empty; a repeated name keeps only its last lookup.
		if (null != includeAttributes) {
			for (int i = 0; i < includeAttributes.length; i++) {
				attributes.put(includeAttributes[i], result.getAttribute(new Attribute(includeAttributes[i])));
			}
		}

	}

	public Object getKey() {
		return key;
	}

	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return Returns the aggregatorResults.
	 */
	public List<Object> getAggregatorResults() {
		return aggregatorResults;
	}

	/**
	 * @param attribute
	 * @return Returns the attribute corresponding to the key provided.
	 */
	public Object getAttribute(String attribute) {
		// Returns null both for attributes not requested and for requested attributes whose value
		// is null.
		return attributes.get(attribute);
	}

}
