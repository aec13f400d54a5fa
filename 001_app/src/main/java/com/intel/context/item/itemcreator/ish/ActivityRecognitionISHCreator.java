package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.item.itemcreator.IItemCreator;

import java.util.ArrayList;

/**
 * This creator creates ActivityRecognition from raw data of the intel
 * sensing hub. For more details of activity recognition, please see {@link PhysicalActivity}
 * 
 * @see ActivityRecognition
 * @see PhysicalActivity
 */
public class ActivityRecognitionISHCreator implements IItemCreator {

    static class Data {
        public static class Value {
            public static class Elem {
                public int activity;
                public int confidence;
            }

            public ArrayList<Elem> values;

            public Value() {
                values = new ArrayList<Value.Elem>();
            }
        }

        public Value value;
    }

    /**
     * Create ActivityRecognition from raw data passed in from IntelSensingHub
     * 
     * @param isTagged ignored
     * @param data raw data from IntelSensingHub
     */
    @Override
    public ActivityRecognition create(String data, boolean isTagged) {
        return create(data);
    }

    /**
     * Create ActivityRecognition from raw data passed in from IntelSensingHub
     * 
     * @param data raw data from IntelSensingHub
     * @return ActivityRecognition
     */
    @Override
    public ActivityRecognition create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        ArrayList<PhysicalActivity> activities = new ArrayList<PhysicalActivity>();
        // The array index is the activity code in the raw data, so reordering entries changes the
        // mapping. Codes outside 0 to 7 throw ArrayIndexOutOfBoundsException.
        ActivityName[] names = new ActivityName[8];
        names[0] = ActivityName.NONE;
        names[1] = ActivityName.WALKING;
        names[2] = ActivityName.RUNNING;
        names[3] = ActivityName.BIKING;
        names[4] = ActivityName.INCAR;
        names[5] = ActivityName.SEDENTARY;
        names[6] = ActivityName.UNKNOWN;
        names[7] = ActivityName.RANDOM;

        // Elements keep their input order, and an empty list yields an ActivityRecognition with no
        // activities. A missing "value" key leaves d.value null and throws NullPointerException.
        for (Data.Value.Elem value : d.value.values) {
            // Integer division scales confidence down by ten and truncates, so 87 becomes 8 and 9
            // becomes 0.
            activities.add(new PhysicalActivity(names[value.activity], value.confidence / 10));
        }
        return new ActivityRecognition(activities);
    }

}
