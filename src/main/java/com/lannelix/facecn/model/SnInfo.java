/*
 * Holds a child's and guarder's names, an image URL and a class name.
 */
package com.lannelix.facecn.model;

public class SnInfo {
    public String mChildrenName;
    public String mGuarderName;
    public String mGuarderNickName;
    public String mImageUrl;
    public String mClassName;
}
