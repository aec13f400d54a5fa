package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import app.core.LicenseManager;

import com.android.vending.licensing.RefusingLicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Play licence: the check a paid build queues (LicenseManager.performLicenseCheck) binds
 * the licensing service, which here is the refusing stand-in; the refusal gives licence status 5,
 * an odd status, which AppUtils3.isFreeVersion and AdsServices read as the free edition.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLicenceRefusedTest {

    @Test
    public void refusedLicenceFallsBackToFreeEdition() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app.getPackageName(), RefusingLicensingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.android.vending.licensing.ILicensingService"));
        RefusingLicensingService service = Robolectric.setupService(RefusingLicensingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A check another test's activity started may still be running: let it end first.
        for (int i = 0; i < 100 && (LicenseManager.licenseExecutor.getActiveCount() > 0 || !LicenseManager.licenseExecutor.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        LicenseManager.licenseStatus = 0;
        LicenseManager.licenseCallback = null;
        LicenseManager.performLicenseCheck(app);
        // The check runs on the licence executor's thread: up to 5 s.
        for (int i = 0; i < 100 && LicenseManager.licenseStatus != 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (LicenseManager.licenseChecker != null) {
                shadowOf(LicenseManager.licenseChecker.handler.getLooper()).idle();
            }
        }

        assertEquals(5, LicenseManager.licenseStatus);
        assertTrue("status 5 is the free edition's", LicenseManager.licenseStatus % 2 != 0);
    }
}
