/*
 * Defines a BrowseField whose view type is a drawable resource chosen by the variant given at
 * construction.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.BrowseField;
import app.data.IntentDataProvider;

public final class BrowseIconField extends BrowseField {
    public final int variant;

    public BrowseIconField(final String description, final IntentDataProvider intentProvider, final int variant_) {
        super(description, intentProvider);
        variant = variant_;
    }

    @Override
    public final int getViewType() {
        // Variants 0 and 1 both map to btn_browse; any other value, such as 2 or -1, falls to the
        // default and gets btn_browse_application.
        switch (variant){
            case 0:
                return R.drawable.btn_browse;
            case 1:
                return R.drawable.btn_browse;
            default:
                return R.drawable.btn_browse_application;
        }
    }
}
