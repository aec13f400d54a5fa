package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of starting the app (Robolectric stands in for Android): the Application from the
 * manifest, the launcher activity (or -Dactivity=CLASS with -Dextra.NAME=VALUE extras), the services it
 * starts; then what the screen shows goes to target/screen.txt (and target/screen.png with native graphics).
 * Run by the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = System.getProperty("activity");
        if (name == null) {
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            name = launcher.activityInfo.name;
        } else {
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(app, name));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.startsWith("extra.")) continue;
            String value = System.getProperty(key);
            if (value.matches("-?\\d+")) intent.putExtra(key.substring(6), Integer.parseInt(value));
            else intent.putExtra(key.substring(6), value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The user allows the permissions the screen asks for, as on a device.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        List<String> services = runStartedServices(app);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        services.addAll(runStartedServices(app));
        File dir = new File(System.getProperty("basedir", "."), "target");
        try (PrintWriter out = new PrintWriter(new FileOutputStream(new File(dir, "screen.txt")))) {
            out.println("activity: " + activity.getClass().getName() + " " + activity.getTitle());
            out.println("services started: " + services);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
                out.println("notification " + n.getId() + ": " + n.getNotification().extras.get("android.title")
                        + " / " + n.getNotification().extras.get("android.text"));
            }
            dump(activity.getWindow().getDecorView(), "", out);
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    /** Creates and starts each service the app asked to start, as Android would. */
    private static List<String> runStartedServices(Application app) throws Exception {
        List<String> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildService(cls, next).create().startCommand(0, 1);
            started.add(cls.getName());
        }
        return started;
    }

    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
