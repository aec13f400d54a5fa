/*
 * Editable property describing an Android Intent to launch as an activity or a broadcast, kept as
 * separate action, data, category, package, component, MIME type, extras and flags fields.
 * buildIntent assembles an Intent from those fields; serialize stores the intent type name, a tab,
 * and the Intent's URI form, and deserialize splits that string and reads the fields back from
 * Intent.parseUri. The plain setters call notifyValueChanged, while putExtra, removeExtra and
 * replaceExtra change the Bundle without notifying. validate requires an action, an intent that
 * can be built, and no extras unless allowExtras is on.
 */
package DorneRio.Views;

import DorneRio.BaseClasses.PropertyField;
import DorneRio.BaseClasses.ValidationResult;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URISyntaxException;

public class LaunchIntentCustomField extends PropertyField {
	
	private IntentType intentType = IntentType.Activity;
	
	private String action = null;
	private String data = null;
	private String category = null;
	private String packageName = null;
	private String component = null;
	private String mimeType = null;
	private Bundle extras = null;
	private int flags = 0;
	
	private boolean allowExtras;
	
	@Override
	protected PropertyEditor createEditor( Context context ) {
		return new LaunchIntentEditor(context);
	}

	@Override
	public String serialize() {
		Intent intent = buildIntent();
		if( intent != null ) {
		    // The type name and the URI are separated by a tab, which deserialize splits on, for
		    // example "Broadcast", a tab, then the URI text.
		    String value = intentType.name() + "\t" + intent.toUri(0);
			LogServices.verbose("LAUNCH INTENT VALUE: " + value );
			return value;
		}
		
		// There is no value to store when no intent can be built, for example when the action is
		// empty.
		return null;
	}

	@Override
	public void deserialize(String serializedValue) {
		if( serializedValue != null ) {
			String[] tokens = serializedValue.split("\t");
			// Any string that does not split into exactly two parts is ignored, and the fields
			// keep their current values.
			if( tokens.length == 2 ) {				
				try {
				    // An unknown type name throws here and is caught below, so none of the fields
				    // change.
				    intentType = IntentType.valueOf( tokens[0] );
				    
					Intent intent = Intent.parseUri(tokens[1], 0);
					if( intent != null ) {
						action = intent.getAction();
						
						if( intent.getCategories() != null )
							category = intent.getCategories().iterator().next();
						
						if( intent.getData() != null )
							data = intent.getDataString();
						
						packageName = intent.getPackage();
						
						if( intent.getComponent() != null )
							component = intent.getComponent().flattenToString();
						
						mimeType = intent.getType();
						
						extras = intent.getExtras();
						
						flags = intent.getFlags(); 
					}
				} catch( URISyntaxException use ) {
					LogServices.error("Error parsing intent from URI", use);
				} catch( Exception e ) {
					LogServices.error("Error parsing launch intent info (" + serializedValue + ")", e);
				}
			}
		}
	}
	
	public Intent buildIntent() {
		if( action == null || action.length() == 0 )
			return null;
		
		try {
			Intent intent = new Intent(action);
			
			// Data and type are set together because Intent.setData clears the type and setType
			// clears the data; setting them one after the other would lose one of them.
			if( data != null && data.length() > 0 &&
					mimeType != null && mimeType.length() > 0 )
				intent.setDataAndType(Uri.parse(data), mimeType);
			else if( data != null && data.length() > 0 )
				intent.setData(Uri.parse(data));
			else if( mimeType != null && mimeType.length() > 0 )
				intent.setType(mimeType);
			
			if( category != null && category.length() > 0 )
				intent.addCategory(category);
			
			if( packageName != null && packageName.length() > 0 )
				intent.setPackage(packageName);
			
			if( component != null && component.length() > 0 ) {
				// a component without '/' holds only the class name
				String[] tokens = component.split("/");
				// A bare class name is used only when a package is set; package "com.example" with
				// ".Main" becomes "com.example.Main". Without a package, the component is skipped.
				if( tokens.length == 1 && TextUtils.isEmpty(packageName) == false )
					intent.setComponent( new ComponentName(packageName,
							component.startsWith(".") ? packageName + component : component ));
				else if( tokens.length == 2 ) 
					intent.setComponent( new ComponentName(tokens[0],
							tokens[1].startsWith(".") ? tokens[0] + tokens[1] : tokens[1]));
			}
			
			if( extras != null && extras.size() > 0 )
				intent.putExtras(extras);
				
			// A flags value of 0 leaves the Intent's default flags untouched.
			if( flags != 0 )
			    intent.setFlags(flags);
				
			return intent;
		} catch( Exception e ) {
			LogServices.error("Error building intent from properties", e);
			// Any failure while building, such as a bad URI, returns null, and validate reports it
			// as an invalid intent.
			return null;
		}
	}
	
	/**
	 * allowExtras is read only by validate, but it still notifies so the result can be checked
	 * again.
	 */
	public void setAllowExtras( boolean allow ) {
		allowExtras = allow;
		notifyValueChanged(); 
	}
	
	public ValidationResult validate() {
		if( action == null || action.trim().length() == 0 ) {
			return new ValidationResult(false, false, R.string.launch_intent_validation_error_no_action_name);
		} else {
			Intent intent = buildIntent();
			if( intent == null )
				return new ValidationResult(false, false, R.string.launch_intent_validation_error_invalid_intent);
			else if( intent.getExtras() != null && intent.getExtras().size() > 0 ) {
				if( !allowExtras )
					return new ValidationResult(false, false, R.string.launch_intent_validation_error_invalid_extras);
			}
		}
		return ValidationResult.success();
	}
	
	/** Getters & setters */

	public String getAction() {
		return action;
	}

	public String getCategory() {
		return category;
	}

	public String getComponent() {
		return component;
	}

	public String getData() {
		return data;
	}

	public Bundle getExtras() {
		return extras;
	}

	public int getFlags() {
		return flags;
	}
	
	public IntentType getIntentType() {
		return intentType;
	}
	
	public String getType() {
		return mimeType;
	}

	public String getPackage() {
		return packageName;
	}

	/**
	 * clazzValue is parsed according to clazzType. For example, Integer with "abc" throws
	 * NumberFormatException and returns false. A type not listed adds nothing but still returns
	 * true.
	 */
	public boolean putExtra(String name, Class<?> clazzType, String clazzValue) {
		if( name == null || name.trim().length() == 0 || 
				clazzType == null || clazzValue == null )
			return false;
		
		boolean success = true;
		
		// The Bundle is created before parsing, so a failed parse can leave an empty Bundle
		// behind.
		if( extras == null )
			extras = new Bundle();
		
		try {
			if( String.class.equals(clazzType))
				extras.putString(name, clazzValue);
			else if( Integer.class.equals(clazzType) )
				extras.putInt(name, Integer.valueOf(clazzValue));
			else if( Boolean.class.equals(clazzType) )
				extras.putBoolean(name, Boolean.valueOf(clazzValue));
			else if( Double.class.equals(clazzType) )
				extras.putDouble(name, Double.valueOf(clazzValue));
			else if( Float.class.equals(clazzType) )
				extras.putFloat(name, Float.valueOf(clazzValue));
			else if( Long.class.equals(clazzType) )
				extras.putLong(name, Long.valueOf(clazzValue));
			else if( Short.class.equals(clazzType) )
				extras.putShort(name, Short.valueOf(clazzValue));				
		} catch( NumberFormatException nfe ) {
			success = false;
		} catch( Exception e ) {
			success = false;
			LogServices.warning("Unexpected error when setting intent extra", e);
		}
		
		return success;
	}
	
	public void removeExtra(String name) {
		if( extras != null ) {
			extras.remove(name);
			// An emptied Bundle is reset to null, so buildIntent and validate treat it as having
			// no extras.
			if( extras.size() == 0 )
				extras = null;
		}
	}
	
	/**
	 * The old key is removed first so that renaming does not leave it behind. If putExtra then
	 * fails, the old extra is already gone.
	 */
	public boolean replaceExtra(String nameToReplace, String newName, Class<?> clazzType, String newValue ) {
		if( extras != null ) {
			extras.remove(nameToReplace);
		} else {
			extras = new Bundle();
		} 
		
		return putExtra(newName, clazzType, newValue);
	}
	
	public void setAction(String action) {
		this.action = action;
		notifyValueChanged();
	}

	public void setCategory(String category) {
		this.category = category;
		notifyValueChanged();
	}

	public void setComponent(String component) {
		this.component = component;
		notifyValueChanged();
	}

	public void setData(String data) {
		this.data = data;
		notifyValueChanged();
	}

	public void setFlags(int flags) {
		this.flags = flags;
		notifyValueChanged();
	}
	
	public void setIntentType(IntentType intentType) {
		this.intentType = intentType;
		notifyValueChanged();
	}
	
	public void setType(String type) {
		this.mimeType = type;
		notifyValueChanged();
	}
	public void setPackage(String packageName) {
		this.packageName = packageName;
		notifyValueChanged();
	}

	public enum IntentType {
	    Activity, Broadcast;
	}
}
