// Stand-in for AMap's UI settings: keeps the flags; the stand-in map draws no controls.
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControls = true, scaleControls;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}
}
