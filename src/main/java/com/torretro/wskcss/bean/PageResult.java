package com.torretro.wskcss.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged server list.
 */
public class PageResult<T> {

    private List<T> list;
    private int pageNumber;
    private int pageSize;
    private int totalPage;
    private int totalRow;
    private boolean firstPage;
    private boolean lastPage;

    /**
     * The rows of this page, never null.
     */
    public List<T> getList(Class<T> clazz) {
        return list == null ? new ArrayList<T>() : list;
    }

    public boolean isFirstPage() {
        return firstPage;
    }
}
