// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): only what the warranty module calls.
// A test hands in the engine's answers: initCode (to onInit) and listenCode (from startListening).
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static int initCode = ErrorCode.SUCCESS, listenCode = ErrorCode.SUCCESS;
    public final Map<String, String> params = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(initCode);
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return listenCode;
    }
}
