package com.belrero.nmgjj.interfaces;

/**
 * Callback for taps inside an adapter row; openPosition and position are passed through unchanged
 * from the caller.
 */
public interface AdapterCallback {
	void onAdapterClick(int openPosition,int position);
}
