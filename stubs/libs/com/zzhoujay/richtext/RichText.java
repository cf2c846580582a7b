// Stand-in for the RichText library (com.zzhoujay.richtext), which no registry serves; written for
// this project from its callers. It renders the HTML with android.text.Html, links clickable.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RichText {
    /** Views rendered into since the last recycle(). */
    private static final List<TextView> bound = new ArrayList<>();

    private final String html;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    /** Where rendered content may be cached: a folder of the app's cache dir. */
    public static void initCacheDir(Context context) {
        new File(context.getCacheDir(), "richText").mkdirs();
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText into(TextView textView) {
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        bound.add(textView);
        return this;
    }

    /** Lets go of the views rendered into, once their screens close. */
    public static void recycle() {
        bound.clear();
    }
}
