package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of Features by name, kept as IData (one entry per feature, keyed by its name, holding
 * the feature's values) and saved to and loaded from a file in the IData XML format.
 */
public class FeatureConfigurator
{
	/**
	 * A linked map keeps insertion order, so getIData and save write features in the order they
	 * were added or loaded.
	 */
	private Map<String, Feature> features = new LinkedHashMap<String, Feature>();

	public FeatureConfigurator() {
	}

	public FeatureConfigurator(Map<String, Feature> features) {
		// The map itself is copied, but the Feature objects in it are shared.
		this.features.putAll(features);
	}

	public FeatureConfigurator(IData data) {
		setIData(data);
	}

	/**
	 * This is the live map, not a copy: changes to it alter what getIData and save write.
	 */
	public Map<String, Feature> getFeatures() {
		return features;
	}

	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		for (Iterator<Feature> it = features.values().iterator(); it.hasNext();) {
			Feature feature = it.next();
			cursor.insertAfter(feature.getName(), feature.getIData());
		}
		cursor.destroy();
		return data;
	}

	/**
	 * Replaces the features by those the data holds; entries that are not IData are skipped.
	 */
	public void setIData(IData data) {
		// The map is cleared first, so features absent from data are dropped. A later duplicate
		// key replaces the earlier feature but keeps its place.
		features.clear();
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			Object value = cursor.getValue();
			// Entries that are not IData, including null values, are skipped.
			if (value instanceof IData) {
				features.put(cursor.getKey(), new Feature(cursor.getKey(), (IData) value));
			}
		}
		cursor.destroy();
	}

	public void save(File file) throws IOException {
		new IDataXMLCoder().writeToFile(file, getIData());
	}

	public void load(File file) throws IOException {
		setIData(new IDataXMLCoder().readFromFile(file));
	}
}
