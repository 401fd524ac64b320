/*
 * Declares a single getter and setter pair, for a phone string only.
 */
package io.realm;

public interface SpamEntryRealmProxyInterface {
    public String realmGet$phone();
    public void realmSet$phone(String value);
}
