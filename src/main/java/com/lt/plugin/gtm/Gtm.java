/*
 * Forwards analytics calls from web pages to Firebase Analytics. One FirebaseAnalytics instance is
 * created lazily by ensureAnalytics from the application context and reused by every later call.
 * logEvent, setUserId and setUserProperty validate their parsed parameters and reject before
 * analytics is touched. They then resolve at once without waiting on Firebase. getFirebaseInfo
 * instead gathers two asynchronous values into one reply.
 */
package com.lt.plugin.gtm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

import core.BaseHandler;
import core.ChromeClient;
import core.Plugin;
import core.StatusBarUtils;
import core.WebHost;

import org.json.JSONObject;

import analytics.EventParams;
import analytics.UserIdParams;
import analytics.UserPropertyParams;

public class Gtm extends BaseHandler implements Plugin {
    /**
     * Null until the first ensureAnalytics call; every handler calls ensureAnalytics before using
     * this field.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Replies with whatever the per-task listeners put into the builder; the combined task is not
     * inspected, so the page gets a resolved reply even when both lookups failed.
     */
    private void replyFirebaseInfo(StatusBarUtils.ResultBuilder builder, ChromeClient chromeClient, Task<List<Task<?>>> task) {
        resolve(builder.build(), chromeClient);
    }

    @SuppressLint("MissingPermission")
    private void ensureAnalytics(WebHost webHost) {
        // Created only once and from the application context, which outlives any single WebHost.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(webHost.getApplicationContext());
        }
    }

    /**
     * Adds sessionId on success, or sessionId_error with the exception message (null when there is
     * none), so this key pair contributes exactly one entry.
     */
    private static void putSessionId(StatusBarUtils.ResultBuilder builder, Task<Long> task) {
        if (task.isSuccessful()) {
            builder.put("sessionId", task.getResult());
        } else {
            Exception e = task.getException();
            builder.put("sessionId_error", e != null ? e.getMessage() : null);
        }
    }

    /**
     * Same pattern as putSessionId, for appInstanceId or appInstanceId_error.
     */
    private static void putAppInstanceId(StatusBarUtils.ResultBuilder builder, Task<String> task) {
        if (task.isSuccessful()) {
            builder.put("appInstanceId", task.getResult());
        } else {
            Exception e = task.getException();
            builder.put("appInstanceId_error", e != null ? e.getMessage() : null);
        }
    }

    /**
     * Both completion listeners fill the same builder, and whenAllComplete waits for both tasks
     * whatever their outcome before replying once; for example, a found session and a failed
     * instance lookup give sessionId plus appInstanceId_error.
     */
    public void getFirebaseInfo(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        ensureAnalytics(webHost);
        StatusBarUtils.ResultBuilder builder = StatusBarUtils.create(2);
        Task<Long> sessionIdTask = firebaseAnalytics.getSessionId().addOnCompleteListener((task) -> putSessionId(builder, task));
        Task<String> appInstanceIdTask = firebaseAnalytics.getAppInstanceId().addOnCompleteListener((task) -> putAppInstanceId(builder, task));
        Tasks.whenAllComplete(sessionIdTask, appInstanceIdTask).addOnCompleteListener((task) -> replyFirebaseInfo(builder, chromeClient, task));
    }

    public void logEvent(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        EventParams params = StatusBarUtils.parse(instruct.toString(), EventParams.class);
        // A null parse result and an empty name are both rejected as a missing name; an empty
        // values map is rejected as well, so every logged event carries at least one parameter
        // before nulls are dropped.
        if (params == null || TextUtils.isEmpty(params.name)) {
            reject("missing name", chromeClient);
            return;
        }
        if (params.values == null || params.values.isEmpty()) {
            reject("missing values", chromeClient);
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.values.entrySet()) {
            // Whole numbers reach Analytics as long, other numbers as double, the rest as text;
            // a null value is left out.
            Object value = entry.getValue();
            if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                // For example, 3 and 3.0 both become long 3, 2.5 stays double 2.5, and true
                // becomes the text "true"; a whole value beyond the long range, such as 1e20, is
                // clamped to Long.MAX_VALUE by the cast, while NaN fails this test and is stored
                // as a double.
                if (number == Math.rint(number)) {
                    bundle.putLong(entry.getKey(), (long) number);
                } else {
                    bundle.putDouble(entry.getKey(), number);
                }
            } else if (value != null) {
                bundle.putCharSequence(entry.getKey(), String.valueOf(value));
            }
        }
        ensureAnalytics(webHost);
        // Firebase queues the event and sends it later, so the page is resolved without learning
        // whether delivery succeeded.
        firebaseAnalytics.logEvent(params.name, bundle);
        resolve(chromeClient);
    }

    public void setUserId(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        UserIdParams params = StatusBarUtils.parse(instruct.toString(), UserIdParams.class);
        // An empty userId is rejected, so this call can only set an ID, never clear one.
        if (params == null || TextUtils.isEmpty(params.userId)) {
            reject("missing userId", chromeClient);
            return;
        }
        ensureAnalytics(webHost);
        firebaseAnalytics.setUserId(params.userId);
        resolve(chromeClient);
    }


    public void setUserProperty(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        UserPropertyParams params = StatusBarUtils.parse(instruct.toString(), UserPropertyParams.class);
        if (params == null || TextUtils.isEmpty(params.name)) {
            reject("missing name", chromeClient);
            return;
        }
        // An empty value is rejected too, so a property cannot be cleared through this call;
        // non-empty names and values go to Firebase without any length check here.
        if (TextUtils.isEmpty(params.value)) {
            reject("missing value", chromeClient);
            return;
        }
        ensureAnalytics(webHost);
        firebaseAnalytics.setUserProperty(params.name, params.value);
        resolve(chromeClient);
    }
}
