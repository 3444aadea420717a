package fenmevel.tiktok;

import android.app.Activity;

/** The launcher screen, also opened by a notification that carries no link. */
public class MainActivity extends Activity {
}
