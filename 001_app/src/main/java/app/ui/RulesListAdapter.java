/*
 * Sorts a list of rules in place and supplies the RecyclerView rows that show them. The list is
 * the caller's own reference, so sorting and removal change it for every holder. The two listener
 * references are weak and are resolved only when a row is created; each new row gets its own weak
 * references to them. Binding always collapses a row, so recycled rows never show another rule's
 * expanded details.
 */
package app.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.data.RuleActionCallback;
import ui.RuleComparator;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays a list of rules, sorted by the selected method,
 * and provides the views to display them.
 */
public final class RulesListAdapter extends RecyclerView.Adapter {

	public final List rules;
    public WeakReference listenerRef = null;
    public WeakReference sortListenerRef = null;
    
    public Comparator comparator = null;

    /**
     * The order of these constants matters, because sortRules switches on their ordinals.
     */
    public enum SortListMethod { RuleName, TriggerType, ActionType, RuleCreationOrder }

    /**
     * The list is sorted right away, so the adapter never shows the caller's original order.
     */
    public RulesListAdapter(List rules, RulesListAdapter.SortListMethod sortMethod, RuleListFragmentHost listner, RuleActionCallback sortListener) {
        this.rules = rules;
        this.listenerRef = new WeakReference(listner);
        this.sortListenerRef = new WeakReference(sortListener);
        
        sortRules(sortMethod);
    }
    
    /** @return the index of the rule with the given ID in the rules list, or -1 if it doesn't exist */
    public int indexOfRuleId(String p_ruleId) {
        // This is a linear scan using exact string comparison that returns the first match, or -1
        // for an empty list.
        List rules_internalRef = this.rules;
        if (rules_internalRef != null) {
            for (int i = 0; i < rules_internalRef.size(); ++i) {
                if (p_ruleId.compareTo(((Rule) rules_internalRef.get(i)).ruleId) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
	
	public void removeRule(int p_ruleIndex) {
		List rules_internalRef = rules;
        if (rules_internalRef != null) {
        	// If remove throws, for example on an out-of-range index, the error is logged and
        	// notifyItemRemoved is skipped, so the adapter gets no notice.
        	try {
        		rules_internalRef.remove(p_ruleIndex);
        		notifyItemRemoved(p_ruleIndex);
        	} catch(Exception e) {
        		AppLog.error("Error removing item from rules list adapter" + " {p_ruleIndex=" + p_ruleIndex + "}", e);
        	} // try..catch (but do not re-throw exception!)
        }
	}

    public void sortRules(RulesListAdapter.SortListMethod sortMethod) {
    	// Ordinals 0 to 2 (name, trigger type, action type) use a SortComparator keyed 1 to 3 with
    	// a collator for the selected locale, so text is ordered by language rules. Creation order
    	// uses RuleComparator without a collator.
    	switch (sortMethod.ordinal()) {
    	case 0: {
    		SortComparator sortComparator = new SortComparator(1);
    		sortComparator.collator = Collator.getInstance(AppUtils.getSelectedLocale());
    		comparator = sortComparator;
    		break;
    	}
    	case 1: {
    		SortComparator sortComparator = new SortComparator(2);
    		sortComparator.collator = Collator.getInstance(AppUtils.getSelectedLocale());
    		comparator = sortComparator;
    		break;
    	}
    	case 2: {
    		SortComparator sortComparator = new SortComparator(3);
    		sortComparator.collator = Collator.getInstance(AppUtils.getSelectedLocale());
    		comparator = sortComparator;
    		break;
    	}
    	case 3:
    		comparator = new RuleComparator(4);
    		break;
    	}
    	
    	if (comparator != null) {
    		// Collections.sort is stable, so rules that compare equal keep their previous relative
    		// order.
    		Collections.sort(rules, comparator);
    	} else {
			AppLog.log(LogServices.LogSeverity.Warning, "RulesListAdapter sort called when no comparator is set");
    	}
        // The whole list is refreshed, because any row may have moved.
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        if (rules != null) {
            return rules.size();
        } else {
            return 0;
        }
    }
    
    @Override
	public long getItemId(int position) {
    	if (rules != null) {
    		try {
				// The rule ID must parse as a long, so "42" gives 42. A non-numeric or overflowing
				// ID is logged and falls through to Long.MIN_VALUE.
				return Long.parseLong(((Rule)rules.get(position)).ruleId);
			} catch (Exception e) {
				AppLog.error("Error getting item id from rules list adapter" + " {position=" + position + "}", e);
			}}
    	return Long.MIN_VALUE;
 	}
    
    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RuleListItemView itemView = (RuleListItemView) ((RulesListViewHolder)holder).itemView;
		itemView.bindRule((Rule) rules.get(position));
        // An expanded row has its elevation and details-button rotation reset. The details are
        // then always cleared and hidden, so a recycled row starts collapsed for its new rule.
        if (itemView.expanded) {
            itemView.card.setCardElevation(itemView.getResources()
                    .getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_normal));
            itemView.detailsButton.setRotation(0);
        }
		itemView.detailsContainer.removeAllViews();
		itemView.detailsContainer.setVisibility(View.GONE);
		itemView.expanded = false;
	}
    
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
        // The weak references are read once here and may already return null, in which case the
        // row's own weak references wrap null.
        RuleListFragmentHost editorListener = (RuleListFragmentHost) listenerRef.get();
        RuleActionCallback uiEventsNotifier = (RuleActionCallback) sortListenerRef.get();
        
		RuleListItemView view = new RuleListItemView(context);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The row's state fields are reset before inflation, and the child views are cached right
		// after so binding can skip repeated lookups.
		view.expanded = false;
		view.ruleRef = null;
        view.editorListenerRef = null;
        view.fragmentRef = null;
        view.pendingRequestCode = -1;
        view.editedRuleIndex = -1;
		View.inflate(context, R.layout.view_rule_list_item, view);
		
		view.card = (CardView) view.findViewById(R.id.cardRuleListItem);
		view.ruleContainer = (LinearLayout) view.findViewById(R.id.layoutRuleListItem);
		view.statusIndicator = view.findViewById(R.id.viewActiveStatusIndicator);
		view.triggerIcon = (ImageView) view.findViewById(R.id.imgTriggerIcon);
		view.actionIcon = (ImageView) view.findViewById(R.id.imgActionIcon);
        view.ruleNameView = (TextView) view.findViewById(R.id.txtRuleName);
        view.detailsButton = (ImageButton) view.findViewById(R.id.btnRuleDetails);
        view.detailsContainer = (FrameLayout) view.findViewById(R.id.layoutRuleExtendedDetailsPlaceholder);
        
        view.editorListenerRef = new WeakReference(editorListener);
        view.fragmentRef = new WeakReference(uiEventsNotifier);
        
        // The row view itself receives clicks on the rule container.
        view.ruleContainer.setOnClickListener(view);
        AppUtils3.applyTypefaceRecursive(view);
        return new RulesListViewHolder(view);
	}
}
