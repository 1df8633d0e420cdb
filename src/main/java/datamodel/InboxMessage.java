package datamodel;

import android.text.format.Time;

/**
 * A message of the driver's inbox.
 */
public class InboxMessage {
	private String sender;

	private String subject;

	private String body;

	private Time dateTimeStamp;

	private boolean selected;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Time getDateTimeStamp() {
		return dateTimeStamp;
	}

	/**
	 * Takes milliseconds since the epoch; the getter returns null until this runs.
	 */
	public void setDateTimeStamp(long dateTimeStamp) {
		this.dateTimeStamp = new Time();
		this.dateTimeStamp.set(dateTimeStamp);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
