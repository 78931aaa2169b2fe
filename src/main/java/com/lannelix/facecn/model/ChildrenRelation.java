/*
 * Pairs a relation's display name with its integer value for the registration picker.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class ChildrenRelation implements Serializable{
    public String mName;
    public int mValue;
}
