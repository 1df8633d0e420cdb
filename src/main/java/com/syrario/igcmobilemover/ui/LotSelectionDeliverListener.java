/*
 * Delivers an item in the chosen lot when an entry in a lot-list dialog is tapped. The item, the
 * lots and the display array are fixed at construction.
 */
package com.syrario.igcmobilemover.ui;

import android.content.DialogInterface;

/**
 * Simple listener for OnClick of AlertDialog
 */
class LotSelectionDeliverListener implements DialogInterface.OnClickListener
{
  final PVODeliveriesActivity activity;
  final String[] lotNumbers;
  final String itemNumber;
  final String[] selection;
  final boolean showAlerts;

  LotSelectionDeliverListener(PVODeliveriesActivity deliverActivity, String[] lNumbers, String itemNum, String[] selection, boolean showAlerts)
  {
    this.activity = deliverActivity;
    this.lotNumbers = lNumbers;
    this.itemNumber = itemNum;
    this.selection = selection;
    this.showAlerts = showAlerts;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    // Index lotNumbers.length is the trailing non-lot entry. With lots {"A","B"} and selection
    // {"A","B","Cancel"}, tapping index 2 only dismisses.
    if (whichButton != lotNumbers.length)
    {
      // If lot number was clicked
      activity.attemptToDeliverItem(itemNumber, selection[whichButton], showAlerts);
    }

    dialog.dismiss();
  }
}
