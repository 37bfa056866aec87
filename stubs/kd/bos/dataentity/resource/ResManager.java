/*
 * Stand-in for the platform's ResManager: answers the text itself, as for the default language.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectId, Object... args) {
        return text;
    }
}
