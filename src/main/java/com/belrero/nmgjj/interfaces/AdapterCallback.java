package com.belrero.nmgjj.interfaces;

/**
 * Callback for taps inside an adapter row; action (which control was tapped, as the adapter numbers
 * them) and position are passed through unchanged from the caller.
 */
public interface AdapterCallback {
	void onAdapterClick(int action,int position);
}
