/*
 * Stand-in for Realm's RealmResults: the objects a query matched, in the order they were created.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    /**
     * A copy taken when the query ran, unlike Realm's results, which follow later writes.
     */
    RealmResults(List<E> matches) {
        super(matches);
    }
}
