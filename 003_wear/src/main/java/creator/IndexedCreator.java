package creator;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

/**
 * The Parcelable.Creator of the watch module's parcelables, chosen by index: 9 builds a Distribution.
 */
public class IndexedCreator implements Parcelable.Creator {
	private final int index;

	public IndexedCreator (int index) {
		this.index = index;
	}

	@Override
	public Object createFromParcel (Parcel in) {
		switch (this.index) {
			case 9:
				return new Distribution(in);
			default:
				throw new IllegalStateException("No parcelable with index " + this.index);
		}
	}

	@Override
	public Object[] newArray (int size) {
		switch (this.index) {
			case 9:
				return new Distribution[size];
			default:
				throw new IllegalStateException("No parcelable with index " + this.index);
		}
	}
}
