/*
 * Getter-only id, name and code triple; each field stays null unless it is filled reflectively.
 */
package com.belrero.nmgjj.model;

public class TypeMDL {
    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
