// Stand-in for OkGo (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

/** How much of a request body has been sent. */
public class Progress {
    public final long currentSize;
    public final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
