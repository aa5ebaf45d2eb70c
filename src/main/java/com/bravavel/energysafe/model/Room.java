/*
 * A room's numeric id and name; the tutorial's room spinner shows the name.
 */
package com.bravavel.energysafe.model;

import java.io.Serializable;

public class Room implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
