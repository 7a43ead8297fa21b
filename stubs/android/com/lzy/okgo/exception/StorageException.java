// Stand-in for OkGo (com.lzy.okgo), which is not served.
package com.lzy.okgo.exception;

/** Local storage could not be read or written. */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
