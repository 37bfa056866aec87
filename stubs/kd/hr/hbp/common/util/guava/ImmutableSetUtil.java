/*
 * Stand-in for the HR base platform's ImmutableSetUtil: hands on to Guava.
 */
package kd.hr.hbp.common.util.guava;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

public class ImmutableSetUtil {

    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        return ImmutableSet.copyOf(elements);
    }
}
