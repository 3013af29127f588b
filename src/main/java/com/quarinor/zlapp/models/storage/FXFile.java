/*
 * Wraps a jcifs SmbFile from a router share together with the state a list display needs: type
 * code, item count, check and edit-bar flags, and space and size strings. Name, position and
 * creation time are read live from the SmbFile and fall back to an empty string when none is set.
 * The other text fields hold whatever callers stored. compareTo orders items by their numeric type
 * code.
 */
package com.quarinor.zlapp.models.storage;

import com.quarinor.zlapp.utils.SmbUtils;

import java.util.regex.Pattern;

import jcifs.smb.SmbFile;

public class FXFile implements Comparable {

  private SmbFile smbFile;
  /**
   * Starts at 8, so a new item reports the case-8 label from getType until setFileType changes it.
   */
  private int fileType = 8;
  private int count;
  private boolean checked = false;
  private boolean isDict = false;
  private boolean isShared = false;
  private String lastModified = "";
  private String totalSpace = "";
  private String freeSpace = "";
  private boolean shouldShowEditBar = false;
  private String fileSize = "";
  private boolean isUsing = false;

  //是否正在使用
  public boolean isUsing() {
    return isUsing;
  }

  public void setUsing(boolean using) {
    isUsing = using;
  }

  public boolean isShouldShowEditBar() {
    return shouldShowEditBar;
  }

  public void setShouldShowEditBar(boolean shouldShowEditBar) {
    this.shouldShowEditBar = shouldShowEditBar;
  }

  public String getTotalSpace() {
    return totalSpace;
  }

  public void setTotalSpace(String totalSpace) {
    this.totalSpace = totalSpace;
  }

  public String getFreeSpace() {
    return freeSpace;
  }

  public void setFreeSpace(String freeSpace) {
    this.freeSpace = freeSpace;
  }

  /**
   * 获取文件名
   */
  public String getName() {
    String fileName = "";
    if (smbFile != null) {
      fileName = smbFile.getName();
      // Every slash is removed, so a name such as "movies/" becomes "movies".
      fileName = fileName.replace("/", "");
    }

    return fileName;
  }

  public String getType() {
    String type;
    // Code 12 and any value without a case, including negatives, fall to the default label.
    switch (fileType) {
      case 11:
        type = "音频";
        break;
      case 9:
        type = "视频";
        break;
      case 10:
        type = "图片";
        break;
      case 13:
        type = "压缩文件";
        break;
      case 15:
        type = "APK安装文件";
        break;
      case 17:
        type = "文本";
        break;
      case 18:
        type = "PDF";
        break;
      case 19:
        type = "DOC";
        break;
      case 20:
        type = "EXCEL";
        break;
      case 21:
        type = "PPT";
        break;
      case 8:
        type = "目录";
        break;
      case 16:
        type = "磁盘";
        break;
      case 12:
      default:
        type = "未知";
        break;
    }

    return type;
  }

  /**
   * 获取路径中 rootDir 之后的部分
   *
   * @param rootDir 用于分割路径的根目录
   */
  public String getPosition(String rootDir) {
    if (smbFile != null) {
      String file = smbFile.getPath();

      // rootDir is matched as literal text, so characters such as "." or "+" in it match only
      // themselves. Only exactly two parts give a result: "a/root/b" with rootDir "root" returns
      // "/b". A rootDir that occurs twice, or that ends the path, gives "".
      String[] list = file.split(Pattern.quote(rootDir));
      if (list.length == 2) {
        return list[1];
      }
    }

    return "";
  }

  /**
   * 获取创建时间
   */
  public String getCreateTime() {
    String createTime = "";
    if (smbFile != null) {
      // The text comes from the SmbFile's last-modified time via SmbUtils, not from the
      // lastModified field, which callers set separately.
      createTime = SmbUtils.getLastModifiedText(smbFile);
    }

    return createTime;
  }

  public int getFileType() {
    return fileType;
  }

  public void setFileType(int fileType) {
    this.fileType = fileType;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public SmbFile getSmbFile() {
    return smbFile;
  }

  public void setSmbFile(SmbFile smbFile) {
    this.smbFile = smbFile;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public boolean isDict() {
    return isDict;
  }

  public void setDict(boolean dict) {
    isDict = dict;
  }

  public boolean isShared() {
    return isShared;
  }

  public void setShared(boolean shared) {
    isShared = shared;
  }

  public String getLastModified() {
    return lastModified;
  }

  public void setLastModified(String lastModified) {
    this.lastModified = lastModified;
  }

  public String getFileSize() {
    return fileSize;
  }

  public void setFileSize(String fileSize) {
    this.fileSize = fileSize;
  }

  /**
   * 实现文件排序
   */
  @Override
  public int compareTo(Object o) {
    // The cast throws ClassCastException when the argument is anything other than an FXFile.
    FXFile obj = (FXFile) o;
    // Sorts ascending by type code: an item of type 8 against one of type 11 gives -3, so the
    // type-8 item sorts first. Items of equal type compare as 0, with no tie-break by name.
    return fileType - obj.fileType;
  }
}
