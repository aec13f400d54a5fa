package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import DorneRio.BaseClasses.Rule;
import DorneRio.Views.MissingPermissionsBanner;
import DorneRio.mainPackage.R;
import app.data.Action;
import app.data.Trigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.LocationPermissionDisclosureActivity;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RulesManagerNew;

/** A saved rule that needs a permission not granted shows in the banner and the notification. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsHealthTest {

    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>();
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
        // A Wi-Fi network rule needs the location permissions.
        RulesManagerNew.addRule(new Rule((Trigger) TriggerRegistry.instance.lookup("Wifi Network Available Trigger"),
                (Action) ActionRegistry.instance.lookup("Vibrate Action"), "Wi-Fi rule", true, null, null, null, null, null, null));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The system's answer to the screen's pending permission request. */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? 0 : -1);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void serviceNotifiesOfMissingPermissions() throws Exception {
        // The service runs in a process of its own, which loads the saved rules when it starts.
        RulesManagerNew.rules = null;
        RulesManagerNew.state = RulesManagerNew.RulesManagerState.Uninitialized;
        Robolectric.buildService(DorneRioService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 30 && shadowOf(nm).getNotification(10) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(app.getString(R.string.required_permission_not_granted),
                shadowOf(nm).getNotification(10).extras.getString("android.title"));
        Intent tap = shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void bannerListsThemAndItsButtonAsksForThemAfterTheDisclosure() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MissingPermissionsBanner banner = main.findViewById(R.id.viewMissingPermissionsBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList(COARSE, BACKGROUND), banner.pendingItems);

        while (shadowOf(main).getNextStartedActivity() != null) { }   // the app's own start-up requests
        banner.findViewById(R.id.btnFixMissingPermissions).performClick();
        Intent disclosure = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationPermissionDisclosureActivity.class.getName(), disclosure.getComponent().getClassName());

        LocationPermissionDisclosureActivity screen = Robolectric.buildActivity(LocationPermissionDisclosureActivity.class, disclosure).setup().get();
        screen.findViewById(R.id.btnRequestLocationPermissions).performClick();
        assertEquals(Arrays.asList(COARSE), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        answer(screen, true);
        // Background location is asked for on its own, after the first answer.
        assertEquals(Arrays.asList(BACKGROUND), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        assertFalse(screen.isFinishing());
        answer(screen, true);
        assertTrue(screen.isFinishing());

        main.updateMissingPermissionsBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
