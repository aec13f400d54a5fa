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

/**
 * Holds either staticValues (value to description) or dynamicValues (value to string resource id).
 * staticValues wins whenever it exists, even if it is empty. Every accessor locks on this.
 */
public abstract class ListOfValues implements Callback {
    public LinkedHashMap staticValues = null;
    public LinkedHashMap dynamicValues = null;
    public Object value;
    public ArrayList selectedValues;
    public Dispatcher listener = null;
    public PendingPostQueue observer = null;
    public boolean multiSelect = false;

    public abstract void loadValues();

    public abstract Object parseValue(String str);

    /**
     * loadValues runs inside the superclass constructor, so subclass field initializers have not
     * run yet when it is called.
     */
    public ListOfValues() {
        synchronized (this) {
            loadValues();
        }
    }

    @Override
    public final void run() {
        // Only static descriptions are cached text. Dynamic ones resolve their resource id on
        // every describe call, so they follow the locale without a reload.
        synchronized (this) {
            AppLog.verbose("LOV refreshOnLocaleChange {" + getClass().getName() + "}");
            if (this.staticValues != null && AppUtils.isUsingDeviceLocale()) {
                AppLog.verbose("Refreshing LOV static values due to locale change {" + getClass().getName() + "}");
                refresh();
            }
        }
    }

    public final void addValue(Object obj, String str) {
        synchronized (this) {
            // The locale listener is registered once, when the map is first created. Clearing
            // keeps the map, so a refresh never registers again.
            if (this.staticValues == null) {
                this.staticValues = new LinkedHashMap();
                if (shouldCacheValues()) {
                    AppUtils.registerLocaleListener(this);
                }
            }
            // Re-adding a key replaces its description but keeps its original position.
            this.staticValues.put(obj, str);
        }
    }

    public final void addSortedValue(Object obj, Integer num) {
        synchronized (this) {
            if (this.dynamicValues == null) {
                this.dynamicValues = new LinkedHashMap();
            }
            this.dynamicValues.put(obj, num);
        }
    }

    public boolean shouldCacheValues() {
        return !(this instanceof CalendarLov);
    }

    public final Object getSingleValue() {
        if (!this.multiSelect) {
            return this.value;
        }
        throw new IllegalStateException("Trying to get single value of multi-select LOV");
    }

    public final void addSelectedValue(Object obj) {
        synchronized (this) {
            if (this.multiSelect) {
                if (this.selectedValues == null) {
                    this.selectedValues = new ArrayList();
                }
                // Duplicates are ignored; selection order is the order of first addition.
                if (!this.selectedValues.contains(obj)) {
                    this.selectedValues.add(obj);
                }
            } else {
                throw new IllegalStateException("Trying to add selected value to non-multi-select LOV");
            }
        }
    }

    /**
     * Joins the selections as "A, B <or> C". The last pair uses the lowercased connector resource,
     * so two values read "A <or> B".
     */
    public String getDescription() {
        String describe;
        synchronized (this) {
            if (!this.multiSelect) {
                describe = describe(getSingleValue());
            } else if (this.selectedValues == null) {
                describe = "";
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.selectedValues.size(); i++) {
                    if (i > 0) {
                        int i2 = i + 1;
                        if (i2 == this.selectedValues.size()) {
                            String lowerCase = AppHelpers.getStringResource(R.string.trigger_desc_composite_or_trigger_connect_trigger_term).toLowerCase();
                            sb.append(" ");
                            sb.append(lowerCase);
                            sb.append(" ");
                        } else if (i2 < this.selectedValues.size()) {
                            sb.append(", ");
                        }
                    }
                    sb.append(describe(this.selectedValues.get(i)));
                }
                describe = sb.toString();
            }
        }
        return describe;
    }

    public final int size() {
        int size;
        synchronized (this) {
            // If staticValues exists but is empty, this returns 0 even when dynamicValues has
            // entries.
            LinkedHashMap linkedHashMap = this.staticValues;
            if (linkedHashMap == null) {
                LinkedHashMap linkedHashMap2 = this.dynamicValues;
                size = linkedHashMap2 != null ? linkedHashMap2.size() : 0;
            } else {
                size = linkedHashMap.size();
            }
        }
        return size;
    }

    public final Iterator getValues() {
        Iterator it;
        synchronized (this) {
            // The iterator is over the live key set and is used after the lock is released.
            // Returns null when no values were ever added.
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

    public final Iterator getDescriptions() {
        Iterator it;
        synchronized (this) {
            if (this.staticValues != null) {
                it = this.staticValues.values().iterator();
            } else if (this.dynamicValues != null) {
                // Dynamic descriptions are a snapshot list, resolved when this is called.
                ArrayList arrayList = new ArrayList();
                for (Map.Entry entry : (Set<Map.Entry>) this.dynamicValues.entrySet()) {
                    arrayList.add(describe(entry.getKey()));
                }
                it = arrayList.iterator();
            } else {
                AppLog.warning("LOV getDescriptions returned null iterator {" + getClass().getName() + "}");
                it = null;
            }
        }
        return it;
    }

    public final void refresh() {
        synchronized (this) {
            // Clear and reload happen under one lock, so other synchronized readers never see a
            // half-loaded list.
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

    public final LinkedHashMap getLOV() {
        LinkedHashMap linkedHashMap;
        synchronized (this) {
            if (this.staticValues != null) {
                // Returns the live staticValues map itself. The dynamic case builds a fresh map on
                // every call.
                linkedHashMap = this.staticValues;
            } else if (this.dynamicValues != null) {
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) this.dynamicValues.entrySet()) {
                    linkedHashMap2.put(entry.getKey(), describe(entry.getKey()));
                }
                linkedHashMap = linkedHashMap2;
            } else {
                AppLog.warning("LOV getLOV returned empty list {" + getClass().getName() + "}");
                linkedHashMap = new LinkedHashMap();
            }
        }
        return linkedHashMap;
    }

    public final void setValue(Object obj) {
        synchronized (this) {
            if (this.listener != null) {
                // The listener sees the old and new value before the assignment.
                this.listener.onAccountChanged(this.value, obj);
            }
            this.value = obj;
        }
    }

    public final void setValueFromString(String str) {
        synchronized (this) {
            try {
                if (!this.multiSelect) {
                    // Assigned directly, so the listener is not notified
                    this.value = parseValue(str);
                } else if (str != null && str.length() > 0) {
                    // In multi-select, parsed values are appended to the existing selection. Null
                    // or empty input adds nothing. The trailing ";" written by toString yields no
                    // empty part, because split drops trailing empty strings.
                    for (String str2 : str.split(";")) {
                        addSelectedValue(parseValue(str2));
                    }
                }
            } catch (Exception e) {
                // Parse failures are only logged. In multi-select, parts added before the failure
                // stay selected.
                AppLog.error("Error setting LOV value by string [" + getClass().getName() + ":" + str + "]", e);
            }
        }
    }

    public final Object getValueForDescription(String str) {
        synchronized (this) {
            if (this.staticValues != null) {
                Iterator it = this.staticValues.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry) it.next();
                    // Exact, case-sensitive match; the first matching entry wins.
                    if (((String) entry.getValue()).compareTo(str) == 0) {
                        Object key = entry.getKey();
                        return key;
                    }
                }
            } else if (this.dynamicValues != null) {
                for (Map.Entry entry2 : (Set<Map.Entry>) this.dynamicValues.entrySet()) {
                    if (describe(entry2.getKey()).compareTo(str) == 0) {
                        Object key2 = entry2.getKey();
                        return key2;
                    }
                }
            }
            return null;
        }
    }

    // Static descriptions take precedence over string resource ids
    public final String describe(Object obj) {
        String str;
        synchronized (this) {
            str = "";
            // Null gives "", but a key missing from staticValues gives null.
            if (obj != null) {
                if (this.staticValues != null) {
                    str = (String) this.staticValues.get(obj);
                } else if (this.dynamicValues != null) {
                    Integer num = (Integer) this.dynamicValues.get(obj);
                    if (num != null) {
                        str = AppHelpers.getStringResource(num.intValue());
                    }
                }
            }
        }
        return str;
    }

    @Override
    public final String toString() {
        String str;
        synchronized (this) {
            if (!this.multiSelect) {
                str = getSingleValue() != null ? getSingleValue().toString() : "";
            } else if (this.selectedValues != null) {
                StringBuilder sb = new StringBuilder();
                Iterator it = this.selectedValues.iterator();
                while (it.hasNext()) {
                    // Writes "a;b;" with a trailing separator, in the form setValueFromString
                    // reads back.
                    sb.append(it.next().toString());
                    sb.append(";");
                }
                str = sb.toString();
            } else {
                str = "";
            }
        }
        return str;
    }

    @Override
    public ListOfValues clone() {
        ListOfValues listOfValues = null;
        synchronized (this) {
            try {
                // Subclasses need an accessible no-arg constructor. The single value is copied,
                // or for multi-select the selected values are copied.
                listOfValues = (ListOfValues) getClass().newInstance();
                if (this.multiSelect) {
                    listOfValues.multiSelect = true;
                    if (this.selectedValues != null) {
                        listOfValues.selectedValues = new ArrayList(this.selectedValues);
                    }
                } else {
                    listOfValues.setValue(getSingleValue());
                }
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error cloning LOV", e);
            }
        }
        return listOfValues;
    }

    @Override
    public void finalize() throws Throwable {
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
