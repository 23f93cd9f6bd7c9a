/*
 * Static helpers for resources and text. They open raw resources and assets through the shared
 * application context, look up strings and string arrays by name, and split, replace and trim
 * strings. When a lookup by name fails, the method logs and returns the name, returns null, or
 * throws, depending on the method.
 */
package com.quavivel.common.utils;

import android.content.res.Resources;

import com.quavivel.R;
import com.quavivel.common.ui.QuavivelApp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Vector;

public class Utils {
	
	/**
	 * Runs parallel to RES_NAMES: index i in both arrays refers to the same array resource. A new
	 * entry must go into both arrays at the same position.
	 */
	private static final int RES_IDS[] = new int[] {
			R.array.currency
	};

	public static String[] RES_NAMES = new String[] {
			"currency"
	};
	
	public static InputStream getXmlInputStream(int resID){
		try{
			Resources res = QuavivelApp.getAppContext().getResources();			
			return res.openRawResource(resID);
		} catch (Exception e) {
			throw new RuntimeException("error in getXmlInputStream()");
		}
	}
	
	/**
	 * Resolves the name through the R.string field of that name. If the field is missing or
	 * unreadable, it logs and returns the name itself, so getString("missing") yields "missing".
	 */
	public static String getString(String xmlResId){
		Class<R.string> r = R.string.class;
		try {
			Field field= r.getField(xmlResId);
			xmlResId = QuavivelApp.getAppContext().getString(field.getInt(null));
		} catch (Exception e) {
			Log.e("Optionrally","error "+xmlResId+" in "+r.getName());
		}
		
		return xmlResId;		
	}

	public static String getString(String xmlResId, Object... additionalParams){
		Class<R.string> r = R.string.class;
		try {
			Field field= r.getField(xmlResId);
			xmlResId = QuavivelApp.getAppContext().getString(field.getInt(null), additionalParams);
		} catch (Exception e) {
			Log.e("Optionrally","error "+xmlResId+" in "+r.getName());
		}
		
		return xmlResId;		
	}
	
	/**
	 * @param fileName
	 * @param raw : TRUE if you need to load from RAW folder, FALSE if from Assets
	 */
	public static InputStream loadFile(String fileName, boolean raw) throws IOException{
		InputStream stream;
		
		if (raw){
			Resources res = QuavivelApp.getAppContext().getResources();
			// getIdentifier returns 0 for an unknown name, and openRawResource then throws
			// Resources.NotFoundException.
			int resId = res.getIdentifier(QuavivelApp.getAppContext().getPackageName()+":raw/"+fileName, null, null);
			stream = res.openRawResource(resId);
		}
		else{
			stream = QuavivelApp.getAppContext().getResources().getAssets().open(fileName);
		}
		
		return(stream);
	}
	
	/**
	 * Returns the asset's lines, each trimmed, or null if the asset cannot be opened or read. The
	 * finally block closes the reader on both paths.
	 */
	public static Vector<String> readAssetFile(String assetFile) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(QuavivelApp.getAppContext().getAssets().open(assetFile)));
			Vector<String> vData = new Vector<String>();

			String line;
			while ((line = in.readLine()) != null){
				vData.add(line.trim());				
			}		
			return vData;

		} catch (IOException e) {
        } finally {
        	closeStream(in);
        }
        return null;
	}
	

	private static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		}
		catch (IOException e) {
		} 
	}
	
	public static String[] split(String str, char delim) {
		return (split(str, delim, (char)0, false));
	}
	
	public static String[] split(String str, char delim, char esc) {
		return (split(str, delim, esc, true));
	}
	
	/**
	 * Cuts at each delimiter that is not escaped, and escape characters stay in the pieces.
	 * Adjacent or leading delimiters keep an empty piece, but a trailing delimiter adds none:
	 * "a,,b," gives ["a","","b"]. A null string gives an empty array.
	 */
	public static String[] split(String str, char delim, char esc, boolean escaped) {
		if (str != null) {
			Vector<String> v = new Vector<String>();
			int oldPos = 0;
			for (int pos = 0, length = str.length(); pos < length; pos ++) {
				if ((str.charAt(pos) == delim) && (!escaped || !escape(str, pos, esc))) {
					String chunk = str.substring(oldPos, pos);
					v.addElement( chunk );
					oldPos = pos+1;
				}
			}		
			if (oldPos < str.length()) {  // Add the last element
				v.addElement(str.substring(oldPos));
			}
			String[] array = new String[v.size()];
			v.copyInto(array);
			return array;
		}
		return new String[0];
	}
	
	// A delimiter is escaped when preceded by an odd number of escape characters
	private static boolean escape(String str, int pos, char esc) {
		int length = 0;
		// Walks left from pos while characters equal esc. With '!' as esc, "a!,b" stays whole,
		// while "a!!,b" splits into "a!!" and "b".
		for (int i = pos-1; (i >= 0) && (str.charAt(i--) == esc); ) {
			length ++;
		}
		return (length % 2 != 0);
	}
  
	/**
	 * Replaces every non-overlapping occurrence, scanning left to right: replace("a.b.c", ".",
	 * "-") gives "a-b-c".
	 */
	public static String replace(String sourceString, String searchString, String replaceString) {
		StringBuffer st = new StringBuffer();
		int pos = sourceString.indexOf(searchString);
		while (pos != -1) {
			st.append(sourceString.substring(0,pos));
			st.append(replaceString);
			sourceString = sourceString.substring(pos + searchString.length());
			pos = sourceString.indexOf(searchString);
		}
		st.append(sourceString);
		return st.toString();
	}
	
	public static String[] getStringArray(String resName){
		int resIndex;
		String[] arr = null;
		
		for(resIndex=0; resIndex<RES_NAMES.length; resIndex++){
			if (RES_NAMES[resIndex].equalsIgnoreCase(resName)){
				arr = QuavivelApp.getAppContext().getResources().getStringArray(RES_IDS[resIndex]);
				return arr;
			}
		}
		
		return arr;
	}
	
	/**
	 * Trims whitespace, strips trailing symbol characters, then trims again. For example,
	 * trimEnd(" 1.500 ", '0') gives "1.5", and a string made only of symbols gives "".
	 */
	public static String trimEnd(String str, char symbol){
		if (str == null) return str;
		String result = str.trim();
		if (result.length() == 0) return "";
		for(int index = result.length()-1; index >= 0; index--){
			if (result.charAt(index) != symbol){
				str = result.substring(0, index+1).trim();				 
				break;
			}
			else{
				str = "";
			}
		}
		return str;
	}
}
