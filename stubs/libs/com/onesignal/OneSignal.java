// Stand-in for OneSignal (com.onesignal, push): the served 3.16.1 cannot start here (no OneSignal
// app id, no Firebase messaging, no server), so tags sent before its start wait in its queue for
// good. This one keeps each tag it is sent in sentTags, last value per key.
package com.onesignal;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    public static final Map<String, String> sentTags = Collections.synchronizedMap(new LinkedHashMap<>());

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        sentTags.put(key, value);
    }

    public static class Builder {
        public void init() {
        }
    }
}
