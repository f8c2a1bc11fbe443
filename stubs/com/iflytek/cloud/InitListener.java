// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): only what the warranty module calls.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
