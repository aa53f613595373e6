/*
 * Stand-in for KJFrame's HTTP callback, which no registry serves: the methods KJHttp calls. Each is
 * a no-op that callers override.
 */
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    public void onSuccess(String t) {
    }

    public void onSuccess(byte[] t) {
    }

    public void onLoading(long count, long current) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
