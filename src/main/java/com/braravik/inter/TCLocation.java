/*
 * Abstract location source: subclasses start and stop positioning, activate it with a mode, a
 * minimum time and a maximum distance, and manage alarms. Fixes reach the OnLocationChanged
 * listener as longitude, latitude, speed, a confirmation flag and the provider name, or as a bare
 * failure call.
 */
package com.braravik.inter;

public abstract class TCLocation {
	
	private OnLocationChanged onLocationChanged;
	public abstract void startLoation();
	public abstract void stopLoation();
	public abstract void removeUpdates();
	public abstract void activate(int LocMode,long minTime,float maxDistance);
	public abstract void deactivate();
	public abstract void startAlarm();
	public abstract void removeAlarm();
	public abstract void setOnLocationChanged(OnLocationChanged onLocationChanged);
	public abstract OnLocationChanged getOnLocationChanged();
	public interface OnLocationChanged {
		public void success(double longitude,double latitude,float speed,boolean isConfirmed,String provider);
		public void failed();
	}
	
}
