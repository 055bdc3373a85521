/*
 * Holds a script's version number and the URL its package is downloaded from.
 */
package killer.core.entity;

/**
 * 脚本版本信息
 */
public class ScriptVersionInfo {
    public long version;
    public String downloadUrl;
}
