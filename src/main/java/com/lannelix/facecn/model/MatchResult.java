/*
 * Pairs a person ID and tag with a double-valued score.
 */
package com.lannelix.facecn.model;

public class MatchResult {
    public String mPersonID;
    public String mTag;
    public double mScore;
}
