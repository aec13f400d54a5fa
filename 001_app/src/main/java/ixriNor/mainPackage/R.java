package ixriNor.mainPackage;

/** The app's resources are DorneRio.mainPackage.R; these are the names read through this package. */
public final class R {
    public static final class anim { public static final int plugin_added = DorneRio.mainPackage.R.anim.plugin_added; }
    public static final class drawable { public static final int plugins_window_background = DorneRio.mainPackage.R.drawable.plugins_window_background; }
    public static final class id { public static final int tblPlugins = DorneRio.mainPackage.R.id.tblPlugins, txtPluginsURL = DorneRio.mainPackage.R.id.txtPluginsURL; }
    public static final class layout { public static final int plugins_library = DorneRio.mainPackage.R.layout.plugins_library; }
    public static final class string { public static final int msg_plugin_not_installed = DorneRio.mainPackage.R.string.msg_plugin_not_installed, msg_plugins_full_version_only = DorneRio.mainPackage.R.string.msg_plugins_full_version_only; }
    public static final class style { public static final int PluginsWindowAnimation = DorneRio.mainPackage.R.style.PluginsWindowAnimation; }
}
