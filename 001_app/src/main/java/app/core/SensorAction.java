/*
 * Trigger listener that, when fired, reports one fixed sensor reading chosen by its action code to
 * the Nigel service manager. Codes 0 to 9 cover vibrate, ring volume, and on/off states for
 * Bluetooth, Wi-Fi, headphones and airplane mode; any other code reports volume "0". The trigger
 * passed in is not read.
 */
package app.core;


import android.content.Context;
import android.media.AudioManager;

import app.data.Trigger;
import app.data.TriggerListener;

public final class SensorAction implements TriggerListener
{
    public final Context context;
    public final NigelServiceManager owner;
    public final int action;

    public SensorAction(NigelServiceManager owner, Context context, int action)
    {
        this.action = action;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onTriggerLaunched(Trigger trigger)
    {
        // Even codes from 2 to 9 report "on" and odd ones "off": 2/3 Bluetooth, 4/5 Wi-Fi, 6/7
        // headphones, 8/9 airplane mode.
        switch (action)
        {
            case 0:
                // Code 0 reports the literal "Vibrate" as the volume value rather than a number.
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Volume, "Vibrate", new String[0]);
                break;
            case 1:
                // Reports the ring stream volume as a percentage of its maximum
                Context c = context;
                Context app = c.getApplicationContext();
                // "audio" is the AudioManager service name.
                AudioManager audio = (AudioManager) app.getSystemService("audio");
                int streamMax = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
                int streamCurrent = audio.getStreamVolume(AudioManager.STREAM_RING);
                double current = (double) streamCurrent;
                // With a maximum of 7 and a current level of 5 this gives 71.43, and the int cast
                // truncates it to "71". A maximum of 0 would make the division NaN or infinite,
                // which the cast turns into 0 or Integer.MAX_VALUE.
                double volume = (current / (double) streamMax) * 100.0;
                String speakerVolume = String.valueOf((int) volume);
                NigelServiceManager.reportSensorValue(owner, c, NigelService.NigelSensor.Volume, speakerVolume, new String[0]);
                break;
            case 2:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Bluetooth, "on", new String[0]);
                break;
            case 3:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Bluetooth, "off", new String[0]);
                break;
            case 4:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Wifi, "on", new String[0]);
                break;
            case 5:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Wifi, "off", new String[0]);
                break;
            case 6:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Headphones, "on", new String[0]);
                break;
            case 7:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Headphones, "off", new String[0]);
                break;
            case 8:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.AirplaneMode, "on", new String[0]);
                break;
            case 9:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.AirplaneMode, "off", new String[0]);
                break;
            // Unknown codes, negatives included, fall back to a volume of "0".
            default:
                NigelServiceManager.reportSensorValue(owner, context, NigelService.NigelSensor.Volume, "0", new String[0]);
        }
    }
}
