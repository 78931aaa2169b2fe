/*
 * Pairs a person ID string with an integer count.
 */
package com.lannelix.facecn.model;

public class MatchCount {
    public String mPersonID;
    public int mCount;
}
