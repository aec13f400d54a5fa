package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Application;

import actions.BuiltInActionBuilder;

import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feature locks: on the free build the composite action's builder is locked (its picker
 * category is Locked, shown with the padlock) through the one implementation,
 * AppUtils3.isFeatureLocked; an unlock code made for another identity leaves it locked.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureLockTest {

    @Test
    public void lockedFeatureStaysLockedOnFreeBuild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppUtils3.isFreeVersion());
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_unlock),
                AppUtils2.sha1Hex("someone.else@example.com" + VersionConfig.LockedFeature.CompositeAction.name()));

        BuiltInActionBuilder composite = new BuiltInActionBuilder(0);

        assertTrue(AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CompositeAction));
        assertTrue(composite.isLocked());
        assertEquals(DorneRioBuilder.ActionTriggerCategory.Locked, composite.getCategory());
    }
}
