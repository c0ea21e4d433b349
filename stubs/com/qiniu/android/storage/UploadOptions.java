// Stand-in for Qiniu's UploadOptions (the Qiniu cloud can't be reached here): the app passes none.
package com.qiniu.android.storage;

public final class UploadOptions {
}
