// Stand-in for the platform: string checks.
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.isBlank();
    }
}
