// Stand-in for Realm's RealmQuery: conditions on field values, read by reflection, checked
// against the stand-in's stored objects when findAll/findFirst runs.
package io.realm;

import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> clazz;
    private Predicate<Object> filter = o -> true;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> and(Predicate<Object> condition) {
        filter = filter.and(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return and(o -> RealmStore.same(RealmStore.get(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return and(o -> RealmStore.same(RealmStore.get(o, field), value));
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return and(o -> !RealmStore.same(RealmStore.get(o, field), value));
    }

    public RealmQuery<E> contains(String field, String value) {
        return and(o -> {
            Object v = RealmStore.get(o, field);
            return v != null && v.toString().contains(value);
        });
    }

    /**
     * Returns a snapshot list, unlike Realm, whose RealmResults update live; an unknown field name
     * throws only here, not when the condition is added, as Realm does.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(store);
        synchronized (store) {
            for (RealmObject o : store.table(clazz)) {
                if (filter.test(o)) results.add(clazz.cast(o));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
