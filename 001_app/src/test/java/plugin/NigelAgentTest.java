package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.NigelService;
import app.core.NigelServiceManager;
import app.registry.ActionRegistry;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.ExecuteNigelSensorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Nigel agent: the agent asks for Wi-Fi off through ExecuteNigelSensorHandler and the
 * built-in Wi-Fi action runs; a sensor report reaches the installed agent as NIGEL_SENSOR_UPDATE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NigelAgentTest {

    @Test
    public void agentRunsActionAndGetsSensorUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        ActionRegistry.refresh();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        Intent execute = new Intent();
        execute.putExtra("extra_sensor_name", "Wifi");
        execute.putExtra("extra_sensor_value", "Off");
        new ExecuteNigelSensorHandler().onReceive(app, execute);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());

        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.lorlara.dornerio.nigelagent";
        agent.applicationInfo = new ApplicationInfo();
        agent.applicationInfo.packageName = agent.packageName;
        shadowOf(app.getPackageManager()).installPackage(agent);
        final Intent[] update = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { update[0] = intent; }
        }, new IntentFilter("com.lorlara.dornerio.nigelagent.NIGEL_SENSOR_UPDATE"));
        NigelServiceManager.reportSensorValue(null, app, NigelService.NigelSensor.Wifi, "off", new String[] {"level", "0"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wifi", update[0].getStringExtra("extra_sensor_name"));
        assertEquals("off", update[0].getStringExtra("extra_sensor_status"));
    }
}
