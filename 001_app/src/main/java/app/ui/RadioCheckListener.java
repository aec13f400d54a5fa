/*
 * Handles check changes in the two radio groups of a GmailLabelEditor, chosen by kind, and ends
 * each with visit(null) on the editor's listener when one is set. Kind 0 reads the account from
 * the checked button's tag, starts a fresh selection with no label and reloads the labels. Any
 * other kind copies the label from the tag's GmailLabelValue onto the current selection.
 */
package app.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.data.GmailLabelValue;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener
{
    public final int kind;
	public final GmailLabelEditor owner;
    
    public RadioCheckListener(GmailLabelEditor owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public final void onCheckedChanged(RadioGroup rg, int checkedId)
    {
        switch (kind)
        {
            case 0:
            {
                RadioButton selectedRadioButton = (RadioButton) rg.findViewById(checkedId);
                // The account tag is read as text, and the label stays null until a label button
                // is checked.
                GmailLabelValue glv = new GmailLabelValue(selectedRadioButton.getTag().toString(), null);
                owner.selectedAccount = glv;
                owner.loadLabels();
                
                if (owner.listener != null)
                {
                    owner.listener.visit(null);
                }
                return;
            }
            default:
            {
                RadioButton selectedRadioButton = (RadioButton) rg.findViewById(checkedId);
                // Only the label changes, so the account chosen through kind 0 is kept; this
                // requires selectedAccount to be set already, as kind 0 does.
                owner.selectedAccount.label = ((GmailLabelValue) selectedRadioButton.getTag()).label;
                if (owner.listener != null)
                {
                    owner.listener.visit(null);
                }
                return;
            }
        }
        
    }
}
