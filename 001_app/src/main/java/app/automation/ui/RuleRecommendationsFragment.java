/*
 * Shows rule recommendations produced by a RuleRecommendationsLoader, which is driven through the
 * LoaderManager with id 0. The created view shows only the progress bar. onActivityCreated starts
 * the loader, and reload restarts it after resetting the same visibility. onLoadFinished replaces
 * the progress bar with the list, an empty message or an error message. Market activity results
 * are forwarded to RulesMarketServices.
 */
package app.automation.ui;

import DorneRio.mainPackage.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.AppHelpers;
import app.core.RulesMarketServices;

public class RuleRecommendationsFragment extends BaseRestoreFragment implements LoaderManager.LoaderCallbacks, Titled
{
	public ContentLoadingProgressBar progressBar;
	public RecyclerView              recyclerView;
	public TextView                  emptyText;
	public TextView                  errorText;



	public RuleRecommendationsFragment() {}



	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Inflating with a null root means the layout_* attributes of the XML root are not applied
		// against the container.
		final View myView = inflater.inflate(R.layout.frag_rule_recommendations, null);

		recyclerView = myView.findViewById(R.id.listRecommendations);
		emptyText    = myView.findViewById(R.id.txtNoRuleRecommendations);
		errorText    = myView.findViewById(R.id.txtNoNetworkOrServerError);
		progressBar  = myView.findViewById(R.id.pgbInitialLoadingFragment);

		recyclerView.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		return myView;
	}



	@Override
	public final String getTitle(final int orientation)
	{
		return AppHelpers.getStringResource(R.string.fragment_title_recommendations);
	}



	@Override
	public final void reload()
	{
		// Each view is checked for null because reload can run before onCreateView has assigned
		// the views; the loader restart still happens in that case.
		if (recyclerView != null) recyclerView.setVisibility(View.GONE);
		if (emptyText != null) emptyText.setVisibility(View.GONE);
		if (errorText != null) errorText.setVisibility(View.GONE);
		if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

		// restartLoader discards any existing loader with id 0 and builds a new one through
		// onCreateLoader, so stale results are not delivered.
		getLoaderManager().restartLoader(0, null, this);

		return;
	}



	@Override
	public final Loader onCreateLoader(final int loaderId, final Bundle args)
	{
		final Loader loader = new RuleRecommendationsLoader(getActivity());

		// Loader.onContentChanged forces a load if the loader is already started; otherwise it
		// only records that the content changed.
		loader.onContentChanged();

		return loader;
	}



	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// initLoader reuses an existing loader with id 0 and redelivers its last data if it has
		// any; only when there is none does it call onCreateLoader.
		getLoaderManager().initLoader(0, null, this);

		return;
	}



	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		RulesMarketServices.handleMarketActivityResult(this.getContext(), requestCode, data, resultCode);

		return;
	}



	@Override
	public final void onLoadFinished(final Loader loader, final Object data)
	{
		final List recommendations = (List) data;

		progressBar.setVisibility(View.GONE);

		// Null data shows the error text, an empty list shows the empty text, and otherwise the
		// list is shown. Each finished load builds a new adapter that replaces the previous one.
		if (recommendations == null)
		{
			errorText.setVisibility(View.VISIBLE);
		}
		else
		{
			errorText.setVisibility(View.GONE);

			if (recommendations.size() == 0)
			{
				emptyText.setVisibility(View.VISIBLE);
			}
			else
			{
				recyclerView.setVisibility(View.VISIBLE);
				recyclerView.setAdapter(new RuleRecommendationAdapter(this, recommendations));
			}
		}

		return;
	}



	@Override
	public final void onLoaderReset(final Loader loader) {}



}

// EOF
