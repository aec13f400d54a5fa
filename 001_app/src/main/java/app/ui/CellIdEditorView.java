/*
 * Lets the user build the list of cells that defines a location. Each cell is a CellInfoView row
 * inside layoutCellEditorCellsInfo, with the newest row on top. Rows can come from a telephony
 * scan, the recent-cells map, manual entry, or a saved location picked in the spinner. Spinner
 * index 0 is a synthetic custom entry with id -1. Adding or removing a row by hand moves the
 * spinner back to that entry, while picking a saved entry replaces every row with that location's
 * cells. The rows are the source of truth: updateCellCount and saveCellsToLocation read them back.
 * A scan holds a wake lock, a telephony listener and a progress dialog, and onDismiss releases all
 * three together.
 */
package app.ui;

import DorneRio.BaseClasses.CellLocationWrapper;
import DorneRio.BaseClasses.CellLocationWrapper.CellType;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import app.automation.ui.DialogDismissListener;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.DialogClickHandler;
import app.core.AppLog;
import app.core.PermissionListCallback;
import app.core.PermissionsHelper;
import app.data.CellLocationSnapshot;
import app.data.CellTower;
import app.data.DataConsumer;
import app.data.NamedCellLocationSet;
import app.listeners.DialogClickListener;
import app.listeners.MultiTextWatcher;
import app.market.MultiChoiceListener;
import app.trigger.CellIdTrigger;
import app.trigger.CellLocationListener;
import app.version.Dispatcher;
import hint.HintAction;
import hint.HintCallback;
import hint.HintInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * View for editing the set of cells that make up a cell location of the cell ID trigger
 */
public final class CellIdEditorView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		DialogInterface.OnDismissListener,HintCallback {

    /**
     * Held only while a scan runs: startScan acquires it without a timeout, and onDismiss releases
     * and clears it.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Reset to 0 when a scan starts and formatted into the progress dialog's message.
     */
    public int cellCount = 0;

    /**
     * Non-null only during a scan; onDismiss uses it to unregister from TelephonyManager and then
     * clears it.
     */
    public CellLocationListener cellListener = null;
    /**
     * The scan's progress dialog; because it is cancelable, the user can dismiss it, which runs
     * onDismiss and ends the scan.
     */
    public ProgressDialog progressDialog = null;

    /**
     * When true, onItemSelected skips reloading the rows for the chosen location, but it still
     * notifies cellsChangedListener.
     */
    public boolean suppressSelection = false;

    /**
     * Name of the last saved location chosen in the spinner; the save prompt offers it as the
     * default name while the custom entry is selected.
     */
    public String locationName = null;

    /**
     * Recent cells keyed by a time string that Time.parse accepts. It is loaded once per view, and
     * the "add from recent" action appears only when it is non-empty.
     */
    public TreeMap<String,CellTower> recentCells = null;

	/**
	 * Called with null as a plain change signal. It is assigned only at the end of the
	 * constructor, so rows added before that point notify nobody.
	 */
	public DataConsumer cellsChangedListener = null;
	/**
	 * When null, a missing location permission only shows a toast instead of starting a permission
	 * request.
	 */
	public final PermissionListCallback permissionHelper;

	/**
	 * Inflates the layout and fills the spinner. It then either shows the snapshot's loose cells
	 * under the custom entry, or selects the snapshot's saved location and leaves filling the rows
	 * to onItemSelected.
	 */
	public CellIdEditorView(final Context context, final CellLocationSnapshot cellSnapshot, final ChangeForwarder forwarder,
          final PermissionListCallback _permissionHelper)
	{
        super(context);
    	View.inflate(context, R.layout.view_cell_id_editor, this);

        final ImageButton menuBtn = (ImageButton) findViewById(R.id.btnCellLocationOperationsMenu);
        menuBtn.setOnClickListener(this);

        final Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
        spinner.setOnItemSelectedListener(this);
        final ArrayList<NamedCellLocationSet> locations = CellIdEditorView.setupSpinner(context, spinner);

        // A null id, or an id whose location no longer exists, falls back to the custom entry at
        // index 0 and the snapshot's own cells; a null cell list adds no rows.
        if (cellSnapshot.locationId == null || !CellLocationSnapshot.locationExists(getContext(), cellSnapshot.locationId)) {
            spinner.setSelection(0);
            final ArrayList<CellTower> cells = cellSnapshot.getCells();
            if (cells != null) {
                for (final CellTower ci : cells) {
                    addCellView(context, ci);
                }
            }
		} else {
			// Locate the matching location entry
			for(int i=0 ; i<locations.size() ; i++) {
				// Ids are compared as long values; if none matches, the spinner keeps whatever
				// selection it already has.
				if (cellSnapshot.locationId.longValue() == locations.get(i).locationId) {
					spinner.setSelection(i);
					break;
				}
			}
		}

        // Shows the number of rows added above; the listener is not yet set, so nothing is
        // notified here.
        updateCellCount();

        recentCells = CellIdTrigger.loadRecentCells();

        this.cellsChangedListener = forwarder;
        this.permissionHelper = _permissionHelper;
	}

	/**
	 * @return The list of all cell location entries
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<NamedCellLocationSet> setupSpinner(final Context context, final Spinner spinner) {
			// Load all the configured cell location entries
	        ArrayList<NamedCellLocationSet> locations = CellLocationSnapshot.loadCellLocationSets();
	        // A null result from loading is treated as an empty list, so the custom entry is still
	        // added and the spinner has at least one item.
	        if (locations == null) {
	            locations = new ArrayList<NamedCellLocationSet>();
	        }

	        // Remove the previous instance of the custom location entry
	        for(int i=0 ; i<locations.size() ; i++) {
	            // Removes at most one stored entry with id -1, the first one found, before the
	            // fresh custom entry is inserted.
	            if (-1L == locations.get(i).locationId) {
	                locations.remove(i);
	                break;
	            }
	        }

	        // Add a special entry for custom location
	        NamedCellLocationSet entry = new NamedCellLocationSet();
	        entry.locationId = -1L;
	        entry.name = AppUtils2.getStringResource(R.string.cell_location_custom_location);
	        // Index 0 is relied on elsewhere: every setSelection(0) in this view means "custom
	        // location".
	        locations.add(0, entry);

	        // ArrayAdapter shows each entry through its toString().
	        ArrayAdapter<NamedCellLocationSet> adapter = new ArrayAdapter<NamedCellLocationSet>(context, android.R.layout.simple_spinner_item, locations);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
	        spinner.setPromptId(R.string.cell_id_trigger_editor_select_location);

	        // The returned list is the one handed to the adapter, so list index i matches spinner
	        // position i, which is what the constructor's search depends on.
	        return locations;
	}
	
    /**
     * Updates the cell count display field
     */
    public final void updateCellCount() {
        LinearLayout layoutCellEditorCellsInfo = (LinearLayout) findViewById(R.id.layoutCellEditorCellsInfo);
        // Counts every child of the cell container, not only CellInfoView rows; a missing
        // container counts as 0.
        int cellCount = (layoutCellEditorCellsInfo == null) ? 0 : layoutCellEditorCellsInfo.getChildCount();

        TextView lblCellEditorNumOfCells = (TextView) findViewById(R.id.lblCellEditorNumOfCells);
        String text = AppUtils2.getFormattedString(R.string.cell_id_trigger_editor_num_of_cells, cellCount);
        lblCellEditorNumOfCells.setText(text);

        if (cellsChangedListener != null) {
        	cellsChangedListener.visit(null);
        }
    }

    /**
     * Adds the specified cell to the visual list of cells, if it's a new entry
     *
     * @param cell
     */
    public final boolean addCellView(final Context context, final CellTower cell) {
        // A null cell returns false and changes nothing.
        if (cell != null) {
            // Check this is not a duplicate cell
            LinearLayout layoutCellEditorCellsInfo = (LinearLayout) findViewById(R.id.layoutCellEditorCellsInfo);
            final int childCount = layoutCellEditorCellsInfo.getChildCount();
            for(int i=0 ; i<childCount ; i++) {
                View child = layoutCellEditorCellsInfo.getChildAt(i);
                if (CellInfoView.class.isInstance(child)) {
                	final CellInfoView cellView = (CellInfoView) child;
                	final CellTower existingCell = cellView.readCellLocation();
                    // The duplicate check compares the new cell with CellTower.equals against the
                    // value each row reads back; on a match it returns false and leaves the list
                    // unchanged.
                    if (cell.equals(existingCell)) {
                        AppLog.debug("Duplicate cell found {" + cell + "}. avoid adding duplicate cells to display");
                    	return false;
                    }
                }
            }

            // Only GSM and CDMA cells get a row; any other cell type leaves this null, and the
            // method returns false.
            CellInfoView newCellView = null;

            // Add the cell entry
            if (CellType.GSM == cell.cellType) {
                newCellView = new CellInfoView(context, cell, 1);
            } else if (CellType.CDMA == cell.cellType) {
                newCellView = new CellInfoView(context, cell, 0);
            }

            if (newCellView != null) {
                // Remove clicks are routed to onClick, which recognises them by the GSM or CDMA
                // remove-button id.
                final ImageButton btnRemoveCell = (ImageButton) newCellView.findViewById(newCellView.getRemoveButtonId());
                btnRemoveCell.setOnClickListener(this);

                // Rows are inserted at the top, so order flips. Adding A and then B shows B above
                // A, and saveCellsToLocation then stores [B, A].
                layoutCellEditorCellsInfo.addView(newCellView, 0); // insert to the top of the list

                updateCellCount();
				AppLog.debug("Cell found {" + cell + "}. added cell to display");
	            return true;
            }
        }
        return false;
    }

    /**
     * Attaches the internal text watchers that look for cell location changes and updates the
     * UI after each change
     *
     * @param cellEntry
     */
    public final void attachTextWatchers(final ViewGroup cellEntry) {
		// Walks the tree depth first and gives every EditText at any depth its own new
		// MultiTextWatcher, so calling this twice on one row adds two watchers to each field.
		for(int i=0 ; i<cellEntry.getChildCount() ; i++) {
			View child = cellEntry.getChildAt(i);
			if (EditText.class.isInstance(child)) {
				EditText text = (EditText) child;
				text.addTextChangedListener(new MultiTextWatcher(this, 3));
			} else if (ViewGroup.class.isInstance(child)) {
				attachTextWatchers((ViewGroup) child); // Recursive scan
			}
		}
    }

	/**
	 * Starts a cell scan. The wake lock, listener and dialog created here are freed only in
	 * onDismiss, so listening continues until the progress dialog is dismissed.
	 */
	public final void startScan() {
			cellListener = new CellLocationListener(this, 1);
        	// SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on if it is off and
        	// keeps it at least dimly lit for the scan.
        	wakeLock = ((PowerManager) getContext().getApplicationContext().getSystemService(Context.POWER_SERVICE)).
					newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"scanCellsWakeLock");
        	wakeLock.acquire();

        	cellCount = 0;

        	// Start listening for cell location changes
        	final CellLocationListener listener = cellListener;
        	AppLog.debug("CellIDDataEditorView:CellListener - Start scan");
        	// Looks up TelephonyManager through the listener's owner, which is cast to this view
        	// type.
        	final TelephonyManager telephonyManager = (TelephonyManager) ((CellIdEditorView) listener.owner).getContext()
        			.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        	if (telephonyManager != null) {
        		// LISTEN_CELL_LOCATION delivers cell-location changes to the listener; without a
        		// telephony service, registration is skipped but the dialog still appears.
        		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION);
        	}

    		// The last argument makes the progress indeterminate; the message is formatted with
    		// cellCount, which is 0 at this point.
    		progressDialog = ProgressDialog.show(getContext(),
    				AppUtils2.getStringResource(R.string.quick_action_scan_cells),
    				AppUtils2.getFormattedString(R.string.scan_cells_message, cellCount), true);
			progressDialog.setCancelable(true);
    		progressDialog.setOnDismissListener(this);
	}

    /**
     * Automatically selects the given location in the spinner
     */
    @SuppressWarnings("unchecked")
    public final void selectLocation(NamedCellLocationSet location) {
        // Reads location.name for the log, so location must be non-null. Matching is by
        // locationId, and if nothing matches the selection is left as is.
        AppLog.verbose("Setting selected CellLocationSet {" + location.name + "}");
        Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
        ArrayAdapter<NamedCellLocationSet> adapter = (ArrayAdapter<NamedCellLocationSet>) spinner.getAdapter();
        for(int i=0 ; i < spinner.getAdapter().getCount() ; i++) {
            if (adapter.getItem(i).locationId == location.locationId) {
                // Changing the selection lets onItemSelected replace the rows, unless
                // suppressSelection is set.
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Saves the internal list of cells into the specified cell location
     *
     * @param location
     */
    public final void saveCellsToLocation(NamedCellLocationSet location) {
        // Update the cell list for current location
        if (location.cells == null) {
            // An existing list is cleared in place, so any other reference to that same list also
            // sees the new cells.
            location.cells = new ArrayList<CellTower>();
        } else {
            location.cells.clear();
        }
        LinearLayout layoutCellEditorCellsInfo = (LinearLayout) findViewById(R.id.layoutCellEditorCellsInfo);
        int childCount = layoutCellEditorCellsInfo.getChildCount();
        // Only CellInfoView children are stored, in display order (newest first), each as returned
        // by readCellLocation.
        for(int i=0 ; i<childCount ; i++) {
            View child = layoutCellEditorCellsInfo.getChildAt(i);
            if (CellInfoView.class.isInstance(child)) {
                CellInfoView cellView = (CellInfoView) child;
                CellTower cell = cellView.readCellLocation();
                location.cells.add(cell);
            }
        }
    }

	/**
	 * Handles the action ids 1 to 6 that onClick attaches to its HintActions; any other id does
	 * nothing.
	 */
	@Override
	public final void onItemClick(final int item) {
		AppLog.debug("CellID Trigger menu clicked [actionId: " + item + "}");
		if (1 == item) { // Scan for cells currently visible
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // From API level Q (Android 10), background location is added to the required
            // permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
            // The scan starts only when every listed permission is already held; otherwise the
            // request goes to permissionHelper with a Dispatcher for this view.
            if (!PermissionsHelper.hasAllPermissions(getContext(), permissions)) {
                if (permissionHelper != null) {
                    permissionHelper.onPermissionsResult(permissions, (new Dispatcher(this, 20)));
                } else {
                    AppUtils2.showToast(getContext(), R.string.required_permission_not_granted);
                }
            } else {
                startScan();
            }
        } else if (2 == item) { // Manually add a cell entry
            CellInfoView newCellView = null;

            final TelephonyManager manager = ((TelephonyManager) getContext().getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE));
            // The row type follows the device's phone type, with the same second CellInfoView
            // argument that addCellView uses for that cell type. Other phone types show an error
            // and add nothing.
            final int phoneType = manager.getPhoneType();
            if (TelephonyManager.PHONE_TYPE_GSM == phoneType) {
                newCellView = new CellInfoView(getContext(), null, 1);
            } else if (TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
                newCellView = new CellInfoView(getContext(), null, 0);
            } else {
                AppLog.warning("Unsupported phone type when trying to manually add cell {phoneType=" + phoneType + "}");
                AppUtils2.showErrorFromResource(getContext(), R.string.cant_add_cell_unknown_phone_type);
            }

            if (newCellView != null) {
                final ImageButton btnRemoveCell = (ImageButton) newCellView.findViewById(newCellView.getRemoveButtonId());
                btnRemoveCell.setOnClickListener(this);

                final LinearLayout layoutCellEditorCellsInfo = (LinearLayout) findViewById(R.id.layoutCellEditorCellsInfo);
                layoutCellEditorCellsInfo.addView(newCellView, 0);// insert to the top of the list

                final Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
                // A hand-made row no longer matches any saved location, so the spinner falls back
                // to the custom entry.
                spinner.setSelection(0);

                // Rows added here get text watchers attached; addCellView does not attach any.
                attachTextWatchers(newCellView);
                updateCellCount();
            }
        } else if (3 == item) { // Add from recent cells
            if (recentCells != null && recentCells.size() > 0) {
                // The three arrays are parallel: index i in selection, choices and cells refers to
                // the same recent cell, and the OK handler receives selection and cells together.
                final boolean[] selection = new boolean[recentCells.size()];
                final String[] choices = new String[recentCells.size()];
                final CellTower[] cells = new CellTower[recentCells.size()];

                final Set<Map.Entry<String, CellTower>> entrySet = recentCells.entrySet();
                final Time time = new Time();
                // Fills the arrays from the end. TreeMap iterates keys in ascending order, so keys
                // k1 < k2 < k3 end up as [k3, k2, k1].
                int i = recentCells.size() - 1;
                for (final Map.Entry<String, CellTower> entry : entrySet) {
                    time.parse(entry.getKey());
                    // The label is the parsed key's time, plus "lac:cid" for GSM,
                    // "systemId:networkId:baseStationId" for CDMA, or UNKNOWN for any other type.
                    choices[i] = time.format("%d/%m/%Y %H:%M:%S") + " (" +
                                    ((CellLocationWrapper.CellType.GSM == entry.getValue().cellType) ?
							            new StringBuilder().append(entry.getValue().lac).append(":").append(entry.getValue().cid).toString()
                            	    : (CellLocationWrapper.CellType.CDMA == entry.getValue().cellType) ?
						                    new StringBuilder().append(entry.getValue().systemId).append(":").
						        				    append(entry.getValue().networkId).append(":").append(entry.getValue().baseStationId).toString()
								        : "UNKNOWN") + ")";
                    cells[i] = entry.getValue();
                    i--;
                }
                final AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                adb.setTitle(R.string.cell_id_add_recent_select_cells);
                adb.setMultiChoiceItems(choices, selection, new MultiChoiceListener(selection, 3));
                adb.setPositiveButton(AppUtils2.getStringResource(R.string.dialog_response_ok), new DialogClickListener(this, selection, cells, 5));
                adb.create().show();
            }
        } else if (4 == item) { // Save location
			// With the feature locked and exactly two stored entries loaded, an overwrite
			// confirmation is shown instead of the name prompt; loading happens twice in this
			// condition.
			if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CellIdTriggerUnlimitedLocations) &&
                            CellLocationSnapshot.loadCellLocationSets() != null &&
                            CellLocationSnapshot.loadCellLocationSets().size() == 2) {
				final AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
				adb.setTitle(R.string.cell_id_free_version_only_allows_one_saved_location_overwrite_title);
				adb.setMessage(R.string.cell_id_free_version_only_allows_one_saved_location_overwrite_message);
				adb.setPositiveButton(R.string.dialog_response_positive, new CellLocationDialogListener(this, 1));
				adb.setNegativeButton(R.string.dialog_response_negative, new DialogDismissListener(13));
				adb.show();
			} else {
		        final AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
		        adb.setTitle(R.string.cell_id_location_name_input_dialog_title);
		        adb.setMessage(R.string.cell_id_location_name_input_dialog_message);
		        final EditText textInput = new EditText(getContext());
		        adb.setView(textInput);

		        final Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
		        // The default name is the selected saved location's name, else locationName, else
		        // the new-location string; with nothing selected, the field starts empty.
		        NamedCellLocationSet selectedLocation = (NamedCellLocationSet) spinner.getSelectedItem();
                if (selectedLocation != null) {
                    if (-1L != selectedLocation.locationId) {
                        textInput.setText(selectedLocation.name);
                    } else {
                        if (locationName != null) {
                            textInput.setText(locationName);
                        } else {
                            textInput.setText(R.string.new_cell_location);
                        }
                    }
                }
		        // Selects the whole prefilled text so that typing replaces it.
		        textInput.setSelection(0, textInput.getText().length());

		        // On OK, DialogClickListener receives the text field and handles the entered name.
		        adb.setPositiveButton(R.string.dialog_response_ok, new DialogClickListener(this, textInput));
		        adb.setNegativeButton(R.string.dialog_response_cancel, new DialogDismissListener(15));
		        adb.show();
			}
		} else if (5 == item) { // Rename location
	        final AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
	        adb.setTitle(R.string.cell_id_location_name_input_dialog_title);
	        adb.setMessage(R.string.cell_id_location_name_input_dialog_message);
	        final EditText textInput = new EditText(getContext());
	        adb.setView(textInput);

	        final Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
	        // onClick offers rename only for a saved location, so this normally prefills that
	        // location's current name.
	        NamedCellLocationSet selectedLocation = (NamedCellLocationSet) spinner.getSelectedItem();
	        if (selectedLocation != null) {
	            textInput.setText(selectedLocation.name);
	        }
	        textInput.setSelection(0, textInput.getText().length());

	        adb.setPositiveButton(R.string.dialog_response_ok, new DialogClickHandler((Object) this, textInput, 1));
	        adb.setNegativeButton(R.string.dialog_response_cancel, new DialogDismissListener(16));
	        adb.show();
		} else if (6 == item) { // Delete location
			final AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
			adb.setTitle(R.string.cell_id_are_you_sure_delete_location_dialog_title);
			adb.setMessage(R.string.cell_id_are_you_sure_delete_location_dialog_message);
			// Deletion is delegated to the listener and happens only on the positive button; the
			// negative button just dismisses.
			adb.setPositiveButton(R.string.dialog_response_positive, new CellLocationDialogListener(this, 0));
			adb.setNegativeButton(R.string.dialog_response_negative, new DialogDismissListener(17));
			adb.show();
		}
	}

	/**
	 * Handles clicks on the remove button of every row, and on the operations menu button that
	 * builds the action hint.
	 */
	@Override
	public final void onClick(final View v) {
        // Check that this is "Remove cell" button click
        if (v.getId() == R.id.btnRemoveGSMCell || v.getId() == R.id.btnRemoveCDMACell) {
            // removeView is given the button's grandparent, which must be the row view added to
            // the container; if the layout's nesting differs, this removes nothing.
            final View cellView = (View) v.getParent().getParent(); // Find the container of this button, which is the combined cell container block
            final LinearLayout layoutCellEditorCellsInfo = (LinearLayout) findViewById(R.id.layoutCellEditorCellsInfo);
            layoutCellEditorCellsInfo.removeView(cellView);

            final Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
            spinner.setSelection(0);

            updateCellCount();
        } else if (v.getId() == R.id.btnCellLocationOperationsMenu) {
			final HintInfo hint = new HintInfo();
			hint.addAction(new HintAction(getContext().getResources().getDrawable(R.drawable.scan_cells),
					getContext().getString(R.string.quick_action_scan_cells), 1, this));
			// The recent-cells action is offered only when recentCells is non-empty, the same
			// condition onItemClick checks again.
			if (recentCells != null && recentCells.size() > 0) {
				hint.addAction(new HintAction(getContext().getResources().getDrawable(R.drawable.add_cell_recent),
						getContext().getString(R.string.quick_action_add_cell_from_recent), 3, this));
			}
			hint.addAction(new HintAction(getContext().getResources().getDrawable(R.drawable.manually_add_cell),
					getContext().getString(R.string.quick_action_add_cell_manually), 2, this));
			hint.addAction(new HintAction(getContext().getResources().getDrawable(R.drawable.save_location),
					getContext().getString(R.string.quick_action_save_location), 4, this));

			final Spinner spinner = (Spinner) findViewById(R.id.spinSelectCellLocation);
			NamedCellLocationSet selectedLocation = (NamedCellLocationSet) spinner.getSelectedItem();
			// Rename and delete are offered only for a saved location, never for the custom entry
			// with id -1.
			if (selectedLocation != null && -1L != selectedLocation.locationId) {
				hint.addAction(new HintAction(getContext().getResources().getDrawable(R.drawable.rename_location),
						getContext().getString(R.string.quick_action_rename_location), 5, this));
				hint.addAction(new HintAction(getContext().getResources().getDrawable(R.drawable.delete_location),
					getContext().getString(R.string.quick_action_delete_location), 6, this));
			}
			hint.copy().show(v);
        }
	}

	/**
	 * Ends a scan. It runs under this view's monitor, and each resource is released only if
	 * present and then set to null, so a second call does nothing.
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
    	synchronized (this) {
			if (cellListener != null) {
				// Stop listening for cell location changes
				AppLog.debug("CellIDDataEditorView:CellListener - Stop scan");
				final TelephonyManager telephonyManager = (TelephonyManager) ((CellIdEditorView) cellListener.owner).getContext()
						.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					// LISTEN_NONE unregisters the listener from all telephony events.
					telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
				}
				cellListener = null;
			}

			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
    	} // END - synchronized (this)
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {
        // For a saved location, this replaces all rows with its cells and remembers its name;
        // selecting the custom entry leaves the rows untouched.
        if (!suppressSelection) {
            final Spinner spinner = (Spinner) parent;
            NamedCellLocationSet selectedLocation = (NamedCellLocationSet) spinner.getSelectedItem();
            if (selectedLocation != null && -1L != selectedLocation.locationId) {
                LinearLayout layoutCellEditorCellsInfo = (LinearLayout) findViewById(R.id.layoutCellEditorCellsInfo);
                layoutCellEditorCellsInfo.removeAllViews();

                ArrayList<CellTower> cells = selectedLocation.cells;
                // Cells go through addCellView, so duplicates in the stored list are dropped and
                // the on-screen order is reversed.
                for(CellTower cell : cells) {
                    addCellView(getContext(), cell);
                }
                // The listener can be called up to n+2 times for n cells: once per added row, once
                // here and once below.
                updateCellCount();

                this.locationName = selectedLocation.name;
            }
        }

    	// Notified on every selection, including the custom entry and while suppressSelection is
    	// true.
    	if (cellsChangedListener != null) {
    		cellsChangedListener.visit(null);
    	}
	}

	@Override
	public final void onNothingSelected(final AdapterView parent) {
	}

}
