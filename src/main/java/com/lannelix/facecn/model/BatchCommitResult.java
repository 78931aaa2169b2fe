/*
 * Holds a batch commit's code and description, plus ID strings for the successes and failures.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class BatchCommitResult implements Serializable {
    public int mCode;
    public String mDesc;
    public String mSuccessIDs;
    public String mFailIDs;
}
