/*
 * Declares getters and setters for a phone string and an int lookup count.
 */
package io.realm;

public interface LookupEntryRealmProxyInterface {
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public int realmGet$numOfLookups();
    public void realmSet$numOfLookups(int value);
}
