// Stand-in for OkGo (com.lzy.okgo.exception.StorageException): local storage could not be read or written. The
// stand-in keeps nothing on storage, so nothing raises it; the app only tests for it.
package com.lzy.okgo.exception;

public class StorageException extends Exception {
}
