// Stand-in for OkGo (com.lzy.okgo.model.Progress): told each time a part of a request body has been sent. The app
// reads nothing from it.
package com.lzy.okgo.model;

public class Progress {
}
