/*
 * Stand-in for the platform's MainEntityType: the metadata of one entity.
 */
package kd.bos.entity;

public class MainEntityType {

    private final String name;
    private final String dbRouteKey;
    private final String bizAppNumber;
    private final boolean dbIgnore;
    private final String inheritPath;

    public MainEntityType(String name, String dbRouteKey, String bizAppNumber, boolean dbIgnore, String inheritPath) {
        this.name = name;
        this.dbRouteKey = dbRouteKey;
        this.bizAppNumber = bizAppNumber;
        this.dbIgnore = dbIgnore;
        this.inheritPath = inheritPath;
    }

    public String getName() {
        return name;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    /** The form design ids that this entity inherits from, comma separated. */
    public String getInheritPath() {
        return inheritPath;
    }
}
