/*
 * Serializable page of work-order results: the WorkOrderAttributes entries in data, plus the
 * paging figures (total count, start offset, page size, total pages, current page) and the sort
 * field and direction. It has getters only.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.List;

public class WorkOrderListInfo implements Serializable{

    private int total;
    private int start;
    private String sort;
    private String order;
    private int size;
    private int totalPages;
    private int currentPage;
    private List<WorkOrderAttributes> data;


    public int getTotalPages() {
        return this.totalPages;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public List<WorkOrderAttributes> getData() {
        return this.data;
    }

    public int getTotal() {
        return this.total;
    }

    public int getStart() {
        return this.start;
    }

    public String getSort() {
        return this.sort;
    }

    public String getOrder() {
        return this.order;
    }

    public int getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        // The data list prints first, through the list's toString, which calls
        // WorkOrderAttributes.toString for each entry, so a full page gives long output.
        return "WorkOrderListInfo{" +
                "data=" + data +
                ", total=" + total +
                ", start=" + start +
                ", sort='" + sort + '\'' +
                ", order='" + order + '\'' +
                ", size=" + size +
                ", totalPages=" + totalPages +
                ", currentPage=" + currentPage +
                '}';
    }
}
