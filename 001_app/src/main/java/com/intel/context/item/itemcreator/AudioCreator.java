package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.Item;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * AudioCreator Class to create AudioClassification instances from JSON strings.
 *
 */
public class AudioCreator implements IItemCreator {

	/**
	 * Keys must match the audio label exactly, including case. "unknown" is lowercase, unlike the
	 * others.
	 */
	private static TreeMap<String, AudioType> sMap = new TreeMap<String, AudioType>();
	static {
		sMap.put("Crowd", AudioType.CROWD_CHATTER);
		sMap.put("Music", AudioType.MUSIC);
		sMap.put("Mechanical", AudioType.MECHANICAL);
		sMap.put("Motion", AudioType.MOTION);
		sMap.put("Male", AudioType.MALE);
		sMap.put("Female", AudioType.FEMALE);
		sMap.put("Silence", AudioType.SILENCE);
		sMap.put("unknown", AudioType.UNKNOWN);
	}

	/**
	 * Method to return an AudioClassification instance from an internal data JSON string.
	 * @param jsonstring The JSON representation needed to create a AudioClassification instance.
	 * @return AudioClassification instance.
	 */
	@Override
	public AudioClassification create(String jsonstring) {
		InternalAudioItem intItem = new Gson().fromJson(jsonstring, InternalAudioItem.class);
		// A label not in the table gives a null AudioType.
		AudioType intAType = sMap.get(intItem.value.audio);
		ArrayList<Audio> list = new ArrayList<Audio>();
		// The input carries one label, so that label gets the full 100.
		list.add(new Audio(intAType, 100));
		return new AudioClassification(list);
	}

	/**
	 * Method formats data to create AudioClassification data
	 * This method is not implemented. Use create(String) instead.
	 * @param jsonstring The JSON representation needed to create a AudioClassification instance.
	 * @param isItemAggregated Flag indicating if data is to be aggregated.
	 * @return AudioClassification instance. Null is returned as this method is not implemented.
	 */
	@Override
	public Item create(String jsonstring, boolean isItemAggregated) {
		return null;
	}

	static class InternalAudioItem
	{
		public InternalAudioSubItem value;
	}

	static class InternalAudioSubItem
	{
		public String audio;
		/**
		 * Deserialized from the input but not used when building the result.
		 */
		public int db;
	}
}
