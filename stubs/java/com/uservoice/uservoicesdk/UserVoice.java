package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the feedback service's SDK (not served by any registry): the forum opens as the
 * configured site's forum page in the browser.
 */
public class UserVoice {
    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchForum(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + config.site + "/forums"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
