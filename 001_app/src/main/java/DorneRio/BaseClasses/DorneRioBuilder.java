/*
 * Base for builders that each create one kind of item (BUILT_TYPE) and describe it for selection.
 * Each builder supplies a raw name, localized resource IDs, a category, and whether it is
 * available. Optional hooks have defaults: no locked feature, no required packages, not premium
 * and not hidden. ActionTriggerCategory maps each category to a localized name, and hasFeature
 * gives subclasses a device hardware-feature check through the app context.
 */
package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LocalizationServices;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.content.Context;


import java.util.ArrayList;

//*******************************************************************************************************************
public abstract class DorneRioBuilder<BUILT_TYPE>
{
//=================================================================================================================
	/*
	 * Gets raw resource name
	 */
	public abstract String getName();
	
//=================================================================================================================
	/*
	 * Gets resource ID of localized name
	 */
	public abstract int getNameResId();

//=================================================================================================================
	/*
	 * Gets resource ID of localized description
	 */
	public abstract int getDescriptionResId();
	
//=================================================================================================================
	/*
	 * Gets resource ID of localized help message
	 */
	public abstract Integer getHelpMessageResId();
	
//=================================================================================================================
	public VersionConfig.LockedFeature getLockedFeature()
	{
		// Default: not locked
		return null;
	}
	
//=================================================================================================================
	public boolean isFeatureLocked()
	{
		// A builder with no locked feature is never locked. Otherwise AppUtils3.isFeatureLocked decides.
		return ( getLockedFeature() != null ) ? app.core.AppUtils3.isFeatureLocked( getLockedFeature() ) : false;
	}
	
//=================================================================================================================
	public ArrayList<String> getRequiredPackages()
	{
		// Callers must handle the null that this default returns for builders that don't override
		// it.
		return null;
	}
	
//=================================================================================================================
	public abstract BUILT_TYPE build();
	
//=================================================================================================================
	public abstract ActionTriggerCategory getCategory();
	
//=================================================================================================================
	public abstract Integer getSummaryResId();
	
//=================================================================================================================
	public boolean isPremium()
	{
		return false;
	}
	
//=================================================================================================================
	public boolean isHidden()
	{
		return false;
	}
	
//=================================================================================================================
	public abstract boolean isAvailable();
	
//=================================================================================================================
	public enum ActionTriggerCategory
	{
    	/**
    	 * Constant order matters, because getLocalizedName indexes a string array by ordinal for
    	 * every constant up to Featured.
    	 */
    	Common,
    	More,
    	Locked,
    	Plugins,
    	Wear,
    	Featured,
    	Data,
    	Location,
    	Screen,
    	Apps,
    	Sound,
    	Bluetooth,
    	System,
    	Weather,
    	Power,
    	Time,
    	Wifi,
    	PhoneAndMessaging,
    	Composite,
    	UserContext,
    	Debug;
		
		/**
		 * The method returns the localized category name and falls back to the raw enum name when
		 * a lookup throws.
		 */
		public String getLocalizedName( Context insContext )
		{
			String loCategoryName = name();
			
			try
			{
				LogServices.verbose( "Getting category name [" + name() + "," + LocalizationServices.getLocale().getDisplayName() + "]" );
				
				// For example, Wear has ordinal 4 and reads element 4 of the array. This needs the
				// array to hold at least six entries in the same order as the enum.
				if ( ordinal() <= Featured.ordinal() )
				{
					String[] lasCategoryNames = insContext.getResources().getStringArray( R.array.action_trigger_category_names );
					loCategoryName = lasCategoryNames[ ordinal() ];
				}
				else if ( this.equals( Data ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_data );
				}
				else if ( this.equals( Location ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_location );
				}
				else if ( this.equals( Screen ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_screen );
				}
				else if ( this.equals( Apps ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_apps );
				}
				else if ( this.equals( Sound ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_sound );
				}
				else if ( this.equals( Bluetooth ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_bluetooth );
				}
				else if ( this.equals( System ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_system );
				}
				else if ( this.equals( Weather ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_weather );
				}
				else if ( this.equals( Power ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_power );
				}
				else if ( this.equals( Time ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_time );
				}
				else if ( this.equals( Wifi ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_wifi );
				}
				else if ( this.equals( PhoneAndMessaging ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_phone_and_messaging );
				}
				else if ( this.equals( Composite ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_composite );
				}
				else if ( this.equals( UserContext ) )
				{
					loCategoryName = insContext.getString( R.string.action_trigger_category_user_context );
				}
				else
				{
					// Debug, and any constant added later without its own branch, is shown as its
					// bracketed raw name, such as "[Debug]".
					loCategoryName = "[" + name() + "]";
				}
			}
			catch ( Exception loException )
			{
            	// Any failure, including an array shorter than expected, leaves the raw enum name
            	// as the result.
            	LogServices.error( "Error getting category name [" + name() + "," + LocalizationServices.getLocale().getDisplayName() + "]", loException );
            	loCategoryName = name();
            }
			
			return loCategoryName;
		}
	}
	
//=================================================================================================================
	public boolean hasFeature( String isFeature )
	{
		// With no app context, every feature reads as missing.
		if ( AppContextHolder.appContext == null )
		{
			return false;
		}
		
		// Each missing feature is logged at info level before false is returned.
		if ( ! AppContextHolder.appContext.getPackageManager().hasSystemFeature( isFeature ) )
		{
			LogServices.info( this.getClass().getSimpleName() + ": Device doesn't have hardware feature " + isFeature );
			return false;
		}
		
		return true;
	}
	
}
//*******************************************************************************************************************
