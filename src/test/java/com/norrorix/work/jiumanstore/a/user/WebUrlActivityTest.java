/*
 * Tests the web page screen, which shows a title and loads a URL into a ProgressWebView. Pages are
 * built from the intents that the About screen's rows and startForResult start, and from a bare
 * intent holding only a url extra, then inspected through ShadowWebView. The checks cover the
 * loaded URL, back going through the page history before finishing with result code 1, and a
 * download starting an ACTION_VIEW intent.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.a.user.UserAboutUsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.view.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebUrlActivityTest {

    @Test
    public void helpAndAboutOpenTheAboutPageAndBackWalksItsHistoryFirst() {
        UserAboutUsActivity about = Robolectric.buildActivity(UserAboutUsActivity.class).setup().get();
        // Both rows open the same about page and are checked the same way.
        for (int row : new int[]{R.id.helps_view, R.id.us_view}) {
            tap(about.findViewById(row));
            Intent intent = UserSetActivityTest.next(about, WebUrlActivity.class);
            WebUrlActivity page = Robolectric.buildActivity(WebUrlActivity.class, intent).setup().get();
            assertEquals("关于我们", text(page.findViewById(R.id.title_text)));
            ShadowWebView web = shadowOf((ProgressWebView) page.findViewById(R.id.about_webView));
            assertEquals("http://www.comicstore.example:8080/app/about.html", web.getLastLoadedUrl());
            // The page installs its own WebViewClient on the view.
            assertTrue(web.getWebViewClient() != null);

            web.setCanGoBack(true); // a link was followed inside the page
            tap(page.findViewById(R.id.back_view));
            // With history to go back to, back calls goBack once and keeps the page open.
            assertEquals(1, web.getGoBackInvocations());
            assertFalse(page.isFinishing());
            web.setCanGoBack(false);
            // With no history left, back finishes the page and sets result 1.
            page.onBackPressed();
            assertTrue(page.isFinishing());
            assertEquals(1, shadowOf(page).getResultCode());
        }
    }

    @Test
    public void aPlayPageOpenedForResultShowsItsTitleAndAnswersOne() {
        UserAboutUsActivity caller = Robolectric.buildActivity(UserAboutUsActivity.class).setup().get();
        // startForResult takes a string resource for the title plus the URL, and starts the page
        // with request code 1.
        WebUrlActivity.startForResult(caller, R.string.jm_play_activity_str, "http://edu.store.example:8081/play/1001.html");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        WebUrlActivity page = Robolectric.buildActivity(WebUrlActivity.class, started.intent).setup().get();
        assertEquals("课程播放", text(page.findViewById(R.id.title_text)));
        assertEquals("http://edu.store.example:8081/play/1001.html",
                shadowOf((ProgressWebView) page.findViewById(R.id.about_webView)).getLastLoadedUrl());
        page.onBackPressed();
        assertEquals(1, shadowOf(page).getResultCode());
    }

    @Test
    public void aDownloadFromThePageOpensItsViewer() {
        WebUrlActivity page = Robolectric.buildActivity(WebUrlActivity.class, new Intent().putExtra("url", "http://edu.store.example:8081/play/1001.html")).setup().get();
        String apk = "https://edu.store.example/apk/jiuman-1.0.8.apk";
        // Calls the download listener the page registered, as the WebView would when it meets an
        // APK link.
        shadowOf((ProgressWebView) page.findViewById(R.id.about_webView)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 20480);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        // The download is handed on as an ACTION_VIEW intent whose data is the same URL.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(apk, viewer.getDataString());
    }
}
