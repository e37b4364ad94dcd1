package easy.facebook.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import easy.facebook.downloader.utils.AppPreferences;
import easy.facebook.downloader.utils.ThemeHelper;

/**
 * Home screen: the site's news feed in a WebView, where the user signs in. Its cookies are what
 * HQApplication.getDownloader() reads.
 */
public class MainActivity extends BaseActivity {

    // True while a site session cookie is held; InAppPurchase shows Share only then.
    public static boolean showShare;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setTheme(this, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CookieManager.getInstance().setAcceptCookie(true);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(AppPreferences.getUserAgent());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HQApplication.FB_NEWSFEED_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String cookie = CookieManager.getInstance().getCookie(HQApplication.FB_NEWSFEED_URL);
        showShare = cookie != null && cookie.contains("c_user=");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.your_photos:
                startActivity(new Intent(this, UserVideoPhotoTabActivity.class));
                return true;
            case R.id.upgrade:
                startActivity(new Intent(this, InAppPurchase.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
