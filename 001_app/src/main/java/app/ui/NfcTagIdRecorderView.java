/*
 * Captures an NFC tag ID by requiring the same tag to be scanned twice. While no ID is confirmed,
 * registerForNfc turns on foreground dispatch for the activity in activityRef, and new intents
 * reach accepts. There the first scan stores tagId and the second either confirms it or resets on
 * a mismatch. showTag restores a saved ID or returns the view to scanning, and the clear button
 * wipes both IDs and starts over. reset and release switch foreground dispatch on and off, and the
 * listener is told of each confirmation and each clear.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.DataConsumer;
import app.data.IntentListener;
import app.data.StringValue;

public final class NfcTagIdRecorderView extends LinearLayout implements IntentListener, View.OnClickListener {
    /**
     * Must be set before registerForNfc or release runs, since both dereference it before checking
     * its target.
     */
    public WeakReference activityRef;
    /**
     * Set only when a second scan matches tagId or a saved value is shown; non-null means capture
     * is complete.
     */
    public String confirmedTagId;
    public DataConsumer listener;
    /**
     * Remembers that the disabled warning replaced the instructions, so they can be restored once
     * NFC is on.
     */
    public boolean showingDisabledMessage;
    public String tagId;

    public NfcTagIdRecorderView(Context context) {
        super(context);
    }
    
    @Override
    public boolean isActive() {
        return false;
    }

    public void showTag(StringValue value) {
        TextView tagIdValueTextView = ((TextView) findViewById(R.id.txtTagId));
        TextView instructionsTextView = ((TextView) findViewById(R.id.txtNfcRecorderInstruction));
        // Null, missing text or the marker "[_-_]" means nothing was saved, so the view goes back
        // to asking for a scan.
        if (value == null || value.text == null || value.text.compareTo("[_-_]") == 0) {
            tagIdValueTextView.setVisibility(GONE);
            setClearButtonVisibility(GONE);
            instructionsTextView.setText(R.string.nfc_scan_nfc_tag_to_get_tag_id);
            registerForNfc();
        } else {
            // instructions for user re successful data acquisition
            this.confirmedTagId = this.tagId = value.text;
            tagIdValueTextView.setVisibility(VISIBLE);
            tagIdValueTextView.setText(
                    AppHelpers.getFormattedString(R.string.nfc_tag_id_description, this.tagId));
            instructionsTextView.setText(AppHelpers.getFormattedString(
                    R.string.nfc_tag_id_acquired, this.tagId));
            setClearButtonVisibility(VISIBLE);
        }
    }

    public void registerForNfc() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
        // No NFC hardware, or the activity is gone, leaves nothing to register with.
        if (adapter == null || this.activityRef.get() == null) {
            AppLog.log(LogServices.LogSeverity.Error,
                    "Trying to register for NFC discovery with no NFC adapter");
            return;
        }

        // Once both IDs are set, scanning is over and dispatch is not re-enabled.
        if (this.tagId == null || this.confirmedTagId == null) {
            TextView instructionsTextView = ((TextView) findViewById(R.id.txtNfcRecorderInstruction));
            if (adapter.isEnabled()) {
                if (this.showingDisabledMessage) {
                    instructionsTextView.setText(R.string.nfc_scan_nfc_tag_to_get_tag_id);
                    this.showingDisabledMessage = false;
                }
                try {
                    // The pending intent targets the same activity class with
                    // FLAG_ACTIVITY_SINGLE_TOP, so a scanned tag arrives as a new intent to the
                    // running activity instead of a new instance; FLAG_MUTABLE lets the system add
                    // the tag extra.
                    PendingIntent pendingIntent = PendingIntent.getActivity((Context) this.activityRef.get(), 0,
                            new Intent((Context) this.activityRef.get(), ((Activity) this.activityRef.get()).getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
                    // With a null tech list, these three filters cover NDEF, tag and tech
                    // discovery.
                    IntentFilter[] filters = new IntentFilter[]{
                            new IntentFilter("android.nfc.action.NDEF_DISCOVERED"),
                            new IntentFilter("android.nfc.action.TAG_DISCOVERED"),
                            new IntentFilter("android.nfc.action.TECH_DISCOVERED")
                    };
                    adapter.enableForegroundDispatch((Activity) this.activityRef.get(), pendingIntent, filters, null);
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error registering for NFC foreground dispatch", e);
                }
                return;
            }
            // NFC is present but switched off, so the user is warned and the flag is kept so the
            // next call restores the instructions.
            instructionsTextView.setText(R.string.nfc_is_disabled);
            this.showingDisabledMessage = true;
        }
    }

    @Override
    public boolean accepts(Intent intent) {
        AppLog.debug("NFCTagIdRecorderView.handleNewIntent {" + intent + "}");
        Tag nfcTag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
        if (nfcTag != null) {
            // The raw ID bytes are turned into text by AppHelpers.toHexString, and the comparisons
            // below use that text.
            String currentTagId = AppHelpers.toHexString(nfcTag.getId());
            AppLog.debug("NFCTagIdRecorderView.handleNewIntent {tagId="
                    + currentTagId + "}");
            TextView instructionsTextView = ((TextView) findViewById(R.id.txtNfcRecorderInstruction));
            // First scan: remember the ID and ask for the same tag again.
            if (this.tagId == null) {
                this.tagId = currentTagId;
                instructionsTextView.setText(AppHelpers.getFormattedString(
                        R.string.nfc_scan_nfc_tag_to_get_tag_id_again, currentTagId));
            } else if (this.confirmedTagId == null) {
                // Second scan: a match confirms the ID, and any other ID clears both values so the
                // user starts over with a first scan.
                if (this.tagId.equals(currentTagId)) {
                    this.confirmedTagId = currentTagId;
                    // instructions for user re successful data acquisition
                    instructionsTextView.setText(AppHelpers.getFormattedString(
                            R.string.nfc_tag_id_acquired, this.tagId));
                    TextView tagIdValueTextView = ((TextView) findViewById(R.id.txtTagId));
                    tagIdValueTextView.setVisibility(VISIBLE);
                    tagIdValueTextView.setText(AppHelpers.getFormattedString(
                            R.string.nfc_tag_id_description, this.tagId));
                    setClearButtonVisibility(VISIBLE);

                    if (listener != null) {
                        listener.visit(null);
                    }
                } else {
                    instructionsTextView.setText(
                            AppHelpers.getStringResource(
                                    R.string.nfc_tag_id_cant_be_acquired_different_id));
                    this.tagId = null;
                    this.confirmedTagId = null;
                }
            }
            // Any intent carrying a tag is consumed, including scans after confirmation, which
            // change nothing.
            return true;
        }
        return false;
    }

    public void setClearButtonVisibility(int visibility) {
        Button clearButton = (Button) findViewById(R.id.btnClearNFCTag);
        clearButton.setVisibility(visibility);
        // The click listener is attached only while the button is visible; other values such as
        // INVISIBLE leave it as it was.
        if (VISIBLE == visibility) {
            clearButton.setOnClickListener(this);
        } else if (GONE == visibility) {
            clearButton.setOnClickListener(null);
        }
    }

    @Override
    public void reset() {
        AppLog.debug("NFCTagIdRecorderView.handleOnResume");
        // Re-registers, which does nothing once an ID is confirmed.
        registerForNfc();
    }

    @Override
    public void release() {
        AppLog.debug("NFCTagIdRecorderView.handleOnPause");
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getContext());
        if (adapter != null && this.activityRef.get() != null) {
            try {
                // Undoes the enableForegroundDispatch done in registerForNfc; failures are only
                // logged.
                adapter.disableForegroundDispatch((Activity) this.activityRef.get());
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error disable foreground dispatch of NFC intents", e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.btnClearNFCTag == view.getId()) {
            this.tagId = null;
            this.confirmedTagId = null;
            // Both IDs are cleared first so that showTag and registerForNfc start a fresh capture.
            showTag(null);
            registerForNfc();
            if (listener != null) {
                listener.visit(null);
            }
        }
    }
}
