/*
 * Number picker view with up and down arrows whose look and range come from XML attributes. init
 * inflates the layout, reads the attributes, wires each arrow to an OnboardingArrowListener with
 * codes 0 and 1, and renders through updateView. updateView draws only from the current public
 * fields, so the text and arrow states reflect whatever those fields hold when it runs.
 */
package DorneRio.Onboarding;

import DorneRio.mainPackage.R;

import app.onboarding.OnboardingArrowListener;
import app.tasks.ActionUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.AttributeIds;
import app.listeners.ResultTask;

public class OnboardingNumberPicker extends FrameLayout {
   public String suffix;
   public int textColor = Color.RED, value = 0, minValue = 0,
         maxValue = 100;
   public float textSize = 24;
   public boolean loop = true;
   public String format = "";
   public ResultTask listener = null;

   public OnboardingNumberPicker(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(attrs, 0);
   }

   public OnboardingNumberPicker(Context context, AttributeSet attrs,
         int defStyle) {
      super(context, attrs, defStyle);
      init(attrs, defStyle);
   }

   public final void init(AttributeSet attrs, int defStyle) {
      inflate(getContext(), R.layout.view_onboarding_number_picker, this);
      final TypedArray a = getContext().obtainStyledAttributes(attrs,
            AttributeIds.attributeIds, defStyle, 0);

      // Indexes refer to positions in AttributeIds.attributeIds; missing string attributes give
      // null, while the others fall back to the field initializers passed as defaults.
      suffix = a.getString(5);
      textColor = a.getColor(0, textColor);
      value = a.getInt(4, value);
      maxValue = a.getInt(3, maxValue);
      minValue = a.getInt(2, minValue);
      textSize = a.getDimension(7, textSize);
      loop = a.getBoolean(1, loop);
      format = a.getString(6);

      // The TypedArray is recycled once all values are copied into fields, so it must not be read
      // after this point.
      a.recycle();

      final ImageView up = (ImageView)findViewById(R.id.btnArrowUp);
      final ImageView down = (ImageView)findViewById(R.id.btnArrowDown);      
      final TextView num = (TextView)findViewById(R.id.txtNumber);
      num.setTextColor(textColor);

      up.setOnClickListener(new OnboardingArrowListener(this, 0));
      down.setOnClickListener(new OnboardingArrowListener(this, 1));

      updateView();
   }

   public final void updateView() {
      final ImageView up = (ImageView)findViewById(R.id.btnArrowUp);
      final ImageView down = (ImageView)findViewById(R.id.btnArrowDown);      
      final TextView num = (TextView)findViewById(R.id.txtNumber);
      final String ns = String.valueOf(value);
      // With a format such as "%02d" and suffix " min", value 5 shows "05 min"; a null format
      // shows the plain number and a null suffix adds nothing.
      num.setText(ActionUtils.newBuilder(format != null ? String.format(format, Integer.valueOf(value)) : ns).append(suffix == null ? "" : suffix).toString());

      down.setColorFilter(textColor);
      up.setColorFilter(textColor);

      // Limits apply only when looping is off: at minValue the up arrow is disabled and dimmed to
      // 30% alpha, at maxValue the down arrow is; if minValue equals maxValue only the first
      // branch runs.
      if ( !loop && value == minValue) {
         up.setEnabled(false);
         up.setAlpha(0.30f);
         down.setEnabled(true);
         down.setAlpha(1f);
      } else if ( !loop && value == maxValue) {
         down.setEnabled(false);
         down.setAlpha(0.30f);
         up.setEnabled(true);
         up.setAlpha(1f);
      } else {
         down.setEnabled(true);
         up.setEnabled(true);
         up.setAlpha(1f);      
         down.setAlpha(1f);
      }
   }

}
