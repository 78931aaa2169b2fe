/*
 * Immutable result of a face match: the matched ID, name, score and an optional face image, set
 * once by the package-private constructors and read through the getters.
 */
package com.lannelix.facecn.face;

import android.graphics.Bitmap;

/**
 * 人脸匹配结果
 */
public final class MatcherResult {

  /**
   * 匹配人脸 ID
   */
  private String mId = null;
  /**
   * 匹配人脸姓名
   */
  private String mName = null;

  /**
   * 匹配分数
   */
  private double mScore = 0d;

  /**
   * 匹配人脸图像
   */
  private Bitmap mImage = null;

  /**
   * Leaves the image null.
   */
  MatcherResult(String id, String name, double score) {
    this(id, name, score, null);
  }

  MatcherResult(String id, String name, double score, Bitmap image) {
    mId = id;
    mName = name;
    mScore = score;
    mImage = image;
  }

  public String getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public double getScore() {
    return mScore;
  }

  public Bitmap getImage() {
    return mImage;
  }
}
