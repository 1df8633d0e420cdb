package datamodel;

/**
 * One queued driver action (a row of QPDActionQueue), sent to the server when a connection is
 * there.
 */
public class QPDAction {
	private int id;

	private ActionType actionType;

	private String actionId;

	private String actionValue1;

	private String actionValue2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionValue1() {
		return actionValue1;
	}

	public void setActionValue1(String actionValue1) {
		this.actionValue1 = actionValue1;
	}

	public String getActionValue2() {
		return actionValue2;
	}

	public void setActionValue2(String actionValue2) {
		this.actionValue2 = actionValue2;
	}
}
