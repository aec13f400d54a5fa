/*
 * Answers build-variant questions from boolean resources, falling back to a per-flag default when
 * a resource or the app context is unavailable. Store flags are checked in a fixed order. A free
 * flag decides whether features can be locked, and isFeatureLocked looks for SHA-1 hashes of the
 * user identity or device id plus the feature name inside a stored unlock string. A debug file in
 * the app's external files directory switches on debug mode and can supply key=value overrides.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;
import DorneRio.BaseClasses.DorneRioUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.LicenseManager;
import app.core.PermissionsHelper;
import app.core.PointsManager;
import app.core.RulesMarketServices;
import app.tasks.ActionUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class VersionConfig {

	/**
	 * Contains optional controlled feature locking information. used in conjuction with
	 * {@link VersionConfig#isFeatureLocked(LockedFeature) VersionConfig.isFeatureLocked} method
	 */
	public enum LockedFeature {
		CalendarTrigger, 
		CompositeOrTrigger, 
		CompositeAndTrigger, 
		SensorTrigger, 
		RecurringEventTrigger, 
		CompositeAction, 
		EnableDisableScreenLockAction, 
		CopyRule,
		RuleActivePeriod,
		CancelDelayedExecutionByTrigger,
		CellIdTriggerUnlimitedLocations,
		;

		/**
		 * Reads row this.ordinal() of featureDisplayInfo: column 0 is the title string resource, 1
		 * the description and 2 the icon. CopyRule, whose ordinal is 7, reads the row marked 8. A
		 * constant added without a matching row throws ArrayIndexOutOfBoundsException.
		 */
		public String getTitle() {
			return DorneRioUtils.getResourceString(featureDisplayInfo[this.ordinal()][0]);
		}
		
		public String getDisplayName() {
			return getTitle();
		}

		public String getDescription() {
			return DorneRioUtils.getResourceString(featureDisplayInfo[this.ordinal()][1]);
		}
		
		/**
		 * Returns the drawable resource id itself, not a loaded drawable.
		 */
		public int getIconResource() {
			return featureDisplayInfo[this.ordinal()][2];
		}
	}
	
	/**
	 * Rows must follow LockedFeature declaration order. The row markers count from 1, while
	 * ordinal() counts from 0.
	 */
	private static int[][] featureDisplayInfo = new int[][] {
		/* 1 */{R.string.trigger_display_name_calendar_trigger, R.string.trigger_desc_calendar_trigger_default, R.drawable.ic_trigger_calendar},
		/* 2 */{R.string.trigger_display_name_composite_or_trigger, R.string.trigger_desc_composite_or_trigger_default, R.drawable.ic_trigger_composite_or},
		/* 3 */{R.string.trigger_display_name_composite_and_trigger, R.string.trigger_desc_composite_and_trigger_default, R.drawable.ic_trigger_composite_and},
		/* 4 */{R.string.trigger_display_name_sensor_trigger, R.string.trigger_desc_sensor_trigger_default, R.drawable.ic_trigger_sensor},
		/* 5 */{R.string.trigger_display_name_recurring_event_trigger, R.string.trigger_desc_recurring_event_trigger_default, R.drawable.ic_trigger_recurring_event},
		/* 6 */{R.string.action_display_name_composite_action, R.string.action_desc_composite_action_default, R.drawable.ic_action_composite},
		/* 7 */{R.string.action_display_name_enable_disable_screen_lock_action, R.string.action_desc_enable_disable_screen_lock_action_default, R.drawable.ic_action_screen_lock},
		/* 8 */{R.string.context_menu_item_copy_rule, R.string.locked_feature_desc_copy_rule, R.drawable.copy_rule},
		/* 9 */{R.string.rule_active_period, R.string.locked_feature_desc_rule_active_period, android.R.drawable.ic_menu_recent_history},
		/* 10 */{R.string.cancel_delayed_execution_by_trigger, R.string.locked_feature_desc_cancel_delayed_execution_by_trigger, R.drawable.select_trigger_for_delayed_execution_normal},
		/* 11 */{R.string.locked_feature_title_cell_id_unlimited_locations, R.string.locked_feature_desc_cell_id_unlimited_locations, R.drawable.save_location},
	};

	/** Get setting from version resource file. */
	private static boolean getBooleanSetting(int p_settingId, boolean p_defaultValue) {
		// With no app context, the default is returned after logging through android.util.Log. A
		// failed lookup, such as a missing resource, also returns the default and logs the current
		// stack.
		if (AppContextHolder.appContext != null) {
			try {
				return AppContextHolder.appContext.getResources().getBoolean(p_settingId);
			} catch (Exception ex) {
				LogServices.error("Error getting version setting {p_settingId=" + p_settingId + "}. assuming " + p_defaultValue + " {"
						+ Arrays.toString(Thread.currentThread().getStackTrace()) + "}", ex);
				return p_defaultValue;
			}
		} else {
			Log.e("DorneRio", "Error getting version setting (Globals.AppContext is null) {p_settingId=" + p_settingId
					+ "}. assuming " + p_defaultValue + " {" + Arrays.toString(Thread.currentThread().getStackTrace()) + "}");

			return p_defaultValue;
		}
	}

	/**
	 * Get debug property from debug properties file (if exists).
	 */
	public static String getDebugProperty(String property) {
		try {
			// Returns null unless read permission is granted and a non-empty debug file holds a
			// matching key. Each line is split on '=' and the first exact key match wins:
			// "timeout=30" gives "30" for "timeout". A value containing '=' keeps only the text
			// before the next '='. A matching key with no '=' throws at parts[1], which is logged
			// and gives null.
			if (PermissionsHelper.hasPermission(AppContextHolder.appContext, "android.permission.READ_EXTERNAL_STORAGE")) {
				File file = new File(AppContextHolder.appContext.getExternalFilesDir(null) + "/DorneRio/debug");
				if (file.exists() && file.length() > 0) {
					BufferedReader bufferedReader = new BufferedReader(new FileReader(file));

					String line = bufferedReader.readLine();
					while (line != null) {
						String[] parts = line.split("=");
						if (parts[0].equals(property)) {
							bufferedReader.close();
							LogServices.verbose("Using debug property (" + property + "=" + parts[1] + ")");

							return parts[1];
						}
						line = bufferedReader.readLine();
					}

					bufferedReader.close();
				}
			}
		} catch (Exception ex) {
			ActionUtils.logError("Error getting property ", property, " from debug file", ex);
		}

		return null;
	}

	/**
	 * Gets store name
	 */
	public static String getStoreName() {
		// The first set flag wins, in the order shown. With none set, the default name is
		// returned.
		if (isAmazon()) {
			return "Amazon";
		} else if (isLorrivia()) {
			return "Lorrivia";
		} else if (isSamsung()) {
			return "Samsung";
		} else if (isIntel()) {
			return "Intel";
		} else if (isKddi()) {
			return "KDDI";
		} else {
			return "PlayStore";
		}
	}

	/**
	 * Gets app version code
	 * 
	 * @param p_context Context
	 * @return version code
	 */
	public static int getVersionCode(Context p_context) {
		try {
			PackageInfo pInfo = p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0);
			// Any failure returns Integer.MAX_VALUE, which is higher than every real version code.
			return pInfo.versionCode;
		} catch (Exception ex) {
			LogServices.error("Error getting app version code", ex);
		}

		return Integer.MAX_VALUE;
	}

	/**
	 * Gets app version name
	 * 
	 * @param p_context Context
	 * @return version name
	 */
	public static String getVersionName(Context p_context) {
		if (p_context != null) {
			try {
				PackageInfo info = p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0);
				// A trailing "~" is appended only for a non-free build whose
				// LicenseManager.licenseStatus is 5 or 6. A null context or a failed lookup
				// returns an empty string.
				if (isFreeVersion() || !(5 == LicenseManager.licenseStatus || 6 == LicenseManager.licenseStatus)) {
					return info.versionName;
				} else {
					return info.versionName + "~";
				}
			} catch (Exception ex) {
				return "";
			}
		} else {
			return "";
		}
	}

	public static boolean isAmazon() {
		return getBooleanSetting(R.bool.amazon, false);
	}

	public static boolean isDebugMode() {
		// check for debug flag in the version resource file
		if (getBooleanSetting(R.bool.debug, false)) {
			return true;
		}

		// otherwise look for the debug file on external storage
		try {
			File file = new File(AppContextHolder.appContext.getExternalFilesDir(null) + "/DorneRio/debug");
			return file.exists();
		} catch (Exception ex) {
			LogServices.warning("Failed chcking for debug flag", ex);
		}

		return false;
	}

	/**
	 * Checks if a specific locked feature is locked (based on the stored unlock setting)
	 * 
	 * @param p_feature locked feature to check
	 * @return true if the feature is locked, or false otherwise
	 */
	public static boolean isFeatureLocked(LockedFeature p_feature) {
		// Paid builds have every feature unlocked. In a free build with no app context, the method
		// falls through to true, so every feature counts as locked.
		if (!isFreeVersion()) {
			// paid versions have no locked features
			return false;
		} else if (AppContextHolder.appContext != null) {

			// Reads the unlock string stored under the key named by R.string.setting_unlock. When
			// the setting is unset it defaults to an empty string, in which no hash can be found.
			String snUnlockedFeatures = DorneRioUtils.getStringSetting(
					AppContextHolder.appContext, 
					"SettingsCollection", 
					AppContextHolder.appContext.getString(R.string.setting_unlock), 
					"");

			String snDeviceIdentity = RulesMarketServices.getUserEmail(AppContextHolder.appContext);
			// A null identity skips this check; only the device-id check below can then unlock the
			// feature.
			if (snDeviceIdentity != null) {
				// feature is encoded, identity = device_identity + feature
				String sTemp = snDeviceIdentity.toLowerCase() + p_feature.name();
				// Substring match: for identity "Abc" and CopyRule, the hex SHA-1 of "abcCopyRule"
				// is looked for. A hashing failure is only logged, and the device-id check still
				// runs.
				try {
					if (snUnlockedFeatures.contains(AppUtils2.sha1Hex(sTemp))) {
						// contains the feature hash
						return false;
					}
				} catch (NoSuchAlgorithmException e) {
					LogServices.debug("Error checking if feature is locked");
				}
			}

			String currentIdentity = null;
			try {
				// identity = device_id + feature
				String snDeviceId = PointsManager.getDeviceId(false);
				if (snDeviceId != null) {
					// Unlike the identity above, the device id is not lowercased. A null id or a
					// hashing failure leaves currentIdentity null, which skips this check and
					// leaves the feature locked.
					String sTemp = snDeviceId + p_feature.name();
					currentIdentity = AppUtils2.sha1Hex(sTemp);
				}
			} catch (NoSuchAlgorithmException e) {
				LogServices.debug("Error checking if feature is locked");
			}

			if (currentIdentity != null) {
				if (snUnlockedFeatures.contains(currentIdentity)) {
					return false;
				}
			}

		}

		return true;
	}

	public static boolean isFreeVersion() {
		// The free flag defaults to true, so a missing resource or app context makes the build
		// free. Only when the resource reads false does AppUtils3 decide.
		if (getBooleanSetting(R.bool.free, true)) {
			return true;
		} else {
			return AppUtils3.isFreeVersion();
		}
	}

	/** The carrier (au) edition: no outside help pages. */
	public static boolean isRestrictedVersion() {
		return isKddi();
	}

	/**
	 * Reads the same flag as isRestrictedVersion.
	 */
	public static boolean isCustomBuild() {
		return isKddi();
	}

	public static int getTargetSdkVersion(Context p_context) {
		return p_context.getApplicationInfo().targetSdkVersion;
	}

	public static boolean isIntel() {
		return getBooleanSetting(R.bool.intel, false);
	}

	public static boolean isKddi() {
		return getBooleanSetting(R.bool.kddi, false);
	}

	public static boolean isLorrivia() {
		return getBooleanSetting(R.bool.lorrivia, false);
	}

	/**
	 * True exactly when none of the five store flags is set, which is the case where getStoreName
	 * returns its default name.
	 */
	public static boolean isGooglePlay() {
		return !isAmazon() && !isLorrivia() && !isSamsung() && !isIntel() && !isKddi();
	}

	public static boolean isSamsung() {
		return getBooleanSetting(R.bool.samsung, false);
	}

	public static boolean isLogFileEnabled() {
		return getBooleanSetting(R.bool.log_file, false);
	}
}
