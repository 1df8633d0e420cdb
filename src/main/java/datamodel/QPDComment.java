package datamodel;

import android.text.format.Time;

/**
 * A user comment on a stop, keyed by stopId and contextId.
 */
public class QPDComment {
	private int id;

	private int stopId;

	private int contextId;

	private String username;

	private String comment;

	private Time createdDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public int getContextId() {
		return contextId;
	}

	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Time getCreatedDate() {
		return createdDate;
	}

	/**
	 * Takes milliseconds since the epoch; the getter returns null until this runs.
	 */
	public void setCreatedDate(long createdDate) {
		this.createdDate = new Time();
		this.createdDate.set(createdDate);
	}
}
