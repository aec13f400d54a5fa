/*
 * Placeholder action descriptor that stands for a category heading: it reports itself unavailable,
 * carries only its category, and returns a fixed name, zero resources and null for its value and
 * icons. Under CategoryComparator it falls into its own category's group, and a kind 0
 * SortComparator titles it "CATEGORY HEADER" because its description resource is 0.
 */
package app.ui;

import DorneRio.BaseClasses.DorneRioBuilder;

import app.data.ActionDescriptor;

public final class CategoryHeaderItem extends ActionDescriptor {
	public final DorneRioBuilder.ActionTriggerCategory category;

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getName() {
		return "CATEGORY HEADER";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public int getDescriptionResource() {
		return 0;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public DorneRioBuilder.ActionTriggerCategory getCategory() {
		return category;
	}

	@Override
	public Integer getIconResource() {
		return null;
	}

	@Override
	public Integer getSmallIconResource() {
		return null;
	}

	public CategoryHeaderItem(DorneRioBuilder.ActionTriggerCategory category) {
		this.category = category;
	}

}
