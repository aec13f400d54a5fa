package com.intel.context.sensing;

/**
 * Event class.
 * This class permits to send information from/to the Sensing Server.
 * 
 */
public class SensingEvent {

    // Private members
    private String description;
    /**
     * Optional payload of any type. It stays null until setExtra is called, so readers must check
     * for null and cast.
     */
    private Object extra;
    private SensingEvent$Code code;

    /**
     * Construct a new event.
     * 
     * @param inCode
     *            : the action code
     * @param inDescription
     *            : the action description
     */
    public SensingEvent(final SensingEvent$Code inCode, final String inDescription) {
        // The code is assigned directly, but the description goes through its overridable setter.
        // A subclass override of setDescription therefore runs during construction.
        this.code = inCode;
        setDescription(inDescription);
    }

    /**
     * @return the code.
     */
    public SensingEvent$Code getCode() {
        return code;
    }

    /**
     * @param inCode
     *            the code to set.
     */
    public void setCode(final SensingEvent$Code inCode) {
        this.code = inCode;
    }

    /**
     * @return the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param inDescription
     *            the description to set.
     */
    public void setDescription(final String inDescription) {
        this.description = inDescription;
    }

    /**
     * @return the extra.
     */
    public Object getExtra() {
        return extra;
    }

    /**
     * @param inExtra
     *            the extra to set.
     */
    public void setExtra(final Object inExtra) {
        this.extra = inExtra;
    }

}
