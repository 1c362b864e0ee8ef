// Stand-in for the platform: remote services of other apps, as objects registered under app and service name.
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class Services {
    private static final Log LOG = LogFactory.getLog(Services.class);
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();

    private Services() {
    }

    public static void register(String app, String service, Object impl) {
        REGISTRY.put(app + "/" + service, impl);
    }

    public static void clear() {
        REGISTRY.clear();
    }

    public static Object invoke(String app, String service, String method, Object[] args) {
        Object[] callArgs = args == null ? new Object[0] : args;
        Object impl = REGISTRY.get(app + "/" + service);
        if (impl == null) {
            LOG.info("no service {}/{} registered; call {}{} returns null", app, service, method, Arrays.toString(callArgs));
            return null;
        }
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == callArgs.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(impl, callArgs);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("service " + app + "/" + service + " has no method " + method
                + " taking " + callArgs.length + " arguments");
    }
}
