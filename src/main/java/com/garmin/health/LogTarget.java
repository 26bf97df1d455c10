package com.garmin.health;

/**
 * A logger that writes to its own file: the logger's name, and the folder of its file. A logger
 * has one file, so two targets of the same name are equal whatever their folders.
 */
public class LogTarget {
    private final String name;
    private String path;

    /**
     * @param path the folder of the file; empty for the configured log folder
     */
    public LogTarget(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String name() {
        return name;
    }

    public String path() {
        return path;
    }

    public void updatePath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogTarget && name.equals(((LogTarget) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
