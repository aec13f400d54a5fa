package app.queuefile;

import DorneRio.mainPackage.R;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.trigger.WeatherCondition;

/**
 * A group of weather conditions, as the weather filter offers them: types 0 to 7 are
 * thunderstorm, drizzle, rain, snow, atmosphere, clouds, extreme and additional (wind). A checked
 * group is stored in the filter by its type; its members by their condition ids.
 */
public final class ConditionRef {
    /** Condition ids of each group type, in display order. */
    private static final int[][] GROUP_CONDITIONS = {
            {200, 201, 202, 210, 211, 212, 221, 230, 231, 232},
            {300, 301, 302, 310, 311, 312, 313, 314, 321},
            {500, 501, 502, 503, 504, 511, 520, 521, 522, 531},
            {600, 601, 602, 611, 612, 615, 616, 620, 621, 622},
            {701, 711, 721, 731, 741, 751, 761, 762, 771, 781},
            {800, 801, 802, 803, 804},
            {900, 901, 902, 903, 904, 905, 906},
            {951, 952, 953, 954, 955, 956, 957, 958, 959, 960, 961, 962}};

    private static final int[] GROUP_TITLES = {
            R.string.weather_condition_group_thunderstorm,
            R.string.weather_condition_group_drizzle,
            R.string.weather_condition_group_rain,
            R.string.weather_condition_group_snow,
            R.string.weather_condition_group_atmosphere,
            R.string.weather_condition_group_clouds,
            R.string.weather_condition_group_extreme,
            R.string.weather_condition_group_additional};

    public final int type;
    public final ArrayList<WeatherCondition> conditions = new ArrayList<>();

    public ConditionRef(int type) {
        this.type = type;
        if (type >= 0 && type < GROUP_CONDITIONS.length) {
            for (int conditionId : GROUP_CONDITIONS[type]) {
                conditions.add(new WeatherCondition(conditionId));
            }
        }
    }

    /**
     * The groups carry no icon of their own: -1.
     */
    public int getIconResId() {
        return -1;
    }

    /**
     * Title string resource of a group type; an unknown type gets the rain group's title, like
     * an unknown condition id does.
     */
    public static int getStringRes(Integer type) {
        if (type != null && type >= 0 && type < GROUP_TITLES.length) {
            return GROUP_TITLES[type];
        }
        return R.string.weather_condition_group_rain;
    }

    public static String getTitle(int type) {
        return AppHelpers.getStringResource(getStringRes(type));
    }
}
