/*
 * Stores list items and converts them to and from a tagged string, wrapping the whole list in
 * <List> tags and each item in <ListItem> tags. toString writes Persistable items through
 * serialize and other items through their own toString, while loadFromString splits the string
 * back into item strings and hands each to the subclass's parseItem. A null item is written as an
 * empty item tag, which loading skips, so nulls are not restored.
 */
package DorneRio.BaseClasses;

import app.data.Persistable;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.AppLog;

public abstract class ListContainer<LIST_ITEM_TYPE> extends ArrayList<LIST_ITEM_TYPE> {

    private static final long	serialVersionUID	= 1L;

    // Abstract methods

    public abstract Object parseItem(String serializedValue);

    // Constructors

    public ListContainer(boolean allowReordering) {
        // Kept only for isAllowReordering; nothing in this class reads it.
        m_allowReordering = allowReordering;
    }

    // Member fields
    private boolean	m_allowReordering;

    // Methods

    public final void loadFromString(String serializedItemList) {
        // Clearing first means a null or empty input leaves the list empty rather than keeping old
        // items.
        clear();

        // Check parameters
        if (null == serializedItemList || serializedItemList.length() <= 0) {
            return;
        }

        // Extract list string
        serializedItemList = AppHelpers.substringBetween("<List>", "</List>", serializedItemList);

        // Extract list item values
        ArrayList<String> elementList = new ArrayList<String>();

        int firstIndex = serializedItemList.indexOf("<ListItem>");
        while (firstIndex > -1) {
            // Extract the next item from the string
            String nextElementString = AppHelpers.substringBetween("<ListItem>", "</ListItem>",
                    serializedItemList);
            elementList.add(nextElementString);

            // Shorten the list string for next iteration
            firstIndex += 21; // length of "<ListItem>" plus "</ListItem>"
            firstIndex += nextElementString.length();
            serializedItemList = new String(serializedItemList.substring(firstIndex));
            // Find next item opening tag
            firstIndex = serializedItemList.indexOf("<ListItem>");
        }

        // Create list items
        for (String element : elementList) {
            // Empty item strings, including those written for null items, produce no entry.
            if (null == element || element.length() <= 0) {
                continue;
            }

            Object newItem = parseItem(element);
            if (null == newItem) {
                AppLog.warning("Failed loading item {" + element + "}");
            }

            @SuppressWarnings("unchecked")
            LIST_ITEM_TYPE parsedItem = (LIST_ITEM_TYPE)newItem;
            this.add(parsedItem);
        }
    }

    public final boolean isAllowReordering() {
        return m_allowReordering;
    }

    /**
     * Serializes the list into its tagged string form.
     * @return the serialized list
     */
    @Override
    public final String toString() {
        StringBuilder elements = new StringBuilder();

        elements.append("<List>");
        for (LIST_ITEM_TYPE item : this) {
            elements.append("<ListItem>");
            if (Persistable.class.isInstance(item)) {
                final Persistable persistableItem = (Persistable)item;
                elements.append(persistableItem.serialize());
            } else if (null != item) {
                elements.append(item.toString());
            }
            elements.append("</ListItem>");
        }

        elements.append("</List>");
        return elements.toString();
    }

}

// EOF
