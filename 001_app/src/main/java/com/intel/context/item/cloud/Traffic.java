package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;
import com.intel.context.item.cloud.traffic.Incident;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for holding cloud traffic.
 */
public final class Traffic extends CloudItem {

    @SerializedName("incidents")
    private List<Incident> mIncidents = null;

    /**
     * Constructor for Traffic
     *
     * @param incidents The list of objects holding information about traffic incidents
     */
    public Traffic(ArrayList<Incident> incidents) {
        // The constructor takes an ArrayList, but setIncidents accepts any List. The list is
        // stored without copying, so add() writes into the caller's list.
        setIncidents(incidents);
    }

    /**
     * Method for getting a list of objects holding information about traffic incidents.
     *
     * @return A list of objects of Incident holding information about traffic incidents
     */
    public final List<Incident> getIncidents() {
        return mIncidents;
    }

    /**
     * Method for setting a list of objects holding information about incidents.
     *
     * @param incidents A non null list of objects holding information about incidents
     */
    public final void setIncidents(List<Incident> incidents) {
        if (incidents == null) {
            throw new IllegalArgumentException(
                    "incidents can't be null.");
        }
        mIncidents = incidents;
    }

    /**
     * Method for adding an incident to the list, unless it is already there.
     *
     * @param incident A non null incident for traffic
     */
    public final void add(Incident incident) {
        // Duplicates are judged by Incident equality through contains(). An incident already
        // present leaves the list unchanged.
        if (!mIncidents.contains(incident))
            mIncidents.add(incident);
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        return ContextType.TRAFFIC.getIdentifier();
    }
}
