// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.map;

import android.app.Activity;

/** The activity that hosts a MapView. The stand-in has no tile cache, so the cache setting does nothing. */
public class MapActivity extends Activity {
	public void setCachInInstalledPackage(boolean inInstalledPackage) {
	}
}
