/*
 * Describes one file on the phone for list display: path, name, size, date, type, an id, and
 * selection and in-use flags. Two comparators sort lists of these records. One sorts by date
 * alone; the other treats items of FileUtils2.TYPE_DIRECTORY apart from the rest.
 */
package com.quarinor.zlapp.models.storage;

import com.quarinor.zlapp.utils.FileUtils2;

import java.io.Serializable;
import java.util.Comparator;

public class PhoneFile implements Serializable {

  private String path;
  private String name;
  private long size;
  private long date;
  /**
   * Only items made with the formatDate-only constructor keep type 12; the other constructors
   * overwrite it.
   */
  private int type = 12;

  private int id;
  private String formatDate;// date的格式化字符串

  private boolean isSelected;// 是否被选中

  private boolean isUsing = false;//是否正在使用
  private int usingType;
  /**
   * Leaves path and name null and size and date at 0, so the item carries only a formatted date
   * string.
   */
  public PhoneFile(String formatDate)
  {
    this.formatDate = formatDate;
  }

  public PhoneFile(String path, String name, long size, long date, int type) {
    super();
    this.path = path;
    this.name = name;
    this.size = size;
    this.date = date;
    this.type = type;

    this.isSelected =false;
  }

  public PhoneFile(String path, String name, long size, long date, int type,int id)
  {
    super();
    this.path = path;
    this.name = name;
    this.size = size;
    this.date = date;
    this.type = type;
    this.id=id;

    this.isSelected =false;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getFormatDate() {
    return formatDate;
  }

  public void setFormatDate(String formatDate) {
    this.formatDate = formatDate;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public boolean isUsing() {
    return isUsing;
  }

  public void setUsing(boolean using) {
    isUsing = using;
  }

  public int getUsingType() {
    return usingType;
  }

  public void setUsingType(int usingType) {
    this.usingType = usingType;
  }

  public static class ComparatorByDate implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      PhoneFile dir1 = (PhoneFile) o1;
      PhoneFile dir2 = (PhoneFile) o2;
      // Sorts newest first by comparing the long dates and reducing the result to -1, 0 or 1
      // instead of casting the long difference to int. With dir1 at 100 and dir2 at 200 the result
      // is 1, so dir1 sorts after dir2.
      return dir2.getDate() - dir1.getDate() > 0 ? 1 :
          dir2.getDate() - dir1.getDate() < 0 ? -1 : 0;//按日期排序
    }
  }

  //按类型和日期排序
  public static class ComparatorByTypeAndDate implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      PhoneFile dir1 = (PhoneFile) o1;
      PhoneFile dir2 = (PhoneFile) o2;
      if (dir1.getType() == FileUtils2.TYPE_DIRECTORY && dir2.getType() == FileUtils2.TYPE_DIRECTORY)
      // 都是目录，按日期比较
      {
        return dir2.getDate() - dir1.getDate() > 0 ? 1 :
            dir2.getDate() - dir1.getDate() < 0 ? -1 : 0;
      } else if (dir1.getType() == FileUtils2.TYPE_DIRECTORY || dir2.getType() == FileUtils2.TYPE_DIRECTORY)//有目录
      {
        // Here exactly one side is a directory, and the type difference decides the order. Whether
        // directories lead or trail therefore depends on TYPE_DIRECTORY's value against the other
        // item's type.
        return dir1.getType() - dir2.getType();
      } else//都非目录
      {
        return dir2.getDate() - dir1.getDate() > 0 ? 1 :
            dir2.getDate() - dir1.getDate() < 0 ? -1 : 0;
      }
    }
  }
}
