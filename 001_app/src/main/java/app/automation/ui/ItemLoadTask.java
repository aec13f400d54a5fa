/*
 * Fetches the market user's details off the main thread and delivers them to a DashboardFragment
 * (mode 0) or to a MainActivity (any other mode). onPreExecute resets the target's views first.
 * doInBackground then reads the stored email through the Context passed as the first execute
 * argument and fetches details for it. onPostExecute hands the result to the target and then posts
 * a UserDetailsEvent on the default EventBus, even when the result is null.
 */
package app.automation.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import ixriNor.mainPackage.MainActivity;

import app.core.RulesMarketServices;
import events.UserDetailsEvent;
import app.market.UserJsonWrapper;
import org.greenrobot.eventbus.EventBus;

public final class ItemLoadTask extends AsyncTask
{
	public final int    mode;
	public final Object target;



	public ItemLoadTask(final Object target, final int mode)
	{
		this.mode   = mode;
		this.target = target;

		return;
	}



	/**
	 * Mode 0 acts only when the fragment restored saved state: if an email is cached, it rebuilds
	 * a wrapper from the cached email, nickname and score and shows it with false; otherwise it
	 * hides the market layout. Other modes make the nickname and email texts INVISIBLE, which
	 * keeps their layout space.
	 */
	public final void resetViews()
	{
		switch (mode)
		{
			case 0 :
			{
				final DashboardFragment fragment = (DashboardFragment) target;

				if (fragment.savedStateRestored)
				{
					if (fragment.email != null)
					{
						final UserJsonWrapper wrapper = new UserJsonWrapper();

						wrapper.setEmail(fragment.email);
						wrapper.setNickname(fragment.nickname);
						wrapper.setScore(fragment.score);
						fragment.showMarketInfo(wrapper, false);
					}
					else fragment.marketInfoLayout.setVisibility(View.GONE);
				}

				break;
			}

			default :
			{
				final MainActivity activity = (MainActivity) target;

				activity.nicknameText.setVisibility(View.INVISIBLE);
				activity.emailText.setVisibility(View.INVISIBLE);
				break;
			}

		}   // end switch

		return;
	}



	public final void deliverResult(final UserJsonWrapper userDetails)
	{
		switch (mode)
		{
			case 0 :
			{
				final DashboardFragment fragment = (DashboardFragment) target;

				// A null result comes from doInBackground when no email is stored. In that case,
				// or when the fragment is no longer added, nothing is shown.
				if ((userDetails == null) || !fragment.isAdded()) return;

				// Missing fields are filled from the fragment's cached values; a score equal to
				// Integer.MIN_VALUE is treated as absent and replaced.
				if (userDetails.getNickname() == null) userDetails.setNickname(fragment.nickname);
				if (userDetails.getScore() == Integer.MIN_VALUE) userDetails.setScore(fragment.score);

				final var oldEmail = userDetails.getEmail();
				final var newEmail = fragment.email;

				final var oldNickname = userDetails.getNickname();
				final var newNickname = fragment.nickname;

				// Null-safe equality on email and nickname plus score equality. For example, with
				// cached values a@b, N and 5, a fetch returning a@b, null and 5 is filled to a@b,
				// N and 5, matches all three, and returns without redrawing.
				if (((oldEmail == null) ? (newEmail == null) : oldEmail.equals(newEmail)) &&
				    ((oldNickname == null) ? (newNickname == null) : oldNickname.equals(newNickname)) &&
				    (userDetails.getScore() == fragment.score)) return;

				try
				{
					// Any exception from showMarketInfo is swallowed, so the break and the
					// EventBus post still run.
					fragment.showMarketInfo(userDetails, true);
				}
				catch (Exception ignored) {}

				break;
			}

			default :
			{
				((MainActivity) target).updateUserDetails(userDetails);
				break;
			}

		}   //end switch

		return;
	}



	@Override
	public final void onPreExecute()
	{
		resetViews();

		return;
	}



	@Override
	public final Object doInBackground(final Object... ctx)
	{
		// ctx[0] must be a Context, and executing with no arguments throws
		// ArrayIndexOutOfBoundsException. The result is null when no email is stored. When the
		// fetch returns null, a wrapper holding only the email is returned instead.
		final String emailAddress = RulesMarketServices.getUserEmail((Context) ctx[0]);
		UserJsonWrapper wrapper = null;

		if (emailAddress != null)
		{
			wrapper = RulesMarketServices.fetchUserDetails(emailAddress, false);

			if (wrapper == null)
			{
				(wrapper = new UserJsonWrapper()).setEmail(emailAddress);
			}
		}

		return wrapper;
	}



	@Override
	public final void onPostExecute(final Object result)
	{
		final var userJsonWrapper = (UserJsonWrapper) result;

		deliverResult(userJsonWrapper);

		// The event is posted after deliverResult and carries the same object, null included.
		EventBus.getDefault().post(new UserDetailsEvent(userJsonWrapper));

		return;
	}



}

// EOF
