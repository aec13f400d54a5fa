/*
 * Overrides getRootCommands to supply the shell command lines for MobileDataController's GPS and
 * mobile data changes. Kind 0 gives a secure location_providers_allowed change of +gps or -gps,
 * followed by a PROVIDERS_CHANGED broadcast. Any other kind gives one line setting global
 * mobile_data to 1 or 0.
 */
package app.settings;

import DorneRio.Actions.automateitextension.MessageHandler;

import java.util.ArrayList;

import app.core.AppUtils3;
import app.tasks.ActionUtils;

public final class NetworkSettingCommands extends AppUtils3 {
   public final boolean enabled;
   public final MobileDataController settings;
    public final int kind;

   public NetworkSettingCommands(MobileDataController settings, boolean enabled, int kind) {
       this.kind = kind;
      this.settings = settings;
      this.enabled = enabled;
   }

   @Override
   public final ArrayList getRootCommands() {
      switch (kind) {
          case 0: {
              MessageHandler.SettingType type = MessageHandler.SettingType.secure;
              StringBuilder builder = new StringBuilder();
              String sign;
              if (this.enabled)
                  sign = "+";
              else
                  sign = "-";

              // buildSettingCommand is static, so the settings field only serves as the call
              // target. e.g. enabled true yields "settings put secure location_providers_allowed
              // +gps", or an echo of it when settings.jar is missing.
              String command = this.settings.buildSettingCommand(type, "location_providers_allowed", builder.append(sign).append("gps").toString());
              ArrayList commands = new ArrayList();
              commands.add(command);
              commands.add("am broadcast -a android.location.PROVIDERS_CHANGED");
              return commands;
          }
          default: {
              MessageHandler.SettingType type = MessageHandler.SettingType.global;
              String value;
              if (this.enabled)
                  value = "1";
              else
                  value = "0";

              String command = this.settings.buildSettingCommand(type, "mobile_data", value);
              return ActionUtils.singletonList(command);
          }
      }
   }
}
