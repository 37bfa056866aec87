/*
 * Stand-in for the platform's StringUtils: commons-lang's.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
