// Stand-in for the platform: decodes Base64 text to UTF-8.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Encrypters {
    private Encrypters() {
    }

    public static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
