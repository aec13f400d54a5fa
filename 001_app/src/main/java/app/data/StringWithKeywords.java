/*
 * Keeps a user string in which keywords are stored by internal id. It converts to and from the
 * tags shown while editing and expands bracketed ids into live values for display. Every
 * conversion loops over all keywords in KeywordRegistry.KEYWORDS. SerializableData.setFieldValue
 * stores read values through toInternalTags.
 */
package app.data;

import DorneRio.mainPackage.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import app.core.AppLog;
import app.core.PermissionsHelper;
import app.keyword.Keyword;
import app.keyword.KeywordRegistry;
import app.tasks.ActionUtils;

/**
 * Helper class that makes sure all new string values are (optionally)
 * processed for keywords conversion.
 */
public final class StringWithKeywords
{
    public String value;

    public StringWithKeywords()
    {
        value = "";
    }

    /**
     * Leaves value null, unlike the no-argument constructor, so toString then returns null.
     */
    public StringWithKeywords(int i)
    {
    }

    public String toString()
    {
        return value;
    }

    public String toDisplayTags()
    {
        String output = value;
        
        for ( Keyword keyword : KeywordRegistry.KEYWORDS )
        {
            // replaceAll treats each id as a regular expression, whereas toInternalTags replaces
            // tags as plain text.
            output = output.replaceAll(keyword.getId(), keyword.getTag());
        }

        AppLog.verbose("StringWithKeywords:convertStringToDisplayTags {input=\"" + value + "\", output=\"" + output + "\"}");

        return output;
    }
    
    public static String toInternalTags(String value)
    {
        String output = value;
        
        for ( Keyword keyword : KeywordRegistry.KEYWORDS )
        {
            output = output.replace(keyword.getTag(), keyword.getId());
        }
        
        AppLog.verbose("StringWithKeywords:convertDisplayStringToInternalTags {input=\"" + value + "\", output=\"" + output + "\"}");
        
        return output;
    }

    /**
     * Returns a copy of the value with each "[id]" expanded and leaves the stored value unchanged.
     * For example, with a keyword X whose value is "42", "[X] left" becomes "42 left".
     */
    public String getDisplayValue(Context context)
    {
        String outputStr = value;
        int listSize = KeywordRegistry.KEYWORDS.size();
        String[] listOfKeywords = new String[listSize];
        
        for ( int counter = 0; counter < KeywordRegistry.KEYWORDS.size(); counter++ )
            listOfKeywords[counter] = KeywordRegistry.KEYWORDS.get(counter).getId();

        for ( int counter = 0; counter < listSize; counter++ )
        {
            // Builds the literal "[id]" to look for and a matching regular expression with escaped
            // brackets for the replacement.
            String placeHolder = ActionUtils.appendTwo(new StringBuilder("["), listOfKeywords[counter], "]");

            String replacePlaceholder = ActionUtils.appendTwo(new StringBuilder("\\["), listOfKeywords[counter], "\\]");
               
            // Presence is tested on the stored value, while replacements accumulate in outputStr.
            if ( value.contains(placeHolder) )
            {
                try
                {
                    // The replacement defaults to the bracketed not-granted text. The live value
                    // is used only when every required permission is held, and a null permission
                    // list counts as no permissions required.
                    String replacement = "[" + context.getString(R.string.required_permission_not_granted) + "]";
                    boolean hasAllPermissions = true;
                    Keyword keyword = KeywordRegistry.KEYWORDS.get(counter);
                    ArrayList permissionsArray = keyword.getRequiredPermissions(); 
                    
                    if ( permissionsArray != null )
                    {
                        for ( Iterator iterator = permissionsArray.iterator(); iterator.hasNext();)
                        {
                            hasAllPermissions &= PermissionsHelper.hasPermission(context, (String) iterator.next());
                        }
                    }
                    
                    if ( hasAllPermissions )
                        replacement = keyword.getValue(context);
                    
                    // Keyword values are inserted literally
                    outputStr = outputStr.replaceAll(replacePlaceholder, Matcher.quoteReplacement(replacement));
                }
                catch(Exception e)
                {
                    // A keyword whose value lookup throws is logged, and its placeholder stays as
                    // written.
                    AppLog.error("Error getting keyword value {tag=" + listOfKeywords[counter] + "}", e);
                }
            }
        }
        
        AppLog.verbose("StringWithKeywords" + " value={" + outputStr + "}");

        return outputStr;
    }
}
