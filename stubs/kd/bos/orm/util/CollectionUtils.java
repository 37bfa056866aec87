/*
 * Stand-in for the platform's ORM CollectionUtils: commons-collections'.
 */
package kd.bos.orm.util;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
