/*
 * Holds one shared default ConfigValue, built once at class load, and a settable current value.
 */
package app.common;

import app.config.ConfigValue;

public abstract class DefaultValues
{
    public static final ConfigValue DEFAULT_VALUE;
    public static ConfigValue currentValue;

    static
    {
        ConfigValue dval = new ConfigValue(null, null, null, 5);
        DEFAULT_VALUE = dval;
    }

}
