/*
 * Holds only the IDs and the lot and item number of an inventory item, so that its barcode can be
 * changed without loading the full item. The setters return this so that calls can be chained.
 * save writes the barcode through PVOInventoryItemsDao and needs a positive item ID, and delete
 * always throws.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

public class PVOInventoryItemBarcodeOnly extends BasePVODataModel {

	private long pvoItemId;
	private long pvoLoadId;
	private String lotNumber;
	private String itemNumber;

	public long getPvoItemId() {
		return pvoItemId;
	}

	public PVOInventoryItemBarcodeOnly setPvoItemId(long pvoItemId) {
		this.pvoItemId = pvoItemId;
		return this;
	}

	public long getPvoLoadId() {
		return pvoLoadId;
	}

	public PVOInventoryItemBarcodeOnly setPvoLoadId(long pvoLoadId) {
		this.pvoLoadId = pvoLoadId;
		return this;
	}

	public String getLotNumber() {
		return lotNumber;
	}

	public PVOInventoryItemBarcodeOnly setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
		return this;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public PVOInventoryItemBarcodeOnly setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
		return this;
	}

	/**
	 * A zero or negative step is ignored. A null or non-numeric item number counts as 0. The
	 * result is padded with zeros to at least three digits: "007" plus 5 gives "012", "abc" plus 1
	 * gives "001", and 999 plus 1 gives "1000".
	 */
	public void incrementItemNumber(int incrementBy) {
		if(incrementBy <= 0) {
			return;
		}

		int oldInt = 0;
		try {
			oldInt = Integer.parseInt(this.itemNumber);
		}
		catch (Exception ex) {
			// A missing or non-numeric item number counts as 0
		}

		this.itemNumber = String.format("%03d", (oldInt + incrementBy));
	}

	@Override
	public boolean save() {
		// Without a positive item ID this throws instead of returning false, so callers must set
		// the ID first.
		if(pvoItemId > 0) {
			return PVOInventoryItemsDao.updateInventoryItemBarcode(MMDatabaseHelper.getSurveyDb(), this);
		}
		else {
			throw new IllegalArgumentException("A PVOItemID must be present to save.");
		}
	}

	@Override
	public boolean delete() {
		throw new UnsupportedOperationException("Method has not been implemented.");
	}

}
