/*
 * Receives the outcome of a symbol delta request: parsed entries or an error message.
 */
package com.quavivel.common.data;

import java.util.ArrayList;

public interface SymbolDeltaRequestDelegate {
	public void symbolDeltaResponseOK(ArrayList<Object> dataDictionary);
	public void symbolDeltaResponseFail(String errorMessage);
}
