/*
 * Responds to the rules-loaded signal from RulesProgressSubscriber in two phases, a
 * background-thread callback and a main-thread callback, and each phase switches on kind and casts
 * target to the type that kind selects. The background phase either wakes threads blocked on the
 * target's monitor (kind 0 and the default branch) or runs the service's startup work (kind 4).
 * The main phase refreshes fragments or the widget configuration screen. If kind and target do not
 * match, the cast throws ClassCastException.
 */
package app.automation.ui;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesListFragment;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.DorneRioWidgetConfiguration;
import ixriNor.mainPackage.RulesManagerNew;

import app.core.AppUtils;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.listeners.RulesProgressSubscriber;
import app.rules.RulesTask;

/**
 * Callback run once rules are loaded. kind selects the target type: 0 any waiting object, 1
 * MyRulesFragment, 2 RulesListFragment, 3 TriggeredRulesHistoryFragment, 4 DorneRioService, 5
 * DorneRioWidgetConfiguration, anything else RulesTask.
 */
public final class DeferredAction extends RulesProgressSubscriber
{
	public final int    kind;
	/**
	 * For kind 0 and the default branch, target is also the monitor whose waiting threads are
	 * woken.
	 */
	public final Object target;
	
	
	public DeferredAction(final Object target, final int kind)
	{
		this.kind   = kind;
		this.target = target;

		return;
	}



	/**
	 * Calling notifyAll requires holding target's monitor, which is why the call is inside the
	 * synchronized block; without it Java throws IllegalMonitorStateException. Every thread
	 * waiting on target is woken.
	 */
	private void notifyWaiters()
	{
		synchronized (target)
		{
			target.notifyAll();
		}
		
		return;
	}


	@Override
	public final void onRulesLoadedBackgroundThread()
	{
		switch (kind)
		{
			case 0 :
			{
				notifyWaiters();
				break;
			}

			// Kinds 1, 2, 3 and 5 do nothing on the background thread; their refresh happens in
			// onRulesLoadedMainThread.
			case 1 :
			case 2 :
			case 3 :
				break;

			case 4 :
			{
				final DorneRioService service = (DorneRioService) target;

				// Startup phases run before the permission check. A non-empty result from
				// getRulePermissions means the event is logged and a notification is shown.
				service.runStartupPhases();

				// Make sure we didn't get here with missing permissions
				if (!PermissionsHelper.getRulePermissions(service).isEmpty())
				{
					AppUtils.logEventType5("Missing permissions for existing rules");
					PermissionsHelper.showPermissionNotification(service);
				}

				break;
			}

			case 5 :
				break;

			default :
			{
				// Listening on all rules starts before the task is notified, so a RulesTask that
				// resumes from wait finds listening already started.
				RulesManagerNew.startListeningOnAllRules();

				final RulesTask task = (RulesTask) target;

				synchronized (task)
				{
					task.notifyAll();
				}

				break;
			}

		}   // end switch
		
		return;
	}
	
	
	
	/**
	 * Main-thread counterpart of the background callback; kinds 0, 4 and the default branch do
	 * nothing here.
	 */
	@Override
	public final void onRulesLoadedMainThread()
	{
		switch (kind)
		{
			case 0 : break;
			case 1 : ((MyRulesFragment) target).updateTabTitles(); break;

			case 2 :
			{
				final RulesListFragment fragment = (RulesListFragment) target;

				AppLog.verbose("RulesListFragment (" + fragment + ") onAfterLoadMainThread() called");
				fragment.loadRules();

				break;
			}

			case 3 : ((TriggeredRulesHistoryFragment) target).refreshList(); break;
			case 4 : break;

			case 5 :
			{
				final DorneRioWidgetConfiguration widgetConfiguration = ((DorneRioWidgetConfiguration) target);

				widgetConfiguration.initViews();
				break;
			}

			default : break;
		}
		
		return;
	}

}

// EOF
