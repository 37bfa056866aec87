package kd.sdk.ssc.hstc.util;

/**
 * Reads loosely typed values of remote parameter maps.
 */
public class ObjectUtils {

    /** False for null; else the value itself or its text parsed. */
    public static boolean getBooleanValOfObject(Object obj) {
        return obj instanceof Boolean ? (Boolean)obj : obj != null && Boolean.parseBoolean(obj.toString());
    }

    public static Long getLongValOfObject(Object obj) {
        if (obj == null || obj instanceof Long) {
            return (Long)obj;
        }
        return obj instanceof Number ? ((Number)obj).longValue() : Long.valueOf(obj.toString());
    }

    public static String getStringValOfObject(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
