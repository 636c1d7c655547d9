/*
 * Holds one named on/off switch with an optional description and converts it to and from an IData
 * record. Reading picks out the "enabled" and "descr" keys and ignores any others, while writing
 * puts them under a record keyed by the feature name. Equality and hashing use the name alone, so
 * features can be kept in a map keyed by name. main does this before saving them through
 * FeatureConfigurator and rebuilding them both from IData and from the saved file.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Feature implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_DESCR = "descr";
	
	private boolean isEnabled;
	private String name;
	private String descr;
	
	/**
	 * Leaves name null, so it must be set before hashCode or equals is used, since both
	 * dereference it.
	 */
	protected Feature() {
		super();
	}
	
	public Feature(String name, IData data) {
		super();
		setIData(name, data);
	}

	public Feature(String name, boolean isEnabled, String descr) {
		super();
		this.name = name;
		this.isEnabled = isEnabled;
		this.descr = descr;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" Name : "+this.name);
		buffer.append(" Enabled : "+this.isEnabled);
		buffer.append(" Descr : "+this.descr);
		return buffer.toString();
	}
	
	/**
	 * Only the name is hashed, matching equals, so two features that differ only in enabled or
	 * descr are equal and collide as map keys.
	 */
	public int hashCode() {
		return name.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof Feature)) {
			return false;
		}
		Feature comp = (Feature) obj;
		return comp.name.equals(this.name);		
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}
	
	public void setIData(String name, IData data) {
		IDataCursor cursor = data.getCursor();
		String key;
		String value;
		
		setName(name);
		
		while(cursor.next()) {
			key = cursor.getKey();
			// Values are turned into text first, so Boolean.parseBoolean enables the feature only
			// for "true" in any letter case; "yes" or "1" disables it. Keys absent from the record
			// leave the current field values unchanged.
			value = cursor.getValue().toString();
			if(key.equals(KEY_ENABLED)) {
				setEnabled(Boolean.parseBoolean(value));
			} else if(key.equals(KEY_DESCR)) {
					setDescr(value);
			}
		}	
		cursor.destroy();
	}

	public void setIData(IData data) {
		IDataCursor cursor = data.getCursor();
		String key;
		String value;
		
		setName(cursor.getKey());
		
		while(cursor.next()) {
			key = cursor.getKey();
			value = cursor.getValue().toString();
			if(key.equals(KEY_ENABLED)) {
				setEnabled(Boolean.parseBoolean(value));
			} else if(key.equals(KEY_DESCR)) {
					setDescr(value);
			}
		}	
		cursor.destroy();
		
	}
	
	public IData getIData() {
		IData data = FeatureData.create() ;
		
		IDataCursor cursor = data.getCursor();
		
		cursor.setKey(this.name);
		// "enabled" is always written as "true" or "false" text, which setIData parses back, while
		// "descr" is written only when non-null, so a null description stays null after a round
		// trip.
		cursor.insertAfter(KEY_ENABLED, Boolean.toString(this.isEnabled));
		if(this.descr != null) {
			cursor.insertAfter(KEY_DESCR, this.descr);
		}
		
		cursor.destroy();
		
		return data;
	}
	
	/**
	 * Demo that prints the same four features twice, once rebuilt from the in-memory IData and
	 * once loaded from the saved file, so the two printouts can be compared.
	 */
	public static void main(String[] args) throws Exception {
		Map<String,Feature> l = new HashMap<String,Feature>();
		l.put("Feature1", new Feature("Feature1",true, "some descr 1"));
		l.put("Feature2", new Feature("Feature2",true, "some descr 2"));
		l.put("Feature3", new Feature("Feature3",true, "some descr 3"));
		l.put("Feature4", new Feature("Feature4",true, "some descr 4"));
		
		FeatureConfigurator featureConfigurator = new FeatureConfigurator(l);
		IData data = featureConfigurator.getIData();
		
		File f = new File("C:\\temp\\feature.cnf");
		featureConfigurator.save(f);
	
		
		FeatureConfigurator newFeatureConfigurator = new FeatureConfigurator(data);
		Map<String,Feature> features = newFeatureConfigurator.getFeatures();
		
		System.out.println("In Memory Features Test...");
		Iterator<Feature> featureIter = features.values().iterator();
		while(featureIter.hasNext()) {
			Feature feature = featureIter.next();
			System.out.println(feature.toString());
		}
		
		FeatureConfigurator configuratorFromFile = new FeatureConfigurator();
		configuratorFromFile.load(f);
		features = configuratorFromFile.getFeatures();
		System.out.println("From File Features Test...");
		featureIter = features.values().iterator();
		while(featureIter.hasNext()) {
			Feature feature = featureIter.next();
			System.out.println(feature.toString());
		}
		
	}
}
