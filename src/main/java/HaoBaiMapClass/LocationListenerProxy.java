/*
 * Fans one LocationListener out over every enabled provider of a LocationManagerProxy.
 * startListening stores the listener and registers this object with each provider. The four
 * callbacks forward to the stored listener, and stopListening clears it and removes the
 * registration. Because every forward checks the field first, callbacks delivered after
 * stopListening are dropped.
 */
package HaoBaiMapClass;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.mapabc.mapapi.location.LocationManagerProxy;

/**
 * Listens to every enabled location provider on behalf of one listener and hands each callback on
 * to it, until stopListening.
 */
public class LocationListenerProxy implements LocationListener {
	private LocationManagerProxy mLocationManager = null;
	private LocationListener mListener = null;

	public LocationListenerProxy(LocationManagerProxy _LocationManager) {
		this.mLocationManager = _LocationManager;
	}

	// Returns true when at least one provider was registered.
	public boolean startListening(LocationListener _Listener, long _MinTime, float _MinDistance) {
		// Stays false when getProviders(true) returns an empty list, so the caller can tell that
		// no update will arrive.
		boolean result = false;
		this.mListener = _Listener;
		for (String provider : mLocationManager.getProviders(true)) {
			// The same proxy is registered for every provider, so the single removeUpdates(this)
			// in stopListening undoes all of them.
			mLocationManager.requestLocationUpdates(provider, _MinTime, _MinDistance, this);
			result = true;
		}
		return result;
	}

	public void stopListening() {
		// Cleared first, so any callback delivered after this point is dropped by the null checks
		// in the forwarding methods.
		this.mListener = null;
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mListener != null)
			mListener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (mListener != null)
			mListener.onStatusChanged(provider, status, extras);
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (mListener != null)
			mListener.onProviderEnabled(provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (mListener != null)
			mListener.onProviderDisabled(provider);
	}
}
