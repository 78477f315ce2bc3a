/*
 * Checks MainActivity under Robolectric by launching it through Start and driving it with
 * Start.play actions or direct calls, then asserting on the web view's URL, the coins text, the
 * latest toast, started intents and the messages the ad classes log under "Ads". Every test first
 * calls launch, which fills the activity and webView fields that the helpers read. Coins show in
 * the text view and are stored in the "USER_PREF" preferences under "KEY_AGE".
 */
package co.welbezo.ensured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.betika.bettingtips.fixedodds.R;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://tips.example/monster/";
    private static final String ERROR_PAGE = "file:///android_asset/error.html";
    private MainActivity activity;
    private WebView webView;

    /**
     * Must run first in every test: it fills activity and webView, which all the helpers below
     * read.
     */
    private ActivityController<MainActivity> launch(boolean online) throws Exception {
        ActivityController<MainActivity> controller = Start.launch(online);
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        return controller;
    }

    private String coins() {
        return ((TextView) activity.findViewById(R.id.textview)).getText().toString();
    }

    /**
     * Joins the Ads log messages in logging order, e.g. "interstitial loaded, banner loaded" right
     * after launch.
     */
    private String adLog() {
        return ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg).collect(Collectors.joining(", "));
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call removes one intent from Robolectric's queue of started activities and gives null
     * once none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsHomeSavedCoinsAndAdsThenPausesAndDestroys() throws Exception {
        // Committed before launch so the activity finds 7 saved coins when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", 0).edit().putInt("KEY_AGE", 7).commit();
        ActivityController<MainActivity> controller = launch(true);
        assertEquals(HOME, webView.getUrl());
        assertEquals("7", coins());
        assertEquals("interstitial loaded, banner loaded", adLog());
        // Driving the rest of the lifecycle checks that pausing, stopping and destroying do not
        // throw.
        controller.pause().stop().destroy();
    }

    @Test
    public void startOfflineShowsErrorPage() throws Exception {
        launch(false);
        assertEquals(ERROR_PAGE, webView.getUrl());
        assertToast("It looks as though you're offline");
    }

    @Test
    public void siteLinkLoadsAndShowsInterstitialEveryNinthThenLoadsNext() throws Exception {
        launch(true);
        // Eight site links count up without showing the interstitial; the ninth shows it, and the
        // log then gains shown followed by loaded as the app loads the next one.
        for (int i = 1; i < 9; i++) {
            Start.play(activity, HOME + "a.php");
        }
        assertFalse(adLog().contains("shown"));
        Start.play(activity, HOME + "a.php");
        assertEquals(HOME + "a.php", webView.getUrl());
        assertTrue(adLog(), adLog().endsWith("interstitial shown, interstitial loaded"));
    }

    @Test
    public void pageProgressAndLoadError() throws Exception {
        launch(true);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View progressBar = activity.findViewById(R.id.progressBar);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        swipe.setRefreshing(true);
        client.onPageFinished(webView, HOME);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertFalse(swipe.isRefreshing());
        // The older four-argument error callback; a host lookup failure must put up the error
        // page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", HOME);
        assertEquals(ERROR_PAGE, webView.getUrl());
    }

    @Test
    public void swipeReloads() throws Exception {
        launch(true);
        Start.play(activity, "swipe");
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void refreshLinkLoadsHomeOrErrorPageOffline() throws Exception {
        launch(true);
        Start.play(activity, HOME + "a.php");
        // The same link gives home while online and the error page after the offline action, which
        // changes only connectivity.
        Start.play(activity, "refresh://");
        assertEquals(HOME, webView.getUrl());
        Start.play(activity, "offline");
        Start.play(activity, "refresh://");
        assertEquals(ERROR_PAGE, webView.getUrl());
    }

    @Test
    public void watchAdRewardsFiveCoinsOrToastsFailedLoad() throws Exception {
        launch(true);
        Start.play(activity, "watchad://");
        // Coins start at 0, so the reward of 5 shows as 5 both in the text and in preferences.
        assertEquals("Watch Short Ad", Start.dialogTitle());
        Start.play(activity, "ok");
        assertEquals("5", coins());
        assertEquals(5, activity.prefs.getInt("KEY_AGE", 0));
        assertToast("Reward Successful! You Can Access VIP");
        // Called directly with code 3, since the rewarded video here always loads.
        activity.onRewardedVideoAdFailedToLoad(3);
        assertToast("No ad to show. Check again.");
    }

    @Test
    public void vipAndPremiumSpendOneCoinOrSendToBuyPage() throws Exception {
        launch(true);
        // With 0 coins both links lead to the buy page. Then 0 + 5 = 5 after the reward, vip costs
        // 1 (4), premium costs 1 (3), and another reward gives 3 + 5 = 8.
        for (String link : new String[] {"vip://", "premium://"}) {
            Start.play(activity, link);
            assertEquals(HOME + "buy.php", webView.getUrl());
            assertToast("Enroll To VIP.");
        }
        activity.addRewardCoins();
        Start.play(activity, "vip://");
        assertEquals(HOME + "vip.php", webView.getUrl());
        assertToast("Loading...");
        Start.play(activity, "premium://");
        assertEquals(HOME + "premium.php", webView.getUrl());
        assertEquals("3", coins());
        activity.addRewardCoins();
        assertEquals("8", coins());
    }

    @Test
    public void mailLinkStartsSendToAndNoMailAppIsNoError() throws Exception {
        launch(true);
        // The link's own text is not used: the intent always targets the fixed support address.
        Start.play(activity, "mailto//x");
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("mailto:support@tips.example"), intent.getData());
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; the second play passing and starting nothing shows the app
        // handles that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.play(activity, "mailto//x");
        assertNull(started());
    }

    @Test
    public void rateUsOpensStoreOrPlayWebPage() throws Exception {
        launch(true);
        Start.play(activity, "rateus");
        assertEquals("market://details?id=com.betika.bettingtips.fixedodds", started().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.betika.bettingtips.fixedodds";
        // Only the web page URL gets a handler, so with checks on the market link fails and the
        // app falls back to the store's web page.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.play(activity, "rateus");
        assertEquals(web, started().getDataString());
    }

    @Test
    public void otherLinkOpensOutsideAndNoAppIsNoError() throws Exception {
        launch(true);
        Start.play(activity, "https://other.example/x");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://other.example/x", intent.getDataString());
        assertEquals(HOME, webView.getUrl());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.play(activity, "other://x");
        assertNull(started());
    }

    @Test
    public void backGoesBackInHistoryElseFinishes() throws Exception {
        launch(true);
        Start.play(activity, HOME + "a.php");
        // The first back goes to HOME through the history Start records; with no earlier entry the
        // second back finishes the activity.
        Start.play(activity, "back");
        assertEquals(HOME, webView.getUrl());
        assertFalse(activity.isFinishing());
        Start.play(activity, "back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateConfigReloadsHomeOrToastsError() throws Exception {
        launch(true);
        Start.play(activity, "update");
        // No remoteconfig.source property is set, so the fetch fails and the error toast follows.
        assertToast("Configuration Error !");
        File source = File.createTempFile("config", ".properties");
        Files.writeString(source.toPath(), "welcome=hello\n");
        // Points fetches at the temporary file; it is cleared in the finally block so later tests
        // see it unset.
        System.setProperty("remoteconfig.source", source.toURI().toString());
        try {
            // Leaves the home page first so that the final URL proves update loaded home again.
            Start.play(activity, HOME + "a.php");
            Start.play(activity, "update");
            assertEquals(HOME, webView.getUrl());
        } finally {
            System.clearProperty("remoteconfig.source");
        }
    }
}
