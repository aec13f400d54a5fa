/*
 * Maps a Service to the enum constant for its platform base class, so VerifyRequest can report a
 * service_type. fromService tests the instance against platform service classes in a fixed order,
 * and the first match wins. Each test sits behind a minimum API level. If nothing matches, or if
 * the lookup throws, the result is the plain SERVICE constant.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.accessibilityservice.AccessibilityService;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobService;
import android.inputmethodservice.AbstractInputMethodService;
import android.inputmethodservice.InputMethodService;
import android.location.SettingInjectorService;
import android.media.midi.MidiDeviceService;
import android.media.tv.TvInputService;
import android.net.VpnService;
import android.nfc.cardemulation.HostApduService;
import android.nfc.cardemulation.OffHostApduService;
import android.os.Build;
import android.printservice.PrintService;
import android.service.carrier.CarrierMessagingService;
import android.service.carrier.CarrierService;
import android.service.chooser.ChooserTargetService;
import android.service.dreams.DreamService;
import android.service.media.CameraPrewarmService;
import android.service.media.MediaBrowserService;
import android.service.notification.NotificationListenerService;
import android.service.textservice.SpellCheckerService;
import android.service.voice.VoiceInteractionService;
import android.service.voice.VoiceInteractionSessionService;
import android.service.wallpaper.WallpaperService;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeechService;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.widget.RemoteViewsService;

enum ServiceType {

    ABSTRACT_INPUT_METHOD_SERVICE,
    ACCESSIBILITY_SERVICE,
    CAMERA_PRE_WARM_SERVICE,
    CARRIER_MESSAGING_SERVICE,
    CARRIER_SERVICE,
    CHOOSER_TARGET_SERVICE,
    CONNECTION_SERVICE,
    CUSTOM_TABS_SERVICE,
    DREAM_SERVICE,
    HOST_APDU_SERVICE,
    IN_CALL_SERVICE,
    INTENT_SERVICE,
    JOB_SERVICE,
    MEDIA_BROWSER_SERVICE,
    MEDIA_ROUTE_PROVIDER_SERVICE,
    MIDI_DEVICE_SERVICE,
    NOTIFICATION_COMPAT_SIDE_CHANNEL_SERVICE,
    NOTIFICATION_LISTENER_SERVICE,
    OFF_HOST_APDU_SERVICE,
    PRINT_SERVICE,
    RECOGNITION_SERVICE,
    REMOTE_VIEWS_SERVICE,
    SETTING_INJECTOR_SERVICE,
    SPELL_CHECKER_SERVICE,
    TEXT_TO_SPEECH_SERVICE,
    TV_INPUT_SERVICE,
    VOICE_INTERACTION_SERVICE,
    VOICE_INTERACTION_SESSION_SERVICE,
    VPN_SERVICE,
    WALLPAPER_SERVICE,
    INPUT_METHOD_SERVICE,
    SERVICE;


    /**
     * The result is based only on instanceof checks against platform classes, not on the service's
     * own class name.
     */
    public static ServiceType fromService(Service service) {

        Logger.info(VerifyRequest.TAG + ":getServiceType: service: " + service);

        try {

            // SDK_INT is read once and reused by every branch below.
            final int sdk_version = Build.VERSION.SDK_INT;

            Logger.info(VerifyRequest.TAG + ":getServiceType: sdk_version: " + sdk_version);

            // In each branch the API-level test comes first, and && short-circuits, so instanceof
            // is never evaluated against a class the device is too old to have. For example, on
            // API 22 every sdk_version >= 23 branch is false before its instanceof runs. Order
            // also matters among related classes: InputMethodService extends
            // AbstractInputMethodService, so testing the abstract class first would report every
            // input method as ABSTRACT_INPUT_METHOD_SERVICE.
            if (sdk_version >= 3 && service instanceof IntentService) {
                return INTENT_SERVICE;

            } else if (sdk_version >= 3 && service instanceof InputMethodService) {
                // Tested before its superclass on the next check, so a concrete input method gets
                // the more specific constant.
                return INPUT_METHOD_SERVICE;

            } else if (sdk_version >= 3 && service instanceof AbstractInputMethodService) {
                return ABSTRACT_INPUT_METHOD_SERVICE;

            } else if (sdk_version >= 4 && service instanceof AccessibilityService) {
                return ACCESSIBILITY_SERVICE;

            } else if (sdk_version >= 7 && service instanceof WallpaperService) {
                return WALLPAPER_SERVICE;

            } else if (sdk_version >= 8 && service instanceof RecognitionService) {
                return RECOGNITION_SERVICE;

            } else if (sdk_version >= 11 && service instanceof RemoteViewsService) {
                return REMOTE_VIEWS_SERVICE;

            } else if (sdk_version >= 14 && service instanceof SpellCheckerService) {
                return SPELL_CHECKER_SERVICE;

            } else if (sdk_version >= 14 && service instanceof TextToSpeechService) {
                return TEXT_TO_SPEECH_SERVICE;

            } else if (sdk_version >= 14 && service instanceof VpnService) {
                return VPN_SERVICE;

            } else if (sdk_version >= 17 && service instanceof DreamService) {
                return DREAM_SERVICE;

            } else if (sdk_version >= 18 && service instanceof NotificationListenerService) {
                return NOTIFICATION_LISTENER_SERVICE;

            } else if (sdk_version >= 19 && service instanceof HostApduService) {
                return HOST_APDU_SERVICE;

            } else if (sdk_version >= 19 && service instanceof OffHostApduService) {
                return OFF_HOST_APDU_SERVICE;

            } else if (sdk_version >= 19 && service instanceof PrintService) {
                return PRINT_SERVICE;

            } else if (sdk_version >= 19 && service instanceof SettingInjectorService) {
                return SETTING_INJECTOR_SERVICE;

            } else if (sdk_version >= 21 && service instanceof JobService) {
                // JobService and the other API 21 checks below are only reachable on API 21 or
                // later. On older devices the checks fall through to the later branches and then
                // to SERVICE.
                return JOB_SERVICE;

            } else if (sdk_version >= 21 && service instanceof MediaBrowserService) {
                return MEDIA_BROWSER_SERVICE;

            } else if (sdk_version >= 21 && service instanceof TvInputService) {
                return TV_INPUT_SERVICE;

            } else if (sdk_version >= 21 && service instanceof VoiceInteractionService) {
                return VOICE_INTERACTION_SERVICE;

            } else if (sdk_version >= 21 && service instanceof VoiceInteractionSessionService) {
                return VOICE_INTERACTION_SESSION_SERVICE;

            } else if (sdk_version >= 22 && service instanceof CarrierMessagingService) {
                return CARRIER_MESSAGING_SERVICE;

            } else if (sdk_version >= 23 && service instanceof CameraPrewarmService) {
                // The API 23 group is the last set of checks. A service newer than these, or one
                // that extends Service directly, reaches the SERVICE fallback.
                return CAMERA_PRE_WARM_SERVICE;

            } else if (sdk_version >= 23 && service instanceof CarrierService) {
                return CARRIER_SERVICE;

            } else if (sdk_version >= 23 && service instanceof ChooserTargetService) {
                return CHOOSER_TARGET_SERVICE;

            } else if (sdk_version >= 23 && service instanceof ConnectionService) {
                return CONNECTION_SERVICE;

            } else if (sdk_version >= 23 && service instanceof InCallService) {
                return IN_CALL_SERVICE;

            } else if (sdk_version >= 23 && service instanceof MidiDeviceService) {
                return MIDI_DEVICE_SERVICE;
            }

        } catch (NoClassDefFoundError e) {

            Logger.logException(e);
            Logger.error(VerifyRequest.TAG + ": getServiceType: " + NoClassDefFoundError.class.getSimpleName() + ": " + e);

        } catch (Exception e) {

            // Any other failure during classification is handled the same way: it is logged and
            // the method still returns SERVICE.
            Logger.logException(e);
            Logger.error(VerifyRequest.TAG + ": getServiceType: " + Exception.class.getSimpleName() + ": " + e);
        }

        // Reached for plain services, for service types not listed above, and after either catch.
        return SERVICE;
    }
}
