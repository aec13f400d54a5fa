package com.intel.context.option.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.option.OptionBuilder;
import com.intel.context.provider.ProcessingUnits;

import java.util.TreeSet;

public class ActivityOptionBuilder extends OptionBuilder {

    /**
     * Activity order of the classMask bits, starting at bit 1, when the
     * processing unit check fails
     */
    private static ActivityName[] defaultActivityOrder = {
            ActivityName.BIKING, ActivityName.WALKING, ActivityName.RUNNING,
            ActivityName.INCAR, ActivityName.INTRAIN, ActivityName.RANDOM,
            ActivityName.SEDENTARY
    };

    /**
     * Activity order of the classMask bits, starting at bit 0, when the
     * processing unit check passes
     */
    private static ActivityName[] hostActivityOrder = {
            ActivityName.WALKING, ActivityName.RUNNING, ActivityName.BIKING,
            ActivityName.INCAR, ActivityName.SEDENTARY, ActivityName.UNKNOWN,
            ActivityName.RANDOM
    };

    private Mode mode = Mode.FAST;

    private ReportType reportType = ReportType.RAW;

    private TreeSet<ActivityName> activityFilter = new TreeSet<ActivityName>();

    private InternalOption internalOption;

    private Bundle bundle;

    public ActivityOptionBuilder() {
        // Starts at 1, skipping the first declared ActivityName. By default the filter holds every
        // other constant, kept in ordinal order by the TreeSet.
        for (int i = 1; i < ActivityName.values().length; i++) {
            activityFilter.add(ActivityName.values()[i]);
        }
    }

    /**
     * @param mode : FAST, NORMAL or POWER_SAVING mode
     * @return this {@link OptionBuilder} object for building options
     */
    public ActivityOptionBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * @param reportType
     *            : enum {@link ReportType}
     * @return this {@link OptionBuilder} object for building options
     */
    public ActivityOptionBuilder setReportType(ReportType reportType) {
        this.reportType = reportType;
        return this;
    }

    /**
     * @param filter
     *            : {@link ActivityName} list
     * @return this {@link OptionBuilder} object for building options
     */
    public ActivityOptionBuilder setFilter(ActivityName[] filter) {
        // Replaces the filter rather than adding to it, and duplicates collapse. An empty array
        // leaves classMask 0. A null element throws only after clear(), leaving a partly filled
        // filter.
        activityFilter.clear();
        for (ActivityName activity : filter) {
            activityFilter.add(activity);
        }
        return this;
    }

    @Override
    public Bundle toBundle() {
        // Fresh objects on every call, so a Bundle returned earlier is not changed by later calls.
        internalOption = new InternalOption();
        bundle = new Bundle();

        // All modes send mode 0 and summary 0 and differ only in logN and logM. A null mode throws
        // NullPointerException here, because nothing catches it.
        switch (mode) {
        case POWER_SAVING:
            internalOption.mode = 0;
            internalOption.logN = 5;
            internalOption.logM = 1;
            internalOption.summary = 0;
            break;
        case NORMAL:
            internalOption.mode = 0;
            internalOption.logN = 3;
            internalOption.logM = 0;
            internalOption.summary = 0;
            break;
        case FAST:
            internalOption.mode = 0;
            internalOption.logN = 0;
            internalOption.logM = 0;
            internalOption.summary = 0;
            break;
        default:
            break;
        }

        internalOption.classMask = 0;

        // isHost receives the lowercased toString() of the processing unit.
        if (ProcessingUnits.isHost(mProcUnit.toString().toLowerCase())) {
            /**
             * This order includes UNKNOWN, so bits start at 0
             */
            for (int i = 0; i < hostActivityOrder.length; i++) {
                if (activityFilter.contains(hostActivityOrder[i])) {
                    // Bit i is the position in hostActivityOrder. For example, a filter of
                    // {WALKING, BIKING} sets bits 0 and 2, giving classMask 5.
                    internalOption.classMask |= (1 << i);
                }
            }
        } else {
            /**
             * This order has no UNKNOWN, so bit 0 is skipped
             */
            for (int i = 0; i < defaultActivityOrder.length; i++) {
                if (activityFilter.contains(defaultActivityOrder[i])) {
                    // Shifted by one. The same filter {WALKING, BIKING} gives BIKING bit 1 and
                    // WALKING bit 2, so classMask is 6.
                    internalOption.classMask |= (1 << (i + 1));
                }
            }
        }

        // Gson writes every instance field, including the final sensitivity. The field names
        // become the JSON keys, so renaming a field changes the option.
        String option = new Gson().toJson(internalOption);
        // processOption adds shCont and procUnit. If that step fails, null is stored under
        // "option".
        bundle.putString("option", super.processOption(option));

        boolean isFrequencyReport = false;
        if (reportType == ReportType.FREQUENCY) {
            isFrequencyReport = true;
        }

        // Only ReportType.FREQUENCY sets "calc-freq" to true.
        bundle.putBoolean("calc-freq", isFrequencyReport);

        return bundle;
    }

    static class InternalOption {
        public int mode;
        /**
         * Sent as 1 in every option, whatever mode is chosen.
         */
        public final int sensitivity = 1;
        public int logN;
        public int logM;
        public int summary;
        public int classMask;
    }
}
