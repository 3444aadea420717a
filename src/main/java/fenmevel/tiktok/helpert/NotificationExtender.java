/*
 * Runs for each incoming OneSignal notification and copies the "update", "link", "version" and
 * "msg" strings from its extra data into ExtraTt preferences. It returns true only when all four
 * are present. For OneSignal, true means the notification has been handled and is not displayed.
 */
package fenmevel.tiktok.helpert;

import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;

public class NotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Keys are read in order, so a missing "version" leaves "update" and "link" stored, skips
        // "version" and "msg", and returns false.
        boolean handled = true;
        try {
            String type = receivedResult.payload.additionalData.getString("update");
            ExtraTt.setStringPreference(getApplicationContext(), type, "update_type");
            Log.e("insta", "update_type" + type);


            String link = receivedResult.payload.additionalData.getString("link");
            ExtraTt.setStringPreference(getApplicationContext(), link, "package_name");
            Log.e("insta", "package_name" + link);

            String version = receivedResult.payload.additionalData.getString("version");
            ExtraTt.setStringPreference(getApplicationContext(), version, "version");
            Log.e("insta", "version" + version);

            String msg = receivedResult.payload.additionalData.getString("msg");
            ExtraTt.setStringPreference(getApplicationContext(), msg, "msg");
        } catch (JSONException e) {
            handled = false;
            e.printStackTrace();
        }

        return handled;
    }
}
