/*
 * Adapts a list of ActionDescriptors for a RecyclerView, grouped by category under header rows.
 * buildItems copies the rules, sorts them by a fixed category order and then by locale-collated
 * SortComparator, and inserts a CategoryHeaderItem before each category's first item while
 * recording its position. Items flagged as time-based or trigger-type are also copied into extra
 * sections at the top. getItemViewType reports 1 for recorded header positions and 0 otherwise.
 * onCreateViewHolder and onBindViewHolder build and fill a gray header text or a rule row for
 * those types.
 */
package app.ui;

import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.ActionDescriptor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RuleListAdapter extends RecyclerView.Adapter {
    public final List<ActionDescriptor> rules;
    /**
     * Mixes ActionDescriptors and CategoryHeaderItems. It is rebuilt from rules on each buildItems
     * call.
     */
    public ArrayList<Object> items = null;
    /**
     * Header indexes into items. After the top sections are added the list is not sorted, which
     * contains() in getItemViewType does not need.
     */
    public ArrayList<Integer> headerPositions = null;
    public SelectionListener selectionListener = null;
    /**
     * Compared with each bound rule's name. A rule listed both in a top section and in its
     * category is highlighted in both places.
     */
    public String selectedRuleId = null;
    public RuleItemViewHolder currentHolder = null;

    public RuleListAdapter (final List<ActionDescriptor> rules) {
        this.rules = rules;
        buildItems ();
    }

    public final void buildItems ()
    {
        items = new ArrayList<Object> (rules);

        // Display order of the categories
        final ArrayList<DorneRioBuilder.ActionTriggerCategory> sortedCategories = new ArrayList<> ();
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Debug);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Featured);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Common);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Locked);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Composite);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.UserContext);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Apps);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Time);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Location);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Data);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Screen);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Sound);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Power);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Bluetooth);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Wifi);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Weather);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.System);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.More);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Wear);
        sortedCategories.add (DorneRioBuilder.ActionTriggerCategory.Plugins);


        // One comparator orders the items within a category and both top sections. Its collator
        // follows the selected locale, so names sort by that language's rules.
        final SortComparator sortComparator = new SortComparator (0);
        sortComparator.collator = Collator.getInstance (AppUtils.getSelectedLocale ());
        Collections.sort (items, new CategoryComparator (sortedCategories, sortComparator));
        final ArrayList<Object> timeBased = new ArrayList<> ();
        final ArrayList<Object> triggerType = new ArrayList<> ();

        headerPositions = new ArrayList<> ();
        Integer prevCategoryId = null;
        // Insert a header before the first item of every category
        for (int i = 0; i < getItemCount (); ++i) {
            final ActionDescriptor action = (ActionDescriptor) items.get (i);
            final DorneRioBuilder.ActionTriggerCategory category = action.getCategory ();
            final int categoryId = category.ordinal ();
            // Grouping works because the sort above leaves each category's items next to each
            // other.
            if (prevCategoryId != null && categoryId == prevCategoryId) {
                if (action.isTimeBased ())
                    timeBased.add (action);
                if (action.isTriggerType ())
                    triggerType.add (action);
                continue;
            }
            prevCategoryId = categoryId;
            final CategoryHeaderItem headerItem = new CategoryHeaderItem (category);
            items.add (i, headerItem);
            headerPositions.add (i);
        }

        // Flagged items are additionally listed in sections at the top of the list
        if (triggerType.size () > 0) {
            // The trigger-type section is built first and the time-based one is added above it.
            // The final top order is the Featured header, the time-based items, the Common header,
            // the trigger-type items, and then the categories.
            items.add (0, new CategoryHeaderItem (DorneRioBuilder.ActionTriggerCategory.Common));
            Collections.sort (triggerType, sortComparator);
            for (int i = triggerType.size () - 1; i >= 0; --i) {
                final Object rule = triggerType.get (i);
                // Inserting from last to first at index 1 keeps sorted order after the header.
                // Sorted [a, b] inserts b and then a, giving [H, a, b].
                items.add (1, rule);
            }
            // Existing headers move down by the section size plus its header. Headers [0, 4] with
            // two items become [3, 7], and the new header is then added at 0.
            shiftHeaderPositions (triggerType.size () + 1);
            headerPositions.add (0);
        }

        if (timeBased.size () > 0) {
            items.add (0, new CategoryHeaderItem (DorneRioBuilder.ActionTriggerCategory.Featured));
            Collections.sort (timeBased, sortComparator);
            for (int i = timeBased.size () - 1; i >= 0; --i) {
                final Object rule = timeBased.get (i);
                items.add (1, rule);
            }
            shiftHeaderPositions (timeBased.size () + 1);
            headerPositions.add (0);
        }
    }

    public final void shiftHeaderPositions (final int count)
    {
        if (headerPositions == null)
            return;
        for (int i = 0; i < headerPositions.size (); ++i) {
            final Integer position = headerPositions.get (i);
            headerPositions.set (i, position + count);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions recorded in headerPositions get type 1. Every other position is type 0.
        return (headerPositions.contains (position)) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure in binding is logged with its position and leaves the holder as it was.
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        try {
            final ActionDescriptor item = (ActionDescriptor) items.get (position);
            final int viewType = getItemViewType (position);
            if (1 == viewType) {
                final SimpleViewHolder headerHolder = (SimpleViewHolder) itemHolder;
                final String categoryDescription = item.getCategory ().getLocalizedName (holder.itemView.getContext ());
                ((TextView) headerHolder.itemView).setText (categoryDescription);
            } else if (viewType == 0) {
                final RuleItemViewHolder ruleHolder = (RuleItemViewHolder) itemHolder;
                ruleHolder.bind (item);
                // Selection is by name equality with selectedRuleId. When that is null, no row is
                // marked.
                boolean selected = item.getName ().equals (selectedRuleId);
                ruleHolder.setSelectedState (selected);
            }
        }
        catch (Exception ex) {
            AppLog.error ("Error getting view for rules list item {position=" + position + "}", ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        final Context ctx = parent.getContext ();
        // Only types 0 and 1 come from getItemViewType. Any other type would return null.
        if (viewType == 0) {
            final ListItemView itemView = new ListItemView (ctx);
            View.inflate (ctx, R.layout.view_builder_item, itemView);
            itemView.icon = (ImageView) itemView.findViewById (R.id.pctItemIcon);
            itemView.subtitle = (TextView) itemView.findViewById (R.id.txtItemText);
            itemView.title = (TextView) itemView.findViewById (R.id.txtItemDescription);
            itemView.image = (ImageView) itemView.findViewById (R.id.imgExpandDataDetails);
            final Resources res = ctx.getResources ();
            // Rule rows take the fixed list-item height from resources and fill the parent's
            // width.
            final int dimension = res.getDimensionPixelSize (R.dimen.trigger_action_list_item_height);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, dimension);
            itemView.setLayoutParams (layoutParams);
            holder = new RuleItemViewHolder (this, itemView);
        } else if (1 == viewType)  {
            final TextView headerView = new TextView (ctx);
            final int headerPadding = (int) ctx.getResources ().getDimension (R.dimen.padding_small);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams (layoutParams);
            headerView.setPadding (headerPadding, headerPadding, headerPadding, headerPadding);
            headerView.setBackgroundColor (Color.LTGRAY);
            headerView.setTextColor (Color.DKGRAY);
            // Headers are disabled and not clickable, so only rule rows respond to taps.
            headerView.setClickable (false);
            headerView.setEnabled (false);
            headerView.setTypeface (AppUtils3.getRobotoTypeface (ctx));
            holder = new SimpleViewHolder (headerView);
        }
        return holder;
    }

}
