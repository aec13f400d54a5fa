/*
 * Keeps cell-tower trigger settings, two flags plus a snapshot of selected cells, and validates
 * that at least one cell was chosen. getItems joins the cells into one newline-separated string
 * for a single display entry. getDescriptor rejects a missing editor, a null cell list or an empty
 * one, each with the same message. The other overrides return a drawable id, a help-message string
 * id (null in restricted mode) and a one-element array holding the tutorial URL string resource.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.CellLocationSnapshot;
import app.data.CellTower;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Holds Cell Id trigger data.
 *
 */
public final class CellIdTriggerData extends SerializableData {
	
	public boolean connectedToCell;
	
	public boolean logCellsData;
	
	/**
	 * May be null: getItems then shows an empty string, and getDescriptor rejects it.
	 */
	public CellLocationSnapshot cellIdDataEditor;

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        result.add(new DataFieldDescriptor("logCellsData", 
								R.string.data_field_desc_cell_id_trigger_log_cells_data, 
								R.string.data_field_display_name_cell_id_trigger_log_cells_data));
        result.add(new DataFieldDescriptor("connectedToCell", 
								R.string.data_field_desc_cell_id_trigger_connected_to_cell, 
								R.string.data_field_display_name_cell_id_trigger_connected_to_cell));
        ActionUtils.addRequiredApp("cellIdDataEditor", 
								R.string.data_field_desc_cell_id_trigger_data_editor, 
								R.string.data_field_display_name_cell_id_trigger_data_editor, 
								result);

        return result;
	}

    @Override
    public final Integer getSortOrder() {
        return R.drawable.ic_trigger_cell_id;
    }

    @Override
    public final Integer getTimeout() {
        // In restricted mode no help-message id is returned.
        if (AppUtils3.isRestrictedMode()) {
            return null;
        } else {
            return R.string.data_help_message_cell_id_trigger;
        }
    }

    @Override
    public final String[] getChoices() {
        final String tutorialUrlPrefix = AppHelpers.getStringResource(R.string.data_help_message_cell_id_trigger_url);
        // The array always has exactly one element, the resolved string resource.
        return new String[] {tutorialUrlPrefix};
    }

    @Override
    public final ArrayList getItems() {
        ArrayList<SensorStateBase> result = new ArrayList<SensorStateBase>();
        
        String cellsListString = "";
        // This reads the cells field directly, while getDescriptor goes through getCells().
        // A null cellIdDataEditor is treated like a missing cell list.
        ArrayList<CellTower> cellsList = cellIdDataEditor != null ? cellIdDataEditor.cells : null;
        if (cellsList != null) {
        	for (CellTower cellTower : cellsList) {
        		// A newline goes before each entry except the first. A null tower contributes the
        		// text "-1", passed to ActionUtils.join, instead of a tower string.
        		if (cellsListString.length() > 0) {
        			cellsListString = cellsListString.concat("\n");
        		}
        		if (cellTower != null) {
                    cellsListString = ActionUtils.newBuilder(cellsListString).append(cellTower.toString()).toString();
        		} else {
        			cellsListString = ActionUtils.join(cellsListString, "-1");
        		}
        	}
        }
        // One item is always returned, even when there are no cells and the string stays empty.
        final SensorStateBase item = new SensorStateBase(
                							R.string.data_field_desc_cell_id_trigger_data_editor,
                							R.string.data_field_display_name_cell_id_trigger_data_editor,
                							"cellIdDataEditor", cellsListString, true);
        result.add(item);

        return result;
    }

    @Override
	public final TriggerInfo getDescriptor() {
    	// Three gaps share one message: no editor, no cell list, or a list of size zero.
    	if (cellIdDataEditor == null) {
    		return new TriggerInfo(R.string.cell_id_trigger_validation_must_select_at_least_one_cell,
    								false, false);
    	}
    	if (cellIdDataEditor.getCells() == null) {
    		return new TriggerInfo(R.string.cell_id_trigger_validation_must_select_at_least_one_cell,
									false, false);
    	}
    	if (cellIdDataEditor.getCells().size() == 0) {
    		return new TriggerInfo(R.string.cell_id_trigger_validation_must_select_at_least_one_cell,
									false, false);
    	}
		return TriggerInfo.EMPTY;
	}
}
