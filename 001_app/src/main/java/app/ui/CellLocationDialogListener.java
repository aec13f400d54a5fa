/*
 * Handles a button press on a dialog shown over a CellIdEditorView, with the work chosen by the
 * mode fixed at construction. Mode 0 deletes the location set selected in the spinner from the
 * database, rebuilds the spinner and moves it to its first entry. Any other mode writes the
 * editor's current cells into the set at position 1 of the loaded location sets, saves that set,
 * rebuilds the spinner and selects the saved set again. Exceptions from the database and spinner
 * steps are logged, not rethrown.
 */
package app.ui;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.content.DialogInterface;
import android.widget.Spinner;

import app.core.AppLog;
import app.data.CellLocationSnapshot;
import app.data.NamedCellLocationSet;
import app.database.DorneRioDbHelper;

public final class CellLocationDialogListener implements
	DialogInterface.OnClickListener {
	
	public final CellIdEditorView parentView;
	/**
	 * 0 selects deletion; every other value selects overwriting.
	 */
	public final int mode;

	public CellLocationDialogListener(CellIdEditorView parentView, int mode) {
		this.mode = mode;
		this.parentView = parentView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				CellIdEditorView cellIdEditorView =
					parentView;
				Spinner spin = cellIdEditorView.findViewById(R.id.spinSelectCellLocation);

				NamedCellLocationSet locationSet =
					(NamedCellLocationSet) spin.getSelectedItem();

				// Remove the selected location
				if (locationSet != null) {
					try {
						DorneRioDbHelper.deleteLocationSet(
							cellIdEditorView.getContext(), 
							locationSet.locationId);
						// Re-populate the cell locations spinner
						CellIdEditorView.setupSpinner(
							cellIdEditorView.getContext(),
							spin);
					} catch (Exception ex) {
						AppLog.log(LogSeverity.Error,
							"Error removeCellLocationSet", ex);
					}
				}

				// Outside the null check and the try block, so the spinner ends on its first entry
				// even when nothing was selected or deletion failed.
				spin.setSelection(0);
				break;

			default:
				cellIdEditorView =
					parentView;
				
				try {
					// Store current cells to selected location
					NamedCellLocationSet currentSelectedLocationSet =
						(NamedCellLocationSet) CellLocationSnapshot.loadCellLocationSets().get(1);
					cellIdEditorView.saveCellsToLocation(currentSelectedLocationSet);
					
			    	// Save current selected location
			    	DorneRioDbHelper.saveLocationSet(
			    		cellIdEditorView.getContext(),
			    		currentSelectedLocationSet);
					
					// Re-populate the cell locations spinner
			        Spinner spinSelectCellLocation = (Spinner) cellIdEditorView.findViewById(R.id.spinSelectCellLocation);
			        // Rebuilding replaces the spinner's items, so the saved set is reselected
			        // explicitly afterwards.
			        CellIdEditorView.setupSpinner(
			        	cellIdEditorView.getContext(),
			        	spinSelectCellLocation);
									
			        // Select the location that we just saved
			        cellIdEditorView.selectLocation(currentSelectedLocationSet);
				} catch (Exception ex) {
					AppLog.log(LogSeverity.Error,
						"Error overwriting saved location", ex);
				}
		}
	}
}
