/*
 * Banner view that inflates its permissions layout and wires the fix button to an
 * ActionClickListener built from this banner and 10. Both constructors repeat the same setup, so a
 * change to one must be mirrored in the other.
 */
package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.automation.ui.ActionClickListener;

import java.util.ArrayList;

public class MissingPermissionsBanner extends FrameLayout {
	public ArrayList pendingItems;
	
	public MissingPermissionsBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Inflation must come before the button lookup, otherwise findViewById finds nothing.
		inflate(context, R.layout.view_missing_permissions_banner, this);
		
		// register fix-button click event
		findViewById(R.id.btnFixMissingPermissions).setOnClickListener(new ActionClickListener(this, 10));
	}

	public MissingPermissionsBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.view_missing_permissions_banner, this);
		
		// register fix-button click event
		findViewById(R.id.btnFixMissingPermissions).setOnClickListener(new ActionClickListener(this, 10));
	}
}
