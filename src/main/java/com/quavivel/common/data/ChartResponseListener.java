/*
 * Receives AssetPool's chart replies: millisecond-timestamp and value pairs, or a parser error
 * message.
 */
package com.quavivel.common.data;

import android.util.Pair;

import java.util.LinkedList;

public interface ChartResponseListener {
	public void chartResponseOK(LinkedList<Pair<Long, Float>> newPoints);
	public void chartResponseFail(String errorText);
}
