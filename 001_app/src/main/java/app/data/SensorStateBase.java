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
}
