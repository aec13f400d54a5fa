/*
 * Builds the two shell commands that switch airplane mode, a global settings write followed by the
 * system airplane-mode broadcast, with on or off taken from the importer's hideDontShowAgain flag.
 */
package app.tasks;

import java.util.ArrayList;

import app.core.AppUtils3;

@SuppressWarnings("JavaDoc")
public final class AirplaneModeCommands extends AppUtils3
{
    public final DefaultRulesImporter importer;

    public AirplaneModeCommands ( DefaultRulesImporter importer )
    {
        this.importer = importer;
    }

    @Override
    public final ArrayList getRootCommands ()
    {
        boolean boolEnable = false;
        ArrayList commands = new ArrayList();
        if ( importer.hideDontShowAgain )
        {
            boolEnable = true;
        }

        // True writes 1 and broadcasts state true, and false writes 0 and broadcasts state false,
        // so the setting and the broadcast agree in both branches.
        if ( boolEnable )
        {
            commands.add( "settings put global airplane_mode_on 1" );
            commands.add( "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true" );
        }
        else
        {
            commands.add( "settings put global airplane_mode_on 0" );
            commands.add( "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false" );
        }

        return commands;
    }
}
