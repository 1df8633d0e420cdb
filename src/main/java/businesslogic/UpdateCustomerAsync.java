/*
 * Copies the details of a stop, and of every non-offered stop sharing its registration id, into
 * the local survey database as a customer record. It does this in the background while a progress
 * dialog is shown. doInBackground first inserts the customer when its id is the -1 sentinel. It
 * then sets weight and GBL number, writes locations with their dates, the three agents and the
 * primary phone, sets the brand, and finally writes the customer row. All helpers share the
 * database handle, the customer and the stop, and each child row takes the customer's id at the
 * moment it is written, so the insert has to come first.
 */
package businesslogic;

import java.util.List;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Dates;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;

import dataaccess.QPDStopLocationXrefDao;

import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import com.syrario.igcmobilemover.datamodel.AgentType;
import com.syrario.igcmobilemover.datamodel.PhoneNumberType;

public class UpdateCustomerAsync extends AsyncTask<Void, Void, String> {

	private ProgressDialog dialog;
	private final UpdateCustomerOnFinishedListener onFinishedListener;
	private final Context context;
	private final Customer customer;
	private final Stop stop;
	private final SQLiteDatabase db;
	/**
	 * Customer id that marks a customer not yet stored; doInBackground compares against it to
	 * decide whether to insert.
	 */
	private final int NEW_CUSTOMER = -1;

	public UpdateCustomerAsync(Context context,
			Customer customer, 
			Stop stop,
			UpdateCustomerOnFinishedListener onFinishedListener) {
		this.context = context;
		this.customer = customer;
		this.stop = stop;
		this.onFinishedListener = onFinishedListener;
		// The survey database handle is taken once here and used for every write the task makes.
		this.db = MMDatabaseHelper.getSurveyDb();
	}

	@Override
	protected void onPreExecute() {
		// Assigned here because AsyncTask runs onPreExecute on the UI thread before
		// doInBackground, and onPostExecute later dismisses this same indeterminate dialog.
		dialog = ProgressDialog.show(context, "Updating customer information", "Please wait...", true);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		
		if (onFinishedListener != null) {
			// doInBackground returns null on every path that completes, so when this runs the
			// listener receives true; the listener itself is optional.
			onFinishedListener.onUpdateComplete(result == null);
		}
	}

	@Override
	protected String doInBackground(Void... params) {

		// Check if new customer
		boolean isNewCustomer = (customer.getCustomerId() == NEW_CUSTOMER);
		
		// A new customer takes the stop's registration id as its order number and is inserted
		// first. The id returned by the insert replaces -1, so the locations, agents, phone and
		// dates written below point at the stored row.
		if (isNewCustomer) {
			setMMOrderNumber();
			long mmCustomerID = BusinessRules.saveNewCustomer(db, customer, new CustomerSync());
			setMMCustomerID(mmCustomerID);
		}
		
		// These setters only change the in-memory customer; weight, GBL number and brand reach the
		// database through updateCustomer, which is why that call comes last.
		setEstimatedWeight();
		setGBLNumber();
		updateMMLocationsAndDates();
		updateAllAgents();
		setMMPrimaryPhoneNumber();
		setBrand();
		
		BusinessRules.updateCustomer(db, customer);
		
		return null;
	}

	private void setMMOrderNumber() {
		customer.setOrderNumber(stop.getRegId());
	}

	private void setMMCustomerID(long customerID) {
		customer.setCustomerId(customerID);
	}

	@SuppressWarnings("unused")
	private void setCustomerName() {
		String[] names = stop.getContactName().split(" ");
		String firstName = names[0];

		String lastName = "";
		for (int i = 1; i < names.length; i++) {
			lastName += names[i];
			if (i + 1 < names.length) {
				lastName += " ";
			}
		}

		customer.setFirstName(firstName);
		customer.setLastName(lastName);
	}

	private void setEstimatedWeight() {
		// Math.round rounds half up before the cast, e.g. an estimate of 1234.5 becomes 1235 and
		// 1234.4 becomes 1234.
		customer.setWeight((int) Math.round(stop.getEstWeight()));
	}

	private void setGBLNumber() {
		customer.setGBLNumber(stop.getGblNumber());
	}

	private void setMMPrimaryPhoneNumber() {
		PhoneNumber existingPhone = BusinessRules
				.getPrimaryPhoneNumber(customer.getCustomerId());
		// An existing primary number is deleted only when it equals the stop's phone or is empty,
		// so a different non-empty number stays in place.
		if (existingPhone != null) {
			String oldPhone = existingPhone.getPhoneNumber();

			boolean isOldPhoneEmpty = (oldPhone.equals("") || oldPhone
					.isEmpty());

			if (oldPhone.equals(stop.getPhone()) || isOldPhoneEmpty) {
				BusinessRules.deletePhoneNumber(db,
						existingPhone.getPhoneId());
			}
		}

		// Add the new phone number
		short mmLocationType = 3;
		// Location type is 3 unless the stop is a pickup or extra pickup, which use 1.
		StopType stopType = stop.getStopType();
		boolean isPrimary = false;

		if (stopType == StopType.PICKUP || stopType == StopType.EXTRA_PICKUP) {
			mmLocationType = 1;
		}

		if (stopType == StopType.PICKUP || stopType == StopType.DELIVER) {
			isPrimary = true;
		}

		// Only pickup and deliver stops save a number. For example, an extra pickup sets type 1
		// but saves nothing, while a delivery saves the stop's phone as a primary OTHER number
		// with type 3.
		if (isPrimary) {
			PhoneNumber phoneNumber1 = new PhoneNumber();
			phoneNumber1.setPhoneNumber(stop.getPhone());
			phoneNumber1.setCustomerId(customer.getCustomerId());
			phoneNumber1.setLocationType(mmLocationType);
			phoneNumber1
					.setPhoneNumberType(PhoneNumberType.OTHER);
			phoneNumber1.setIsPrimary(isPrimary);
			BusinessRules.savePhoneNumber(phoneNumber1, true);
		}
	}

	private void updateMMLocationsAndDates() {
		// Every stop with the same registration id is processed, not just the stop the task was
		// built with, so each leg gets its own location and dates.
		List<Stop> stops = QPDBusinessRules.getStopsByRegId(context,
				stop.getRegId());

		for (Stop s : stops) {
			
			// Offered stops are skipped entirely: no location, cross-reference or dates are
			// written for them.
			if(s.getStatus() == StopStatus.OFFERED){
				continue;
			}
			
			boolean shouldCreateXref = false;
			
			Location mmLocation = null;

			// A lookup that throws is treated like one that finds nothing, so the stop falls
			// through to a new Location and a new cross-reference.
			try {
				int stopId = s.getStopId();
				mmLocation = QPDStopLocationXrefDao.getLocationForStopId(db,
						stopId);
			} catch (Exception e) {
				// It's null
			}

			if (mmLocation == null) {
				mmLocation = new Location();
				shouldCreateXref = true;
			}

			updateOrAddLocation(s, mmLocation, shouldCreateXref);
			updateDates(s);
		}
	}

	/**
	 * The parameter stop hides the field of the same name, so every stop value read here comes
	 * from the looped stop. Pickup, extra pickup, deliver and extra deliver map to location types
	 * 1 to 4 with matching names; any other type stores -1 and a null name.
	 */
	private void updateOrAddLocation(Stop stop, Location mmLocation, boolean shouldCreateXref) {
		String locationName = null;
		int locationType = -1;

		StopType stopType = stop.getStopType();

		switch (stopType) {
		case PICKUP:
			locationType = 1;
			locationName = "Pickup";
			break;
		case EXTRA_PICKUP:
			locationType = 2;
			locationName = "Extra Pickup";
			break;
		case DELIVER:
			locationType = 3;
			locationName = "Delivery";
			break;
		case EXTRA_DELIVER:
			locationType = 4;
			locationName = "Extra Delivery";
			break;
		default:
			locationType = -1;
			locationName = null;
			break;
		}
		
		mmLocation.setName(locationName);
		mmLocation.setLocationType((short)locationType);
		mmLocation.setCustomerId(customer.getCustomerId());
		mmLocation.setLastName(customer.getLastName());
		mmLocation.setFirstName(customer.getFirstName());
		mmLocation.setCompanyName(customer.getCompanyName());
		mmLocation.setAddress1(stop.getAddress());
		mmLocation.setCity(stop.getCity());
		mmLocation.setState(stop.getState());
		mmLocation.setZip(stop.getZip());

		// The id returned by saveLocation is stored back on the location so the cross-reference
		// below can use it.
		mmLocation.setLocationId(BusinessRules.saveLocation(db, context, mmLocation, false));
		
		// The cross-reference is created only for new locations, so a later run finds the location
		// by stop id and updates it rather than adding another.
		if(shouldCreateXref){
			QPDStopLocationXrefDao.createStopToLocationXRef(db, stop.getStopId(), mmLocation.getLocationId());
		}
		
	}
	
	/**
	 * Booking, origin and destination agents are each built fresh from the task's own stop and
	 * saved with the current customer id.
	 */
	private void updateAllAgents() {
		updateBookingAgent();
		updateOriginAgent();
		updateDestinationAgent();
	}

	private void updateBookingAgent() {
		Agent agent = new Agent();
		agent.setAgentType(AgentType.BOOKING);
		agent.setCustomerId(this.customer.getCustomerId());
		agent.setCode(stop.getBookAgentCode());
		agent.setName(stop.getBookAgentName());
		agent.setAddress(stop.getBookAgentAddress());
		agent.setCity(stop.getBookAgentCity());
		agent.setState(stop.getBookAgentState());
		agent.setZip(stop.getBookAgentZip());
		agent.setPhone(stop.getBookAgentPhone());

		AgentDao.saveAgent(db, agent);
	}

	private void updateOriginAgent() {
		Agent agent = new Agent();
		agent.setAgentType(AgentType.ORIGIN);
		agent.setCustomerId(this.customer.getCustomerId());
		agent.setCode(stop.getOrigAgentCode());
		agent.setName(stop.getOrigAgentName());
		agent.setAddress(stop.getOrigAgentAddress());
		agent.setCity(stop.getOrigAgentCity());
		agent.setState(stop.getOrigAgentState());
		agent.setZip(stop.getOrigAgentZip());
		agent.setPhone(stop.getOrigAgentPhone());

		AgentDao.saveAgent(db, agent);
	}

	private void updateDestinationAgent() {
		Agent agent = new Agent();
		agent.setAgentType(AgentType.DESTINATION);
		agent.setCustomerId(this.customer.getCustomerId());
		agent.setCode(stop.getDestAgentCode());
		agent.setName(stop.getDestAgentName());
		agent.setAddress(stop.getDestAgentAddress());
		agent.setCity(stop.getDestAgentCity());
		agent.setState(stop.getDestAgentState());
		agent.setZip(stop.getDestAgentZip());
		agent.setPhone(stop.getDestAgentPhone());

		AgentDao.saveAgent(db, agent);
	}

	/**
	 * Reads the customer's date record and changes it only for pickup or deliver stops, then saves
	 * it; other types save it unchanged. A pickup sets the load window and preferred start, and a
	 * delivery sets the delivery window and preferred finish. It runs once per non-offered stop,
	 * so a later stop of the same type overwrites an earlier one's dates.
	 */
	private void updateDates(Stop stop) {
		Dates dates = DatesDao.getDates(db, customer.getCustomerId());

		StopType st = stop.getStopType();

		if (st == StopType.PICKUP) {
			dates.setLoadTo(stop.getPuTo());
			dates.setLoadFrom(stop.getPuFrom());
			dates.setLoadPrefer(stop.getStartInstant());
		} else if (st == StopType.DELIVER) {
			dates.setDeliverTo(stop.getDelTo());
			dates.setDeliverFrom(stop.getDelFrom());
			dates.setDeliverPrefer(stop.getFinishInstant());
		}

		DatesDao.saveDate(db, dates);
	}

	private void setBrand() {
		String brandVal = stop.getBookingBrand();
		// Brand code is 1 when the booking brand starts with "A" and 9 otherwise, e.g. "Axyz"
		// gives 1 and "Bxyz" gives 9; a null booking brand throws here.
		int dataBaseBrand = (brandVal.startsWith("A")) ? 1 : 9;
		customer.setQpdBrand(dataBaseBrand);
	}
	
	/**
	 * Callback invoked on the UI thread from onPostExecute with the task's outcome.
	 */
	public interface UpdateCustomerOnFinishedListener {
		void onUpdateComplete(boolean isSuccess);
	}
}
