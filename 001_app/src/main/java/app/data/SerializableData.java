/*
 * Provides reflection-based text persistence for data items. serialize walks every public
 * non-static field and writes its name, type and value. deserialize splits that text back and
 * hands each value to setFieldValue, which dispatches on the runtime type of the object already
 * held in the field. Values that contain nested serialized data end with a higher-numbered
 * separator so the outer text can still be split. equals, hashCode, clone and toString all go
 * through serialize. A private list of sensitive field names makes serialize write a mask, and
 * composite trigger and action data forward sensitivity to their nested items.
 */
package app.data;

import DorneRio.BaseClasses.ListContainer;
import DorneRio.Services.LogServices;

import actiondata.CompositeActionData;
import app.core.AppHelpers;
import app.core.AppLog;
import app.trigger2.CompositeTriggerData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public abstract class SerializableData implements Persistable
{
    public static String nestedSeparator(int index)
    {
        if ( index == 0 )
            return "@~@";
        else
            return "@~@".replaceAll("~", Integer.toString(index));
    }
    
    /**
     * Names of fields whose values are masked on serialize, null until the first field is marked.
     * Because it is private, getFields does not return it, so it is never itself serialized.
     */
    private ArrayList<String> m_sensitiveFields = null;
    
    public abstract TriggerInfo getDescriptor();
    
    public String[] getChoices()
    {
        return null;
    }
    
    public Integer getIconId()
    {
        return null;
    }
    
    /**
     * Equality compares serialized text, and the argument must be an instance of this object's
     * class. Sensitive fields compare by their mask, so two objects that differ only in a masked
     * value are equal.
     */
    @Override
    public final boolean equals(Object object)
    {
        boolean value = false;
        
        if ( this.getClass().isInstance(object) )
        {
            String compared = this.serialize();
            String comparing = ((SerializableData) object).serialize();
    
            if ( compared.compareTo(comparing) == 0 )
                value = true;
        }
        
        return value;
    }
    
    /**
     * Hashes the same serialized text that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode()
    {
        return this.serialize().hashCode();
    }
    
    /**
     * Copies by serializing this object into a new instance made with the public no-argument
     * constructor. If instantiation fails, the error is logged and null is returned. Masked fields
     * reach the copy as the mask text, and setFieldValue marks them sensitive there.
     */
    @Override
    public final Object clone()
    {
        SerializableData clone = null;

        try
        {
            clone = (SerializableData)this.getClass().newInstance();
            clone.deserialize(this.serialize());
        }
        catch (Exception e)
        {
            AppLog.log(LogServices.LogSeverity.Error, "Error cloning data", e);
            clone = null;
        }
        
        return clone;
    }
    
    public abstract ArrayList getItems();
    public abstract ArrayList getSubItems();
    
    @Override
    public String serialize()
    {
        String value = "";
        
        // getFields returns only public fields, including inherited ones, so non-public state
        // never reaches the text.
        Field[] fields = this.getClass().getFields();

        for (int counter = 0; counter < fields.length; counter++ )
        {
            // Static fields belong to the class rather than to one item, and both serialize and
            // deserialize skip them.
            if ( Modifier.isStatic(fields[counter].getModifiers()) )
                continue;

            // Each field is written as name, type and value joined by "#~#", e.g.
            // "count#~#int#~#5". A null value leaves the entry ending after the type. A field that
            // throws is logged and left out of the text.
            try
            {
                // Add field name and field type name
                String fieldData = fields[counter].getName() + "#~#" + fields[counter].getType().getName() + "#~#";
    
                // Get field value
                Object fieldObject = fields[counter].get(this);
    
                // Add field value
                
                if ( fieldObject != null )
                {
                    String tempValue;
                    
                    // A masked field writes the text from maskSensitiveValue instead of its value.
                    // A ConfigurableItem writes its label, and any other value writes its
                    // toString.
                    if ( isSensitiveField(fields[counter].getName()) )
                    {
                        tempValue = maskSensitiveValue(fields[counter].getName());
                    }
                    else if ( ConfigurableItem.class.isInstance(fieldObject) )
                        tempValue = ((ConfigurableItem)fieldObject).getLabel();
                    else
                        tempValue = fieldObject.toString();
    
                    fieldData += tempValue;
                }
    
                // find nested field data level
                int nestedLevel = 0;
    
                // A value holding "@~@" carries nested serialized data, so its terminator climbs
                // to the first level not already present. A value with "@~@" but no "@1@" ends
                // with "@1@", and one that also holds "@1@" ends with "@2@". Plain values keep
                // level 0.
                if ( fieldData.contains(nestedSeparator(0)) )
                {
                    nestedLevel = 1;
                    int check = fieldData.indexOf(nestedSeparator(1));
    
                    while ( check > -1 )
                    {
                        nestedLevel++;
                        check = fieldData.indexOf(nestedSeparator(nestedLevel));
                    }
                }
    
                value += fieldData + nestedSeparator(nestedLevel);
            }
            catch (Exception e)
            {
                AppLog.log(LogServices.LogSeverity.Error, "Error serializing data", e);
            }
         }

        return value;
    }
    
    /**
     * Assigns each named field found in text produced by serialize. Unknown names, static fields
     * and per-field errors are skipped or logged one entry at a time, so one bad entry does not
     * stop the rest.
     */
    public void deserialize(String aData)
    {
        String fieldName = "";
        String fieldType = "";
        String fieldValue = "";

        // Find out the nested level used in the serialized data
        int nestedLevel = 1;
        // Finds the first absent level n of 1 or more and splits on level n-1. Text without "@1@"
        // splits on "@~@", and text holding "@1@" but not "@2@" splits on "@1@".
        int check = aData.indexOf(nestedSeparator(1));

        while ( check > -1 )
        {
            nestedLevel++;
            check = aData.indexOf(nestedSeparator(nestedLevel));
        }

        // Split serialized data (using the first-level)
        String[] serializedFields = AppHelpers.splitString(aData, nestedSeparator(nestedLevel - 1));
        String serializedField;
        
        if ( serializedFields != null )
        {
            for (int counter = 0; counter < serializedFields.length; counter++ )
            {
                // get current serialized field
                serializedField = serializedFields[counter];

                // Split current serialized-field (into field name, type and value)
                String[] valueParts = AppHelpers.splitString(serializedField, "#~#");
                
                // Entries that do not give at least a name and a type are skipped.
                if ( valueParts == null || valueParts.length <= 1 )
                    continue;

                // Save Field Name                
                fieldName = valueParts[0];

                // Save Field Type
                fieldType = valueParts[1];

                // Save Field Value
                if ( valueParts.length == 3 )
                {
                    fieldValue = valueParts[2];
                }
                else if ( valueParts.length > 3 )
                {
                    // More than three parts means the value itself contained "#~#". The value is
                    // then cut from the raw entry after the name, the type and two 3-character
                    // separators, e.g. "note#~#java.lang.String#~#a#~#b" gives "a#~#b".
                    String rawValue = serializedField.substring(fieldName.length() + fieldType.length() + 6);
                        // Note: 6 accounts for the "#~#"s chars in serialized_field string
                        // It is assumed that the field's value included "#~#" as well (to be restored).
                    
                    fieldValue = new String(rawValue);
                }
                else
                {
                    // With only a name and a type, the value is taken as the empty string.
                    fieldValue = "";
                }

                try
                {
                    // Get field by name
                    Field field = this.getClass().getField(fieldName);

                    // A name with no matching public field makes getField throw, which the catch
                    // below logs before moving to the next entry.
                    if ( field != null && !Modifier.isStatic(field.getModifiers()) )
                    {
                        this.setFieldValue(fieldType, fieldValue, field);
                    }
                }
                catch (Exception e)
                {
                    AppLog.log(LogServices.LogSeverity.Error, "Error deserializing data", e);
                }
            }
        }
    }
    
    /**
     * Hook for subclasses to choose the text written for a masked field. The default writes the
     * mask, which setFieldValue recognises on read.
     */
    public String maskSensitiveValue(String key)
    {
        // override to convert sensitive values into a non-sensitive value
        
        return SERIALIZED_FIELD_SENSITIVE_VALUE;
    }
    
    /**
     * Mask text. GmailLabelValue.deserialize treats this same text as clearing both of its parts.
     */
    private static final String SERIALIZED_FIELD_SENSITIVE_VALUE = "[_-_]";

    /**
     * Reports only this object's own list, so sensitivity held by nested items of composite data
     * is not counted.
     */
    public final boolean hasSensitiveFields()
    {
        if ( m_sensitiveFields == null )
            return false;
        else
            return ( m_sensitiveFields.size() > 0 );
    }
    
    public final boolean isSensitiveField(String key)
    {
        if ( m_sensitiveFields == null )
            return false;
        else
            return m_sensitiveFields.contains(key);
    }
    
    /**
     * A SensorStateWrapper addresses a nested item. Its index selects the trigger or action in
     * composite data, and its inner parameter is applied to that item's data, recursing through
     * nested wrappers. A wrapper on data that is neither composite type is ignored. Any other
     * parameter marks this object's field named by its key.
     */
    public final void setSensitive(SensorStateBase param, boolean isSensitive)
    {
        if ( SensorStateWrapper.class.isInstance(param) )
        {
            SensorStateWrapper paramsWrapper = (SensorStateWrapper)param;

            if ( CompositeTriggerData.class.isInstance(this) )
            {
                SerializableData nestedData = ((CompositeTriggerData)this).triggers.get(paramsWrapper.index).data;
                
                if ( nestedData != null )
                {
                    nestedData.setSensitive(paramsWrapper.inner, isSensitive);
                }
            }
            else if ( CompositeActionData.class.isInstance(this) )
            {
                SerializableData nestedData = ((CompositeActionData)this).actions.get(paramsWrapper.index).data;
                
                if ( nestedData != null )
                {
                    nestedData.setSensitive(paramsWrapper.inner, isSensitive);
                }
            }                
        }
        else
        {
            this.setFieldSensitive(param.getKey(), isSensitive);
        }
    }
    
    /**
     * The list is created on the first mark. Marking appends without a duplicate check and
     * unmarking removes one occurrence, so a key marked twice stays sensitive after one unmark.
     */
    public final void setFieldSensitive(String key, boolean isSensitive)
    {
        if ( isSensitive )
        {
            if ( m_sensitiveFields == null )
                m_sensitiveFields = new ArrayList<String>();
                
            m_sensitiveFields.add(key);
        }
        else
        {
            if ( m_sensitiveFields == null )
                return; // Nothing to check
            
            m_sensitiveFields.remove(key);
        }
    }

    /**
     * Composite data clears only its nested items' lists and leaves its own untouched. Other data
     * sets its list back to null.
     */
    public final void clearSensitiveFields()
    {
        if ( CompositeTriggerData.class.isInstance(this) )
        {
            for ( Trigger trigger : ((CompositeTriggerData)this).triggers )
            {
                SerializableData nestedData = trigger.data;
                
                if ( nestedData != null )
                    nestedData.clearSensitiveFields();
            }
        }
        else if ( CompositeActionData.class.isInstance(this) )
        {
            for ( Action action : ((CompositeActionData)this).actions )
            {
                SerializableData nestedData = action.data;
                
                if ( nestedData != null )
                    nestedData.clearSensitiveFields();
            }
            
        }
        else
        {
            if ( m_sensitiveFields == null )
                return;
            
            m_sensitiveFields.clear();
            m_sensitiveFields = null;
        }
    }

    /**
     * Dispatches on the runtime type of the object currently held in the field, not on fieldType,
     * which appears only in log messages. Holder-type fields must therefore already hold an object
     * when deserialize runs, and a null field falls through to the basic branch. The first
     * matching branch wins. Primitive fields read back boxed, so the wrapper checks pick the
     * setter, e.g. an int field parses "5" with Integer.valueOf. Any other type receives the raw
     * string through field.set.
     */
    public final void setFieldValue(String fieldType, String fieldValue, Field field)
    {
        try
        {
            // Place holder for object-field
            Object fieldObject;
            
            if ( fieldValue != null )
            {
                // A value equal to the mask marks the field sensitive, and the mask text is then
                // assigned like any other value.
                if ( SERIALIZED_FIELD_SENSITIVE_VALUE.compareTo(fieldValue) == 0 )
                    this.setFieldSensitive(field.getName(), true);
            }
            
            // Use different function depending on field's data type

            fieldObject = field.get(this);
            
            if ( BrowseField.class.isInstance(fieldObject) )
            {
                BrowseField browseField = ((BrowseField)fieldObject);
                
                // The "@NULL@" text restores a null browse value.
                if ( fieldValue.compareTo("@NULL@") != 0 )
                    browseField.value = fieldValue;
                else
                    browseField.value = null;
            }
            else if ( ListOfValues.class.isInstance(fieldObject) )
            {
                ((ListOfValues)fieldObject).setValueFromString(fieldValue);
            }
            else if ( Version.class.isInstance(fieldObject) )
            {
                ((Version)fieldObject).parse(fieldValue);
            }
            else if ( LocationValue.class.isInstance(fieldObject) )
            {
                ((LocationValue)fieldObject).setFromString(fieldValue);
            }
            else if ( TimeInterval.class.isInstance(fieldObject) )
            {
                ((TimeInterval)fieldObject).deserialize(fieldValue);
            }
            else if ( ContactSelection.class.isInstance(fieldObject) )
            {
                ((ContactSelection)fieldObject).parse(fieldValue);
            }
            else if ( WeekSchedule.class.isInstance(fieldObject) )
            {
                ((WeekSchedule)fieldObject).deserialize(fieldValue);
            }
            else if ( ListContainer.class.isInstance(fieldObject) )
            {
                ((ListContainer)fieldObject).loadFromString(fieldValue);
            }
            else if ( SensorTrigger.class.isInstance(fieldObject) )
            {
                ((SensorTrigger)fieldObject).deserialize(fieldValue);
            }
            else if ( StringWithKeywords.class.isInstance(fieldObject) )
            {
                ((StringWithKeywords)fieldObject).value = StringWithKeywords.toInternalTags(fieldValue);
            }
            else if ( CalendarFilter.class.isInstance(fieldObject) )
            {
                ((CalendarFilter)fieldObject).parse(fieldValue);
            }
            else if ( CellLocationSnapshot.class.isInstance(fieldObject) )
            {
                ((CellLocationSnapshot)fieldObject).parseXml(fieldValue);
            }
            else if ( StringValue.class.isInstance(fieldObject) )
            {
                // Both null and the text "null" give a null text.
                if ( fieldValue != null && !fieldValue.equals("null") )
                    ((StringValue)fieldObject).text = fieldValue;
                else
                    ((StringValue)fieldObject).text = null;
            }
            else if ( WeatherSettings.class.isInstance(fieldObject) )
            {
                ((WeatherSettings)fieldObject).parseSettings(fieldValue);
            }
            else if ( LongArrayValue.class.isInstance(fieldObject) )
            {
                ((LongArrayValue)fieldObject).setFromString(fieldValue);
            }
            else if ( GmailLabelValue.class.isInstance(fieldObject) )
            {
                ((GmailLabelValue)fieldObject).deserialize(fieldValue);
            }
            else if ( CustomField.class.isInstance(fieldObject) )
            {
                CustomField customField = (CustomField)fieldObject;
                
                // Caching and applying the value under the field's own lock means code
                // synchronising on the same CustomField never sees one step without the other.
                synchronized (customField)
                {
                    customField.cachedValue = fieldValue;
                    customField.applyValue();
                }
            }
            else if ( ConfigurableItem.class.isInstance(fieldObject) )
            {
                ConfigurableItem item = (ConfigurableItem)fieldObject;
                
                item.setValue(fieldValue);
            }
            else
            {
                // Use case statement based on field type (for basic data types)

                if ( boolean.class.isInstance(fieldObject) || Boolean.class.isInstance(fieldObject) )
                    field.setBoolean(this, Boolean.valueOf(fieldValue));
                else if ( byte.class.isInstance(fieldObject) || Byte.class.isInstance(fieldObject) )
                    field.setByte(this, Byte.valueOf(fieldValue));
                else if ( char.class.isInstance(fieldObject) || Character.class.isInstance(fieldObject) )
                    field.setChar(this, fieldValue.charAt(0));
                else if ( double.class.isInstance(fieldObject) || Double.class.isInstance(fieldObject) )
                    field.setDouble(this, Double.valueOf(fieldValue));
                else if ( float.class.isInstance(fieldObject) || Float.class.isInstance(fieldObject) )
                    field.setFloat(this, Float.valueOf(fieldValue));
                else if ( int.class.isInstance(fieldObject) || Integer.class.isInstance(fieldObject) )
                    field.setInt(this, Integer.valueOf(fieldValue));
                else if ( long.class.isInstance(fieldObject) || Long.class.isInstance(fieldObject) )
                    field.setLong(this, Long.valueOf(fieldValue));
                else if ( short.class.isInstance(fieldObject) || Short.class.isInstance(fieldObject) )
                    field.setShort(this, Short.valueOf(fieldValue));
                else 
                    field.set(this, fieldValue);
            }
        }
        catch (NumberFormatException e)
        {
            // An empty value that fails number parsing is dropped without logging and leaves the
            // field unchanged, e.g. "" for an int field. A null or non-empty value that fails is
            // logged.
            if ( fieldValue == null || fieldValue.length() != 0 )
            {
                AppLog.error("Data.setFieldValue: {fieldType=" + fieldType + "; fieldValue=" + (fieldValue == null ? "null" : fieldValue), e);
            }
        }
        catch (Exception e)
        {
            AppLog.error("Data.setFieldValue: {fieldType=" + fieldType + "; fieldValue=" + (fieldValue == null ? "null" : fieldValue), e);
        }
    }
    
    /**
     * Returns a null default; subclasses may override it to supply a value.
     */
    public Integer getSortOrder()
    {
        return null;
    }
    
    public Integer getTimeout()
    {
        return null;
    }

    /**
     * Final, so concatenating or logging any data item shows its serialized text.
     */
    @Override
    public final String toString()
    {
        return this.serialize();
    }
}
