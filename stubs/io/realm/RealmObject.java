// Stand-in for Realm's RealmObject: base of the app's models. An object held by the stand-in's
// store knows that store, so it can delete itself.
package io.realm;

public abstract class RealmObject {
    // transient: not written by Gson, and copies made through Gson are detached.
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        synchronized (realmStore) {
            realmStore.remove(this);
        }
    }
}
