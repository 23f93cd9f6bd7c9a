/*
 * Part of the stub broker server (see StubServer). Reads the app's own string and integer
 * resources, so the stub listens where the app connects and uses the app's message ids.
 */
package stubserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class AppResources {

	/**
	 * This path is relative, so it resolves against the JVM's working directory.
	 */
	private static final String VALUES = "src/main/res/values/";

	private final Map<String, String> mValues = new HashMap<String, String>();

	AppResources() throws Exception {
		read("strings.xml", "string");
		read("integers.xml", "integer");
	}

	private void read(String file, String tag) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(VALUES + file))
				.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// Strings and integers share one map, and integers.xml is read second. An integer
			// therefore replaces a string with the same name, and a later duplicate replaces an
			// earlier one.
			mValues.put(element.getAttribute("name"), element.getTextContent());
		}
	}

	String string(String name) {
		return mValues.get(name);
	}

	int integer(String name) {
		// An unknown name passes null, and Integer.parseInt(null) throws NumberFormatException.
		return Integer.parseInt(mValues.get(name));
	}
}
