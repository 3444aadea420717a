/*
 * Application subclass that turns on multidex support as early as possible and, once created,
 * starts the OneSignal push SDK with a handler for notifications the user opens. That handler
 * reads a "link" package name from the notification's extra data and stores it through ExtraTt. It
 * then opens the store page for that package. It falls back to the store web page when no store
 * app can take the intent, and opens the main screen when there is no link.
 */
package fenmevel.tiktok.helpert;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;

import fenmevel.tiktok.MainActivity;

public class MyApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate runs, loads the secondary dex files before any class in
        // them is needed.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initOnesignal();
    }

    private void initOnesignal() {
        // The Notification display option makes pushes that arrive while the app is in front still
        // appear as system notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .init();
    }


    /**
     * Handles opened push notifications: if the notification carries a "link" package name in its
     * additional data, the store page of that package is opened, otherwise the main screen.
     */
    public class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // Stays empty when any nested object or the "link" key is missing, which sends the
            // user to the main screen.
            String package_name = "";
            try {
                // Walks notification, then payload, then additionalData; a missing key at any step
                // throws JSONException.
                package_name = result.toJSONObject().getJSONObject("notification").getJSONObject("payload").getJSONObject("additionalData").getString("link");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The value is stored even when it is empty, so the saved "package_name" also reflects
            // a notification without a link.
            ExtraTt.setStringPreference(getApplicationContext(), package_name, "package_name");
            openLink(package_name);
        }

        private void openLink(String package_name) {
            if (package_name.equals("") || package_name == null) {
                Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK is required because this starts an activity from the application
                // context rather than from an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(launchIntent);
            }
            else
            {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try
                {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    // No store app installed: fall back to the store web page
                    Intent goToWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
                    goToWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToWeb);
                }
            }
        }
    }
}
