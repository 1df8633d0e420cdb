/*
 * Compares a stored date with the start of a stop's pickup or delivery window.
 */
package datamodel;

import java.util.Date;

public class StopComparator implements Comparable<Stop>{
	private Date dateTime;

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	
	@Override
	public int compareTo(Stop s) {
        Date date = new Date();
        // Pickup stops use puFrom and all other stops use delFrom. That Time must be set, or
        // toMillis throws NullPointerException.
        if (s.getStopType() == StopType.PICKUP || s.getStopType() == StopType.EXTRA_PICKUP) {
            date.setTime(s.getPuFrom().toMillis(false));
        } else {
            date.setTime(s.getDelFrom().toMillis(false));
        }

		// With no stored date the result is 0, so every stop counts as equal.
		if (getDateTime() != null)
			return getDateTime().compareTo(date);
		else
			return 0;
	}
}
