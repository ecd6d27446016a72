/*
 * Immutable category tile: the constructor sets all three values once, and only getters follow.
 */
package com.norberex.ly.bean;

/**
 * Category tile (id, name, icon).
 */
public class Type {

    private String id;
    private String name;
    private String icon;

    public Type(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
