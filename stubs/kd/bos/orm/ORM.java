// Stand-in for the platform: the ORM's id generator, giving distinct non-zero long ids.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() << 8);

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityNumber, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = NEXT_ID.incrementAndGet();
        }
        return ids;
    }
}
