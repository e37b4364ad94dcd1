package easy.facebook.downloader;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import easy.facebook.downloader.utils.AppPreferences;
import easy.facebook.downloader.utils.Utils;

/**
 * Base of the app's screens: holds the billing client behind the upgrade plans and the task that
 * resolves a video's URL before playing it.
 */
public class BaseActivity extends AppCompatActivity {

    // Assigned by subclasses that have a spinner; may stay null.
    public ProgressBar progressBar;

    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                AppPreferences.setUpgradedRemovedAds();
                HQApplication.isShowAds = false;
                Toast.makeText(BaseActivity.this, "Thank you for upgrading! Ads are removed.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Toast.makeText(BaseActivity.this, "Billing error (" + errorCode + "), please try again later.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's purchase flow reports back here first.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the store's purchase of sku: the 1- and 12-month plans as subscriptions, the lifetime
     * plans as a one-time product. Without a store the user is told and nothing starts.
     */
    public void upgrade_remove_ads(String sku) {
        if (!BillingProcessor.isIabServiceAvailable(this) || bp == null || !bp.isInitialized()) {
            Toast.makeText(this, "Billing is not available on this device. Please check that Google Play is installed and signed in.", Toast.LENGTH_LONG).show();
            return;
        }
        boolean started;
        if (HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_1.equals(sku)
                || HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_12.equals(sku)
                || HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_12_SALE.equals(sku)) {
            started = bp.subscribe(this, sku);
        } else {
            started = bp.purchase(this, sku);
        }
        if (!started) {
            Toast.makeText(this, "Cannot start the purchase, please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restore: asks the store for the owned purchases and turns ads off when any plan is owned.
     */
    public class GetPurchasedTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (bp == null) {
                return false;
            }
            bp.loadOwnedPurchasesFromGoogle();
            return bp.isPurchased(HQApplication.UPGRADE_REMOVE_ADS_SKU_ID)
                    || bp.isPurchased(HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_SALE)
                    || bp.isSubscribed(HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_1)
                    || bp.isSubscribed(HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_12)
                    || bp.isSubscribed(HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_12_SALE);
        }

        @Override
        protected void onPostExecute(Boolean owned) {
            if (owned != null && owned) {
                AppPreferences.setUpgradedRemovedAds();
                HQApplication.isShowAds = false;
                Toast.makeText(BaseActivity.this, "Your purchase has been restored. Ads are removed.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(BaseActivity.this, "No purchase was found for this account.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resolves a video's URL from its id (params: videoId, userName), then plays it.
     */
    public class GetVideoUrlTask extends AsyncTask<String, Void, String> {
        private String videoId;
        private String userName;

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            videoId = params[0];
            userName = params.length > 1 ? params[1] : null;
            try {
                return HQApplication.getDownloader().getVideoUrl(videoId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (Utils.isEmpty(url)) {
                Toast.makeText(BaseActivity.this, "Cannot get this video's link.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent playIntent = new Intent(BaseActivity.this, PlayVideoActivity.class);
            playIntent.putExtra("video_url_key", url);
            playIntent.putExtra("album_url_key", userName);
            playIntent.putExtra("videoId", videoId);
            startActivity(playIntent);
        }
    }
}
