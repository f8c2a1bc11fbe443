// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): only what the warranty module calls.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getPlainDescription(boolean withCode) {
        return getMessage();
    }
}
