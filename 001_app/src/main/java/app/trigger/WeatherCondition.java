/*
 * Turns a numeric weather condition id into the string resource that describes it. The constructor
 * resolves the resource once through getDescriptionResId and keeps both the id and the resource
 * id. The static lookup is a fixed switch over the recognised ids, grouped by hundreds into
 * thunderstorm, drizzle, rain, snow, atmospheric, clear and cloud, extreme and wind conditions.
 * Anything else gets a fallback.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.core.AppLog;

public final class WeatherCondition {
    /**
     * The raw id as received, kept even when it has no entry of its own.
     */
    public final int conditionId;
    /**
     * Resolved once in the constructor; an unrecognised id yields the generic rain-group resource
     * here.
     */
    public final int stringResId;

    public WeatherCondition(int conditionId) {
        this.conditionId = conditionId;
        this.stringResId = getDescriptionResId(Integer.valueOf(conditionId));
    }

    /**
     * Matches the exact id only: values between listed cases, such as 205 or 805, are not rounded
     * to a neighbour and fall to the default branch. A null argument throws NullPointerException
     * when it is unboxed.
     */
    public static int getDescriptionResId(Integer conditionId) {
        switch (conditionId.intValue()) {
            // Ids 200 to 232: thunderstorms, graded by the rain or drizzle that comes with them.
            case 200:
                return R.string.weather_condition_group_item_thunderstorm_with_light_rain;
            case 201:
                return R.string.weather_condition_group_item_thunderstorm_with_rain;
            case 202:
                return R.string.weather_condition_group_item_thunderstorm_with_heavy_rain;
            case 210:
                return R.string.weather_condition_group_item_light_thunderstorm;
            case 211:
                return R.string.weather_condition_group_item_thunderstorm;
            case 212:
                return R.string.weather_condition_group_item_heavy_thunderstorm;
            case 221:
                return R.string.weather_condition_group_item_ragged_thunderstorm;
            case 230:
                return R.string.weather_condition_group_item_thunderstorm_with_light_drizzle;
            case 231:
                return R.string.weather_condition_group_item_thunderstorm_with_drizzle;
            case 232:
                return R.string.weather_condition_group_item_thunderstorm_with_heavy_drizzle;
            // Ids 300 to 321: drizzle, and drizzle mixed with rain or showers.
            case 300:
                return R.string.weather_condition_group_item_light_intensity_drizzle;
            case 301:
                return R.string.weather_condition_group_item_drizzle;
            case 302:
                return R.string.weather_condition_group_item_heavy_intensity_drizzle;
            case 310:
                return R.string.weather_condition_group_item_light_intensity_drizzle_rain;
            case 311:
                return R.string.weather_condition_group_item_drizzle_rain;
            case 312:
                return R.string.weather_condition_group_item_heavy_intensity_drizzle_rain;
            case 313:
                return R.string.weather_condition_group_item_shower_rain_and_drizzle;
            case 314:
                return R.string.weather_condition_group_item_heavy_shower_rain_and_drizzle;
            case 321:
                return R.string.weather_condition_group_item_shower_drizzle;
            // Ids 500 to 531: rain by intensity, freezing rain and shower rain.
            case 500:
                return R.string.weather_condition_group_item_light_rain;
            case 501:
                return R.string.weather_condition_group_item_moderate_rain;
            case 502:
                return R.string.weather_condition_group_item_heavy_intensity_rain;
            case 503:
                return R.string.weather_condition_group_item_very_heavy_rain;
            case 504:
                return R.string.weather_condition_group_item_extreme_rain;
            case 511:
                return R.string.weather_condition_group_item_freezing_rain;
            case 520:
                return R.string.weather_condition_group_item_light_intensity_shower_rain;
            case 521:
                return R.string.weather_condition_group_item_shower_rain;
            case 522:
                return R.string.weather_condition_group_item_heavy_intensity_shower_rain;
            case 531:
                return R.string.weather_condition_group_item_ragged_shower_rain;
            // Ids 600 to 622: snow, sleet, and rain mixed with snow.
            case 600:
                return R.string.weather_condition_group_item_light_snow;
            case 601:
                return R.string.weather_condition_group_item_snow;
            case 602:
                return R.string.weather_condition_group_item_heavy_snow;
            case 611:
                return R.string.weather_condition_group_item_sleet;
            case 612:
                return R.string.weather_condition_group_item_shower_sleet;
            case 615:
                return R.string.weather_condition_group_item_light_rain_and_snow;
            case 616:
                return R.string.weather_condition_group_item_rain_and_snow;
            case 620:
                return R.string.weather_condition_group_item_light_shower_snow;
            case 621:
                return R.string.weather_condition_group_item_shower_snow;
            case 622:
                return R.string.weather_condition_group_item_heavy_shower_snow;
            // Ids 701 to 781: atmospheric conditions such as mist, smoke, fog, dust and ash; 781
            // maps to the first of two tornado strings.
            case 701:
                return R.string.weather_condition_group_item_mist;
            case 711:
                return R.string.weather_condition_group_item_smoke;
            case 721:
                return R.string.weather_condition_group_item_haze;
            case 731:
                return R.string.weather_condition_group_item_sand_dust_whirls;
            case 741:
                return R.string.weather_condition_group_item_fog;
            case 751:
                return R.string.weather_condition_group_item_sand;
            case 761:
                return R.string.weather_condition_group_item_dust;
            case 762:
                return R.string.weather_condition_group_item_volcanic_ash;
            case 771:
                return R.string.weather_condition_group_item_squalls;
            case 781:
                return R.string.weather_condition_group_item_tornado_1;
            // Ids 800 to 804: clear sky, then cloud cover from few clouds to overcast.
            case 800:
                return R.string.weather_condition_group_item_clear_sky;
            case 801:
                return R.string.weather_condition_group_item_few_clouds;
            case 802:
                return R.string.weather_condition_group_item_scattered_clouds;
            case 803:
                return R.string.weather_condition_group_item_broken_clouds;
            case 804:
                return R.string.weather_condition_group_item_overcast_clouds;
            // Ids 900 to 906: extreme conditions; 900 uses the second tornado string and 902 the
            // first hurricane string, kept apart from 781 and 962.
            case 900:
                return R.string.weather_condition_group_item_tornado_2;
            case 901:
                return R.string.weather_condition_group_item_tropical_storm;
            case 902:
                return R.string.weather_condition_group_item_hurricane_1;
            case 903:
                return R.string.weather_condition_group_item_cold;
            case 904:
                return R.string.weather_condition_group_item_hot;
            case 905:
                return R.string.weather_condition_group_item_windy;
            case 906:
                return R.string.weather_condition_group_item_hail;
            // Ids 951 to 962: a wind scale from calm through breezes and gales to storm, ending
            // with the second hurricane string.
            case 951:
                return R.string.weather_condition_group_item_calm;
            case 952:
                return R.string.weather_condition_group_item_light_breeze;
            case 953:
                return R.string.weather_condition_group_item_gentle_breeze;
            case 954:
                return R.string.weather_condition_group_item_moderate_breeze;
            case 955:
                return R.string.weather_condition_group_item_fresh_breeze;
            case 956:
                return R.string.weather_condition_group_item_strong_breeze;
            case 957:
                return R.string.weather_condition_group_item_high_wind_near_gale;
            case 958:
                return R.string.weather_condition_group_item_gale;
            case 959:
                return R.string.weather_condition_group_item_severe_gale;
            case 960:
                return R.string.weather_condition_group_item_storm;
            case 961:
                return R.string.weather_condition_group_item_violent_storm;
            case 962:
                return R.string.weather_condition_group_item_hurricane_2;
            // Any other id, including 0 and negative values, logs a warning and falls back to the
            // rain group heading rather than failing, so every call returns some string resource.
            default:
                AppLog.log(LogServices.LogSeverity.Warning, "Using unknown weather condition id. return default description");
                return R.string.weather_condition_group_rain;
        }
    }
}
