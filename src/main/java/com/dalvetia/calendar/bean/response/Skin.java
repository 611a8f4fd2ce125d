/*
 * Immutable description of a skin plugin: id, display name, package name, colour string and an
 * integer version, all fixed by the constructor. The colour stays an unparsed string and the
 * version a plain int, so any parsing or comparison is left to whoever reads them.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 皮肤插件
 */
public class Skin {

    private int id;
    private String name;
    private String packageName;
    private String color;
    private int version;

    public Skin(int id, String name, String packageName, String color, int version) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.color = color;
        this.version = version;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getColor() {
        return color;
    }

    public int getVersion() {
        return version;
    }
}
