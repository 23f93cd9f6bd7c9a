/*
 * Part of the stub broker server (see StubServer). Reading requests and writing replies of the
 * XML service.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Xml {

	/**
	 * Parses a body that may hold several top-level elements.
	 */
	static Element parseBody(String body) throws Exception {
		String wrapped = "<body>" + body + "</body>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(wrapped.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/**
	 * The text of the first descendant with this name, or null.
	 */
	static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A reply document: elements are appended in order inside one res element.
	 */
	static class Reply {
		private final StringBuilder mXml = new StringBuilder("<res>");

		Reply add(String name, Object value) {
			mXml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
			return this;
		}

		Reply open(String name) {
			mXml.append('<').append(name).append('>');
			return this;
		}

		Reply close(String name) {
			mXml.append("</").append(name).append('>');
			return this;
		}

		static Reply ok() {
			return new Reply().add("status", "OK");
		}

		static Reply error(int code, String notice) {
			return new Reply().add("status", "ERROR").add("code", code).add("notice", notice);
		}

		@Override
		public String toString() {
			return mXml + "</res>";
		}
	}
}
