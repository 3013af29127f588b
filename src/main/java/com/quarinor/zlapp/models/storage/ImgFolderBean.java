package com.quarinor.zlapp.models.storage;

/**
 * A folder of images on the phone: its path, the path of its first image and how many it holds.
 */
public class ImgFolderBean {
    private String dir;
    private String fistImgPath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFistImgPath() {
        return fistImgPath;
    }

    public void setFistImgPath(String fistImgPath) {
        this.fistImgPath = fistImgPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
