// Stand-in for Realm's RealmResults: a list of the stored (managed) objects a query found, taken
// when the query ran.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final RealmStore store;

    RealmResults(RealmStore store) {
        this.store = store;
    }

    // Ascending by the field's value, nulls first.
    public RealmResults<E> sort(String field) {
        RealmResults<E> sorted = new RealmResults<>(store);
        sorted.addAll(this);
        sorted.sort((a, b) -> RealmStore.compare(RealmStore.get(a, field), RealmStore.get(b, field)));
        return sorted;
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        synchronized (store) {
            for (E o : this) store.remove(o);
        }
        clear();
        return deleted;
    }
}
