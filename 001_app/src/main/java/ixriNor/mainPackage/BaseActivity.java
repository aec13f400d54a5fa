package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.listeners.ResultTask;

/**
 * A common base activity that includes a toolbar within the activity main display block.
 */
public abstract class BaseActivity extends AppCompatActivity
{
   public final static int defaultValue = 0;

   /**
    * Null until setContentView(int) runs, so subclasses must not use it earlier.
    */
   public Toolbar toolbar;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Draw the activity edge to edge
      EdgeToEdge.enable(this);

      // EdgeToEdge.enable runs before super.onCreate, and so before any subclass sets its content.
      super.onCreate(savedInstanceState);
   }

   /**
    * Only this overload adds the toolbar. setContentView(View) and the other overloads are
    * inherited unchanged and give no toolbar.
    */
   @Override
   public void setContentView(int layoutResID)
   {
      // Create the root layout for the base activity
      LinearLayout rootLayout = new LinearLayout(this);
      rootLayout.setOrientation(LinearLayout.VERTICAL);
      rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
      ));

      // Create the Toolbar
      ContextThemeWrapper activityContext = new ContextThemeWrapper(this, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);

      // Built with the dark action bar overlay theme so its title and icons contrast with the
      // brand colour.
      toolbar = new Toolbar(activityContext);
      toolbar.setBackgroundColor(getResources().getColor(R.color.brand_light_color, getTheme()));
      toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
      // setElevation takes pixels, so this is 4 px regardless of screen density.
      toolbar.setElevation(4);

      // Add the Toolbar to the root layout
      rootLayout.addView(toolbar, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
      ));

      // Add the child view (from layoutResID) to the root layout
      getLayoutInflater().inflate(layoutResID, rootLayout, true);

      // Set the root layout as the content view for the activity
      super.setContentView(rootLayout);

      // Setup the tool bar
      setSupportActionBar(toolbar);

      // Setup edge to edge fix on the root view
      ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new ResultTask(this, BaseActivity.defaultValue));
   }

}
