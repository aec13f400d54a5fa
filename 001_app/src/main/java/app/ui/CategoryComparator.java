/*
 * Orders action descriptors first by where their category sits in a supplied category list, then,
 * within one category, by a fallback comparator. Equal categories are detected by ordinal, so two
 * items of the same category never consult categoryOrder.
 */
package app.ui;

import DorneRio.BaseClasses.DorneRioBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import app.core.AppUtils;
import app.data.ActionDescriptor;

public final class CategoryComparator implements Comparator {
	public final ArrayList categoryOrder;
	public final Comparator fallbackComparator;

	@Override
	public int compare(Object o1, Object o2) {
		final ActionDescriptor action = (ActionDescriptor) o1;
		final ActionDescriptor anotherAction = (ActionDescriptor) o2;

		final DorneRioBuilder.ActionTriggerCategory category = action.getCategory();
		final DorneRioBuilder.ActionTriggerCategory otherCategory = anotherAction.getCategory();

		final int result;
		// items of different categories are ordered by the position of their category
		if (category.ordinal() != otherCategory.ordinal()) {
			// indexOf gives -1 for a category missing from categoryOrder, so such items sort
			// before every listed category. With order [B, A], an A item (index 1) against a B
			// item (index 0) compares 1 to 0 and goes after it.
			final int categoryIndex = categoryOrder.indexOf(category);
			final int otherCategoryIndex = categoryOrder.indexOf(anotherAction.getCategory());
			final Integer categoryIndexObject = categoryIndex;
			result = categoryIndexObject.compareTo(otherCategoryIndex);
		} else {
			// Within one category the whole decision is delegated, for example to a SortComparator
			// that orders by title.
			result = fallbackComparator.compare(action, anotherAction);
		}
		return result;
	}

	/**
	 * The list is stored without copying, so later changes to it change the ordering.
	 */
	public CategoryComparator(ArrayList categoryOrder, SortComparator fallbackComparator) {
		this.categoryOrder = categoryOrder;
		this.fallbackComparator = fallbackComparator;
		final Locale selectedLocale = AppUtils.getSelectedLocale();
		Collator.getInstance(selectedLocale);
	}
}
