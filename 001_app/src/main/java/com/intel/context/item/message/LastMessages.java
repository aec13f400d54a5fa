package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * <code>LastMessages</code> holds the requested quantity of last messages
 * and the list of those messages.
 */
public class LastMessages {

	@SerializedName("quantity")
    /**
     * Number of messages to return
     */
    private Integer mQuantity = null;
    @SerializedName("lastMessages")
    /**
     * The last Incoming messages
     */
    private List<MessageInfo> mLastMessages = null;

    /**
     * Quantity is boxed, but the constructor and the int setter always store a value, so
     * getQuantity cannot unbox null.
     */
    public LastMessages(int quantity) {
		setQuantity(quantity);
	}
    
    /**
	 * Set the 'quantity' field to retrieve the last 'quantity' messages
	 * 
	 * @param quantity
	 *            number of messages to retrieve
	 */
    public final void setQuantity(int quantity) {
        // No range check: zero or negative values are stored as given.
        this.mQuantity = quantity;
    }

	/**
	 * Get the quantity of last "quantity" messages
	 */
    public final int getQuantity() {
        return mQuantity;
    }

	/**
	 * Set the lastMessages field
	 * 
	 * @param lastMessages
	 */
    public final void setLastMessages(List<MessageInfo> lastMessages) {
        // Stores the caller's list reference, so later changes to that list show through here.
        // Passing null makes getLastMessages throw again.
        this.mLastMessages = lastMessages;
    }

    /**
     * @return the lastMessages
     * @throws NoSuchElementException
     *             when this information is not available
     */
    public final List<MessageInfo> getLastMessages() {
        // Only null counts as unavailable. An empty list is returned normally.
        if (mLastMessages == null) {
            throw new NoSuchElementException("lastMessages Unavailable");
        }
        return mLastMessages;
    }
}
