/*
 * Holds the image and name resource ids for one file category, fixed at construction, plus a count
 * that callers update to show how many files match.
 */
package com.quarinor.zlapp.models.storage;

public class FileClassifyBean {
  private int imageRes;
  private int nameRes;
  private int count;

  public FileClassifyBean(int imageRes, int nameRes) {
    this.imageRes = imageRes;
    this.nameRes = nameRes;
  }

  public int getImageRes() {
    return imageRes;
  }

  public int getNameRes() {
    return nameRes;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
