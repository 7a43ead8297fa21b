/*
 * Read-only holder for one page of chat history. It has getters but no setters, and toString
 * prints all three fields for logging.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.util.List;

/**
 * One page of a session's chat history, newest message first.
 */
public class HistoryChatMessage {
    /**
     * The number of messages on this page.
     */
    private int numberOfElements;
    /**
     * The total page count, which tells a caller when there are no more pages.
     */
    private int totalPages;
    private List<ChatMessage> content;

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<ChatMessage> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "HistoryChatMessage{" +
                "numberOfElements=" + numberOfElements +
                ", totalPages=" + totalPages +
                ", content=" + content +
                '}';
    }
}
