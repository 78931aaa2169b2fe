/*
 * Binds an ID string to its record and a view.
 */
package com.lannelix.facecn.model;

import android.view.View;

public class ID_View {
    public String ID;
    public HrRecord mRecord;
    public View view;
}
