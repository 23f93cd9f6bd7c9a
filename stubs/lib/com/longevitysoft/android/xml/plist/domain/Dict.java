/*
 * Stand-in for the plist parser library's dictionary.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

	private Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}

	/**
	 * The text value under the key, or null when there is none or it is not text.
	 */
	public String getConfiguration(java.lang.String key) {
		PListObject object = configMap.get(key);
		return object instanceof String ? (String) object : null;
	}

	public PListObject getConfigurationObject(java.lang.String key) {
		return configMap.get(key);
	}
}
