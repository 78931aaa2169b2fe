/*
 * Holds a request type's code and its description text.
 */
package com.lannelix.facecn.model;

import java.io.Serializable;

/**
 * request type
 */
public class DetailRequestType implements Serializable {
	public String mCode;
	public String mDesc;
}
