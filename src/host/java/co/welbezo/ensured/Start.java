// The start: Robolectric is this app's host here. It launches MainActivity from the manifest's launcher
// entry with the device online, then plays the user's actions from the system property "actions"
// (space-separated) and prints one line after the start and after each action.
package co.welbezo.ensured;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.betika.bettingtips.fixedodds.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Runs the single test through JUnitCore, prints each failure's stack trace to standard error
     * and exits with 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = launch(true).get();
        System.out.println(describe("start", activity));
        // Trimmed and split on runs of whitespace: " back  ok " gives back and ok; an unset or
        // blank property gives one empty string, which the check below skips.
        for (String action : System.getProperty("actions", "").trim().split("\\s+")) {
            if (!action.isEmpty()) {
                play(activity, action);
                System.out.println(describe(action, activity));
            }
        }
    }

    /** Starts the launcher entry of the manifest as Android's launcher does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch(boolean online) throws Exception {
        // Connectivity is set before the activity is built so the state is already in place while
        // its lifecycle runs.
        setOnline(online);
        // The package manager resolves the manifest's main launcher activity; without such an
        // entry this gives null and the next line throws NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<MainActivity> activityClass = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create and resume and makes the window visible before
        // the controller is returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // The page loaded during startup becomes the first history entry, which the back action
        // later returns to.
        recordHistory(controller.get().findViewById(R.id.webview));
        return controller;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // New capabilities carry no transport, so when offline they stay empty and any check for a
        // transport finds none.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        // Bound to whichever network is active now; a later call replaces this state.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Plays one user action: a URL is a link tapped in the page. */
    public static void play(MainActivity activity, String action) throws Exception {
        WebView webView = activity.findViewById(R.id.webview);
        switch (action) {
            case "back":
                activity.onBackPressed();
                break;
            case "ok":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "update":
                activity.findViewById(R.id.update).performClick();
                break;
            case "swipe":
                pullDown(activity.findViewById(R.id.swipe));
                break;
            case "offline":
                setOnline(false);
                break;
            default:
                // The client's answer is ignored: a real WebView would load the URL itself when
                // the client returns false, but here the page changes only if the client loads it.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, action);
        }
        // Runs the tasks posted to the main thread, such as a posted ad callback, so their effects
        // appear before the line is printed.
        shadowOf(Looper.getMainLooper()).idle();
        recordHistory(webView);
    }

    /** Pulls the view down as a finger does. Robolectric draws no frame, so the host ends the spinner's animation. */
    private static void pullDown(ViewGroup view) throws Exception {
        // Real animations are switched on so the spinner's animation is attached to its view; the
        // finally block turns them off again.
        ShadowView.setUseRealViewAnimations(true);
        try {
            long time = SystemClock.uptimeMillis();
            // All three events share one timestamp; the drag runs from y 10 to y 1000, a 990-pixel
            // pull well beyond the distance that starts a refresh.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 1000, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 1000, 0));
            // View.onAnimationEnd is protected, so it is reached by reflection and called on each
            // child still holding an animation; swipeReloads relies on this to see its reload.
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i).getAnimation() != null) {
                    animationEnd.invoke(view.getChildAt(i));
                }
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Keeps the web view's history as WebView does: each page it shows is a new entry. */
    private static void recordHistory(WebView webView) {
        WebHistoryItem current = webView.copyBackForwardList().getCurrentItem();
        // Pushes only a new URL, with nothing when no page is loaded (the current item is null
        // while the list is empty). After HOME then a.php the list is HOME, a.php; another call on
        // a.php adds nothing.
        if (webView.getUrl() != null && (current == null || !webView.getUrl().equals(current.getUrl()))) {
            shadowOf(webView).pushEntryToHistory(webView.getUrl());
        }
    }

    /** The title of the dialog shown, or null. */
    public static CharSequence dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none; the title is looked up by AppCompat's alert title id,
        // so other dialogs give null.
        TextView title = dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText();
    }

    private static String describe(String action, MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        TextView coins = activity.findViewById(R.id.textview);
        Intent started = null;
        // Drains the queue of started activities and keeps the last, so each intent is printed
        // once, on the line of the action that started it.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started = next;
        }
        // The toast is the latest one ever shown, so it repeats on later lines until another toast
        // replaces it.
        return action + " | url=" + webView.getUrl() + " | coins=" + coins.getText()
                + " | toast=" + ShadowToast.getTextOfLatestToast()
                + " | dialog=" + dialogTitle()
                + " | intent=" + (started == null ? null : started.getAction() + " " + started.getData())
                + (activity.isFinishing() ? " | finishing" : "");
    }
}
