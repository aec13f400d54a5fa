/*
 * Shows one cell tower's identifiers in one of two forms, GSM or CDMA, chosen once by cellType at
 * construction. When a cell is given, its four numbers go both into read-only value labels and
 * into hidden edit boxes. Without a cell, the form opens straight in edit mode. The edit button
 * swaps the labels for the edit boxes, copying each label's text into its box. readCellLocation
 * parses the edit boxes back into a CellTower, and getRemoveButtonId only reports the id of the
 * form's remove button without attaching anything to it.
 */
package app.ui;

import DorneRio.BaseClasses.CellLocationWrapper;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppLog;
import app.data.CellTower;

/**
 * View for showing/editing information about a single cell (base station)
 */
public final class CellInfoView extends RelativeLayout implements View.OnClickListener {
    /**
     * Selects the layout: 1 builds the GSM form, any other value the CDMA form. readCellLocation,
     * getRemoveButtonId and onClick follow the same mapping.
     */
    public final int cellType;

    /**
     * cell may be null, which opens the form in edit mode. cellType decides which layout is
     * inflated, and every later id lookup must use that same layout's ids, or findViewById returns
     * null.
     */
    public CellInfoView(Context context, CellTower cell, int cellType) {
        super(context);
        this.cellType = cellType;
        switch (cellType) {
            case 1: {
                View.inflate(context, R.layout.view_cell_info_gsm, this);
                // If cell exists, initialize all text views/fields
                if (cell != null) {
                    ((TextView) this.findViewById(R.id.lblGSMMCCValue)).setText(Integer.toString(cell.mcc));
                    ((TextView) this.findViewById(R.id.lblMNCValue)).setText(Integer.toString(cell.mnc));
                    ((TextView) this.findViewById(R.id.lblLACValue)).setText(Integer.toString(cell.lac));
                    ((TextView) this.findViewById(R.id.lblCIDValue)).setText(Integer.toString(cell.cid));

                    // The edit boxes are filled even though they stay hidden. This way
                    // readCellLocation, which reads only the boxes, returns the shown cell's
                    // numbers even if the user never enters edit mode.
                    EditText mccText = (EditText) this.findViewById(R.id.txtGSMMCC);
                    mccText.setVisibility(View.GONE);
                    mccText.setText(Integer.toString(cell.mcc));

                    EditText mncText = (EditText) this.findViewById(R.id.txtMNC);
                    mncText.setVisibility(View.GONE);
                    mncText.setText(Integer.toString(cell.mnc));

                    EditText lacText = (EditText) this.findViewById(R.id.txtLAC);
                    lacText.setVisibility(View.GONE);
                    lacText.setText(Integer.toString(cell.lac));

                    EditText cidText = (EditText) this.findViewById(R.id.txtCID);
                    cidText.setVisibility(View.GONE);
                    cidText.setText(Integer.toString(cell.cid));
                }
                else {
                    // No values were set on the labels here, so the boxes receive whatever text
                    // the labels carry from the layout itself.
                    this.enterGsmEditMode();
                }

                // The listener is this view. onClick checks the clicked id against this button
                // before acting.
                ImageButton b = (ImageButton) this.findViewById(R.id.btnEditGSMCell);
                b.setOnClickListener(this);
            } break;
            default: {
                View.inflate(context, R.layout.view_cell_info_cdma, this);
                // If cell exists, initialize all text views/fields
                if (cell != null) {
                    ((TextView) this.findViewById(R.id.lblCDMAMCCValue)).setText(Integer.toString(cell.mcc));
                    ((TextView) this.findViewById(R.id.lblSIDValue)).setText(Integer.toString(cell.systemId));
                    ((TextView) this.findViewById(R.id.lblNIDValue)).setText(Integer.toString(cell.networkId));
                    ((TextView) this.findViewById(R.id.lblBSSIDValue)).setText(Integer.toString(cell.baseStationId));

                    EditText mccText = (EditText) this.findViewById(R.id.txtCDMAMCC);
                    mccText.setVisibility(View.GONE);
                    mccText.setText(Integer.toString(cell.mcc));

                    EditText sidText = (EditText) this.findViewById(R.id.txtSID);
                    sidText.setVisibility(View.GONE);
                    sidText.setText(Integer.toString(cell.systemId));

                    EditText nidText = (EditText) this.findViewById(R.id.txtNID);
                    nidText.setVisibility(View.GONE);
                    nidText.setText(Integer.toString(cell.networkId));

                    EditText bssidText = (EditText) this.findViewById(R.id.txtBSSID);
                    bssidText.setVisibility(View.GONE);
                    bssidText.setText(Integer.toString(cell.baseStationId));
                }
                else {
                    this.enterCdmaEditMode();
                }

                // Same wiring as the GSM branch, using the CDMA edit button id.
                ImageButton b = (ImageButton) this.findViewById(R.id.btnEditCDMACell);
                b.setOnClickListener(this);
            }
        }
    }

    /**
     * Returns null when any of the four boxes fails to parse. That includes an empty box, text
     * such as "abc", or a number outside the int range such as "2147483648". Parsing stops at the
     * first failure, and the error is logged. For example, "310", "260", "", "7" fails on the LAC
     * box, so no CellTower is built.
     */
    public final CellTower readCellLocation() {
        CellTower cell = null;
        switch (this.cellType) {
            case 1: {
                try {
                    int mcc = Integer.parseInt(((EditText) this.findViewById(R.id.txtGSMMCC)).getText().toString());
                    int mnc = Integer.parseInt(((EditText) this.findViewById(R.id.txtMNC)).getText().toString());
                    int lac = Integer.parseInt(((EditText) this.findViewById(R.id.txtLAC)).getText().toString());
                    int cid = Integer.parseInt(((EditText) this.findViewById(R.id.txtCID)).getText().toString());

                    // Argument order for GSM is mcc, mnc, lac, cid.
                    cell = new CellTower(CellLocationWrapper.CellType.GSM, mcc, mnc, lac, cid);
                }
                catch (Exception e) {
                    AppLog.error("Error constructing CellLocation for cell {" + e.getMessage() + "}");
                    cell = null;
                }
            } break;

            default: {
                try {
                    int mcc = Integer.parseInt(((EditText) this.findViewById(R.id.txtCDMAMCC)).getText().toString());
                    int sid = Integer.parseInt(((EditText) this.findViewById(R.id.txtSID)).getText().toString());
                    int nid = Integer.parseInt(((EditText) this.findViewById(R.id.txtNID)).getText().toString());
                    int bsid = Integer.parseInt(((EditText) this.findViewById(R.id.txtBSSID)).getText().toString());

                    // CDMA values go into the same four positions: system id where GSM passes mnc,
                    // network id where GSM passes lac, and base station id where GSM passes cid.
                    cell = new CellTower(CellLocationWrapper.CellType.CDMA, mcc, sid, nid, bsid);
                }
                catch (Exception e) {
                    AppLog.error("Error constructing CellLocation for cell {" + e.getMessage() + "}");
                    cell = null;
                }
            }
        }

        return cell;
    }

    /**
     * Returns the remove button id of the matching form. 1 maps to GSM, and every other type maps
     * to CDMA.
     */
    public final int getRemoveButtonId() {
        // The 0 is always overwritten, since each branch of the switch assigns an id.
        int removeButtonId = 0;
        switch (this.cellType) {
            case 1: {
                removeButtonId = R.id.btnRemoveGSMCell;
            } break;
            default: {
                removeButtonId = R.id.btnRemoveCDMACell;
            }
        }

        return removeButtonId;
    }

    /**
     * Switches the CDMA form from labels to edit boxes. Each box's text is replaced by its label's
     * text, and the labels are never updated from edits. A second call would therefore overwrite
     * anything typed since the first. Hiding the edit button at the end keeps the click path from
     * making that second call.
     */
    public void enterCdmaEditMode() {
        // Hide all value labels
        TextView txtMcc = (TextView) this.findViewById(R.id.lblCDMAMCCValue);
        txtMcc.setVisibility(View.GONE);

        TextView txtSid = (TextView) this.findViewById(R.id.lblSIDValue);
        txtSid.setVisibility(View.GONE);

        TextView txtNid = (TextView) this.findViewById(R.id.lblNIDValue);
        txtNid.setVisibility(View.GONE);

        TextView txtBssid = (TextView) this.findViewById(R.id.lblBSSIDValue);
        txtBssid.setVisibility(View.GONE);

        // Set all text box values, and show them
        EditText txtMCC = (EditText) this.findViewById(R.id.txtCDMAMCC);
        txtMCC.setVisibility(View.VISIBLE);
        // The text is taken from the label, not from a CellTower. With a cell, this is the same
        // number the constructor already put in the box.
        txtMCC.setText(txtMcc.getText().toString());

        EditText txtSID = (EditText) this.findViewById(R.id.txtSID);
        txtSID.setVisibility(View.VISIBLE);
        txtSID.setText(txtSid.getText().toString());

        EditText txtNID = (EditText) this.findViewById(R.id.txtNID);
        txtNID.setVisibility(View.VISIBLE);
        txtNID.setText(txtNid.getText().toString());

        EditText txtBSSID = (EditText) this.findViewById(R.id.txtBSSID);
        txtBSSID.setVisibility(View.VISIBLE);
        txtBSSID.setText(txtBssid.getText().toString());

        // No method here shows the labels again, so edit mode is one-way for the life of this
        // view.
        ImageButton editButton = (ImageButton) this.findViewById(R.id.btnEditCDMACell);
        editButton.setVisibility(View.GONE);
    }

    /**
     * The GSM counterpart of enterCdmaEditMode, with the same steps and effects on the GSM form's
     * ids.
     */
    public void enterGsmEditMode() {
        // Hide all value labels
        TextView txtMcc = (TextView) this.findViewById(R.id.lblGSMMCCValue);
        txtMcc.setVisibility(View.GONE);

        TextView txtMnc = (TextView) this.findViewById(R.id.lblMNCValue);
        txtMnc.setVisibility(View.GONE);

        TextView txtLac = (TextView) this.findViewById(R.id.lblLACValue);
        txtLac.setVisibility(View.GONE);

        TextView txtCid = (TextView) this.findViewById(R.id.lblCIDValue);
        txtCid.setVisibility(View.GONE);

        // Set all text box values, and show them
        EditText txtMCC = (EditText) this.findViewById(R.id.txtGSMMCC);
        txtMCC.setVisibility(View.VISIBLE);
        txtMCC.setText(txtMcc.getText().toString());

        EditText txtMNC = (EditText) this.findViewById(R.id.txtMNC);
        txtMNC.setVisibility(View.VISIBLE);
        txtMNC.setText(txtMnc.getText().toString());

        EditText txtLAC = (EditText) this.findViewById(R.id.txtLAC);
        txtLAC.setVisibility(View.VISIBLE);
        txtLAC.setText(txtLac.getText().toString());

        EditText txtCID = (EditText) this.findViewById(R.id.txtCID);
        txtCID.setVisibility(View.VISIBLE);
        txtCID.setText(txtCid.getText().toString());

        ImageButton editButton = (ImageButton) this.findViewById(R.id.btnEditGSMCell);
        editButton.setVisibility(View.GONE);
    }

    // Event handlers
    // --------------

    @Override
    public final void onClick(View view) {
        // Each form reacts only to its own edit button. A click from any other view that uses this
        // listener does nothing.
        switch (this.cellType) {
            case 1: {
                if (view.getId() == R.id.btnEditGSMCell) {
                    this.enterGsmEditMode();
                }
            } break;
            default: {
                if (view.getId() == R.id.btnEditCDMACell) {
                    this.enterCdmaEditMode();
                }
            }
        }
    }
}
