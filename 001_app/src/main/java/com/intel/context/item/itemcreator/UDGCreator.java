/*
 * Parses user-defined gesture JSON into a UDGItem in enroll mode or match mode, depending on which
 * field of the "value" object is present. Enroll strings map to an EnrollCode through a static
 * table. Match strings are parsed as integers: 1 and 2 select the first and second gesture, and
 * any other number selects NONE. The two-argument create always returns null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.UDGItem;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

import java.util.TreeMap;

public class UDGCreator implements IItemCreator {

    private static TreeMap<String, EnrollCode> sMapActDataToName;
    /**
     * Holds the most recent parse. It is shared by every call on the same instance, and each call
     * to create overwrites it.
     */
    private InternalItem parsedItem;
    static class InternalSubItem
    {
        String dtwgs_enroll;
        String dtwgesture;

        private InternalSubItem() {}
    }

    static class InternalItem
    {
        InternalSubItem value;

        private InternalItem() {}
    }

    static {
        sMapActDataToName = new TreeMap<>();
        sMapActDataToName.put("ready", EnrollCode.READY);
        sMapActDataToName.put("1", EnrollCode.STAGE1_SUCCEED);
        sMapActDataToName.put("2", EnrollCode.STAGE2_SUCCEED);
        sMapActDataToName.put("success",EnrollCode.ALL_SUCCEED);
        sMapActDataToName.put("fail", EnrollCode.FAILED);
        sMapActDataToName.put("unlike", EnrollCode.CONFUSED_UTTERLY_DIFFERENT);
        sMapActDataToName.put("small_force", EnrollCode.CONFUSED_WEAK_FORCE);
    }
    @Override
    public UDGItem create(String json) {
        parsedItem = new Gson().fromJson(json,
                InternalItem.class);
        UDGItem ret = null;
        // If both fields are present, enroll is checked first and wins. An enroll string not in
        // the table gives a null code.
        if(parsedItem.value.dtwgs_enroll!=null){
            EnrollCode code = sMapActDataToName.get(parsedItem.value.dtwgs_enroll);
            ret = new UDGItem(Mode.ENROLL, null, code);
        }else  if(parsedItem.value.dtwgesture != null){
                // A non-numeric string makes parseInt throw NumberFormatException. For example,
                // "2" gives SECOND and "0" gives NONE.
                if(Integer.parseInt(parsedItem.value.dtwgesture) == 1 ){
                    ret = new UDGItem(Mode.MATCH, Index.FIRST, null);
                }else if(Integer.parseInt(parsedItem.value.dtwgesture) == 2 ){
                    ret = new UDGItem(Mode.MATCH, Index.SECOND, null);
                }else{
                    ret = new UDGItem(Mode.MATCH, Index.NONE, null);
                }
        }
        // The result is null when neither dtwgs_enroll nor dtwgesture is present.
        return ret;
    }

    @Override
    public Item create(String json,boolean ish) {
        return null;
    }
}
