/*
 * Hosts a tips website in a WebView and turns special links from that page into native actions:
 * in-app purchase, rewarded and interstitial ads, coin redemption, email, store rating and
 * refresh. Coins live in the "USER_PREF" preferences under "KEY_AGE". Purchases add 700, a
 * rewarded view adds 5, and each VIP or premium redemption spends 1 before loading the paid page.
 * The label is always reread from storage. onCreate creates views, ads and billing, then calls
 * setupWebView and only then loadHomePage, because the WebView callbacks use the progress bar and
 * swipe layout. All navigation passes through shouldOverrideUrlLoading, which dispatches on URL
 * prefix.
 */
package co.welbezo.ensured;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.betika.bettingtips.fixedodds.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Acts as the listener for both the billing processor (passed as this in onCreate) and the
 * rewarded video ad, so the overrides below are callbacks from those two objects.
 */
public class MainActivity extends AppCompatActivity
        implements com.a.a.a.a.c.b
        , RewardedVideoAdListener {
    private static String TAG = "MainActivity";
    WebView webView;
    ProgressBar progressBar;
    com.a.a.a.a.c billingProcessor;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Counts eligible navigations toward the next interstitial. It starts at 1 and is reset to 1
     * after each showing, so with adShowInterval at 9 the ad appears on every ninth navigation
     * that finds an interstitial loaded.
     */
    int adCounter = 1;
    int adShowInterval = 9;
    @Override
    public void u() {

    }
    /**
     * Shows the rewarded video only once it has finished loading; otherwise the call does nothing.
     */
    @Override
    public void t() {
        if(rewardedAd.isLoaded()) {
           rewardedAd.show();
        }
    }
    /**
     * Bundled error page shown when the device is offline or when a page load fails.
     */
    String errorPageUrl = "file:///android_asset/error.html";
    private final String productId = "betika.mozzart";
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private boolean billingReady = false;
    private TextView coinsText;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /**
     * Runs from the purchase callback a(String, h). When billingProcessor.a(productId) is true, it
     * calls c(productId) and credits 700 coins; otherwise nothing is credited.
     */
    private void consumePurchase(){
        if (billingProcessor.a(productId)){
            billingProcessor.c(productId);
            addPurchasedCoins();
        }
    }

    /**
     * Checks connectivity first, so an offline user gets the local error page and a toast instead
     * of a WebView network error.
     */
    private void loadHomePage(){
        if (isNetworkAvailable()) {
            webView.loadUrl("https://tips.example/monster/");
        } else {
            loadUrl(errorPageUrl);
            Toast.makeText(getApplicationContext(), "It looks as though you're offline", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On Android Q and later, it reads the active network's capabilities and accepts only
     * cellular, Wi-Fi or Ethernet transports, so a network with none of these counts as
     * unavailable. Older versions use NetworkInfo.isConnected, and any exception is logged and
     * treated as offline. A null ConnectivityManager also yields false.
     */
    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }

    /**
     * Only starts an asynchronous load; whether the ad can be shown is decided later through the
     * listener callbacks.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",new AdRequest.Builder().build());
    }

    /**
     * Only navigations that find a loaded interstitial advance the counter. Trace from the initial
     * 1: the first eight such calls raise it to 9, and the ninth shows the ad and resets the
     * counter to 1.
     */
    private void showInterstitialAd() {
        if(interstitialAd!=null && interstitialAd.isLoaded()) {

            if (adCounter == adShowInterval) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter ++;
            }

        }
    }

    @Override
    public void x() { }
    @Override
    public void k() { }
    @Override
    public void l() { }
    @Override
    public void w() { }
    /**
     * Tells the user that no ad is available; no retry is scheduled here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) { Toast.makeText(this, "No ad to show. Check again.", Toast.LENGTH_LONG).show();}
    @Override
    public void v() { }

    /**
     * Credits the rewarded-video bonus of 5 coins through addRewardCoins.
     */
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        addRewardCoins();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Must run before loadHomePage, since loadUrl and loadHomePage dereference webView. JavaScript
     * and DOM storage are turned on for the hosted page, whose links reach the native code through
     * the custom schemes handled below.
     */
    public void setupWebView() {

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new UrlLoadingWebViewClient());

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // This client handles page progress, load errors and link routing for the activity.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!ignoreNextPageFinish){
                    pageLoaded = true;
                }
                if (!pageLoaded || ignoreNextPageFinish){
                    ignoreNextPageFinish =false;
                }else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                pageLoaded = false;
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    view.stopLoading();
                }catch (Exception ex){}

                if(view.canGoBack()){
                    view.goBack();
                }

                loadUrl(errorPageUrl);

                super.onReceivedError(view,errorCode,description,failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("https://tips.example/monster/")) {
                    getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("RateStart", true);
                    showInterstitialAd();

                    view.loadUrl(url);
                }

                /*
                 * Capture Buy button
                 */
                else if (url.startsWith("buy://")) {
                    // A purchase starts only after billing has signalled readiness through m();
                    // before that the tap has no effect.
                    if (billingReady) {
                        billingProcessor.c(productId);
                        billingProcessor.a(MainActivity.this, productId);
                    }
                }

                else if (url.startsWith("vip://")) {
                    redeemVip();
                }

                else if (url.startsWith("premium://")) {
                    redeemPremium();
                }


                /*
                 * Capture Email sending
                 */
                else if(url.startsWith("mailto//")){
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@tips.example")));
                    }catch(ActivityNotFoundException e){
                    }
                }
                /*
                 * Capture Rate Us
                 */
                else if(url.startsWith("rateus")){
                    // Matches any URL that begins with the text rateus, with or without a scheme
                    // separator.
                    openPlayStoreListing();
                }

                else if (url.startsWith("watchad://")) {
                    showWatchAdDialog();
                }

                else if (url.startsWith("refresh://")) {
                    loadHomePage();
                }

                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    }catch(ActivityNotFoundException e){
                    }
                }
                return true;
            }
        });
        // Consuming every long click suppresses the WebView's text selection and context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    /**
     * Shared between onPageStarted and onPageFinished to decide when the progress bar may be
     * hidden.
     */
    boolean pageLoaded = true;
    /**
     * When true, the next onPageFinished leaves the progress bar visible and then resets this flag
     * to false.
     */
    boolean ignoreNextPageFinish = false;

    /**
     * Choosing Watch only starts loading the rewarded ad. Showing it happens in t(), and the coins
     * are credited in onRewarded.
     */
    private void showWatchAdDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Watch Short Ad")
                .setMessage("Watch ad to get reward coins to see sure ticket tips.")
                .setPositiveButton("Watch", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadRewardedAd();
                        Toast.makeText(getApplicationContext(), "Loading in 3 secs", Toast.LENGTH_LONG).show();
                    }
                })
                .create()
                .show();
    }

    /**
     * Loads every requested URL in the same WebView and claims the navigation by returning true.
     */
    public class UrlLoadingWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Walks back through WebView history before closing the activity.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Order matters here. coinsText is found before updateCoinsLabel. progressBar and swipeRefresh
     * are assigned before setupWebView installs the callbacks that use them, and loadHomePage
     * comes last.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.config);
        remoteConfig.c();
        // A zero cache expiration asks for fresh values instead of reusing cached ones.
        remoteConfig.fetch(0L);
        /**
         * Admob Start
         */

        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) { }
        });

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // This activity receives the rewarded-ad callbacks, including onRewarded.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

        rewardedAd.setRewardedVideoAdListener(this);

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {

            }

            // Requests another interstitial whenever b() is invoked, so the same instance can be
            // loaded again.
            @Override
            public void b() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        /**
         * Admob Stop
         */

        coinsText = findViewById(R.id.textview);

        prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);

        // Restores the saved coin balance, keeping 0 when none is stored.
        coins = prefs.getInt("KEY_AGE", coins);

        updateCoinsLabel();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = findViewById(R.id.progressBar);


        billingProcessor = new com.a.a.a.a.c(this,getString(R.string.license_key),this);


        swipeRefresh = findViewById(R.id.swipe);

        // Pull-to-refresh reloads the current page; onPageFinished stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });

        getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("firstStart", true);

        setupWebView();
        loadHomePage();
    }

    /**
     * Tries the store app's market: URI first and falls back to the web listing when no app
     * handles it.
     */
    private void openPlayStoreListing() {
        String appId = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }


    // Current Coins
    private int coins = 0;


    /**
     * Adds to the stored balance rather than to the field, using the field only when nothing is
     * stored. For example, a stored 12 becomes 712 and is written back before the label refreshes.
     */
    public void addPurchasedCoins(){
        int valueToAdd = Integer.parseInt("700");

        coins = prefs.getInt("KEY_AGE", coins) + valueToAdd;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_AGE", coins);
        editor.apply();
        Toast.makeText(MainActivity.this,"Purchase Successful!",Toast.LENGTH_SHORT).show();
        updateCoinsLabel();
    }

    /**
     * Same read, add and write as addPurchasedCoins, but with 5: a stored 3 becomes 8.
     */
    public void addRewardCoins(){
        int valueToAdd = Integer.parseInt("5");

        coins = prefs.getInt("KEY_AGE", coins) + valueToAdd;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_AGE", coins);
        editor.apply();
        Toast.makeText(MainActivity.this,"Reward Successful! You Can Access VIP",Toast.LENGTH_SHORT).show();
        updateCoinsLabel();
    }

    /**
     * Reads the balance from storage, not from the coins field, so redemptions that write only to
     * storage still display correctly.
     */
    public void updateCoinsLabel(){
        prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        coinsText.setText(String.valueOf(prefs.getInt("KEY_AGE", 0)));
    }

    /**
     * Costs 1 coin. With a stored 8, 7 is written back and the premium page loads; with 0, nothing
     * is deducted and the buy page loads. The coins field is left unchanged, because the add
     * methods and the label reread storage.
     */
    public void redeemPremium(){
        int available = prefs.getInt("KEY_AGE",0);
        int premium =Integer.parseInt("1");

        if(available >= premium) {
            prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("KEY_AGE", available - premium);
            editor.apply();
            String url = "https://tips.example/monster/premium.php";
            Toast.makeText(MainActivity.this, "Loading...", Toast.LENGTH_SHORT).show();
            webView.loadUrl(url);
            updateCoinsLabel();
        }else{
            Toast.makeText(MainActivity.this,"Enroll To VIP.",Toast.LENGTH_LONG).show();
            webView.loadUrl("https://tips.example/monster/buy.php");
        }
        updateCoinsLabel();
    }

    /**
     * Same 1-coin check and deduction as redeemPremium, but loads the VIP page on success.
     */
    public void redeemVip(){
        int available = prefs.getInt("KEY_AGE", 0);
        int vip = Integer.parseInt("1");

        if(available >= vip) {

            prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("KEY_AGE", available - vip);
            editor.apply();
            String url = "https://tips.example/monster/vip.php";
            Toast.makeText(MainActivity.this, "Loading...", Toast.LENGTH_SHORT).show();
            webView.loadUrl(url);
            updateCoinsLabel();

        }else{
            Toast.makeText(MainActivity.this,"Enroll To VIP.",Toast.LENGTH_LONG).show();
            webView.loadUrl("https://tips.example/monster/buy.php");
        }
        updateCoinsLabel();
    }

    /**
     * Purchase callback from the billing processor; the crediting happens in consumePurchase.
     */
    @Override
    public void a(String s, com.a.a.a.a.h transactionDetails) {
        consumePurchase();
    }

    @Override
    public void a (int errorCode, Throwable error) {

    }

    @Override
    public void m(){
        billingReady = true;
    }

    /**
     * Lets the billing processor see the result first; the superclass handles it only when
     * billingProcessor.a returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(!billingProcessor.a(requestCode,resultCode,data)){
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onStart() {
    super.onStart();

    }

    /**
     * Pauses the rewarded ad before the activity pauses. This mirrors onResume, which resumes the
     * ad after super.onResume.
     */
    @Override
    public void onPause(){
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        rewardedAd.resume(this);
    }

    /**
     * Calls billingProcessor.c() only if onCreate got far enough to create it, then destroys the
     * rewarded ad before super.onDestroy.
     */
    @Override
    public void onDestroy(){
        if(billingProcessor!=null){
            billingProcessor.c();
        }
        rewardedAd.destroy(this);

        super.onDestroy();
    }

    /**
     * The View parameter matches the signature of a layout click handler. After a successful
     * zero-expiration fetch, it calls remoteConfig.b() and reloads the home page; otherwise it
     * shows a toast.
     */
    public void updateConfig(View view) {
        remoteConfig.fetch(0L).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.b();
                    loadHomePage();
                } else {
                    Toast.makeText(getApplicationContext(), "Configuration Error !", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
