// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.core;

/** A failed map service call (route, geocoding). */
public class MapAbcException extends Exception {
	public MapAbcException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
