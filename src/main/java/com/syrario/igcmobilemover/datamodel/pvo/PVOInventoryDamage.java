package com.syrario.igcmobilemover.datamodel.pvo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Damage record for one inventory item. DamageCodes and LocationCodes hold ';'-separated lines,
 * each a ','-separated list of codes. In getDamageLines, line i of one pairs with line i of the
 * other.
 */
public class PVOInventoryDamage extends BasePVODataModel {

	private long PVODamageId;
	private long PVOItemId;
	private String DamageCodes;
	private String LocationCodes;
	private long PVOLoadID;
	private long PVOUnloadID;

	/**
	 * Starts as NONE, not null. getDamageLines copies it onto every line, and
	 * DamageLine.writeToParcel reads its int value.
	 */
	private DamageType damageType = DamageType.NONE;




	public long getPVODamageId() {
		return PVODamageId;
	}
	public void setPVODamageId(long pVODamageId) {
		this.PVODamageId = pVODamageId;
	}
	public long getPVOItemId() {
		return PVOItemId;
	}
	public void setPVOItemId(long pVOItemId) {
		this.PVOItemId = pVOItemId;
	}
	public String getDamageCodes() {
		return DamageCodes;
	}
	public void setDamageCodes(String damageCodes) {
		this.DamageCodes = damageCodes;
	}
	public String getLocationCodes() {
		return LocationCodes;
	}
	public void setLocationCodes(String locationCodes) {
		this.LocationCodes = locationCodes;
	}
	public long getPVOLoadID() {
		return PVOLoadID;
	}
	public void setPVOLoadID(long pVOLoadID) {
		this.PVOLoadID = pVOLoadID;
	}
	public long getPVOUnloadID() {
		return PVOUnloadID;
	}
	public void setPVOUnloadID(long pVOUnloadID) {
		this.PVOUnloadID = pVOUnloadID;
	}
	public DamageType getDamageType() {
		return damageType;
	}
	public void setDamageType(DamageType damageType) {
		this.damageType = damageType;
	}
	@Override
	public boolean save() {
		return BusinessRulesPVO.savePVOInventoryDamages(this);
	}
	@Override
	public boolean delete() {
		return BusinessRulesPVO.deletePVOInventoryDamage(this);
	}




	/**
	 * returns true if this inventory damage instance has a non-null, non-empty list of damage codes.
	 */
	public boolean hasDamages() {
		// split drops trailing empty strings, so a value made only of separators such as ";;"
		// gives an empty array and counts as no damages.
		return (getDamageCodes() != null && getDamageCodes().isEmpty() == false
				&& getDamageCodes().split(";").length > 0);
	}


	/**
	 * returns true if this inventory damage instance has a non-null, non-empty list of location codes.
	 */
	public boolean hasLocations() {
		return (getLocationCodes() != null && getLocationCodes().isEmpty() == false
				&& getLocationCodes().split(";").length > 0);
	}


	/**
	 * this method retrieves and returns the damage lines for this PVO Inventory Damage.
	 *
	 * This method uses the passed PVO Item ID to retrieve the PVO Item Locations and PVO Item Damage.
	 *
	 * Just be careful, calling this method inside loops could be very costly. It would be ideal to retrieve
	 * the item locations and item damages once and then call getDamageLines(List<PVOItemLocations>, List<PVOItemDamage>)
	 * passing them in the parameters.
	 *
	 * @param pvoItemId PVO Item ID.
	 * @return List of <code>DamageLine</code>
	 */
	public List<DamageLine> getDamageLines(long pvoItemId) {

		List<PVOItemLocations> itemLocations = BusinessRulesPVO.getPVOItemLocations(false, pvoItemId);
		List<PVOItemDamage> itemDamages = BusinessRulesPVO.getPVOItemDamages(false, pvoItemId);

		return getDamageLines(itemLocations, itemDamages);

	}


	public List<DamageLine> getDamageLines(List<PVOItemLocations> itemLocations, List<PVOItemDamage> itemDamages) {

		List<DamageLine> retVal = new ArrayList<>();

		String[] locationCodes;
		if (getLocationCodes() == null) {
			// A null value acts like an empty one: splitting "" also yields {""}, which the checks
			// below treat as having no codes.
			locationCodes = new String[] { "" };
		} else {
			locationCodes = getLocationCodes().split(";");
		}

		String[] damageCodes;
		if (getDamageCodes() == null) {
			damageCodes = new String[] { "" };
		} else {
			damageCodes = getDamageCodes().split(";");
		}

		// True for several ';' lines, even if some are empty, or for one non-empty line. E.g. "a;"
		// splits to {"a"} (one line), ";b" to {"", "b"} (two lines).
		boolean hasDynamicLocations = ((locationCodes.length > 1) || (locationCodes.length == 1 && locationCodes[0] != null && locationCodes[0].isEmpty() == false));
		boolean hasDynamicDamages = ((damageCodes.length > 1) || (damageCodes.length == 1 && damageCodes[0] != null && damageCodes[0].isEmpty() == false));

		// make sure we have one of these two arrays filled with codes before continuing.
		if (hasDynamicDamages || hasDynamicLocations) {

			// Hashtable rejects null keys and values, so every location and damage passed in needs
			// a code. With duplicate codes the last one wins.
			Hashtable<String, PVOItemLocations> itemLocationHashTable = new Hashtable<>();
			if (itemLocations != null) {
				for(PVOItemLocations pvoItemLocation : itemLocations) {
					itemLocationHashTable.put(pvoItemLocation.getLocationCode(), pvoItemLocation);
				}
			}

			Hashtable<String, PVOItemDamage> itemDamageHashTable = new Hashtable<>();
			if (itemDamages != null) {
				for(PVOItemDamage pvoItemDamage : itemDamages) {
					itemDamageHashTable.put(pvoItemDamage.getDamageCode(), pvoItemDamage);
				}
			}

			// now, let's get the locations that were associated with this.
			if (hasDynamicLocations) {

				// One DamageLine per ';' line, empty ones included, so indexes stay aligned with
				// the damage lines paired with them below.
				for (int locationLine = 0; locationLine < locationCodes.length; locationLine++) {

					// define the current damage line
					String currentLocationLine = locationCodes[locationLine];

					// initialize a damage line and set the damage type based on what this inventory damage
					// is set as.
					DamageLine damageLine = new DamageLine();
					damageLine.setDamageType(getDamageType());
					damageLine.sorting = locationLine; // sort in the order they come in.
					retVal.add(damageLine);

					// split the current location line into each of the locations.
					String[] locations = currentLocationLine.split(",");

					for (int locationDetail = 0; locationDetail < locations.length; locationDetail++) {

						// define the current location
						String currentLocation = locations[locationDetail];

						if (currentLocation != null && currentLocation.length() != 0) {

							// Lookup keys are lowercase codes without parentheses, and a trailing
							// 's' marks a plural. E.g. "(Legs)" is looked up as "leg".
							currentLocation = currentLocation.replace("(", "").replace(")", "").toLowerCase();
							boolean pluralLocation = false;
							if(currentLocation.endsWith("s")) {
								currentLocation = currentLocation.substring(0, currentLocation.length() - 1);
								pluralLocation = true;
							}

							// The plural edits below go on the clone rather than on the table
							// entry, which later codes may look up again.
							PVOItemLocations storedItemLocation = itemLocationHashTable.get(currentLocation);
							if (storedItemLocation == null) {
								continue;
							}
							PVOItemLocations pvoItemLocations = storedItemLocation.clone();

							// handle the plural for this description.
							if (pluralLocation) {
								String description = pvoItemLocations.getLocationDescription();
								// E.g. "Shelf" becomes "Shelves" and "Door" becomes "Doors". The
								// code is then shown as "(legs)" for key "leg".
								if (description.endsWith("f")) {
									pvoItemLocations.setLocationDescription(description.substring(0, description.length() - 1) + "ves");
								} else {
									pvoItemLocations.setLocationDescription(description + "s");
								}
								pvoItemLocations.setLocationCode("(" + currentLocation + "s)");

							}

							// add this instance to the damage lines locations.
							damageLine.locations.add(pvoItemLocations);
						}
					}
				}
			}

			// if we have damages, handle them.
			if (hasDynamicDamages) {

				for (int damageLine = 0; damageLine < damageCodes.length; damageLine++) {

					// we may need to add a new damage line depending on if dynamic locations was present and the
					// same locations as this one.
					DamageLine currentDamageLine;
					// Without locations, each damage line stands alone. With them, damage line i
					// joins location line i, and extra damage lines get lines of their own. E.g.
					// locations "a;b" and damages "x;y;z" give [a x], [b y], [z].
					if (hasDynamicLocations == false) {
						currentDamageLine = new DamageLine();
						currentDamageLine.setDamageType(getDamageType());
						currentDamageLine.sorting = damageLine; // sorting in the order they come in.
						retVal.add(currentDamageLine);
					} else if (damageLine >= retVal.size()) {
						currentDamageLine = new DamageLine();
						currentDamageLine.setDamageType(getDamageType());
						currentDamageLine.sorting = damageLine; // sorting in the order they come in.
						retVal.add(currentDamageLine);
					} else {
						currentDamageLine = retVal.get(damageLine);
					}

					String[] damages = damageCodes[damageLine].split(",");

					for (int damageDetail = 0; damageDetail < damages.length; damageDetail++) {

						String currentDamage = damages[damageDetail];

						if (currentDamage == null || currentDamage.length() == 0 ) {
							// nothing to do here.
						} else {

							// Damage codes are matched as written, without the lowercasing used
							// for locations. Unknown codes are skipped.
							if (damageCodes[damageLine] != null && damageCodes[damageLine].length() > 0
									&& itemDamageHashTable.containsKey(currentDamage)) {

								currentDamageLine.damages.add(itemDamageHashTable.get(currentDamage));

							}
						}
					}
				}
			}
		}


		// order this stuff up before sending it out.
		if (retVal.size() > 1) {
			// Every line built here carries this record's type and a unique sorting index, so the
			// result keeps creation order. The type ranking only matters for lines of different
			// types.
			Collections.sort(retVal, new Comparator<DamageLine>() {

				// A negative result puts lhs first, so FIRST_HIGHER means lhs sorts earlier.
				final int SAME = 0, FIRST_HIGHER = -1, SECOND_HIGHER = 1;

				@Override
				public int compare(DamageLine lhs, DamageLine rhs) {

					// Two of the same object with an equal check.
					if (lhs == rhs) {
						return SAME;
					}

					// handle null checks before continuing.
					if (lhs == null) {
						return SECOND_HIGHER;
					} else if (rhs == null) {
						return FIRST_HIGHER;
					}

					// handle scenario of having two objects that have drastically different damage types.
					if (lhs.damageType != rhs.damageType) {

						if (lhs.damageType == null) {
							return SECOND_HIGHER;
						} else if (rhs.damageType == null) {
							return FIRST_HIGHER;
						}

						// Among LOADING, RIDER and UNLOADING the order is LOADING, RIDER,
						// UNLOADING. A null line or a null type goes last.
						if ((lhs.damageType == DamageType.UNLOADING)
								|| ((lhs.damageType == DamageType.RIDER) && (rhs.damageType == DamageType.LOADING))
								|| (rhs.damageType == DamageType.LOADING)){
							return SECOND_HIGHER;
						} else {
							return FIRST_HIGHER;
						}
					} else if (lhs.sorting == rhs.sorting) {
						return SAME;
					} else if (lhs.sorting > rhs.sorting) {
						return SECOND_HIGHER;
					} else {
						return FIRST_HIGHER;
					}
				}
			});
		}

		return retVal;

	}



	/**
	 * intValue is what gets written to a Parcel. Keep the numbers fixed when adding or reordering
	 * constants.
	 */
	public enum DamageType {

		NONE(0),
		LOADING(1), 
		UNLOADING(2), 
		RIDER(3);

		private int intValue;

		DamageType(int value) {
			intValue = value;
		}

		public int getIntValue() {
			return intValue;
		}

		/**
		 * Unknown values fall back to NONE rather than failing.
		 */
		public static DamageType getDamageTypeForInt(int value) {
			for (DamageType v : DamageType.values())
				if (v.getIntValue() == value) return v;
			return DamageType.NONE;
		}

	}


	public static class DamageLine implements Parcelable {

		private DamageType damageType;
		/**
		 * Not written to a Parcel, so an unparceled line has sorting 0.
		 */
		private int sorting;

		public DamageLine() {
			this.locations = new ArrayList<>();
			this.damages = new ArrayList<>();
			this.damageType = DamageType.NONE;
		}

		public DamageLine(Parcel source) {
			// this() creates the lists that readTypedList fills. Reads must follow the write order
			// in writeToParcel: type, then locations, then damages.
			this();
			damageType = DamageType.getDamageTypeForInt(source.readInt());
			source.readTypedList(this.locations, PVOItemLocations.CREATOR);
			source.readTypedList(this.damages, PVOItemDamage.CREATOR);
		}


		public final List<PVOItemLocations> locations;

		public final List<PVOItemDamage> damages;

		public static final int BY_DESCRIPTION = 0;
		public static final int BY_CODE = 1;

		/**
		 * returns a well-formatted damage description, suitable in the form "x, y, z."
		 *
		 * @param descriptionType which description type you want to return, either BY_DESCRIPTION or BY_CODE.
		 */
		public String getDescription(int descriptionType) {

			// Locations come before damages, joined by ", " with null or empty values skipped,
			// e.g. "Leg, Scratched". Any other descriptionType yields an empty string.
			StringBuilder retVal = new StringBuilder();

			// add the details of each location.
			for(PVOItemLocations i : locations) {
				if (descriptionType == DamageLine.BY_DESCRIPTION) {
					if (i.getLocationDescription() != null && i.getLocationDescription().isEmpty() == false) {
						retVal.append(((retVal.length() > 0) ? ", " : "") + i.getLocationDescription());
					}
				} else if (descriptionType == DamageLine.BY_CODE) {
					if (i.getLocationCode() != null && i.getLocationCode().isEmpty() == false) {
						retVal.append(((retVal.length() > 0) ? ", " : "") + i.getLocationCode());
					}
				}
			}

			// add the details of each damage.
			for(PVOItemDamage i : damages) {
				if (descriptionType == DamageLine.BY_DESCRIPTION) {
					if (i.getDamageDescription() != null && i.getDamageDescription().isEmpty() == false) {
						retVal.append(((retVal.length() > 0) ? ", " : "") + i.getDamageDescription());
					}
				} else if (descriptionType == DamageLine.BY_CODE) {
					if (i.getDamageCode() != null && i.getDamageCode().isEmpty() == false) {
						retVal.append(((retVal.length() > 0) ? ", " : "") + i.getDamageCode());
					}
				}
			}

			return retVal.toString();
		}

		public DamageType getDamageType() {
			return damageType;
		}

		public void setDamageType(DamageType damageType) {
			this.damageType = damageType;
		}

		public static final Parcelable.Creator<DamageLine> CREATOR = new Creator<DamageLine>() {
			@Override
			public DamageLine createFromParcel(Parcel source) {
				return new DamageLine(source);
			}
			@Override
			public DamageLine[] newArray(int size) {
				return new DamageLine[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.damageType.getIntValue());
			// same order as read in DamageLine(Parcel)
			dest.writeTypedList(this.locations);
			dest.writeTypedList(this.damages);
		}
	}

}
