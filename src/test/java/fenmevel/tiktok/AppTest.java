/*
 * Robolectric tests that drive the app through the OneSignal SDK the way the system would, then
 * check which activity starts, what is saved in the default preferences and how many notifications
 * are posted. The open tests hand a built payload to NotificationOpenedReceiver, idle the main
 * looper and read the next started activity. The receive tests call the SDK's onHandleWork on
 * NotificationExtender by reflection and count notifications. Both the tests and the app code use
 * the same preferences object.
 */
package fenmevel.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.onesignal.NotificationExtenderService;
import com.onesignal.NotificationOpenedReceiver;
import com.onesignal.OneSignal;

import fenmevel.tiktok.helpert.MyApplication;
import fenmevel.tiktok.helpert.NotificationExtender;
import fenmevel.tiktok.helpert.Package;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does; plays the push service's part towards the real OneSignal SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the app code writes, so the assertions read exactly what it
     * stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startsFromTheLauncher() {
        // The launch intent comes from the manifest, so this checks that MainActivity is the
        // declared launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.getApplication() instanceof MyApplication);
        // App startup must leave OneSignal's in-focus display option set to Notification.
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.currentInFocusDisplayOption());
    }

    @Test
    public void tellsInstalledPackagesAndOwnsThePushPermission() throws Exception {
        assertTrue(Package.isInstalled(app.getPackageName(), app));
        assertFalse(Package.isInstalled("com.example.missing", app));
        // Manifest here is the app's own generated class, not android.Manifest, so this reads the
        // C2D_MESSAGE permission the app itself declares.
        PermissionInfo permission = app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
    }

    /**
     * Builds JSON in the shape OneSignal reads, with the notification id under custom.i and the
     * extra data under custom.a; additionalData must be a JSON object string or this throws.
     */
    private static String payload(String id, String additionalData) throws Exception {
        JSONObject custom = new JSONObject().put("i", id).put("a", new JSONObject(additionalData));
        return new JSONObject().put("alert", "hi").put("custom", custom).toString();
    }

    private Intent open(String id, String additionalData) throws Exception {
        new NotificationOpenedReceiver().onReceive(app, new Intent()
                .putExtra("androidNotificationId", id.hashCode()).putExtra("onesignalData", payload(id, additionalData)));
        // Running the posted main-thread work first makes sure any startActivity call has happened
        // before it is read; if none was started, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openingALinkOpensTheStoreOrElseItsWebPage() throws Exception {
        Intent market = open("open-market", "{\"link\":\"com.example.app\"}");
        // The link value is saved as package_name before the store is opened.
        assertEquals("com.example.app", prefs.getString("package_name", null));
        assertEquals(Uri.parse("market://details?id=com.example.app"), market.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, market.getFlags());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.app");
        // Only the web URL gets a resolver, and checkActivities makes an unresolved startActivity
        // throw, so the market intent now fails and the code must fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        assertEquals(web, open("open-web", "{\"link\":\"com.example.app\"}").getData());
    }

    @Test
    public void openingWithoutALinkOpensTheMainScreen() throws Exception {
        Intent started = open("open-plain", "{}");
        // With no link, package_name is stored as an empty string rather than left absent.
        assertEquals("", prefs.getString("package_name", null));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
    }

    /** Returns how many notifications the SDK showed. */
    private int receive(String id, String additionalData) throws Exception {
        // onHandleWork is not public on the SDK service, so it is reached by reflection; the
        // timestamp is in seconds.
        Method onHandleWork = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.setupService(NotificationExtender.class), new Intent()
                .putExtra("json_payload", payload(id, additionalData)).putExtra("timestamp", System.currentTimeMillis() / 1000));
        // The count builds up across calls within one test, because nothing clears the posted
        // notifications.
        return shadowOf(app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void receivingSavesEachKeyUntilOneIsMissing() throws Exception {
        // With all four keys present, every value is saved and no notification is shown.
        assertEquals(0, receive("full", "{\"update\":\"u\",\"link\":\"l\",\"version\":\"7\",\"msg\":\"m\"}"));
        assertEquals("u l 7 m", prefs.getString("update_type", null) + " " + prefs.getString("package_name", null)
                + " " + prefs.getString("version", null) + " " + prefs.getString("msg", null));

        // commit clears the preferences synchronously, so the next case starts empty.
        prefs.edit().clear().commit();
        // Without version, only update and link are saved; msg is skipped even though it is
        // present, and this time the notification is shown.
        assertEquals(1, receive("no-version", "{\"update\":\"u\",\"link\":\"l\",\"msg\":\"m\"}"));
        assertEquals("u l", prefs.getString("update_type", null) + " " + prefs.getString("package_name", null));
        assertNull(prefs.getString("version", null));
        assertNull(prefs.getString("msg", null));
    }
}
