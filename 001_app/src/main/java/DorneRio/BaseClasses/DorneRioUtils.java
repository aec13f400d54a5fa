package DorneRio.BaseClasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import java.io.Serializable;

/**
 * String and setting helpers of the DorneRio classes, on top of the app.core ones.
 */
public final class DorneRioUtils
{
  public static String getString(final int resId)
  {
    return AppHelpers.getStringResource(resId);
  }

  public static String getLocalizedString(final int resId)
  {
    return AppHelpers.getStringResource(resId);
  }

  public static String getResourceString(final int resId)
  {
    return AppHelpers.getStringResource(resId);
  }

  public static String getFormattedString(final int resId, final Object... args)
  {
    return AppHelpers.getFormattedString(resId, args);
  }

  public static String formatString(final int resId, final Object... args)
  {
    return AppHelpers.getFormattedString(resId, args);
  }

  /** The text with its first letter upper case and the rest lower case. */
  public static String normalizeText(final String text)
  {
    return AppHelpers.capitalize(text);
  }

  /** A stored setting (see AppUtils.getPref); the default's type is the type returned. */
  @SuppressWarnings("unchecked")
  public static <T extends Serializable> T getSetting(final Context context, final String setName, final String key, final T defaultValue)
  {
    return (T)AppUtils.getPref(context, setName, key, defaultValue);
  }

  public static String getStringSetting(final Context context, final String setName, final String key, final String defaultValue)
  {
    return (String)AppUtils.getPref(context, setName, key, defaultValue);
  }

  public static Integer getIntSetting(final Context context, final String setName, final String key, final Integer defaultValue)
  {
    return (Integer)AppUtils.getPref(context, setName, key, defaultValue);
  }

  /** The text between the first start tag and its matching end tag, or null. */
  public static String extractTag(final String startTag, final String endTag, final String text)
  {
    return AppHelpers.substringBetween(startTag, endTag, text);
  }

  public static String[] split(final String text, final String separator)
  {
    return AppHelpers.splitString(text, separator);
  }

  public static String substring(final String text, final int start, final int end)
  {
    return new String(text.substring(start, end));
  }

  public static void setAlarm(final Context context, final int type, final long triggerAtMillis, final PendingIntent pendingIntent)
  {
    try
    {
      ((AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(type, triggerAtMillis, pendingIntent);
    }
    catch (Exception e)
    {
      AppLog.error("Error setting alarm using AlarmManager", e);
    }
  }

  public static void cancelAlarm(final Context context, final PendingIntent pendingIntent)
  {
    AppHelpers.cancelAlarm(context, pendingIntent);
  }
}
