/*
 * Carries an instant message body as a list of typed content items plus a size count. The two are
 * set independently, so nothing here keeps size equal to the list length.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.List;

public class IMMsgBody implements Serializable {
    private int size;

    /**
     * Prints the list through each element's own toString, giving nested content and detail
     * output; a null list prints as null.
     */
    @Override
    public String toString() {
        return "IMMsgBody{" +
                "content=" + content +
                ", size=" + size +
                '}';
    }

    /**
     * size : 1
     */

    private List<IMMsgBodyContent> content;

    public List<IMMsgBodyContent> getContent() {
        return content;
    }

    public int getSize() {
        return size;
    }

    public void setContent(List<IMMsgBodyContent> content) {
        this.content = content;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
