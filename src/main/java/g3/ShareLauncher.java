package g3;

import android.content.Intent;
import android.text.TextUtils;

import web.WebView2;

public final class ShareLauncher {
    private ShareLauncher() {
    }

    /**
     * Shares text (the page's URL when null) under a title (the page's title when null); type -1
     * shares plain text. With chooser the user picks the app each time.
     */
    public static void share(int type, WebView2 webView, String title, String text, boolean chooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == -1 ? "text/plain" : "*/*");
        String subject = title != null ? title : webView.getTitle();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text != null ? text : webView.getUrl());
        // An empty subject becomes a null chooser title, so the system shows its default. With no
        // handler, startActivity throws ActivityNotFoundException.
        webView.getContext().startActivity(chooser ? Intent.createChooser(intent, TextUtils.isEmpty(subject) ? null : subject) : intent);
    }
}
