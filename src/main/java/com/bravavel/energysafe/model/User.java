/*
 * A user's full name, username and image profile string, read through getters only and
 * serializable.
 */
package com.bravavel.energysafe.model;

import java.io.Serializable;

public class User implements Serializable {

    private String fullName;
    private String username;
    private String imageProfile;

    public String getFullName() {
        return fullName;
    }

    public String getUsername() {
        return username;
    }

    public String getImageProfile() {
        return imageProfile;
    }
}
