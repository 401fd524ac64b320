/*
 * Callback run when a report screen's next button is pressed.
 */
package com.elvato.tcpalead.fragments.report;

public interface OnReportBtnNextPressedListener {
    void onBtnNextPressed ();
}
