/*
 * Stand-in for the platform's id generator: new long ids from one counter of this process.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
