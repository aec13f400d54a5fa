/*
 * Holds a Gmail account and label pair and stores them as "account@@@label" text. Label details
 * are resolved by querying the Gmail labels content provider for that account. getDisplayName
 * builds on getLabelAttribute by reading the label's "name" column. SerializableData.setFieldValue
 * fills fields of this type through deserialize.
 */
package app.data;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.core.AppHelpers;
import app.core.AppLog;

public final class GmailLabelValue
{
    public String account;
    public String label;

    public GmailLabelValue(String accountValue, String labelValue)
    {
        this.account = accountValue;
        this.label = labelValue;
    }

    public GmailLabelValue()
    {
    }
    
    public String toString()
    {
        // A null account or label is written as the text "null", which deserialize maps back to
        // null.
        return account + "@@@" + label;
    }
    
    public void deserialize(String serializedValue)
    {
        if ( serializedValue == null )
            return;

        // A null argument leaves the object unchanged. The mask text that SerializableData writes
        // for sensitive fields clears both parts.
        if ( "[_-_]".compareTo(serializedValue) == 0 )
        {
            account = null;
            label = null;
        }
        else
        {
            // The text is expected to hold one "@@@" separator, with the account before it and the
            // label after it.
            String tokens[] = serializedValue.split("@@@");
            if ( "null".compareTo(tokens[0]) != 0 )
                account = tokens[0];
            else
                account = null;
                
            // The text "null" maps back to null for the account and the label.
            if ( "null".compareTo(tokens[1]) != 0 )
                label = tokens[1];
            else
                label = null;
        }
    }
    
    /**
     * @return string with account name and label name together
     */
    public String getDisplayName(Context context)
    {
        // Without an account, the not-selected text is returned and no query is made.
        if ( account == null )
        {
            return AppHelpers.getStringResource(R.string.new_gmail_trigger_account_not_selected);
        }
        
        String labelName = getLabelAttribute(context, "name");
        
        if ( labelName == null )
        {
            labelName = AppHelpers.getStringResource(R.string.new_gmail_trigger_label_not_selected);
        }
        
        // The two parts are joined with a single backslash, e.g. account "a" and label name
        // "Inbox" give "a\Inbox".
        return account + "\\" + labelName;
    }

    public String getLabelAttribute(Context context, String attribute) 
    {
        if (null == label)
        {
            return null;
        }

        // Each call runs a fresh query and scans the rows in order. The label is matched against
        // the canonicalName column, and the requested column of the first matching row is
        // returned.
        Uri labelsUri = Uri.parse("content://com.google.android.gm/" + account + "/labels");
        Cursor c = context.getContentResolver().query(labelsUri, null, null, null, null);
        
        if (null != c)
        {
            int nameIndex = c.getColumnIndex("canonicalName");
            int valueIndex = c.getColumnIndex(attribute);
            while (c.moveToNext())
            {
                if (c.getString(nameIndex).compareTo(label) == 0)
                {
                    String value = c.getString(valueIndex);

                    AppLog.verbose(
                            new StringBuilder("NewGmailTrigger: ")
                                    .append(account).append(":")
                                    .append(label).append(":")
                                    .append(attribute).append("=")
                                    .append(value).toString());

                    // The cursor is closed both on a match and after a full scan with no match.
                    c.close();
                    return value;
                }
            }

            c.close();
        }

        // Reached when the query gives no cursor or no row matches, so the result is null.
        AppLog.warning("Gmail label attribute not found (" + account + ":" + label + ":" + attribute + ")");

        return null;
    }
}
