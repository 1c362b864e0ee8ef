/*
 * Hands out one shared instance per service class. The first request for a class creates it through
 * its no-arg constructor and caches it; every later request for that class gets the same object.
 */
package kd.hr.hbss.bussiness;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            // Created outside computeIfAbsent: a constructor or static initializer that asks for
            // another service must not re-enter the map's update of this key.
            Object created = newInstance(clazz);
            Object previous = SERVICES.putIfAbsent(clazz, created);
            service = previous != null ? previous : created;
        }
        return clazz.cast(service);
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + clazz.getName(), e);
        }
    }
}
