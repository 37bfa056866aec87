/*
 * Stand-in for the platform's metadata service: knows the entity types that the container was given.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** How the container (here the example or a test) gives an entity type. */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            throw new IllegalArgumentException("Entity type not found: " + number);
        }
        return type;
    }
}
