// Stand-in for the platform: looks up platform services by interface; tests may register their own.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.org.api.IOrgService;
import kd.bos.org.service.OrgService;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(IOrgService.class, new OrgService());
    }

    private ServiceFactory() {
    }

    public static <T> void register(Class<T> type, T impl) {
        SERVICES.put(type, impl);
    }

    public static <T> T getService(Class<T> type) {
        Object impl = SERVICES.get(type);
        if (impl == null) {
            throw new IllegalStateException("no service registered for " + type.getName());
        }
        return type.cast(impl);
    }
}
