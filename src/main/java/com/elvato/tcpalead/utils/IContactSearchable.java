/*
 * Declares applyQuery, which takes a query string, and clearSearch, which takes no arguments.
 */
package com.elvato.tcpalead.utils;

public interface IContactSearchable {
    void applyQuery(String query);
    void clearSearch();
}
