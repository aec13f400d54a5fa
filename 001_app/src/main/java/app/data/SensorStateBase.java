package app.data;

public class SensorStateBase extends DataFieldDescriptor
{
    public String description;
    public boolean available;

    public SensorStateBase()
    {
    }

    /**
     * Passes s, i and j on to DataFieldDescriptor in that order, and keeps the description and
     * availability here.
     */
    public SensorStateBase(int i, int j, String s, String s1, boolean flag)
    {
        super(s, i, j);
        description = s1;
        available = flag;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isAvailable()
    {
        return available;
    }

    /** The name of the data field this item stands for. */
    public String getKey()
    {
        return getFieldName();
    }

    /** The field's help text (the descriptor's description resource; getDescription gives the value). */
    public String getSubtitle()
    {
        return super.getDescription();
    }

    /** The field's display name. */
    public String getName()
    {
        return getTitle();
    }
}
