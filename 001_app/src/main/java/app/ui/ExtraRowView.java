/*
 * Edits one launch intent extra as a name, a type picked from a spinner and a text value. The
 * constructor inflates the row and wires the remove button, both text fields and the spinner to
 * listener objects, which react to user changes. The getters re-read the widgets on every call
 * instead of caching values. The valid flag is set from outside and only takes effect on screen
 * when updateBackground is called.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.core.AppLog;
import app.listeners.ItemSelectionListener;
import app.listeners.MultiTextWatcher;
import app.automation.ui.ActionClickListener;

public final class ExtraRowView extends FrameLayout {

    public final LaunchExtrasEditor listener;
    public final IntentEditorHost parentEditor;
    public Class valueType = String.class;
    public boolean valid;

    public ExtraRowView(Context context, IntentEditorHost parentEditor, LaunchExtrasEditor listener) {
        super(context);
        
        //Inflate view and set listeners
        inflate(context, R.layout.view_launch_intent_extra, this);
        // Inflation has to come first, because these lookups find the row's own children. The
        // numeric arguments tell each shared listener class which action this row needs.
        findViewById(R.id.btnRemoveLaunchIntentExtra).setOnClickListener(new ActionClickListener(this, 9));
        ((EditText)findViewById(R.id.txtExtraName)).addTextChangedListener(new ExtraNameWatcher(this));
        ((EditText)findViewById(R.id.txtExtraValue)).addTextChangedListener(new MultiTextWatcher(this, 6));
        ((Spinner)findViewById(R.id.spinExtraType)).setOnItemSelectedListener(new ItemSelectionListener(this, 2));
        
        
        //Set Members
        this.listener = listener;
        this.parentEditor = parentEditor;
        // A new row starts invalid, so the call below gives it the invalid background until its
        // contents are checked.
        valid = false;
        
        updateBackground();
        
    }
    
    /**
     * @return the name of the extra entered in the view
     */
    public String getExtraName() {
        EditText txtExtraName = (EditText)findViewById(R.id.txtExtraName); 
        String name = txtExtraName.getText().toString();
        return name;
    }
    
    /**
     * The spinner text is treated as a simple class name in java.lang, so a selection of "Integer"
     * resolves to java.lang.Integer. If the selection is null or names no such class, the error is
     * logged and String.class is returned instead.
     */
    public Class getExtraType() {
        Class returnType = String.class;
        Spinner spinType = (Spinner)findViewById(R.id.spinExtraType);
        try {
            returnType = Class.forName("java.lang." + spinType.getSelectedItem().toString());
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting extra type from view", e);
        }
        
        return returnType;
    }
    
    /**
     * @return the value of the extra entered in the view, or null if it could not be read
     */
    public String getExtraValue() {
        // Any failure while reading the field is logged and leaves value as null, which callers
        // must handle.
        EditText txtExtraValue = null;
        String value = null;
        try {
            txtExtraValue = (EditText)findViewById(R.id.txtExtraValue);
            value = txtExtraValue.getText().toString();
        } catch (Exception e) {        
            AppLog.log(LogServices.LogSeverity.Error, "Error getting extra value from view", e);
        }
        return value;
    }
    
    /**
     * The background reflects valid only at the moment this runs, so callers must call it again
     * after changing the flag.
     */
    public void updateBackground() {
        View rootView = findViewById(R.id.layoutLaunchIntentExtraRoot);
        if (valid) {
            rootView.setBackgroundResource(R.drawable.shape_launch_intent_extra_background);
        } else {
            rootView.setBackgroundResource(R.drawable.shape_launch_intent_extra_background_invalid);
        }
    }
}
