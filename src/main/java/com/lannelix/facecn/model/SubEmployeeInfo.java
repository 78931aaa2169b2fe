/*
 * Serializable holder for an employee's ID, name and mIOSPersonID.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class SubEmployeeInfo implements Serializable {
    public String mEmployeeID;
    public String mEmployeeName;
    public String mIOSPersonID;
}
