/*
 * Message-statistics item joining one contact's details with three message groups: sent, read and
 * unread. The constructor routes each part through a setter that rejects null, so the flat
 * accessors can forward to the parts without checks. Counts and contact values live in those
 * shared part objects, not in copies held here.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.message.ContactInfo;
import com.intel.context.item.message.LastMessages;

/**
 * Message item.
 */
public final class Message extends Item {

    /**
     * Gson serializes these fields under the annotated keys, so the JSON stays the same if a Java
     * field is renamed.
     */
    @SerializedName("contactInfo")
    private ContactInfo mContactInfo;

    @SerializedName("sentMessages")
    private LastMessages mSentMessages;

    @SerializedName("readMessages")
    private LastMessages mReadMessages;

    @SerializedName("unreadMessages")
    private LastMessages mUnreadMessages;

    /**
     * Parts are set in the order contact, sent, read, unread, and a null in any of them throws
     * IllegalArgumentException. The three groups share one type, so swapped arguments compile
     * without error.
     */
    public Message(ContactInfo contactInfo, LastMessages sentMessages,
    		LastMessages readMessages, LastMessages unreadMessages) {
    	setContactInfo(contactInfo);
    	setSentMessages(sentMessages);
    	setReadMessages(readMessages);
    	setUnreadMessages(unreadMessages);
    }
    
    /**
     * Replacing a part later keeps the non-null rule that the phone and name accessors depend on.
     */
    public void setContactInfo(ContactInfo contactInfo) {
    	if (contactInfo == null){
    		throw new IllegalArgumentException("Message 'contactInfo' parameter can not be null");
    	}
    	this.mContactInfo = contactInfo;
    }
    
    public void setSentMessages(LastMessages sentMessages) {
    	if (sentMessages == null){
    		throw new IllegalArgumentException("Message 'sentMessages' parameter can not be null");
    	}
    	this.mSentMessages = sentMessages;
    }
    
    public void setReadMessages(LastMessages readMessages) {
    	if (readMessages == null){
    		throw new IllegalArgumentException("Message 'readMessages' parameter can not be null");
    	}
    	this.mReadMessages = readMessages;
    }
    
    public void setUnreadMessages(LastMessages unreadMessages) {
    	if (unreadMessages == null){
    		throw new IllegalArgumentException("Message 'unreadMessages' parameter can not be null");
    	}
    	this.mUnreadMessages = unreadMessages;
    }
    
    public LastMessages getUnreadMessages() {
    	return mUnreadMessages;
    }
    
    public LastMessages getSentMessages() {
    	return mSentMessages;
    }
    
    public LastMessages getReadMessages() {
    	return mReadMessages;
    }
    
    public String getPhoneNumber() {
    	return mContactInfo.getPhoneNumber();
    }
    
    public void setPhoneNumber(String phoneNumber) {
    	// Writes into the ContactInfo object that was passed in, so other holders of it see the
    	// new number.
    	mContactInfo.setPhoneNumber(phoneNumber);
    }
    
    public String getContactName(){
    	return mContactInfo.getName();
    }
    
    public void setContactName(String contactName){
    	mContactInfo.setName(contactName);
    }
    
    /**
     * Each total reads the quantity of its own group. Setting one total changes only that group:
     * setting the unread total to 3 leaves the sent and read counts as they were.
     */
    public int getTotalMessagesUnread(){
    	return mUnreadMessages.getQuantity();
    }
    
    public void setTotalMessagesUnread(int totalMessages) {
    	mUnreadMessages.setQuantity(totalMessages);
    }
    
    public int getTotalMessagesSent(){
    	return mSentMessages.getQuantity();
    }
    
    public void setTotalMessagesSent(int totalMessages) {
    	mSentMessages.setQuantity(totalMessages);
    }
    
    public int getTotalMessagesRead(){
    	return mReadMessages.getQuantity();
    }
    
    public void setTotalMessagesRead(int totalMessages) {
    	mReadMessages.setQuantity(totalMessages);
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.MESSAGE.getIdentifier();
    }
}
