// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.mapabc.mapapi.core.MapAbcException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding without the SDK's service: the one Address it gives is the point asked about,
 * described by its coordinates.
 */
public class Geocoder {
	public Geocoder(Context context, String apiKey) {
	}

	public List<Address> getFromLocation(double lat, double lng, int maxResults) throws MapAbcException {
		Address address = new Address(Locale.CHINA);
		address.setLatitude(lat);
		address.setLongitude(lng);
		String line = String.format(Locale.US, "北纬%.6f 东经%.6f", lat, lng);
		address.setFeatureName(line);
		address.setAddressLine(0, line);
		List<Address> list = new ArrayList<Address>();
		if (maxResults > 0) {
			list.add(address);
		}
		return list;
	}
}
