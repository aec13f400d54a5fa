/*
 * Parses a JSON record such as {"value":{"audio":6,"db":40}} with Gson and turns the audio code
 * into an AudioClassification holding one Audio entry. The overload taking isTagged returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.Item;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.item.itemcreator.IItemCreator;

import java.util.ArrayList;

public class AudioISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int audio;
            public int db;
        }

        public Value value;
    }

    @Override
    public AudioClassification create(String data) {
        Data d = new Gson().fromJson(data, Data.class);

        // The array position is the raw code, so an audio value of 6 yields SILENCE. Codes below 0
        // or above 8 throw ArrayIndexOutOfBoundsException, and a record without "value" fails with
        // NullPointerException.
        AudioType[] names = new AudioType[9];
        names[0] = AudioType.CROWD_CHATTER;
        names[1] = AudioType.MUSIC;
        names[2] = AudioType.MECHANICAL;
        names[3] = AudioType.MOTION;
        names[4] = AudioType.MALE;
        names[5] = AudioType.FEMALE;
        names[6] = AudioType.SILENCE;
        names[7] = AudioType.SPEECH;
        names[8] = AudioType.UNKNOWN;
        // confidence is fixed at 100
        ArrayList<Audio> values = new ArrayList<Audio>();
        values.add(new Audio(names[d.value.audio], 100));
        return new AudioClassification(values);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
