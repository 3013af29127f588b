/*
 * Holds one cache record as plain mutable fields, filled either all at once by the
 * seventeen-argument constructor or one field at a time through the no-argument constructor and
 * the setters. No method checks or converts a value: each setter stores its argument as given and
 * each getter returns it unchanged. toString prints every field. The two time fields have two
 * accessor pairs each, differing only in letter case, and both pairs read and write the same
 * field.
 */
package com.quarinor.phicloud.bean;

public class WxCacheBean {
     /**
      * filehash and bunketName are protected, unlike every other field, so subclasses and classes
      * in the same package can read them directly without going through the getters.
      */
     protected String filehash;

     protected String bunketName;

     /**
      * Boxed Long so it can stay null when unset; a bean from the empty constructor returns null
      * from getId, while the primitive cTime, mTime and percent start at 0.
      */
     private Long id;
     private String name;
     private String path;
     private String backupStatus;
     /**
      * cTime and mTime are primitive longs, so they can never be null and toString prints them
      * without quotes.
      */
     private long cTime;
     private long mTime;
     private String mime;
     private String parentkey;
     private String key;
     private double percent;
     private String remotepath;
     /**
      * speed and size are stored as text, so no arithmetic or unit conversion happens here;
      * whatever string the caller supplies is returned as is.
      */
     private String speed;
     private String size;
     private String extra1;
     private String extra2;

     /**
      * Arguments are assigned in field-declaration order; because most of them are Strings,
      * swapping two adjacent String arguments still compiles and silently stores each value in the
      * wrong field.
      */
     public WxCacheBean(String filehash, String bunketName, Long id, String name, String path, String backupStatus,
                        long cTime, long mTime, String mime, String parentkey, String key, double percent,
                        String remotepath, String speed, String size, String extra1, String extra2) {
          this.filehash = filehash;
          this.bunketName = bunketName;
          this.id = id;
          this.name = name;
          this.path = path;
          this.backupStatus = backupStatus;
          this.cTime = cTime;
          this.mTime = mTime;
          this.mime = mime;
          this.parentkey = parentkey;
          this.key = key;
          this.percent = percent;
          this.remotepath = remotepath;
          this.speed = speed;
          this.size = size;
          this.extra1 = extra1;
          this.extra2 = extra2;
     }

     /**
      * Leaves every object field null and every primitive at zero, so callers must set each field
      * they later read.
      */
     public WxCacheBean() {
     }

     public String getFilehash() {
          return filehash;
     }

     public void setFilehash(String filehash) {
          this.filehash = filehash;
     }

     public String getBunketName() {
          return bunketName;
     }

     public void setBunketName(String bunketName) {
          this.bunketName = bunketName;
     }

     public Long getId() {
          return id;
     }

     public void setId(Long id) {
          this.id = id;
     }

     public String getName() {
          return name;
     }

     public void setName(String name) {
          this.name = name;
     }

     public String getPath() {
          return path;
     }

     public void setPath(String path) {
          this.path = path;
     }

     public String getBackupStatus() {
          return backupStatus;
     }

     public void setBackupStatus(String backupStatus) {
          this.backupStatus = backupStatus;
     }

     /**
      * Lower-case accessor for cTime; getCTime and setCTime below use the same field, so a value
      * set through either setter is returned by both getters.
      */
     public long getcTime() {
          return cTime;
     }

     public void setcTime(long cTime) {
          this.cTime = cTime;
     }

     public long getmTime() {
          return mTime;
     }

     public void setmTime(long mTime) {
          this.mTime = mTime;
     }

     public String getMime() {
          return mime;
     }

     public void setMime(String mime) {
          this.mime = mime;
     }

     public String getParentkey() {
          return parentkey;
     }

     public void setParentkey(String parentkey) {
          this.parentkey = parentkey;
     }

     public String getKey() {
          return key;
     }

     public void setKey(String key) {
          this.key = key;
     }

     public double getPercent() {
          return percent;
     }

     public void setPercent(double percent) {
          this.percent = percent;
     }

     public String getRemotepath() {
          return remotepath;
     }

     public void setRemotepath(String remotepath) {
          this.remotepath = remotepath;
     }

     public String getSpeed() {
          return speed;
     }

     public void setSpeed(String speed) {
          this.speed = speed;
     }

     public String getSize() {
          return size;
     }

     public void setSize(String size) {
          this.size = size;
     }

     public String getExtra1() {
          return extra1;
     }

     public void setExtra1(String extra1) {
          this.extra1 = extra1;
     }

     public String getExtra2() {
          return extra2;
     }

     public void setExtra2(String extra2) {
          this.extra2 = extra2;
     }

     @Override
     public String toString() {
          // String fields are wrapped in single quotes and numbers are not, e.g. name "a" with id
          // 5 prints ", id=5, name='a'"; a null String prints as 'null' and a null id as null.
          return "WxCacheBean{" +
                  "filehash='" + filehash + '\'' +
                  ", bunketName='" + bunketName + '\'' +
                  ", id=" + id +
                  ", name='" + name + '\'' +
                  ", path='" + path + '\'' +
                  ", backupStatus='" + backupStatus + '\'' +
                  ", cTime=" + cTime +
                  ", mTime=" + mTime +
                  ", mime='" + mime + '\'' +
                  ", parentkey='" + parentkey + '\'' +
                  ", key='" + key + '\'' +
                  ", percent=" + percent +
                  ", remotepath='" + remotepath + '\'' +
                  ", speed='" + speed + '\'' +
                  ", size='" + size + '\'' +
                  ", extra1='" + extra1 + '\'' +
                  ", extra2='" + extra2 + '\'' +
                  '}';
     }


     /**
      * Upper-case duplicate of getcTime and setcTime; both naming styles work on the one cTime
      * value.
      */
     public long getCTime() {
          return cTime;
     }

     public void setCTime(long cTime) {
          this.cTime = cTime;
     }

     /**
      * Upper-case duplicate of getmTime and setmTime; both pairs share the single mTime field.
      */
     public long getMTime() {
          return mTime;
     }

     public void setMTime(long mTime) {
          this.mTime = mTime;
     }
}
