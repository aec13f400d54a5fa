/*
 * Parses gesture JSON whose "value" object holds either "dtwgs_enroll" or "dtwgesture" and turns
 * it into a UDGItem in ENROLL or MATCH mode. An enrollment status string selects an EnrollCode and
 * leaves the index null. A gesture number selects an Index and leaves the enroll code null. Each
 * call overwrites the parsedItem field, and the isTagged overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.UDGItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

/**
 * DTW gesture creator.
 * 
 */
public class UDGISHCreator implements IItemCreator {
    /**
     * The field names mirror the JSON keys. Gson fills whichever key is present and leaves the
     * other null.
     */
    private static class InternalSubItem {
        String dtwgesture;
        String dtwgs_enroll;
    }

    private static class InternalItem {
        InternalSubItem value; // name must match the JSON key
    }

    /**
     * Holds the most recently parsed record between calls; only create reads and writes it.
     */
    private InternalItem parsedItem;

    /*
     * Json example1: {"value":{"dtwgesture":"1"}}
     * Json example2: {"value":{"dtwgs_enroll":"1"}}
     */
    @Override
    public UDGItem create(String data) {
        parsedItem = new Gson().fromJson(data, InternalItem.class);
        // The enroll status is checked first, so a record holding both keys is treated as
        // enrollment. An enroll string outside the eight listed values skips the gesture branch
        // and falls through to return null. A record without "value" throws NullPointerException
        // here.
        if (parsedItem.value.dtwgs_enroll != null) {
            String enrollIndex = parsedItem.value.dtwgs_enroll;
            if (enrollIndex.equals("ready")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.READY);
            } else if (enrollIndex.equals("1")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.STAGE1_SUCCEED);
            } else if (enrollIndex.equals("2")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.STAGE2_SUCCEED);
            } else if (enrollIndex.equals("success")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.ALL_SUCCEED);
            } else if (enrollIndex.equals("fail")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.FAILED);
            } else if (enrollIndex.equals("ignore")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.IGNORED);
            } else if (enrollIndex.equals("unlike")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.CONFUSED_UTTERLY_DIFFERENT);
            } else if (enrollIndex.equals("small_force")) {
                return new UDGItem(Mode.ENROLL, null, EnrollCode.CONFUSED_WEAK_FORCE);
            }
        } else if (parsedItem.value.dtwgesture != null) {
            // The string is parsed as a decimal int, so "2" gives SECOND and "3" or "0" give NONE.
            // A non-numeric value such as "x" throws NumberFormatException.
            if (Integer.parseInt(parsedItem.value.dtwgesture) == 1) {
                return new UDGItem(Mode.MATCH, Index.FIRST, null);
            } else if (Integer.parseInt(parsedItem.value.dtwgesture) == 2) {
                return new UDGItem(Mode.MATCH, Index.SECOND, null);
            } else {
                return new UDGItem(Mode.MATCH, Index.NONE, null);
            }
        }
        return null;
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }
}
