// Stand-in for the RichText library (com.zzhoujay.richtext), which no registry serves; written for
// this project from its callers. It renders the HTML with android.text.Html, links clickable; it
// loads no images, so it keeps no cache.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    /** Nothing is cached, so there is no folder to set up. */
    public static void initCacheDir(Context context) {
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText into(TextView textView) {
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /** Nothing is held between screens, so there is nothing to release. */
    public static void recycle() {
    }
}
