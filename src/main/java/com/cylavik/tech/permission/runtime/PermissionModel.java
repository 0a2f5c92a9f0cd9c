package com.cylavik.tech.permission.runtime;

/**
 * One permission to ask for, with the title and rationale shown in the rationale dialog. Equal by
 * name.
 */
public class PermissionModel {

    public final String name;
    public final String title;
    public final String rationale;

    public PermissionModel(String name, String title, String rationale) {
        this.name = name;
        this.title = title;
        this.rationale = rationale;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermissionModel && name != null && name.equals(((PermissionModel) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
