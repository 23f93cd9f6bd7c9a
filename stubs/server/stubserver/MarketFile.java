/*
 * Part of the stub broker server (see StubServer). The stub's current market file,
 * stubs/data/MarketsSpotOption_en.plist: a later version than the app ships.
 */
package stubserver;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class MarketFile {

	/**
	 * One market of the file.
	 */
	static class Market {
		int id;
		String name;
		String group;
		int precision;
		float demoLevel;
	}

	final String name;
	final String version;
	/**
	 * The file's raw bytes, kept as read alongside the parsed markets.
	 */
	final byte[] content;
	final List<Market> markets = new ArrayList<Market>();

	MarketFile(File file) throws Exception {
		content = Files.readAllBytes(file.toPath());
		// The root must be a dictionary; any other plist root fails the cast and stops the server.
		NSDictionary root = (NSDictionary) PropertyListParser.parse(content);
		name = root.objectForKey("LT_filename").toString();
		version = root.objectForKey("LT_file_version").toString();
		for (String key : root.allKeys()) {
			// Keys starting with LT_ are file metadata, such as the name and version read above.
			// Every other key must be a numeric market id whose value is a dictionary with Name,
			// Group, Precision and DemoLevel, or construction throws.
			if (!key.startsWith("LT_")) {
				NSDictionary entry = (NSDictionary) root.objectForKey(key);
				Market market = new Market();
				market.id = Integer.parseInt(key);
				market.name = entry.objectForKey("Name").toString();
				market.group = entry.objectForKey("Group").toString();
				market.precision = Integer.parseInt(entry.objectForKey("Precision").toString());
				market.demoLevel = Float.parseFloat(entry.objectForKey("DemoLevel").toString());
				markets.add(market);
			}
		}
	}

	/**
	 * A linear search: returns the first market with the id, or null.
	 */
	Market find(int id) {
		for (Market market : markets) {
			if (market.id == id) {
				return market;
			}
		}
		return null;
	}
}
