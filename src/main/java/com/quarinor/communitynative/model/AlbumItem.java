package com.quarinor.communitynative.model;

import java.io.Serializable;

/**
 * Serializable so items can be passed in an Intent or Bundle. Both flags start false.
 */
public class AlbumItem implements Serializable {
    public int mType;  //item type
    public String mSourcePath; //file path
    public String mAlbumId; //album id
    public boolean isSelected = false; //选择标记
    public boolean isLoaded = false;

}
