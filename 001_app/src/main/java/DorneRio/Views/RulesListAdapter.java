/*
 * RecyclerView adapter that shows Rule objects as RuleView rows and keeps them sorted by a chosen
 * SortListMethod. The caller's list is sorted in place, so the caller sees the same order as the
 * adapter. setSortMethod picks a comparator, re-sorts and refreshes every row, while addRule
 * appends, re-sorts with the current comparator and notifies only the new row's position. The row
 * listeners are held through weak references and passed to each RuleView when it is created.
 */
package DorneRio.Views;

import DorneRio.BaseClasses.Rule;
import DorneRio.BaseClasses.RuleActionListener;
import DorneRio.Services.LocalizationServices;
import DorneRio.Services.LogServices;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RulesListAdapter extends RecyclerView.Adapter {
	private final List<Rule> rules;
	private WeakReference<RuleView.RuleViewListener> ruleViewListener = null;
	private WeakReference<RuleActionListener> actionListener = null;
	
	private Comparator<Rule> comparator = null; 
		
	public RulesListAdapter(List<Rule> p_rules, SortListMethod p_defaultSortMethod,
	        RuleView.RuleViewListener p_ruleViewListener, RuleActionListener p_actionListener ) {
		// The list is not copied, so sorting and removal change the caller's list.
		rules = p_rules;
		ruleViewListener = new WeakReference<>(p_ruleViewListener);
		actionListener = new WeakReference<>(p_actionListener);

		// The constructor sorts right away, so the first display is already in order.
		setSortMethod( p_defaultSortMethod );
	}
	
	public void addRule( Rule p_rule ) {		
		rules.add(p_rule);

		if( comparator != null )
		    Collections.sort( rules, comparator );
		else 
		    LogServices.warning("RulesListAdapter sort called when no comparator is set");
		
		// After sorting, the new rule's position is found by id; the first match is notified.
		for( int i = 0 ; i < rules.size() ; i++ ) {
			if( rules.get(i).getId().equals(p_rule.getId()) ) {
				notifyItemInserted(i);
				break;
			}
		}
	}
	
	public int findRuleIndex( String p_ruleId ) {
		if( rules != null ) {
			for( int i = 0 ; i < rules.size() ; i++ ) {
				int c = p_ruleId.compareTo(rules.get(i).getId());
				if( c == 0 ) {
					return i;
				}
			}
		}
		
		// Returns -1 when no rule has the given id.
		return -1;
	}
	
	public void removeRule( int p_ruleIndex ) {
		if( rules != null ) {
		    try {
    			rules.remove(p_ruleIndex);
    			// Notifies only after the removal succeeds; an index out of range is caught and
    			// logged.
    			notifyItemRemoved(p_ruleIndex);
		    } catch( Exception e ) {
		        LogServices.error("Error removing item from rules list adapter {p_ruleIndex=" + p_ruleIndex + "}", e);
		    }
		}
	}

	public void setSortMethod(SortListMethod p_newSortMethod ) {
		switch( p_newSortMethod ) {
			case RuleCreationOrder:
				comparator = new Comparator<Rule>() {
					@Override
					public int compare(Rule r1, Rule r2) {
						// Ids are compared as strings, not as numbers, so "10" sorts before "9".
						return r1.getId().compareTo(r2.getId());
					}
				};
				
				break;
			
			case ActionType:
				comparator = new Comparator<Rule>() {
					// The collator captures the current locale when the comparator is made; a
					// later locale change needs a new call to setSortMethod.
					Collator collator = Collator.getInstance( LocalizationServices.getLocale() );
					
					@Override
					public int compare(Rule r1, Rule r2) {
						String s1 = r1.getAction().getName();
						String s2 = r2.getAction().getName();
						
						return collator.compare(s1, s2);
					}
				};
				
				break;
				
			case RuleName:
				comparator = new Comparator<Rule>() {
					Collator collator = Collator.getInstance( LocalizationServices.getLocale() );

					@Override
					public int compare(Rule r1, Rule r2) {
						return collator.compare(r1.getName(), r2.getName());
					}
				};

				break;
				
			case TriggerType:
				comparator = new Comparator<Rule>() {
					Collator collator = Collator.getInstance( LocalizationServices.getLocale() );
					
					@Override
					public int compare(Rule r1, Rule r2) {
						String s1 = r1.getTrigger().getName();
						String s2 = r2.getTrigger().getName();
						
						return collator.compare(s1, s2);
					}
				};
				
				break;
		}

		// A method with no matching case keeps the previous comparator.
		if( comparator != null )
		    Collections.sort( rules, comparator );
		else 
		    LogServices.warning("RulesListAdapter sort called when no comparator is set");
		
		notifyDataSetChanged();
	}
	
    @Override
    public int getItemCount() {
        return (rules != null ? rules.size() : 0);
    }

    @Override
    public long getItemId(int position) {
    	if( rules != null ) {
    		try {
    			// Ids are parsed as numbers, so "42" gives 42; an id that is not numeric or a bad
    			// position gives Long.MIN_VALUE.
    			return Long.parseLong( rules.get(position).getId() );
    		} catch( Exception e ) {
    			LogServices.error("Error getting item id from rules list adapter {position=" + position + "}", e);
    			return Long.MIN_VALUE;
    		}
    	}
    	return Long.MIN_VALUE;
    }    

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always wraps a RuleView in a RuleViewHolder.
        RuleView view = (RuleView)((RuleViewHolder)holder).itemView;
        view.bindRule( rules.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // get() returns null once a listener has been garbage-collected, and the RuleView receives
        // that null.
        return new RuleViewHolder(new RuleView(viewGroup.getContext(), ruleViewListener.get(), actionListener.get()));
    }



    public class RuleViewHolder extends RecyclerView.ViewHolder {
        public RuleViewHolder(RuleView ruleView) {
            super(ruleView);
        }
    }

	public enum SortListMethod { RuleName, TriggerType, ActionType, RuleCreationOrder }
}
