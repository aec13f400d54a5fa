/*
 * Dialog callback that records each checkbox change into a target array. Types 0 to 3 all store
 * isChecked into the boolean array at the clicked index, while any other type treats the target as
 * a string array and only logs the clicked entry.
 */
package app.market;

import android.content.DialogInterface;

import app.core.AppLog;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	public final Object target;
	public final int type;
	
	public MultiChoiceListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		switch (this.type) {
			case 0:
				((boolean[]) target)[which] = isChecked;
				break;

			case 1:
				((boolean[]) target)[which] = isChecked;			
				break;

			case 2:
				((boolean[]) target)[which] = isChecked;
				break;

			case 3:
				((boolean[]) target)[which] = isChecked;
				break;

			default:
				AppLog.verbose( "Selected language [" +
									String.valueOf(((String[])target)[which]) +
									"," +
			                        String.valueOf(isChecked) + 
			                        "]" );
				break;
		}
	}
}
