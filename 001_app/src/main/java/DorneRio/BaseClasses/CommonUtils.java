package DorneRio.BaseClasses;

import app.core.AppHelpers;

/**
 * String helpers of the DorneRio actions and filters.
 */
public final class CommonUtils
{
  public static String getString(final int resId)
  {
    return AppHelpers.getStringResource(resId);
  }

  public static String[] split(final String text, final String separator)
  {
    return AppHelpers.splitString(text, separator);
  }
}
