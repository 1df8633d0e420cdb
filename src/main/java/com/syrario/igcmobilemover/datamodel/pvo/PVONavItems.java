package com.syrario.igcmobilemover.datamodel.pvo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

/**
 * This class represents a nav item for the PVO inspection flow apps.
 */
public class PVONavItems implements Parcelable {

	/**
	 * Scope values run from NONE 0 to ALL 4 but are declared out of numeric order.
	 */
	public static final int IN_ROUTE = 2;
	public static final int ALL = 4;
	public static final int DESTINATION = 3;
	public static final int ORIGIN = 1;
	public static final int NONE = 0;

	private int navItemID;
	private String navDescription;
	private int itemCategory;
	private int pvoReportTypeId;
	private int[] pvoSignatureIds;
	private int reportNoteType;
	private String reportNotes;
	private boolean isCateogry;
	private int imageDisplayType;

	public int getNavItemID() {
		return navItemID;
	}

	/**
	 * A new instance is never a category until setIsCategory(true) is called.
	 */
	public PVONavItems() {
		isCateogry = false;
	}

	/**
	 * Reads in writeToParcel order. isCateogry is not parcelled, so a restored copy always reports
	 * false.
	 */
	public PVONavItems(Parcel in) {
		navItemID = in.readInt();
		navDescription = in.readString();
		itemCategory = in.readInt();
		pvoReportTypeId = in.readInt();
		// Gives null when a null array was written.
		pvoSignatureIds = in.createIntArray();
		reportNoteType = in.readInt();
		reportNotes = in.readString();
		imageDisplayType = in.readInt();
	}

	public void setNavItemID(int navItemID) {
		this.navItemID = navItemID;
	}

	public String getNavDescription() {
		return navDescription;
	}

	public void setNavDescription(String navDescription) {
		this.navDescription = navDescription;
	}

	public int getItemCategory() {
		return itemCategory;
	}

	public void setItemCategory(int itemCategory) {
		this.itemCategory = itemCategory;
	}

	public int getReportTypeId() {
		return pvoReportTypeId;
	}

	public void setReportId(int pvoReportTypeId) {
		this.pvoReportTypeId = pvoReportTypeId;
	}

	public int[] getSignatureIds() {
		return pvoSignatureIds;
	}

	public void setSignatureIds(int[] pvoSignatureIds) {
		this.pvoSignatureIds = pvoSignatureIds;
	}

	public int getReportNoteType() {
		return reportNoteType;
	}

	public void setReportNoteType(int reportNoteType) {
		this.reportNoteType = reportNoteType;
	}

	public String getNote() {
		return reportNotes;
	}

	public void setNote(String reportNotes) {
		this.reportNotes = reportNotes;
	}

	public int getImageDisplayType() {
		return imageDisplayType;
	}

	public void setImageDisplayType(int imageDisplayType) {
		this.imageDisplayType = imageDisplayType;
	}

	public boolean isCategory() {
		return isCateogry;
	}

	public void setIsCategory(boolean isCateogry) {
		this.isCateogry = isCateogry;
	}


	/**
	 * Checks the list of nav item signatures and returns true if it has the one we're looking for.
	 *
	 * @param desiredNavItemSignatureId The nav item sig we're looking for
	 * @return Returns true if the nav item supports the desired nav item sig id
	 */
	public boolean hasSignatureType(int desiredNavItemSignatureId) {
		// pvoSignatureIds must be set first, because iterating a null array throws.
		for (int navSig : pvoSignatureIds) {
			if (navSig == desiredNavItemSignatureId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(navItemID);
		dest.writeString(navDescription);
		dest.writeInt(itemCategory);
		dest.writeInt(pvoReportTypeId);
		dest.writeIntArray(pvoSignatureIds);
		dest.writeInt(reportNoteType);
		dest.writeString(reportNotes);
		dest.writeInt(imageDisplayType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns true if we have all the signatures required by this nav item for the given pvoLoad
	 *
	 * @param pvoLoadId The pvo load we need to check signatures for
	 * @return true if all signatures on record
	 */
	public boolean hasRequiredSignatures(long pvoLoadId) {
		// Bulky custom logic
		if (isBulky()) {
			// Bulky items skip the CSV check entirely.
			return BusinessRulesPVO.getAllBulkySigsCompleted(pvoLoadId, this);
		}

		// Standard PVO logic
		String signatureIdsStringCSV = BusinessRulesPVO.getRequiredSignatures(navItemID);
		// A null CSV means no signatures are required, so the result is true.
		if (signatureIdsStringCSV != null) {
			// Only the whole string is trimmed. "1,2,3" gives three lookups, but " 2" or an empty
			// string throws NumberFormatException.
			String[] sigStrings = signatureIdsStringCSV.trim().split(",");

			for (String sigStr : sigStrings) {
				// Ids must fit in a short, because 40000 would wrap to -25536.
				short pvoSignatureId = (short) Integer.parseInt(sigStr);
				PVOSignatures pvoSignature = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), pvoSignatureId, pvoLoadId);
				// Returns on the first missing signature, so later ids are not looked up.
				if (pvoSignature == null) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean requiresUpload(long pvoLoadId) {
		return BusinessRules.requiresUpload(this, pvoLoadId);
	}

	/**
	 * Returns true for the bulky nav items, whose signatures & navigation need special handling.
	 *
	 * @return true if this is one of the bulky nav items
	 */
	public boolean isBulky() {
		// Adding another bulky nav item means extending this test.
		return this.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_ORIG || this.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_DEST || this.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_REPORT_ORIG || this.getNavItemID() == PVONavItemsUtil.PVO_P_BULKY_INVENTORY_REPORT_DEST;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PVONavItems> CREATOR = new Parcelable.Creator<PVONavItems>() {
		public PVONavItems createFromParcel(Parcel in) {
			return new PVONavItems(in);
		}

		public PVONavItems[] newArray(int size) {
			return new PVONavItems[size];
		}
	};
}
