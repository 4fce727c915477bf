/*
 * Bridges Google sign-in to web pages: each public method takes a JSON instruction, the WebHost
 * and a ChromeClient, and answers through resolve or reject, mostly with numeric codes. signIn
 * runs the one-tap flow: beginSignIn, then startCredentialIntent launches its pending intent, then
 * onCredentialResult reads the credential. signIn2 instead launches the GoogleSignIn activity,
 * whose result reaches onGoogleSignInResult. Both flows set an activity-result listener on the
 * WebHost before launching and share one request code, and each handler clears that listener once
 * its code arrives. signOut ends both kinds of session.
 */
package com.lt.plugin.gid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import core.BaseHandler;
import core.ChromeClient;
import core.Plugin;
import core.StatusBarUtils;
import core.WebHost;

import org.json.JSONObject;

import signin.SignInParams;

public class Gid extends BaseHandler implements Plugin {

    /**
     * Request code shared by both sign-in flows; the result handlers ignore activity results that
     * carry any other code and leave their listener registered for them.
     */
    private final int requestCode = 20;

    /**
     * Reports a failed beginSignIn task as code 101 with the exception's localized message.
     */
    private void replyError(ChromeClient chromeClient, Exception e) {
        reject(101, e.getLocalizedMessage(), chromeClient);
    }

    /**
     * The listener is cleared before the intent is read, so later results no longer reach this
     * flow; success or failure is judged from the task, not from resultCode, and an ApiException
     * rejects with code 101.
     */
    private void onGoogleSignInResult(WebHost webHost, ChromeClient chromeClient, int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            webHost.setActivityResultListener(null);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Uri uri = account.getPhotoUrl();
                List<String> scopes = new ArrayList<>();
                for (Scope scope : account.getGrantedScopes()) {
                    scopes.add(scope.toString());
                }
                // A null photo URL is sent as an empty string, and grantedScopes is the list of
                // each scope's string form.
                resolve(StatusBarUtils.create(8)
                        .put("idToken", account.getIdToken())
                        .put("displayName", account.getDisplayName())
                        .put("givenName", account.getGivenName())
                        .put("familyName", account.getFamilyName())
                        .put("profilePicture", uri != null ? uri.toString() : "")
                        .put("username", account.getId())
                        .put("email", account.getEmail())
                        .put("serverAuthCode", account.getServerAuthCode())
                        .put("grantedScopes", scopes)
                        .build(), chromeClient);
            } catch (ApiException e) {
                reject(101, e.getLocalizedMessage(), chromeClient);
            }
        }
    }

    /**
     * Clears the listener first, then decodes the returned intent with the same SignInClient that
     * began the request; the reply always carries both idToken and password keys, whichever kind
     * of credential the user chose.
     */
    private void onCredentialResult(WebHost webHost, SignInClient signInClient, ChromeClient chromeClient, int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            webHost.setActivityResultListener(null);
            try {
                SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
                resolve(StatusBarUtils.create(8)
                        .put("idToken", credential.getGoogleIdToken())
                        .put("displayName", credential.getDisplayName())
                        .put("givenName", credential.getGivenName())
                        .put("familyName", credential.getFamilyName())
                        .put("phoneNumber", credential.getPhoneNumber())
                        .put("profilePicture", credential.getProfilePictureUri() != null ? credential.getProfilePictureUri().toString() : "")
                        .put("username", credential.getId())
                        .put("password", credential.getPassword())
                        .build(), chromeClient);
            } catch (ApiException e) {
                // Cancellation maps to 102 and a network failure to 103; any other status is
                // rejected with its message but no numeric code.
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        // The user canceled the sign-in
                        reject(102, e.getLocalizedMessage(), chromeClient);
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        reject(103, e.getLocalizedMessage(), chromeClient);
                        break;
                    default:
                        reject(e.getLocalizedMessage(), chromeClient);
                        break;
                }
            }
        }
    }

    private void startCredentialIntent(WebHost webHost, SignInClient signInClient, ChromeClient chromeClient, BeginSignInResult result) {
        try {
            // The listener is registered before the pending intent starts, so the result is routed
            // to onCredentialResult; if registering or launching throws, the request is rejected
            // without a numeric code.
            webHost.setActivityResultListener((requestCode, resultCode, data) -> {
                onCredentialResult(webHost, signInClient, chromeClient, requestCode, resultCode, data);
            });
            webHost.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (Exception e) {
            reject(e.getLocalizedMessage(), chromeClient);
        }
    }

    /**
     * Resolves with no payload on SUCCESS; otherwise rejects with the ConnectionResult status
     * itself as the error code and an empty message, so the page can tell the failure kinds apart
     * by number.
     */
    public void googlePlayServicesAvailable(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        Context context = webHost;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            resolve(chromeClient);
        } else {
            reject(resultCode, "", chromeClient);
        }
    }

    /**
     * Checks run in order and each failure rejects and returns before any client exists: Play
     * services (code 100), a non-null parse of the whole instruction, serverClientId when googleId
     * is enabled, and at least one enabled option.
     */
    public void signIn(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        Context context = webHost;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            reject(100, "google play service 不可用", chromeClient);
            return;
        }
        SignInParams signInParams = StatusBarUtils.parse(instruct.toString(), SignInParams.class);
        if (signInParams == null) {
            reject("参数错误", chromeClient);
            return;
        }
        // Stays null unless a googleId block is present with enabled true, so an absent or
        // disabled block simply leaves out the ID-token option.
        BeginSignInRequest.GoogleIdTokenRequestOptions googleIdTokenRequestOptions = null;
        if (signInParams.googleId != null && signInParams.googleId.enabled) {
            if (TextUtils.isEmpty(signInParams.googleId.serverClientId)) {
                reject("缺少 googleId.serverClientId", chromeClient);
                return;
            }
            // An empty nonce is passed as null so no nonce is set; filterByAuthorizedAccounts is
            // forwarded as given.
            googleIdTokenRequestOptions = BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    // Your server's client ID, not your Android client ID.
                    .setServerClientId(signInParams.googleId.serverClientId)
                    .setFilterByAuthorizedAccounts(signInParams.googleId.filterByAuthorizedAccounts)
                    .setNonce(TextUtils.isEmpty(signInParams.googleId.nonce) ? null : signInParams.googleId.nonce)
                    .build();
        }
        BeginSignInRequest.PasswordRequestOptions passwordRequestOptions = null;
        if (signInParams.password != null && signInParams.password.enabled) {
            passwordRequestOptions = BeginSignInRequest.PasswordRequestOptions.builder()
                    .setSupported(true)
                    .build();
        }
        // With neither option the request would offer nothing to choose; for example, a googleId
        // block with enabled false and no password block ends here.
        if (googleIdTokenRequestOptions == null && passwordRequestOptions == null) {
            reject("应至少启用 googleId 和 password 之一", chromeClient);
            return;
        }
        BeginSignInRequest.Builder builder = BeginSignInRequest.builder()
                .setAutoSelectEnabled(signInParams.autoSelect);  //指定当只有一个设备上的帐户可用于登录时自动登录
        if (googleIdTokenRequestOptions != null) {
            builder.setGoogleIdTokenRequestOptions(googleIdTokenRequestOptions);
        }
        if (passwordRequestOptions != null) {
            builder.setPasswordRequestOptions(passwordRequestOptions);
        }
        BeginSignInRequest signInRequest = builder.build();
        // The same client object is carried through startCredentialIntent to onCredentialResult,
        // which needs it to decode the returned intent.
        SignInClient oneTapClient = Identity.getSignInClient(context);
        // Both listeners are bound to the WebHost activity, so the Tasks API drops them if that
        // activity stops first; success continues in startCredentialIntent, failure in replyError.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(webHost, (result) -> startCredentialIntent(webHost, oneTapClient, chromeClient, result))
                .addOnFailureListener(webHost, (e) -> replyError(chromeClient, e));
    }

    /**
     * Parses the top level of the instruction directly as googleId options, requires
     * serverClientId, and asks for an ID token for that client plus the email address.
     */
    public void signIn2(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        Context context = webHost;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            reject(100, "google play service 不可用", chromeClient);
            return;
        }
        SignInParams.GoogleIdOptions googleIdOptions = StatusBarUtils.parse(instruct.toString(), SignInParams.GoogleIdOptions.class);
        if (googleIdOptions == null) {
            reject("参数错误", chromeClient);
            return;
        }
        if (TextUtils.isEmpty(googleIdOptions.serverClientId)) {
            reject("缺少 serverClientId", chromeClient);
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                // The serverClientId is an OAuth 2.0 web client ID
                .requestIdToken(googleIdOptions.serverClientId)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        Intent intent = googleSignInClient.getSignInIntent();
        // The listener must be in place before startActivityForResult, because
        // onGoogleSignInResult only receives results through it; a launch failure rejects with
        // 101.
        webHost.setActivityResultListener((requestCode, resultCode1, data) -> onGoogleSignInResult(webHost, chromeClient, requestCode, resultCode1, data));
        try {
            webHost.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            reject(101, e.getLocalizedMessage(), chromeClient);
        }

    }

    public void signOut(JSONObject instruct, WebHost webHost, ChromeClient chromeClient) {
        Context context = webHost;
        SignInClient oneTapClient = Identity.getSignInClient(context);
        // The signOut tasks are not awaited, so success is reported right away, even if sign-out
        // later fails. Both the one-tap (signIn) and the GoogleSignIn (signIn2) sessions end.
        oneTapClient.signOut();
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        resolve(chromeClient);
    }
}
