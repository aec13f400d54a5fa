/*
 * Runs one of three jobs chosen by mode, casting source to the type that job needs: offering
 * default rules for import in a dialog, reporting whether a rule was removed from the market, or
 * switching airplane mode through root commands. The hideDontShowAgain flag means something
 * different in each job. It hides the dialog's neutral button, marks the removal as a success, or
 * selects airplane mode on. Any mode other than 0 or 1 takes the dialog path, including the 2 that
 * the activity constructor sets.
 */
package app.tasks;

import org.greenrobot.eventbus.EventBus;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.AppLog;

import app.listeners.DialogClickListener;
import app.defaults.DefaultRulesHolder;
import events.MarketRuleRemovedEvent;
import app.market.MultiChoiceListener;
import app.market.RuleTask;

@SuppressWarnings("JavaDoc")
public final class DefaultRulesImporter implements Runnable
{
    public final boolean hideDontShowAgain;
    public final int mode;
    public final Object source;

    public DefaultRulesImporter ( Object source , boolean hideDontShowAgain , int mode )
    {
        this.mode = mode;
        this.source = source;
        this.hideDontShowAgain = hideDontShowAgain;
    }

    /**
     * Used for the dialog path. Mode 2 falls to the default branch, and the flag set to true
     * leaves out the "don't show again" button.
     */
    public DefaultRulesImporter ( Activity source )
    {
        this.mode = 2;
        this.source = source;
        this.hideDontShowAgain = true;
    }

    @Override
    public final void run ()
    {
        switch ( this.mode )
        {
            default:
            {
                Activity myActivity = (Activity) this.source;
                try
                {
                    // A null result shows no dialog. Exceptions from loading the rules or building
                    // the dialog are logged and not rethrown.
                    ArrayList<Rule> defaultRules = DefaultRulesHolder.getDefaultRules( myActivity );
                    if ( defaultRules != null )
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder( myActivity );
                        // Every rule starts checked, and the same itemsSelected array instance is
                        // handed to both the multi-choice listener and the OK button listener.
                        boolean[] itemsSelected = new boolean[defaultRules.size()];
                        String[] itemNames = new String[defaultRules.size()];
                        for ( int i = 0; i < defaultRules.size(); i++ )
                        {
                            itemsSelected[i] = true;
                            itemNames[i] = defaultRules.get( i ).description;
                        }
                        alertDialog.setMultiChoiceItems( itemNames , itemsSelected , new MultiChoiceListener( itemsSelected , 2 ) );
                        alertDialog.setPositiveButton( R.string.dialog_response_ok , new DialogClickListener( this , defaultRules , itemsSelected , 3 ) );
                        if ( !this.hideDontShowAgain )
                        {
                            alertDialog.setNeutralButton( R.string.default_rule_dialog_dont_show_again , new app.dialogs.DialogClickListener( this , 0 ) );
                        }
                        // The "import later" negative button is added in every case, unlike the
                        // neutral button above it.
                        alertDialog.setNegativeButton( R.string.default_rule_dialog_import_later , new app.dialogs.DialogClickListener( this , 1 ) );
                        alertDialog.setTitle( R.string.default_rules_import_dialog_message_short );
                        alertDialog.setIcon( R.drawable.ic_launcher );
                        alertDialog.create().show();
                    }
                }
                catch ( Exception e )
                {
                    AppLog.log( LogServices.LogSeverity.Error , "Error while importing default rules" , e );
                }
            }
            return;

            case 1:
            {
                // In this mode the flag carries whether removal from the market succeeded.
                boolean isSuccess = this.hideDontShowAgain;
                RuleTask ruleTask = (RuleTask) ( this.source );
                if ( isSuccess )
                {
                    EventBus eventBus = EventBus.getDefault();
                    long globalRuleId = ruleTask.panel.ruleItem.getGlobalRuleId();
                    // On success, the removed rule's global id is posted on the default EventBus
                    // before the success toast is shown.
                    MarketRuleRemovedEvent event = new MarketRuleRemovedEvent( 2 );
                    event.ruleId = globalRuleId;
                    eventBus.post( event );
                    AppHelpers.showToast( ruleTask.panel.getContext() , R.string.remove_rule_from_market_success );
                }
                else
                {
                    Context context = ruleTask.panel.getContext();
                    AppHelpers.showToast( context , R.string.remove_rule_from_market_failed );
                }

            }
            return;

            case 0:
            {
                SystemSettingAction systemSettingAction = (SystemSettingAction) ( this.source );
                // Holding the action's monitor keeps this run from overlapping other code that
                // synchronizes on the same action. The command set built here reads this
                // importer's flag to choose on or off.
                synchronized ( systemSettingAction )
                {
                    AirplaneModeCommands executor = new AirplaneModeCommands( this );
                    executor.executeRootCommands();
                }
                return;
            }

        }
    }
}
