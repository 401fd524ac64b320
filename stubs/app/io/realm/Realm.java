/*
 * Stand-in for Realm (the served Realm needs Android's native library, which can't load on the
 * JVM): an in-memory object store with just the members the app calls. There is one store per
 * configuration path, shared by every thread and every instance opened on it, so a write made on
 * one thread is seen by a query on another. Transactions run one at a time; one that throws puts
 * back the objects the store held before it.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static Context applicationContext = null;
    private static RealmConfiguration defaultConfiguration = null;
    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();

    private final Map<Class<?>, List<Object>> store;
    private boolean closed = false;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        synchronized (stores) {
            Map<Class<?>, List<Object>> s = stores.get(configuration.path);
            if (s == null) {
                s = new LinkedHashMap<>();
                stores.put(configuration.path, s);
            }
            store = s;
        }
    }

    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before calling this method.");
        }
        return new Realm(configuration);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            Map<Class<?>, List<Object>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : store.entrySet()) {
                before.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.clear();
                store.putAll(before);
                throw e;
            }
        }
    }

    /**
     * Realm throws an IllegalStateException when createObject or delete runs outside a write
     * transaction; this stub has no such check and changes the store at once.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            synchronized (store) {
                List<Object> objects = store.get(clazz);
                if (objects == null) {
                    objects = new ArrayList<>();
                    store.put(clazz, objects);
                }
                objects.add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E> List<E> objectsOf(Class<E> clazz) {
        synchronized (store) {
            List<Object> objects = store.get(clazz);
            return objects == null ? new ArrayList<E>() : new ArrayList<>((List<E>) objects);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        synchronized (store) {
            store.remove(clazz);
        }
    }

    /**
     * This only marks this instance closed, while Realm counts the instances open on a thread and
     * releases the shared one when the count reaches zero.
     */
    public void close() {
        closed = true;
    }
}
