/*
 * Declares getters and setters for a phone string and an int report count.
 */
package io.realm;

public interface ReportEntryRealmProxyInterface {
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public int realmGet$numOfReports();
    public void realmSet$numOfReports(int value);
}
