/*
 * Stores a plugin's declared data fields in a fixed pool of typed private slots, which are reached
 * by reflection. loadFields reads the field definitions from JSON, sorts them by index and binds
 * each to the next unused slot of its type; serialize and deserialize then save and restore slot
 * values keyed by field id, so deserialize needs loadFields to have run first. getFieldCollection
 * copies slot values into the definitions, and getDescriptor asks the plugin class, loaded from
 * its package, to validate them. setPluginInfo must come before getDescriptor, and before
 * loadFields when there are Custom fields.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import com.lorlara.automateitplugin.sdk.fields.PluginDataField;

public final class PluginData extends app.data.SerializableData implements DorneRio.BaseClasses.PluginItem {
    /**
     * Set by setPluginInfo; used to load the plugin's classes and handed to Custom field values.
     */
    private java.lang.String m_pluginPackageName;
    private java.lang.String m_pluginClassName;
    /**
     * Pool slots: getFakeField hands them out by name, at most ten per type, and m_fields binds
     * each one to a plugin field.
     */
    private app.data.CustomField m_fakeFieldCustom1;
    private app.data.CustomField m_fakeFieldCustom2;
    private app.data.CustomField m_fakeFieldCustom3;
    private app.data.CustomField m_fakeFieldCustom4;
    private app.data.CustomField m_fakeFieldCustom5;
    private app.data.CustomField m_fakeFieldCustom6;
    private app.data.CustomField m_fakeFieldCustom7;
    private app.data.CustomField m_fakeFieldCustom8;
    private app.data.CustomField m_fakeFieldCustom9;
    private app.data.CustomField m_fakeFieldCustom10;
    private app.collections.EmptyValuesLov m_fakeFieldList1;
    private app.collections.EmptyValuesLov m_fakeFieldList2;
    private app.collections.EmptyValuesLov m_fakeFieldList3;
    private app.collections.EmptyValuesLov m_fakeFieldList4;
    private app.collections.EmptyValuesLov m_fakeFieldList5;
    private app.collections.EmptyValuesLov m_fakeFieldList6;
    private app.collections.EmptyValuesLov m_fakeFieldList7;
    private app.collections.EmptyValuesLov m_fakeFieldList8;
    private app.collections.EmptyValuesLov m_fakeFieldList9;
    private app.collections.EmptyValuesLov m_fakeFieldList10;
    private int m_fakeFieldInteger1;
    private int m_fakeFieldInteger2;
    private int m_fakeFieldInteger3;
    private int m_fakeFieldInteger4;
    private int m_fakeFieldInteger5;
    private int m_fakeFieldInteger6;
    private int m_fakeFieldInteger7;
    private int m_fakeFieldInteger8;
    private int m_fakeFieldInteger9;
    private int m_fakeFieldInteger10;
    private boolean m_fakeFieldBoolean1;
    private boolean m_fakeFieldBoolean2;
    private boolean m_fakeFieldBoolean3;
    private boolean m_fakeFieldBoolean4;
    private boolean m_fakeFieldBoolean5;
    private boolean m_fakeFieldBoolean6;
    private boolean m_fakeFieldBoolean7;
    private boolean m_fakeFieldBoolean8;
    private boolean m_fakeFieldBoolean9;
    private boolean m_fakeFieldBoolean10;
    private float m_fakeFieldFloat1;
    private float m_fakeFieldFloat2;
    private float m_fakeFieldFloat3;
    private float m_fakeFieldFloat4;
    private float m_fakeFieldFloat5;
    private float m_fakeFieldFloat6;
    private float m_fakeFieldFloat7;
    private float m_fakeFieldFloat8;
    private float m_fakeFieldFloat9;
    private float m_fakeFieldFloat10;
    private double m_fakeFieldDouble1;
    private double m_fakeFieldDouble2;
    private double m_fakeFieldDouble3;
    private double m_fakeFieldDouble4;
    private double m_fakeFieldDouble5;
    private double m_fakeFieldDouble6;
    private double m_fakeFieldDouble7;
    private double m_fakeFieldDouble8;
    private double m_fakeFieldDouble9;
    private double m_fakeFieldDouble10;
    private java.lang.String m_fakeFieldString1;
    private java.lang.String m_fakeFieldString2;
    private java.lang.String m_fakeFieldString3;
    private java.lang.String m_fakeFieldString4;
    private java.lang.String m_fakeFieldString5;
    private java.lang.String m_fakeFieldString6;
    private java.lang.String m_fakeFieldString7;
    private java.lang.String m_fakeFieldString8;
    private java.lang.String m_fakeFieldString9;
    private java.lang.String m_fakeFieldString10;
    private long m_fakeFieldLong1;
    private long m_fakeFieldLong2;
    private long m_fakeFieldLong3;
    private long m_fakeFieldLong4;
    private long m_fakeFieldLong5;
    private long m_fakeFieldLong6;
    private long m_fakeFieldLong7;
    private long m_fakeFieldLong8;
    private long m_fakeFieldLong9;
    private long m_fakeFieldLong10;
    private static final java.lang.String FIELD_TAG_START_ID = "<ID>";
    private static final java.lang.String FIELD_TAG_END_ID = "</ID>";
    private static final java.lang.String FIELD_TAG_START_FIELDS = "<FIELDS>";
    private static final java.lang.String FIELD_TAG_END_FIELDS = "</FIELDS>";
    private static final java.lang.String FAKE_FIELD_NAME_PREFIX = "m_fakeField";
    /**
     * Insertion order follows the sorted JSON index order, and serialize, getSubItems and
     * getFieldCollection all iterate in that order.
     */
    private java.util.LinkedHashMap<app.fields.PluginField, java.lang.reflect.Field> m_fields;
    /**
     * Counts the pool slots already handed out for each type; loadFields does not clear it, so a
     * later call continues numbering from the earlier count.
     */
    private java.util.HashMap<PluginDataField.FieldType, java.lang.Integer> m_usedFieldsByType;
    private long m_id;
    private static final java.lang.String JSON_FIELD_FIELD_INDEX = "index";

    public PluginData() {
        // The default id comes from the nanosecond clock; deserialize replaces it when the data
        // has an <ID> section.
        this.m_id = java.lang.System.nanoTime();
    }

    @Override
    public final java.lang.String serialize() {
        // Layout is "<ID>id</ID><FIELDS>fieldId#~#value@~@...</FIELDS>". Example: id 42 with field
        // 7 holding 5 gives "<ID>42</ID><FIELDS>7#~#5@~@</FIELDS>".
        java.lang.String serializedData = "<ID>";
        serializedData += this.m_id;
        serializedData += "</ID>";
        try {
            // With no bound fields the FIELDS section is left out entirely; null slot values are
            // skipped, so their field ids don't appear.
            if (this.m_fields != null && this.m_fields.size() > 0) {
                serializedData += "<FIELDS>";
                java.util.Iterator<java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field>> fieldsIter = this.m_fields.entrySet().iterator();
                while (fieldsIter.hasNext()) {
                    java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field> entry = fieldsIter.next();
                    app.fields.PluginField pluginField = entry.getKey();
                    java.lang.reflect.Field field = entry.getValue();
                    java.lang.Object fieldValue = field.get(this);
                    if (fieldValue != null) {
                        serializedData += pluginField.id;
                        serializedData += "#~#";
                        // Slot values are written with toString, so each slot type's string form
                        // is what deserialize later reads back.
                        serializedData += fieldValue.toString();
                        serializedData += "@~@";
                    }
                }
                serializedData += "</FIELDS>";
            }
        } catch (Exception e) {
            // An exception ends the loop, and the string built so far is still logged and
            // returned.
            app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error serializing plugin data", e);
        }
        app.core.AppLog.verbose("Serializing plugin data {" + serializedData + "}");
        return serializedData;
    }

    @Override
    public final void deserialize(java.lang.String data) {
        app.core.AppLog.verbose("Deserializing plugin data {" + data + "}");
        if (data != null) {
            java.lang.String id = app.core.AppHelpers.substringBetween(FIELD_TAG_START_ID, FIELD_TAG_END_ID, data);
            // A missing <ID> keeps the current id; a non-numeric one throws, because this call is
            // outside any try.
            if (id != null) {
                this.m_id = java.lang.Long.valueOf(id);
            }
            java.lang.String fields = app.core.AppHelpers.substringBetween(FIELD_TAG_START_FIELDS, FIELD_TAG_END_FIELDS, data);
            if (fields != null) {
                // Splitting on "@~@" drops the trailing empty piece that serialize leaves.
                java.lang.String[] fieldStrings = fields.split("@~@");
                if (fieldStrings != null) {
                    for (java.lang.String fieldString : fieldStrings) {
                        try {
                            java.lang.String[] fieldData = fieldString.split("#~#");
                            if (fieldData != null) {
                                int fieldId = java.lang.Integer.valueOf(fieldData[0]);
                                // Ids that loadFields did not bind are ignored, which is why
                                // fields must be loaded before deserializing.
                                java.lang.reflect.Field field = findFieldById(fieldId);
                                if (field != null) {
                                    // An entry such as "7#~#" splits into one piece, and its field
                                    // is restored as the empty string.
                                    java.lang.String fieldValue = "";
                                    if (fieldData.length == 2) {
                                        fieldValue = fieldData[1];
                                    }
                                    setFieldValue(field.getType().getSimpleName(), fieldValue,
                                            field);
                                }
                            }
                        } catch (Exception e) {
                            // Each bad entry, such as one with a non-numeric id, is logged and
                            // skipped without stopping the rest.
                            app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error deserializing field", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final java.util.ArrayList getSubItems() {
        // Returns null, not an empty list, when no fields are bound.
        if (this.m_fields == null || this.m_fields.size() <= 0) {
            return null;
        }
        java.util.ArrayList<app.data.FieldItem> result = new java.util.ArrayList<app.data.FieldItem>();
        java.util.Set<app.fields.PluginField> fieldsSet = this.m_fields.keySet();
        for (app.fields.PluginField field : fieldsSet) {
            // Builds one item per bound field in index order, with the field id converted to a
            // string for the item id.
            app.data.FieldItem item = new app.data.SensorDefaults();
            item.id = java.lang.String.valueOf(field.id);
            item.title = field.title;
            item.description = field.description;
            result.add(item);
        }
        return result;
    }

    @Override
    public final java.util.ArrayList getItems() {
        return null;
    }

    @Override
    public final app.data.TriggerInfo getDescriptor() {
        // Returns null on any failure: a missing package or class, a missing validateData, isValid
        // or getErrorMessage method, or an exception inside the plugin.
        app.data.TriggerInfo triggerInfo = null;
        try {
            android.content.Context context = AppContextHolder.appContext.createPackageContext(this.m_pluginPackageName,
                    android.content.Context.CONTEXT_INCLUDE_CODE | android.content.Context.CONTEXT_IGNORE_SECURITY);
            java.lang.ClassLoader loader = context.getClassLoader();
            java.lang.Class cls = loader.loadClass(this.m_pluginClassName);
            // The plugin class needs a public no-argument constructor, and a new instance is
            // created on every call.
            java.lang.Object poObject = cls.newInstance();
            java.lang.reflect.Method validateMethod = cls.getMethod("validateData",
                    new java.lang.Class[]{android.content.Context.class, java.lang.String.class});
            java.lang.String serializedFields = null;
            com.lorlara.automateitplugin.sdk.PluginDataFieldCollection fieldCollection = getFieldCollection();
            if (fieldCollection != null) {
                // Fields reach validateData as JSON text, or as null when no fields are loaded.
                serializedFields = com.lorlara.automateitplugin.internal.DataFieldsSerializer.toJson(fieldCollection).toString();
            }
            // validateData is called with the plugin package's own context, not the app context.
            java.lang.Object resultObj = validateMethod.invoke(poObject, context, serializedFields);
            java.lang.reflect.Method isValidMethod = resultObj.getClass().getMethod("isValid",
                    (java.lang.Class[]) null);
            java.lang.reflect.Method errorMethod = resultObj.getClass().getMethod("getErrorMessage",
                    (java.lang.Class[]) null);
            boolean validData = (boolean) isValidMethod.invoke(resultObj, (java.lang.Object[]) null);
            java.lang.String errorMessage = (java.lang.String) errorMethod.invoke(resultObj,
                    (java.lang.Object[]) null);
            // The plugin's error message and validity go into the TriggerInfo; the third argument
            // is always false here.
            triggerInfo = new app.data.TriggerInfo(errorMessage, validData, false);
        } catch (Exception e) {
            app.core.AppLog.error("Error validating data for plugin " + this.m_pluginPackageName + "/" + this.m_pluginClassName, e);
        }
        return triggerInfo;
    }

    public final java.lang.reflect.Field getFakeField(PluginDataField.FieldType fieldType) {
        try {
            if (this.m_usedFieldsByType == null) {
                this.m_usedFieldsByType = new java.util.HashMap<PluginDataField.FieldType, java.lang.Integer>();
            }
            // Instance numbers start at 1, so the first Integer field gets m_fakeFieldInteger1 and
            // the second gets m_fakeFieldInteger2. The count is stored before the lookup, so an
            // eleventh request of one type still advances the count and then fails because no such
            // field exists.
            int instances = 1;
            if (this.m_usedFieldsByType.containsKey(fieldType)) {
                instances += this.m_usedFieldsByType.get(fieldType);
            }
            java.lang.String fieldName = FAKE_FIELD_NAME_PREFIX + fieldType.name() + java.lang.String.valueOf(instances);
            this.m_usedFieldsByType.put(fieldType, instances);
            return app.data.PluginData.class.getDeclaredField(fieldName);
        } catch (Exception e) {
            app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error getting field for plugin data", e);
        }
        // Null means no slot was found; loadFields then fails on that field and logs it.
        return null;
    }

    public final java.lang.reflect.Field findFieldById(int fieldId) {
        java.lang.reflect.Field foundField = null;
        if (this.m_fields != null) {
            java.util.Set<java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field>> fieldsSet = this.m_fields.entrySet();
            java.util.Iterator<java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field>> fieldsIter = fieldsSet.iterator();
            while (fieldsIter.hasNext()) {
                java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field> entry = fieldsIter.next();
                // Scans the bound fields in order and stops at the first one whose id matches.
                if (entry.getKey().id == fieldId) {
                    foundField = entry.getValue();
                    break;
                }
            }
        }
        return foundField;
    }

    @Override
    public final com.lorlara.automateitplugin.sdk.PluginDataFieldCollection getPluginData() {
        // Returns the same result as getFieldCollection, built fresh on each call.
        return getFieldCollection();
    }

    @Override
    public final java.lang.String getPluginPackage() {
        return this.m_pluginPackageName;
    }

    @Override
    public final java.lang.String getPluginClass() {
        return this.m_pluginClassName;
    }

    public final com.lorlara.automateitplugin.sdk.PluginDataFieldCollection getFieldCollection() {
        // Writes each slot's current value into its PluginField key, so the definitions held in
        // m_fields are updated in place as well as returned.
        if (this.m_fields != null) {
            com.lorlara.automateitplugin.sdk.PluginDataFieldCollection result = new com.lorlara.automateitplugin.sdk.PluginDataFieldCollection();
            java.util.Set<java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field>> fieldsSet = this.m_fields.entrySet();
            java.util.Iterator<java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field>> fieldsIter = fieldsSet.iterator();
            while (fieldsIter.hasNext()) {
                java.util.Map.Entry<app.fields.PluginField, java.lang.reflect.Field> entry = fieldsIter.next();
                try {
                    java.lang.reflect.Field field = entry.getValue();
                    app.fields.PluginField pluginField = entry.getKey();
                    java.lang.Object fieldValue = field.get(this);
                    pluginField.value = fieldValue;
                    result.add(pluginField);
                } catch (Exception e) {
                    app.core.AppLog.log(DorneRio.Services.LogServices.LogSeverity.Error, "Error getting field data", e);
                }
            }
            // An empty map gives an empty collection, while no map gives null; a field whose value
            // can't be read is logged and left out.
            return result;
        }
        return null;
    }

    public final long getId() {
        return this.m_id;
    }

    public final void loadFields(org.json.JSONArray jFields) {
        if (jFields != null) {
            java.util.ArrayList<org.json.JSONObject> oFields = new java.util.ArrayList<org.json.JSONObject>();
            // Entries that aren't JSON objects are skipped.
            for (int i = 0; i < jFields.length(); i += 1) {
                org.json.JSONObject jField = jFields.optJSONObject(i);
                if (jField != null) {
                    oFields.add(jField);
                }
            }
            // Sorts by "index", treating a missing index as 0. The sort is stable, so equal
            // indexes keep their array order; if Integer entries have indexes 2 and 0, the index-0
            // entry gets m_fakeFieldInteger1.
            java.util.Collections.sort(oFields, new java.util.Comparator<org.json.JSONObject>() {
                @Override
                public int compare(org.json.JSONObject a, org.json.JSONObject b) {
                    return java.lang.Integer.valueOf(a.optInt(JSON_FIELD_FIELD_INDEX, 0))
                            .compareTo(b.optInt(JSON_FIELD_FIELD_INDEX, 0));
                }
            });
            // The previous bindings are replaced, but the slot counts in m_usedFieldsByType carry
            // on.
            this.m_fields = new java.util.LinkedHashMap<app.fields.PluginField, java.lang.reflect.Field>();
            for (int i = 0; i < oFields.size(); i += 1) {
                try {
                    app.fields.PluginField pluginField = app.fields.PluginField.create(oFields.get(i));
                    java.lang.reflect.Field field = getFakeField(pluginField.type);
                    field.setAccessible(true);
                    // The field is bound before its value is set, so a field whose value fails to
                    // load still stays in m_fields with whatever its slot held.
                    this.m_fields.put(pluginField, field);
                    if (pluginField.type == PluginDataField.FieldType.Custom) {
                        org.json.JSONObject oField = oFields.get(i);
                        // Custom slots get a CustomField carrying the plugin package, so
                        // setPluginInfo must run before loadFields for these fields to find their
                        // view class.
                        app.fields.CustomDataField customInfo = new app.fields.CustomDataField(oField, 0);
                        app.data.CustomField customFieldValue = new app.data.CustomField();
                        customFieldValue.pluginPackage = this.m_pluginPackageName;
                        customFieldValue.config = customInfo;
                        field.set(this, customFieldValue);
                    } else if (pluginField.type == PluginDataField.FieldType.List) {
                        org.json.JSONObject oField = oFields.get(i);
                        app.fields.CustomDataField customInfo = new app.fields.CustomDataField(oField, 1);
                        java.lang.String[] items = (java.lang.String[]) customInfo.dataValue;
                        // List items are numbered by array position, and the stored value, when
                        // present, selects an item by that position.
                        app.collections.EmptyValuesLov lovValue = new app.collections.EmptyValuesLov();
                        if (items != null) {
                            for (int j = 0; j < items.length; j++) {
                                lovValue.addValue(j, items[j]);
                            }
                        }
                        java.lang.Integer value = (java.lang.Integer) customInfo.value;
                        if (value != null) {
                            lovValue.setValue(value.intValue());
                        }
                        field.set(this, lovValue);
                    } else {
                        // Object slots such as String get a fresh instance from their no-argument
                        // constructor before the value is applied, while primitive slots keep
                        // their current value. A null plugin value makes toString throw; that is
                        // logged and leaves the slot as it was.
                        if (!field.getType().isPrimitive()) {
                            field.set(this, field.getType().newInstance());
                        }
                        setFieldValue(field.getType().getName(), pluginField.value.toString(), field);
                    }
                } catch (Exception e) {
                    app.core.AppLog.log(
                            DorneRio.Services.LogServices.LogSeverity.Error,
                            "Error loading plugin data field",
                            e);
                }
            }
        } else {
            // Null JSON clears all bindings, so later serialization writes only the id.
            this.m_fields = null;
        }
    }

    public final void setPluginInfo(java.lang.String packageName, java.lang.String className) {
        // Call this before loadFields and getDescriptor; neither argument is checked.
        this.m_pluginPackageName = packageName;
        this.m_pluginClassName = className;
    }
}
