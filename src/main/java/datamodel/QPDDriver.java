package datamodel;

/**
 * The signed-in driver (the one row of QPDDriver). The demo account is stored with driver id
 * DEMO_DRIVER_ID.
 */
public class QPDDriver {
	public static final String DEMO_DRIVER_ID = "00000D";

	private String name;

	private String driverId;

	private String brand;

	private boolean active;

	private double cos;

	private double csa;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getCos() {
		return cos;
	}

	public void setCos(double cos) {
		this.cos = cos;
	}

	public double getCsa() {
		return csa;
	}

	public void setCsa(double csa) {
		this.csa = csa;
	}

	/**
	 * True for the demo account, which works without the server.
	 */
	public boolean isDemo() {
		return DEMO_DRIVER_ID.equals(driverId);
	}
}
