/*
 * Reports the index of the single option chosen on a screen.
 */
package com.elvato.tcpalead.fragments.report;

public interface ISelectOneOfMany {
    public int getSelectedItem();
}
