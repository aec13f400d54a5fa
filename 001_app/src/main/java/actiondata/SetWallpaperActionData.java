/*
 * Holds the image an action sets as wallpaper, as a BrowseField holding a URI string.
 * getStringFromIntent returns the picked image's URI string, and transform turns such a string
 * back into a file path for display through getWallpaperFilename. getDescriptor rejects a missing
 * value or the "[_-_]" literal. getItems reports the image's display value as one state item and
 * needs selectedImage to be set.
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.BrowseField;
import app.data.DataFieldDescriptor;
import app.data.IntentDataProvider;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;


public final class SetWallpaperActionData extends SerializableData implements IntentDataProvider
{
    public BrowseField selectedImage;

    @Override
    public final String transform(String p_value) {
        // Null gives an empty string and the "[_-_]" literal gives the must-select message. A URI
        // whose media path can be read gives that path, and anything else, including any failure,
        // falls back to the raw input.
        if (null == p_value) {
            return "";
        }

        try {
            if (0 == p_value.compareTo("[_-_]")) {
                return AppHelpers.getStringResource(R.string.must_select_image_to_set_as_wallpaper);
            }
            Uri imageUri = Uri.parse(p_value);
            String wallpaperFileName = getWallpaperFilename(AppContextHolder.appContext, imageUri);
            if (null != wallpaperFileName) {
                return wallpaperFileName;
            }

        } catch (Exception e) {
            ActionUtils.logError("Error getting wallpaper image display string {p_value=", p_value, "}", e);
        }

        return p_value;
    }

    /**
     * Queries the URI for the MediaStore.Images.Media.DATA column and returns that column from the
     * first row. Any exception, such as a null cursor, a missing column or an empty result, is
     * logged and yields null.
     */
    public static String getWallpaperFilename(Context context, Uri uri)
    {
        String fileName = null;
        try
        {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(
                    uri, filePathColumn, null, null, null);
            try
            {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                fileName = cursor.getString(columnIndex);
            } finally
            {
                // Closed in finally so the cursor is released even when the column lookup or the
                // read throws.
                cursor.close();
            }

        } catch (Exception e)
        {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting wallpaper filename", e);
        }

        return fileName;
    }

    @Override
    public final Bundle createBundle(String p_requestCode)
    {
        return null;
    }

    @Override
    public final String getStringFromIntent(Intent p_intent)
    {
        // Returns the URI unchanged, with no content query, unlike DialPhoneNumberActionData.
        Uri selectedImage = p_intent.getData();
        return selectedImage.toString();
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
		ArrayList<DataFieldDescriptor> requiredSubItems = new ArrayList<DataFieldDescriptor>();
        ActionUtils.addRequiredApp(
                "selectedImage",
                R.string.data_field_desc_set_wallpaper_action_data_selected_image,
                R.string.data_field_display_name_set_wallpaper_action_data_selected_image,
                requiredSubItems);

		return requiredSubItems;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        ArrayList<SensorStateBase> itemsList = new ArrayList<SensorStateBase>();
        itemsList.add(new SensorStateBase(
                R.string.data_field_desc_set_wallpaper_action_data_selected_image,
                R.string.data_field_display_name_set_wallpaper_action_data_selected_image,
                "selectedImage",
                selectedImage.getDisplayValue(),
                false));

        return itemsList;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        if (null == selectedImage)
        {
            return new TriggerInfo(R.string.must_select_image_to_set_as_wallpaper, false, false);
        }
        else
        {
            // The value is checked for null before the literal comparison because compareTo would
            // throw on null.
            if (null == selectedImage.value)
            {
                return new TriggerInfo(R.string.must_select_image_to_set_as_wallpaper, false, false);
            } else  if (0 == selectedImage.value.compareTo("[_-_]"))
            {
                return new TriggerInfo(R.string.must_select_image_to_set_as_wallpaper, false, false);
            }
            else
            {
                return TriggerInfo.EMPTY;
            }
        }
    }
}
