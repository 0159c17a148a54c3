/*
 * Role constants with fixed numeric ids; getRoleId gives the text form that User compares against,
 * for example "6" for MANAGER.
 */
package com.talnotec.app.data.models.response.homefeed;

public enum UserType {
    FAN(0),
    PREMIUM_FAN(1),
    ARTIST(5),
    MANAGER(6);

    private final int id;

    UserType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getRoleId() {
        return String.valueOf(id);
    }
}
