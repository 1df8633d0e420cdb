package com.syrario.igcmobilemover.ui;

/**
 * First cut (screens-B): the class its callers start; the screen follows.
 */
public class PVOWeightTicketActivity extends MMSimpleActivity {
}
