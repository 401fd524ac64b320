/*
 * Stand-in for Realm's RealmObject (the served Realm needs Android's native library, which can't
 * load on the JVM). Stored classes extend it; the store keeps them as plain objects in memory.
 */
package io.realm;

public abstract class RealmObject {
}
