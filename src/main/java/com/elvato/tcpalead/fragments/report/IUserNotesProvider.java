/*
 * Supplies the free-text notes a user typed, as one string.
 */
package com.elvato.tcpalead.fragments.report;

public interface IUserNotesProvider {
    public String getUserNotes ();
}
