/*
 * Holds one string value picked through an activity result, with a converter that both pulls the
 * value out of the returned Intent and turns it into display text. When a result arrives, the
 * field refreshes a label inside its weakly held view and notifies its listener, and it persists
 * the raw value as a string.
 */
package app.data;

public abstract class BrowseField implements app.data.Persistable, app.data.ActivityResultListener {
    public int requestCode;
    public final app.data.IntentDataProvider converter;
    public final java.lang.String key;
    public java.lang.String value;
    public java.lang.String hint;
    public java.lang.String summary;
    /**
     * Held weakly so the field never keeps a discarded view alive; once the reference is cleared,
     * the label refresh is simply skipped.
     */
    public java.lang.ref.WeakReference viewRef;
    public app.data.DataConsumer listener;

    public BrowseField(java.lang.String key, app.data.IntentDataProvider converter) {
        this.hint = null;
        this.summary = null;
        this.viewRef = null;
        this.listener = null;
        this.key = key;
        this.converter = converter;
    }

    @Override
    public final java.lang.String serialize() {
        if (this.value != null) {
            return this.value;
        }
        return "@NULL@";
    }

    public final java.lang.String getDisplayValue() {
        if (this.converter != null) {
            // Any converter exception is logged and the raw value is shown instead; with no
            // converter the raw value is returned unchanged.
            try {
                return this.converter.transform(this.value);
            } catch (java.lang.Exception e) {
                app.core.AppLog.error("Error getting display string for browse intent value {value=" + this.value + "}", e);
            }
        }
        return this.value;
    }

    @Override
    public final void onActivityResult(int resultCode, android.content.Intent data) {
        // A request code of -1 is never unregistered; for any other code the handler is removed
        // before the result is applied.
        if (-1 != this.requestCode) {
            app.requests.ActivityResultHelper.removeHandler(this.requestCode);
        }
        // The value changes only on RESULT_OK and only with a converter, but a cancelled result
        // still refreshes the label and notifies the listener below.
        if (this.converter != null && resultCode == android.app.Activity.RESULT_OK) {
            this.value = this.converter.getStringFromIntent(data);
        }
        if (this.viewRef != null && this.viewRef.get() != null) {
            android.widget.TextView lblValue = ((android.widget.TextView) ((android.view.ViewGroup) this.viewRef.get()).findViewById(DorneRio.mainPackage.R.id.lblBrowseFieldValue));
            if (lblValue != null) {
                lblValue.setText(getDisplayValue());
            }
        }
        if (this.listener != null) {
            this.listener.visit(null);
        }
    }

    public abstract int getViewType();

    @Override
    public final java.lang.String toString() {
        return serialize();
    }
}
