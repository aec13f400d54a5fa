package DorneRio.BaseClasses;

import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;

/**
 * A plugin's trigger or action data as PluginsServices reads it: the plugin's package and class,
 * and its field values. app.data.PluginData is one.
 */
public interface PluginItem {
    PluginDataFieldCollection getPluginData();

    String getPluginPackage();

    String getPluginClass();
}
