/*
 * Declares getter and setter pairs for a phone string, an int block count and a blocked flag.
 */
package io.realm;

public interface BlockEntryRealmProxyInterface {
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public int realmGet$numOfBlocks();
    public void realmSet$numOfBlocks(int value);
    public boolean realmGet$blocked();
    public void realmSet$blocked(boolean value);
}
