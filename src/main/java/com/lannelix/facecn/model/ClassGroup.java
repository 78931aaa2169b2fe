/*
 * Holds a class's group ID, class ID and class name.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class ClassGroup implements Serializable {
    public long mGroupID;
    public String mClassID;
    public String mClassName;
}
