package com.syrario.igcmobilemover.ui;

/**
 * This class declares no fields or methods. The signature list uses PVOAutoInventoryListAdapter.
 */
public class PVOVehicleSignaturesListAdapter {

} // ends class
