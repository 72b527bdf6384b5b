/*
 * Holds one page of service points together with the current page number and the page count, both
 * as strings.
 */
package com.belrero.nmgjj.model;

import java.util.List;

/**
 * 办事网点列表
 */
public class MapByTypePointMDL {
    private String currentPage;
    private String pageCount;
    private List<MapPointMDL> resultList;

    public String getCurrentPage() {
        return currentPage;
    }

    public String getPageCount() {
        return pageCount;
    }

    public List<MapPointMDL> getResultList() {
        return resultList;
    }
}
