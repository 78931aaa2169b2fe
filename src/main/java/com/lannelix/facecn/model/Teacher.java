/*
 * Serializable pair of a teacher's name and ID strings.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class Teacher implements Serializable {
    public String mTeacherName;
    public String mTeacherID;
}
