package matching;

import android.content.Context;

import com.lorlara.gesturerecognition.gestures.Gesture;
import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;
import com.lorlara.gesturerecognition.gestures.classifier.Distribution;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cache.SizedCache;

/**
 * Keeps the training sets (the stored samples, each with its label) in the service's private files,
 * one file per set, the recently used ones in the cache, and matches a new motion against a set by
 * dynamic time warping.
 */
public class GestureMatcher {

	private final SizedCache<String, ArrayList<Gesture>> cache;
	private final Context context;

	public GestureMatcher (SizedCache<String, ArrayList<Gesture>> cache, GestureRecognitionService service) {
		this.cache = cache;
		this.context = service;
	}

	/** Stores gesture (normalized) in trainingSet under its label. */
	public synchronized void addGesture (String trainingSet, Gesture gesture) throws IOException {
		ArrayList<Gesture> samples = load(trainingSet);
		samples.add(gesture);
		save(trainingSet, samples);
	}

	/** Removes every sample stored under label; false when there was none. */
	public synchronized boolean deleteGesture (String trainingSet, String label) throws IOException {
		ArrayList<Gesture> samples = load(trainingSet);
		boolean removed = false;

		for (Iterator<Gesture> it = samples.iterator(); it.hasNext();) {
			if (it.next().getLabel().equals(label)) {
				it.remove();
				removed = true;
			}
		}

		if (removed) {
			save(trainingSet, samples);
		}

		return removed;
	}

	/**
	 * The distance of gesture (normalized) to each label of trainingSet, the smallest over that label's
	 * samples; label and minDistance name the closest. An empty set gives no label.
	 */
	public synchronized Distribution classify (String trainingSet, Gesture gesture) throws IOException {
		Distribution distribution = new Distribution();

		for (Gesture sample : load(trainingSet)) {
			double distance = distance(gesture, sample);
			Double known = (Double) distribution.probabilities.get(sample.getLabel());

			if (known == null || distance < known) {
				distribution.probabilities.put(sample.getLabel(), distance);
			}

			if (distance < distribution.minDistance) {
				distribution.minDistance = distance;
				distribution.label = sample.getLabel();
			}
		}

		return distribution;
	}

	/**
	 * Subtracts each axis' mean, which takes out gravity and the way the watch was held, so only the
	 * motion is compared.
	 */
	public static void normalize (Gesture gesture) {
		int count = gesture.getValueCount();

		for (int axis = 0; axis < 3; axis++) {
			double sum = 0;

			for (int i = 0; i < count; i++) {
				sum += gesture.getValueAt(i, axis);
			}

			float mean = (float) (sum / count);

			for (int i = 0; i < count; i++) {
				gesture.setValueAt(i, gesture.getValueAt(i, axis) - mean, axis);
			}
		}
	}

	/**
	 * Dynamic time warping: the alignment of the two sample sequences with the least summed squared
	 * difference, divided by its number of steps, so the mean squared difference (m/s^2 squared) per
	 * aligned pair of samples: a repeat of the same motion stays in the low units, another motion
	 * gives tens.
	 */
	public static double distance (Gesture a, Gesture b) {
		int n = a.getValueCount();
		int m = b.getValueCount();
		double[][] cost = new double[n + 1][m + 1];
		int[][] steps = new int[n + 1][m + 1];

		for (int i = 0; i <= n; i++) {
			for (int j = 0; j <= m; j++) {
				cost[i][j] = Double.POSITIVE_INFINITY;
			}
		}

		cost[0][0] = 0;

		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= m; j++) {
				double d = 0;

				for (int axis = 0; axis < 3; axis++) {
					double diff = a.getValueAt(i - 1, axis) - b.getValueAt(j - 1, axis);
					d += diff * diff;
				}

				int pi = i - 1;
				int pj = j - 1;

				if (cost[i - 1][j] < cost[pi][pj]) {
					pj = j;
				}

				if (cost[i][j - 1] < cost[pi][pj]) {
					pi = i;
					pj = j - 1;
				}

				cost[i][j] = cost[pi][pj] + d;
				steps[i][j] = steps[pi][pj] + 1;
			}
		}

		return cost[n][m] / steps[n][m];
	}

	private ArrayList<Gesture> load (String trainingSet) throws IOException {
		ArrayList<Gesture> samples = this.cache.get(trainingSet);

		if (samples != null) {
			return samples;
		}

		samples = new ArrayList<Gesture>();

		try {
			InputStream in = this.context.openFileInput(fileName(trainingSet));

			try {
				ObjectInputStream ois = new ObjectInputStream(in) {
					// the file holds only the list of samples
					@Override
					protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();

						if (!name.equals("java.util.ArrayList") && !name.equals("[F") && !name.equals(Gesture.class.getName())) {
							throw new InvalidClassException(name, "Not a gesture training set");
						}

						return super.resolveClass(desc);
					}
				};

				for (Object sample : (List<?>) ois.readObject()) {
					samples.add((Gesture) sample);
				}
			} catch (ClassNotFoundException | ClassCastException ex) {
				throw new IOException("Unreadable training set " + trainingSet, ex);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException ex) {
			// nothing stored in this set yet
		}

		this.cache.put(trainingSet, samples);
		return samples;
	}

	private void save (String trainingSet, ArrayList<Gesture> samples) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(this.context.openFileOutput(fileName(trainingSet), Context.MODE_PRIVATE));

		try {
			out.writeObject(samples);
		} finally {
			out.close();
		}
	}

	private static String fileName (String trainingSet) {
		return "gestures_" + trainingSet + ".set";
	}
}
