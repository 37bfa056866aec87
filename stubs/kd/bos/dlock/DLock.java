/*
 * Stand-in for the platform's distributed lock: named locks held in this process, not reentrant.
 */
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String name;
    private boolean locked;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** Takes the lock without waiting; false when another DLock holds the name. */
    public boolean tryLock() {
        locked = locked || HELD.add(name);
        return locked;
    }

    @Override
    public void close() {
        if (locked) {
            HELD.remove(name);
            locked = false;
        }
    }
}
