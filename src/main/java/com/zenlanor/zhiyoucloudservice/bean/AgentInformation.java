package com.zenlanor.zhiyoucloudservice.bean;

import java.util.List;

/**
 * One page of the company's agents: pageNum is this page's number, pages the page count.
 */
public class AgentInformation {
    private List<AgentInfo> list;
    private int pageNum;
    private int pages;

    public List<AgentInfo> getList() {
        return list;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
