/*
 * Upgrade screen showing remove-ads prices, a time-limited sale banner and buttons for buying,
 * restoring purchases, emailing feedback and sharing. onCreate reads promotion state from
 * AppPreferences to set banner visibility and price labels. onClick maps each button to a product
 * id or action, choosing sale product ids under the same promotion flag. Each creation also logs a
 * checkout-start analytics event.
 */
package easy.facebook.downloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import easy.facebook.downloader.utils.AppPreferences;
import easy.facebook.downloader.utils.ThemeHelper;
import easy.facebook.downloader.utils.Utils;

import java.util.Calendar;

public class InAppPurchase extends BaseActivity implements View.OnClickListener {
    TextView tvSaleOff, tvOrigin12Months, tv12Months, tvOriginLifetime, tvLifetime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(AppPreferences.getTheme().equals("0")){
            Utils.enableSystemTranslucentStatusBar(this, false);
        }
        // The status bar and theme are set before super.onCreate and setContentView, so they are
        // in place before the views are built.
        ThemeHelper.setTheme(this, Color.WHITE);

        super.onCreate(savedInstanceState);


        setContentView(R.layout.inapp_purchase_sheet);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setTitle(R.string.upgrade);

        tvSaleOff = findViewById(R.id.tvSaleOff);
        // A promotion counts as active only while its stored expiry time in ms is later than now.
        boolean isPromotionActive = AppPreferences.getExpirePromotion() > Calendar.getInstance().getTimeInMillis();
        // The banner needs the promotion flag, an unexpired promotion and ads still showing, so
        // users with ads removed never see it.
        tvSaleOff.setVisibility(AppPreferences.getHasPromotion() && isPromotionActive && HQApplication.isShowAds ? View.VISIBLE :  View.GONE);
        long timeRemaining = 0;
        String days = "";
        if(AppPreferences.getHasPromotion() && isPromotionActive && HQApplication.isShowAds) {

            // An expiry two days ahead, for example, gives 172,800,000 ms here, which
            // getExpireDays turns into the text placed in the message.
            timeRemaining = AppPreferences.getExpirePromotion() - Calendar.getInstance().getTimeInMillis();
            days = Utils.getExpireDays(timeRemaining);
            String msg = "ONLY " + days + " LEFT - SALE UP TO 40%! DON'T MISS OUT. Upgrade now!";

            tvSaleOff.setAllCaps(true);
            tvSaleOff.setText(msg);
        }

        tvOrigin12Months = findViewById(R.id.tvOrigin12Months);
        tv12Months = findViewById(R.id.tv12Months);

        tvOriginLifetime = findViewById(R.id.tvOriginLifetime);
        tvLifetime = findViewById(R.id.tvLifetime);

        // The prices depend only on the promotion flag, not on its expiry, so a flagged but
        // expired promotion still shows struck-through original prices beside the sale ones.
        if(AppPreferences.getHasPromotion()) {
            tvOrigin12Months.setVisibility(View.VISIBLE);
            tvOriginLifetime.setVisibility(View.VISIBLE);

            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the label's other paint flags while crossing
            // out the old price.
            tvOrigin12Months.setPaintFlags(tvOrigin12Months.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginLifetime.setPaintFlags(tvOriginLifetime.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);

            tvOrigin12Months.setText("$2.99");
            tvOriginLifetime.setText("$4.99");

            tv12Months.setText("$1.99");
            tvLifetime.setText("$2.99");
        } else {
            tvOrigin12Months.setVisibility(View.GONE);
            tvOriginLifetime.setVisibility(View.GONE);
            tv12Months.setText("$2.99");
            tvLifetime.setText("$4.99");
        }

        findViewById(R.id.btnOneMonth).setOnClickListener(this);
        findViewById(R.id.btnOneYear).setOnClickListener(this);
        findViewById(R.id.btnLifeTime).setOnClickListener(this);
        findViewById(R.id.btnRestore).setOnClickListener(this);
        findViewById(R.id.btnContactUs).setOnClickListener(this);
        // The share button appears only if MainActivity.showShare is set when this screen is
        // created.
        findViewById(R.id.btnShare).setVisibility(MainActivity.showShare ? View.VISIBLE :  View.GONE);
        findViewById(R.id.btnShare).setOnClickListener(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, InAppPurchase.class.getSimpleName());
        HQApplication.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnOneMonth:
                // The one-month button always uses the regular product id; only the 12-month and
                // lifetime buttons switch to sale ids, chosen by the same flag as the price
                // labels.
                upgrade_remove_ads(HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_1);
                break;
            case R.id.btnOneYear:
                upgrade_remove_ads(AppPreferences.getHasPromotion() ? HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_12_SALE : HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_12);
                break;
            case R.id.btnLifeTime:
                upgrade_remove_ads(AppPreferences.getHasPromotion() ? HQApplication.UPGRADE_REMOVE_ADS_SKU_ID_SALE : HQApplication.UPGRADE_REMOVE_ADS_SKU_ID);
                break;
            case R.id.btnRestore:
                Utils.executeAsyncTask(new GetPurchasedTask());
                break;
            case R.id.btnContactUs:
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email,
                // and device info is appended below the user's text.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","feedback@example.com", null));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Video Download");
                email.putExtra(Intent.EXTRA_TEXT, "Here is what you could improve:\n\n\n\n\n\n\n-----------\n"+ Utils.getDeviceInfo(this));

                try {
                    startActivity(Intent.createChooser(email, "Send feedback..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnShare:
                Bundle params = new Bundle();
                params.putString("share", "share_to_wall");
                HQApplication.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.CAMPAIGN_DETAILS, params);
                // ShareActivity is shown through the fragment manager, tagged with its class name.
                new ShareActivity().show(getSupportFragmentManager(), ShareActivity.class.getName());
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
