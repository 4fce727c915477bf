/*
 * Drives the plugin bridge of a PageActivity the way page script would. Each test looks up the
 * PluginBridge registered on the page's WebView, calls it with request id "7", waits for the
 * answer script the bridge evaluates, and parses that script's JSON. The activity and its WebView
 * are opened fresh before each test and shared by the helpers. Tests cover the gid sign-in plugin
 * with Play services both absent and, through ShadowGoogleApiAvailabilityLocal, present, and also
 * the field checks of the gtm analytics plugin.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.airjordanshopbigdeels.app.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import app.webview.PageActivity;
import core.PluginBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Page script calling the plugins through the bridge, as LtBridge.call(plugin, method, json, id). */
public class PluginTest extends AppTestBase {
    private PageActivity activity;
    private WebView web;

    @Before
    public void openPage() {
        // The page config is a JSON string extra; only its url is set here.
        activity = Screen.start(PageActivity.class, new Intent().putExtra("config", "{\"url\":\"https://shop.example.com/\"}"));
        web = PageTest.webViewIn(activity.findViewById(R.id.page_content));
    }

    private JSONObject call(String plugin, String method, String json) throws Exception {
        // Kept so the wait below can tell the bridge's answer apart from whatever script ran
        // before.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        ((PluginBridge) shadowOf(web).getJavascriptInterface(PluginBridge.NAME)).call(plugin, method, json, "7");
        // Idles the main looper until a newly evaluated script appears. Screen.idleUntil stops
        // after 200 rounds without failing, and reply() then reads the old script.
        Screen.idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != before);
        return reply();
    }

    private JSONObject reply() throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.onPluginResult && window.onPluginResult(\"7\","));
        // Example: for window.onPluginResult && window.onPluginResult("7",{"ok":true}) the first
        // comma is the one after "7", since the checked prefix holds no other. Dropping the last
        // character removes the closing parenthesis, which leaves {"ok":true}.
        return new JSONObject(script.substring(script.indexOf(',') + 1, script.length() - 1));
    }

    private static void rejected(String msg, JSONObject reply) throws Exception {
        assertFalse(reply.getBoolean("ok"));
        assertEquals(msg, reply.getString("msg"));
    }

    @Test
    public void playServicesMissingIsRejectedWithItsStatus() throws Exception {
        // Without the local shadow, Robolectric reports SERVICE_INVALID, whose value 9 comes back
        // as the reply's code; both sign-in methods then answer 100.
        JSONObject reply = call("gid", "googlePlayServicesAvailable", "{}");
        assertEquals(9, reply.getInt("code"));
        assertEquals(100, call("gid", "signIn", "{}").getInt("code"));
        assertEquals(100, call("gid", "signIn2", "{}").getInt("code"));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailabilityLocal.class)
    public void signInChecksItsParams() throws Exception {
        assertTrue(call("gid", "googlePlayServicesAvailable", "{}").getBoolean("ok"));
        // Rejections are checked by exact message, so these texts must match the plugin's wording.
        rejected("应至少启用 googleId 和 password 之一", call("gid", "signIn", "{}"));
        rejected("缺少 googleId.serverClientId", call("gid", "signIn", "{\"googleId\":{\"enabled\":true}}"));
        rejected("缺少 serverClientId", call("gid", "signIn2", "{}"));
        // the account signIn2's sign-in screen stores on a device
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.fromAccount(new Account("a@example.com", "com.google")), GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        // signOut must clear the account saved just above.
        assertTrue(call("gid", "signOut", "{}").getBoolean("ok"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailabilityLocal.class)
    public void signIn2StartsSignInAndAnswersItsResult() throws Exception {
        ((PluginBridge) shadowOf(web).getJavascriptInterface(PluginBridge.NAME))
                .call("gid", "signIn2", "{\"serverClientId\":\"1-abc.apps.googleusercontent.com\"}", "7");
        // signIn2 answers only after the activity it starts returns a result. So the wait here is
        // for that start rather than for a script, and the test then feeds the activity a cancel.
        Screen.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in answers with code 101.
        assertEquals(101, reply().getInt("code"));
        rejected("no such method: gid.none", call("gid", "none", "{}"));
    }

    @Test
    public void analyticsLogsAndRejectsMissingFields() throws Exception {
        // Fields are checked in order, name before values, so {} reports only the missing name.
        rejected("missing name", call("gtm", "logEvent", "{}"));
        rejected("missing values", call("gtm", "logEvent", "{\"name\":\"purchase\"}"));
        assertTrue(call("gtm", "logEvent", "{\"name\":\"purchase\",\"values\":{\"sku\":\"AJ1\",\"qty\":2}}").getBoolean("ok"));
        rejected("missing userId", call("gtm", "setUserId", "{}"));
        assertTrue(call("gtm", "setUserId", "{\"userId\":\"u1\"}").getBoolean("ok"));
        rejected("missing value", call("gtm", "setUserProperty", "{\"name\":\"tier\"}"));
        assertTrue(call("gtm", "setUserProperty", "{\"name\":\"tier\",\"value\":\"gold\"}").getBoolean("ok"));
    }
}
