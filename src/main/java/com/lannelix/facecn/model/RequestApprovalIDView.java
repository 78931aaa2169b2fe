/*
 * Ties an ID string to an Android View and an untyped record object.
 */
package com.lannelix.facecn.model;

import android.view.View;

public class RequestApprovalIDView {
    public String ID;
    public View view;
    public Object mRecord;
}
