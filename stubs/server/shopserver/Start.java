// Part of the shop-server stand-in: the start of a program here, where Robolectric is the Android
// host. It serves the data folder given as -Dshop.data (else an empty one), starts the launcher
// activity of the module's manifest through its MAIN/LAUNCHER intent, runs the main looper, starts
// each activity the program starts in turn, and prints the activity reached and the texts it shows.
// The texts given as -Dshop.tap (separated by |) are tapped in turn, as a user would, once the
// screen has settled; a permission request is answered as by a user who denies it.
// Run by stubs/start; not a test (surefire runs it only when named).
package shopserver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(ShopServerRunner.class)
@Config(shadows = StoredPreferences.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("shop server " + ShopServer.shared().url() + " serving " + ShopServer.shared().data());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("shop.tap", "").split("\\|")) {
            if (!tap.isEmpty()) taps.add(tap);
        }
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("started " + type.getName());
            intent = null;
            Object answered = null;
            // the splash waits, requests answer on other threads: run the main looper for a while
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    System.out.println("denied " + String.join(", ", request.requestedPermissions));
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) intent = null; // a permission request
                if (intent == null && i == 99 && !taps.isEmpty()) {
                    tap(activity, taps.remove(0));
                    i = 0;
                }
            }
        }
        System.out.println("activity reached: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog " + dialog.getClass().getName() + ":");
            print(dialog.getWindow().getDecorView());
        }
        // the preferences written with apply() reach the data folder
        android.app.QueuedWork.waitToFinish();
    }

    private static void tap(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) found = find(dialog.getWindow().getDecorView(), text);
        if (found == null) found = find(activity.getWindow().getDecorView(), text);
        System.out.println(found == null ? "no \"" + text + "\" to tap" : "tapped \"" + text + "\"");
        if (found != null) found.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        for (String text : texts) System.out.println("  " + text);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
