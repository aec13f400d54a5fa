package license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DorneRio.mainPackage.R;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import app.core.AppHelpers;
import app.dispatch.GenericHandler;

import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Carrier-store licence: on the carrier (au) edition the service start checks the
 * licence (AppHelpers.bindLicenseService); the store app is not installed here, the check refuses,
 * and the service stops itself as its code does on refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierLicenceRefusedTest {

    @Test
    public void refusedCarrierLicenceStopsTheService() {
        final Application app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // The carrier edition's flag (R.bool.kddi), as that store's build sets it
        final Resources carrier = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.kddi || super.getBoolean(id);
            }
        };
        AppContextHolder.appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return carrier;
            }
        };
        try {
            DorneRioService service = Robolectric.buildService(DorneRioService.class).get();
            AppHelpers.bindLicenseService(app, new GenericHandler(service, 2));

            assertTrue(shadowOf(service).isStoppedBySelf());
            assertFalse(AppHelpers.checkKddiLicense(app));
        } finally {
            AppContextHolder.appContext = app;
        }
    }
}
