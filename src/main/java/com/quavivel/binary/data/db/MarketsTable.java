/*
 * Stores market definitions read from a plist into one SQLite table and reads them back as
 * LTMarket maps, either grouped by subgroup for a single group or as a folder and section tree.
 * getAllMarkets also fills the shared LTMarket.markets map, and getMarketListAtSpecificGroup reads
 * each row's open flag from that map, so every id it returns must already be there. Cursors are
 * closed in finally blocks, and SQL errors are logged, leaving empty or default results.
 */
package com.quavivel.binary.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.data.multichhoser.MultichooserData;
import com.quavivel.common.utils.Log;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MarketsTable {

	// tag for logging
	private static final String TAG = "MarketsTable";
	
	// name of the table
	private static final String MARKET_TABLE = "markets_spotoption";
	
	// key values for required fields
	private static final String KEY_ROWID = "_id";
	/**
	 * This exact spelling is the column name created by CREATE_TABLE and used by every query, so
	 * renaming it breaks existing tables.
	 */
	private static final String KEY_MARKET_ID = "MareketId";
	private static final String KEY_NAME = "Name";
	/**
	 * Unlike the SQL keyword GROUP, this name is a valid bare identifier, which the unquoted
	 * selection in getMarketListAtSpecificGroup relies on.
	 */
	private static final String KEY_GROUP= "_Group";
	private static final String KEY_PRECISION = "Precision";
	private static final String KEY_SUBGROUP = "SubGroup";	
	private static final String KEY_SUBGROUPORDER = "SubGroupOrder";
	private static final String KEY_DEMOLEVEL = "DemoLevel";
	
	
	/**
	 * Positions follow CREATE_TABLE's column order, where _Group comes before Name, and they are
	 * valid only for queries with a null projection that return every column.
	 */
	private static final int IX_ROWID = 0;
	private static final int IX_MARKET_ID = 1;
	private static final int IX_GROUP = 2;
	private static final int IX_NAME = 3;
	private static final int IX_PRECISION = 4;
	private static final int IX_SUBGROUP = 5;
	private static final int IX_SUBGROUPORDER = 6;
	private static final int IX_DEMOLEVEL = 7;
	
	
	// SQL statement to create the table
	static final StringBuilder CREATE_TABLE = new StringBuilder("CREATE TABLE ").append("'").append(MARKET_TABLE).append("'")
			.append(" (").append("'").append(KEY_ROWID).append("'").append(" integer primary key autoincrement,").append("'").append(KEY_MARKET_ID).append("'")
			.append(" integer,").append("'").append(KEY_GROUP).append("'").append(" TEXT default NULL,").append("'").append(KEY_NAME).append("'").
			append(" TEXT default NULL,")
			.append("'").append(KEY_PRECISION).append("'").append(" integer,")
			.append("'").append(KEY_SUBGROUP).append("'").append(" TEXT default NULL,")
			.append("'").append(KEY_SUBGROUPORDER).append("'").append(" integer,")
			.append("'").append(KEY_DEMOLEVEL).append("'").append(" TEXT default NULL);");

	// a reference to the database used by this application
	private SQLiteDatabase mDb;

	MarketsTable(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * Parses the plist, records its file name and version with the app's DB manager, then inserts
	 * one row per market entry. There is no transaction, so an exception partway leaves the rows
	 * already inserted in place.
	 */
	void fillMarketTable(InputStream in) {
		
		
		// parser to handle plist file
		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		
		try {

			// init values
			ContentValues initialValues = new ContentValues(7);
			
			// parse the xml file
			parser.parse(in);
			PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
			Dict dataDict = (Dict) actualPList.getRootElement();

			// get markets configs
			Map<String, PListObject> map = dataDict.getConfigMap();
			
			// get market version details
			String fileName = dataDict.getConfiguration("LT_filename").getValue();
			String ver = dataDict.getConfiguration("LT_file_version").getValue();
			
			//if market file name exist update else create
			boolean isExist = false;
			ArrayList<String> files = BinaryApp.getInstance().getDBManager().getFiles();
			if (files!=null) {
				for (String f : files) {
					// The match is by substring, so a stored name "abc.plist" counts as existing
					// for a fileName of "abc".
					if (f.contains(fileName)) {
						isExist = true;
					}
				}
			}
			if (isExist) {
				BinaryApp.getInstance().getDBManager().updateFileVersion(fileName, ver);
			} else {
				BinaryApp.getInstance().getDBManager().addFile(fileName, ver);
			}
						
			// get all the market ids in the xml file
			Set<String> keys = map.keySet();
			
			// run over all the markets and add them to the table
			for (String key : keys) {
				// Every non-LT_ key must be an integer market id; otherwise Integer.valueOf throws
				// and the outer catch ends the whole fill.
				if (!key.startsWith("LT_")) {
					Dict dict = (Dict) dataDict.getConfigurationObject(key);
					initialValues.put(KEY_MARKET_ID, Integer.valueOf(key));

					com.longevitysoft.android.xml.plist.domain.String c = dict.getConfiguration("Name");
					// Name is required: c is dereferenced without a null check, so a market
					// without it ends the fill at that market.
					if (c.getValue() != null) {
						initialValues.put(KEY_NAME, c.getValue());
					}

					c = dict.getConfiguration("Group");
					if (c != null) {
						initialValues.put(KEY_GROUP, c.getValue());
					}

					c = dict.getConfiguration("Precision");
					if (c != null) {
						// Precision and SubGroupOrder must hold integer text, for the same reason.
						initialValues.put(KEY_PRECISION, Integer.valueOf(c.getValue()));
					}

					c = dict.getConfiguration("SubGroup");
					if (c != null) {
						initialValues.put(KEY_SUBGROUP, c.getValue());
					}
					
					c = dict.getConfiguration("SubGroupOrder");
					if (c != null) {
						initialValues.put(KEY_SUBGROUPORDER, Integer.valueOf(c.getValue()));
					}
					
					c = dict.getConfiguration("DemoLevel");
					if (c != null) {
						initialValues.put(KEY_DEMOLEVEL, c.getValue());
					}
					
					
					// update the database table
					mDb.insert(MARKET_TABLE, null, initialValues);
					
					// clean the buffer
					initialValues.clear();
				}
			}

		}catch (Exception e) {
			Log.e("DB Error", e);
		}
	}


	/**
	 * A null group selects all rows. Rows come sorted by SubGroup and then Name, and SQLite puts
	 * NULLs first in ascending order, so rows without a subgroup open the list under
	 * MULTICHOOSER_DEFAULT. A row with a null subgroup stays in the current bucket. For example,
	 * rows (null,A), (null,B), (FX,C), (FX,D) and (Idx,E) yield [(default,[A,B]), (FX,[C,D]),
	 * (Idx,[E])].
	 */
	ArrayList<Pair<String, List<LTMarket>>> getMarketListAtSpecificGroup (String group){
		
		ArrayList<Pair<String, List<LTMarket>>> response = new ArrayList<Pair<String, List<LTMarket>>>();

		String currentSubgroup;
		Cursor cursor = null;
		try {
			String selection = null;
			String[] selectionArgs = null;

			if (group != null) {
				selection = new StringBuilder().append(KEY_GROUP).append("= ?").toString();
				selectionArgs = new String[] { group };
			}

			cursor = mDb.query(MARKET_TABLE, null, selection, selectionArgs, null, null, new StringBuilder().append(KEY_SUBGROUP).append(" ASC, ").append(KEY_NAME).append(" ASC").toString());
			
			if (cursor != null) {
				if(cursor.moveToFirst())
				{
					currentSubgroup = cursor.getString(IX_SUBGROUP);
					if (currentSubgroup==null)
						currentSubgroup = MultichooserData.MultichooserFolder.MULTICHOOSER_DEFAULT;
					ArrayList<LTMarket> markets = new ArrayList<LTMarket>();
					do {
						String fieldVal = cursor.getString(IX_SUBGROUP);
						if ((fieldVal!=null)&&(!currentSubgroup.equals(fieldVal))) {
							response.add(new Pair<String, List<LTMarket>>(currentSubgroup, markets));
							currentSubgroup = fieldVal;
							markets =  new ArrayList<LTMarket>();
						}
						// the first row of a new subgroup belongs to it as well
						LTMarket item = new LTMarket();
						int marketId =  cursor.getInt(IX_MARKET_ID);
						item.put("Id", marketId);
						item.put("Name", cursor.getString(IX_NAME));
						item.put("precision", cursor.getInt(IX_PRECISION));
						
						// The entry must exist in LTMarket.markets; a missing one throws
						// NullPointerException, which the SQLException handler below does not
						// catch.
						item.put("open", LTMarket.markets.get(Integer.valueOf(item.getInt("Id"))).getBoolean("open"));
						
						markets.add(item);
					} while (cursor.moveToNext());
					response.add(new Pair<String, List<LTMarket>>(currentSubgroup, markets));
					markets =  new ArrayList<LTMarket>();
				}
				
				
			}
		} catch (SQLException e) {
			Log.e("DB Error", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return response;
	}
	
	/**
	 * Returns the id from the first row whose Name equals the argument exactly, or -1 when none
	 * matches or a SQL error occurs.
	 */
	int getMarketID(String name) {
		
		int marketID = -1;
		Cursor cursor = null;

		try {
			
			String selection = null;
			String[] selectionArgs = null;
			selection = new StringBuilder().append(KEY_NAME).append("= ?").toString();

			selectionArgs = new String[] { name };			
			cursor = mDb.query(MARKET_TABLE, new String[] { KEY_MARKET_ID }, selection, selectionArgs, null,
					null, new StringBuilder().append(KEY_NAME).append(" ASC").toString());

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					marketID = cursor.getInt(cursor.getColumnIndex(KEY_MARKET_ID));
				}
			}
		} catch (SQLException e) {
			Log.e("DB Error", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return marketID;
	}

	/**
	 * Builds one folder per Group and one section per SubGroup, sending rows without a subgroup to
	 * the folder's default section. Each market is also stored in LTMarket.markets with open set
	 * to false, replacing any earlier entry for that id, so open flags stay reset until market
	 * data is parsed again.
	 */
	public MultichooserData getAllMarkets() {
		MultichooserData multichooserData = new MultichooserData();
		Cursor cursor = null;
		try {
			cursor = mDb.query(MARKET_TABLE, null, null, null, null, null, new StringBuilder().append(KEY_SUBGROUP).append(" ASC, ").append(KEY_NAME).append(" ASC").toString());
			if (cursor != null) {
				if(cursor.moveToFirst()&& !cursor.isAfterLast())
				{
					do {
						MultichooserData.MultichooserFolder folder;
						MultichooserData.MultichooserSection section;
						String fieldVal = cursor.getString(IX_GROUP);
						folder = multichooserData.getFolder(fieldVal);
						if (folder == null) 
							folder = multichooserData.addFolder(fieldVal);
						fieldVal = cursor.getString(IX_SUBGROUP);
						if (fieldVal != null) {
							section = folder.getSection(fieldVal);
							if (section == null)
								section = folder.addSection(fieldVal, cursor.getInt(IX_SUBGROUPORDER));
						} else
							section = folder.getDefaultSection();
						
						LTMarket item = new LTMarket();
						int marketId =  cursor.getInt(IX_MARKET_ID);
						item.put("Id", marketId);
						item.put("Name", cursor.getString(IX_NAME));
						item.put("precision", cursor.getInt(IX_PRECISION));
						item.put("open", false);
						section.addAsset(item);
						LTMarket.markets.put(marketId, item);
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			Log.e("DB Error", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return multichooserData;
	}

	public int getMarketGroupIDById(int id) {
		return 0;
	}
	
	/**
	 * Deletes every row but keeps the table and its autoincrement counter; call it before
	 * refilling to avoid duplicate markets.
	 */
	public void clearTable() {
		mDb.delete(MARKET_TABLE, null, null);
	}
    
    
}
