/*
 * Serializable holder for a request outcome's code, error description, signature ID and instance
 * ID.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

public class RequestResult implements Serializable {
    public String mCode;
    public String mErrorDesc;
    public String mSignatureID;
    public String mInstanceID;
}
