/*
 * A selectable set of values in which each key maps either to a fixed description string (the
 * static map) or to a string resource id resolved on demand (the dynamic map). Subclasses fill the
 * maps in loadValues, which runs from the constructor and again on refresh, and they turn stored
 * text into a key with parseValue. Whenever the static map is non-null it takes precedence, even
 * when empty, in size, iteration, lookups and descriptions. The LOV holds either one value or, in
 * multi-select mode, a list of selections, and most methods synchronize on the instance.
 */
package app.data;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.collections.CalendarLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.Callback;
import app.core.AppLog;
import app.version.Dispatcher;
import v5.PendingPostQueue;

public abstract class ListOfValues implements Callback {
    /**
     * Maps keys to fixed description strings in insertion order; it is created on the first
     * addValue.
     */
    public LinkedHashMap staticValues = null;
    /**
     * Maps keys to string resource ids in insertion order; it is consulted only while staticValues
     * is null.
     */
    public LinkedHashMap dynamicValues = null;
    public Object value;
    public ArrayList selectedValues;
    public Dispatcher listener = null;
    public PendingPostQueue observer = null;
    public boolean multiSelect = false;

    public abstract void loadValues();

    public abstract Object parseValue(String str);

    /**
     * loadValues runs here, before a subclass's own field initializers have executed, so it can
     * rely only on state that exists by then.
     */
    public ListOfValues() {
        synchronized (this) {
            loadValues();
        }
    }

    /**
     * Locale listener callback. Only static descriptions are fixed strings, so only they are
     * reloaded, and only when the app follows the device locale.
     */
    @Override
    public final void run() {
        synchronized (this) {
            AppLog.verbose("LOV refreshOnLocaleChange {" + getClass().getName() + "}");
            if (this.staticValues != null && AppUtils.isUsingDeviceLocale()) {
                AppLog.verbose("Refreshing LOV static values due to locale change {" + getClass().getName() + "}");
                refresh();
            }
        }
    }

    /**
     * The locale listener is registered once, when the static map is first created and caching
     * applies. refresh clears the map without nulling it, so the listener is not registered again.
     */
    public final void addValue(Object key, String description) {
        synchronized (this) {
            if (this.staticValues == null) {
                this.staticValues = new LinkedHashMap();
                if (shouldCacheValues()) {
                    AppUtils.registerLocaleListener(this);
                }
            }
            this.staticValues.put(key, description);
        }
    }

    /**
     * A repeated key replaces the earlier resource id but keeps its original position.
     */
    public final void addSortedValue(Object key, Integer resourceId) {
        synchronized (this) {
            if (this.dynamicValues == null) {
                this.dynamicValues = new LinkedHashMap();
            }
            this.dynamicValues.put(key, resourceId);
        }
    }

    /**
     * CalendarLov instances skip locale listener registration.
     */
    public boolean shouldCacheValues() {
        return !(this instanceof CalendarLov);
    }

    /**
     * Throws for multi-select LOVs, whose choices live in selectedValues.
     */
    public final Object getSingleValue() {
        if (!this.multiSelect) {
            return this.value;
        }
        throw new IllegalStateException("Trying to get single value of multi-select LOV");
    }

    /**
     * Duplicates are ignored, so each selection appears once, in the order it was first added.
     */
    public final void addSelectedValue(Object selection) {
        synchronized (this) {
            if (this.multiSelect) {
                if (this.selectedValues == null) {
                    this.selectedValues = new ArrayList();
                }
                if (!this.selectedValues.contains(selection)) {
                    this.selectedValues.add(selection);
                }
            } else {
                throw new IllegalStateException("Trying to add selected value to non-multi-select LOV");
            }
        }
    }

    /**
     * Multi-select joins items with commas and puts the lowercased connector string before the
     * last one. Three items a, b, c give "a, b <connector> c", two give "a <connector> b", and one
     * gives just "a". With no selection list the result is an empty string.
     */
    public String getDescription() {
        String description;
        synchronized (this) {
            if (!this.multiSelect) {
                description = describe(getSingleValue());
            } else if (this.selectedValues == null) {
                description = "";
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.selectedValues.size(); i++) {
                    if (i > 0) {
                        int nextIndex = i + 1;
                        if (nextIndex == this.selectedValues.size()) {
                            String connector = AppHelpers.getStringResource(R.string.trigger_desc_composite_or_trigger_connect_trigger_term).toLowerCase();
                            sb.append(" ");
                            sb.append(connector);
                            sb.append(" ");
                        } else if (nextIndex < this.selectedValues.size()) {
                            sb.append(", ");
                        }
                    }
                    sb.append(describe(this.selectedValues.get(i)));
                }
                description = sb.toString();
            }
        }
        return description;
    }

    public final int size() {
        int size;
        synchronized (this) {
            LinkedHashMap staticMap = this.staticValues;
            if (staticMap == null) {
                LinkedHashMap dynamicMap = this.dynamicValues;
                size = dynamicMap != null ? dynamicMap.size() : 0;
            } else {
                size = staticMap.size();
            }
        }
        return size;
    }

    /**
     * Returns null, not an empty iterator, when neither map exists, so callers must check.
     */
    public final Iterator getValues() {
        Iterator it;
        synchronized (this) {
            if (this.staticValues != null) {
                it = this.staticValues.keySet().iterator();
            } else if (this.dynamicValues != null) {
                it = this.dynamicValues.keySet().iterator();
            } else {
                AppLog.warning("LOV getValues returned null iterator {" + getClass().getName() + "}");
                it = null;
            }
        }
        return it;
    }

    /**
     * Dynamic descriptions are resolved into a list right away, so later resource changes do not
     * affect this iterator.
     */
    public final Iterator getDescriptions() {
        Iterator it;
        synchronized (this) {
            if (this.staticValues != null) {
                it = this.staticValues.values().iterator();
            } else if (this.dynamicValues != null) {
                ArrayList descriptions = new ArrayList();
                for (Map.Entry entry : (Set<Map.Entry>) this.dynamicValues.entrySet()) {
                    descriptions.add(describe(entry.getKey()));
                }
                it = descriptions.iterator();
            } else {
                AppLog.warning("LOV getDescriptions returned null iterator {" + getClass().getName() + "}");
                it = null;
            }
        }
        return it;
    }

    /**
     * Clears the existing maps and reloads into them under one lock, so readers that also lock
     * never see the half-cleared state.
     */
    public final void refresh() {
        synchronized (this) {
            clearValues();
            loadValues();
        }
    }

    public final void clearValues() {
        synchronized (this) {
            if (this.staticValues != null) {
                this.staticValues.clear();
            }
            if (this.dynamicValues != null) {
                this.dynamicValues.clear();
            }
        }
    }

    /**
     * The static map is returned itself, so changes to the result change the LOV. For dynamic
     * values a new map of resolved descriptions is built, and with no maps a new empty one is
     * returned.
     */
    public final LinkedHashMap getLOV() {
        LinkedHashMap lov;
        synchronized (this) {
            if (this.staticValues != null) {
                lov = this.staticValues;
            } else if (this.dynamicValues != null) {
                LinkedHashMap describedValues = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) this.dynamicValues.entrySet()) {
                    describedValues.put(entry.getKey(), describe(entry.getKey()));
                }
                lov = describedValues;
            } else {
                AppLog.warning("LOV getLOV returned empty list {" + getClass().getName() + "}");
                lov = new LinkedHashMap();
            }
        }
        return lov;
    }

    public final void setValue(Object newValue) {
        synchronized (this) {
            // The listener hears the old and new value before the field changes.
            if (this.listener != null) {
                this.listener.onAccountChanged(this.value, newValue);
            }
            this.value = newValue;
        }
    }

    /**
     * Multi-select text is split on semicolons, and each part is appended to the current
     * selections without clearing them, so "a;b;" adds a and b. Parse errors are logged, not
     * thrown, and parts parsed before an error stay selected.
     */
    public final void setValueFromString(String text) {
        synchronized (this) {
            try {
                if (!this.multiSelect) {
                    // Assigned directly, so the listener is not notified
                    this.value = parseValue(text);
                } else if (text != null && text.length() > 0) {
                    for (String part : text.split(";")) {
                        addSelectedValue(parseValue(part));
                    }
                }
            } catch (Exception e) {
                AppLog.error("Error setting LOV value by string [" + getClass().getName() + ":" + text + "]", e);
            }
        }
    }

    /**
     * Returns the key of the first entry in insertion order whose description exactly equals the
     * text, or null when none does.
     */
    public final Object getValueForDescription(String description) {
        synchronized (this) {
            if (this.staticValues != null) {
                Iterator it = this.staticValues.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry) it.next();
                    if (((String) entry.getValue()).compareTo(description) == 0) {
                        return entry.getKey();
                    }
                }
            } else if (this.dynamicValues != null) {
                for (Map.Entry entry : (Set<Map.Entry>) this.dynamicValues.entrySet()) {
                    if (describe(entry.getKey()).compareTo(description) == 0) {
                        return entry.getKey();
                    }
                }
            }
            return null;
        }
    }

    // Static descriptions take precedence over string resource ids
    public final String describe(Object key) {
        String description;
        synchronized (this) {
            description = "";
            // A null key gives an empty string. A key missing from the static map gives null, and
            // one missing from the dynamic map keeps the empty string.
            if (key != null) {
                if (this.staticValues != null) {
                    description = (String) this.staticValues.get(key);
                } else if (this.dynamicValues != null) {
                    Integer resourceId = (Integer) this.dynamicValues.get(key);
                    if (resourceId != null) {
                        description = AppHelpers.getStringResource(resourceId.intValue());
                    }
                }
            }
        }
        return description;
    }

    @Override
    public final String toString() {
        String result;
        synchronized (this) {
            if (!this.multiSelect) {
                result = getSingleValue() != null ? getSingleValue().toString() : "";
            } else if (this.selectedValues != null) {
                StringBuilder sb = new StringBuilder();
                Iterator it = this.selectedValues.iterator();
                while (it.hasNext()) {
                    sb.append(it.next().toString());
                    sb.append(";");
                }
                result = sb.toString();
            } else {
                result = "";
            }
        }
        return result;
    }

    @Override
    public ListOfValues clone() {
        // The new instance loads its own values in its constructor, and only the selection is
        // carried over; null is returned if instantiation fails.
        ListOfValues copy = null;
        synchronized (this) {
            try {
                // Subclasses need an accessible no-arg constructor. The single value is copied,
                // or for multi-select the selected values are copied.
                copy = (ListOfValues) getClass().newInstance();
                if (this.multiSelect) {
                    copy.multiSelect = true;
                    if (this.selectedValues != null) {
                        copy.selectedValues = new ArrayList(this.selectedValues);
                    }
                } else {
                    copy.setValue(getSingleValue());
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error cloning LOV", e);
            }
        }
        return copy;
    }

    @Override
    public void finalize() throws Throwable {
        // Empties and drops the maps and listener; clearing the static map also empties any map a
        // caller still holds from getLOV.
        synchronized (this) {
            if (this.staticValues != null) {
                this.staticValues.clear();
            }
            if (this.dynamicValues != null) {
                this.dynamicValues.clear();
            }
            this.listener = null;
            this.dynamicValues = null;
            this.staticValues = null;
            super.finalize();
        }
    }
}
