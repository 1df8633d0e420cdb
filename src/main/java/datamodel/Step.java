package datamodel;

import com.google.android.gms.maps.model.LatLng;

/**
 * One step of a directions leg: its end points, encoded polyline and the instruction, distance
 * and duration texts. Every field stays null until its setter runs.
 */
public class Step {
	private LatLng startLocation;

	private LatLng endLocation;

	private String polylinePoints;

	private String duration;

	private String distance;

	private String instructions;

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

	public String getPolylinePoints() {
		return polylinePoints;
	}

	public void setPolylinePoints(String polylinePoints) {
		this.polylinePoints = polylinePoints;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
}
