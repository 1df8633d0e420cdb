package datamodel;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One leg of a directions result: from a start to an end address, in steps. Every field stays
 * null until its setter runs.
 */
public class Leg {
	private LatLng startLocation;

	private LatLng endLocation;

	private String startAddress;

	private String endAddress;

	private List<Step> steps;

	public LatLng getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(LatLng startLocation) {
		this.startLocation = startLocation;
	}

	public LatLng getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(LatLng endLocation) {
		this.endLocation = endLocation;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public List<Step> getSteps() {
		return steps;
	}

	public void setSteps(List<Step> steps) {
		this.steps = steps;
	}
}
