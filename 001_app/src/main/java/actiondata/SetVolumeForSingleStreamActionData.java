/*
 * Holds the stream and the volume an action sets, and rejects incomplete configurations.
 * getSubItems lists both fields and getItems reports no state items. getDescriptor checks the
 * stream first, then the stream's selected value, then the volume.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.SoundStreamLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.data.Version;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SetVolumeForSingleStreamActionData extends SerializableData
{
    /**
     * Typed as Version; getDescriptor only checks it for null, not its range.
     */
    public Version volumeToSetPercent;
    public SoundStreamLov streamToSet;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();
        // The volume field is added directly as a DataFieldDescriptor, while the stream goes
        // through ActionUtils.addRequiredApp like the single fields of the sibling classes.
        itemsList.add(
                new DataFieldDescriptor(
                        "volumeToSetPercent",
                        R.string.data_field_desc_set_volume_for_single_stream_action_data_volume_to_set_percent,
                        R.string.data_field_display_name_set_volume_for_single_stream_action_data_volume_to_set_percent));

        ActionUtils.addRequiredApp(
                "streamToSet",
                R.string.data_field_desc_set_volume_for_single_stream_action_data_stream_to_set,
                R.string.data_field_display_name_set_volume_for_single_stream_action_data_stream_to_set,
                itemsList);

        return itemsList;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        // All three missing pieces report the same must_select_stream_to_set_volume message, so
        // the message alone cannot tell a missing volume from a missing stream.
        if (null == streamToSet)
        {
            return new TriggerInfo(R.string.must_select_stream_to_set_volume, false, false);
        }

        else
        {

            if (null == streamToSet.getSingleValue())
            {
                return new TriggerInfo(R.string.must_select_stream_to_set_volume, false, false);
            } else
            {
                if (null == volumeToSetPercent)
                {
                    return new TriggerInfo(R.string.must_select_stream_to_set_volume, false, false);
                } else
                {
                    return TriggerInfo.EMPTY;
                }
            }
        }
    }
}
