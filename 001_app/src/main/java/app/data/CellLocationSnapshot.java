/*
 * Holds the cells a rule matches, either as a reference to a stored named cell set through
 * locationId or as an inline list of CellTower objects. A stored set that still exists in the
 * database takes precedence in both parseXml and getCells, which look it up through
 * DorneRioDbHelper; otherwise the inline list is used. toString writes both the id and the inline
 * cells, so a reload can fall back to the cells once the stored set has been removed.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.AppHelpers;
import app.core.AppLog;
import app.database.DorneRioDbHelper;
import app.tasks.ActionUtils;

public final class CellLocationSnapshot {
    public ArrayList cells;
    public Long locationId;

    /**
     * Starts with no location id and an empty cell list.
     */
    public CellLocationSnapshot() {
        this.locationId = null;
        ArrayList existingCells = this.cells;
        if (existingCells != null) {
            existingCells.clear();
        } else {
            this.cells = new ArrayList();
        }
    }

    /**
     * Returns null when AppContextHolder.appContext is not set or the lookup throws, so callers must handle null.
     */
    public static ArrayList loadCellLocationSets() {
        ArrayList allLocationSets;
        try {
            Context context = AppContextHolder.appContext;
            if (context == null) {
                allLocationSets = null;
            } else {
                allLocationSets = DorneRioDbHelper.getAllLocationSets(context);
            }
            return allLocationSets;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getCellLocationSets", e);
            return null;
        }
    }

    /**
     * Scans every stored set and returns the first matching set's own cell list, or null when none
     * matches or loading failed.
     */
    public static ArrayList findCellsById(long id) {
        ArrayList allLocationSets = loadCellLocationSets();
        if (allLocationSets != null) {
            Iterator it = allLocationSets.iterator();
            while (it.hasNext()) {
                NamedCellLocationSet namedCellLocationSet = (NamedCellLocationSet) it.next();
                if (namedCellLocationSet.locationId == id) {
                    return namedCellLocationSet.cells;
                }
            }
        }
        return null;
    }

    /**
     * Database errors are logged and reported as "does not exist".
     */
    public static boolean locationExists(Context context, long id) {
        boolean exists;
        try {
            exists = DorneRioDbHelper.locationExists(context, id);
        } catch (Exception e) {
            AppLog.error("Error checking of location exists {id=" + id + "}", e);
            exists = false;
        }
        return exists;
    }

    public final void parseXml(String xml) {
        if (xml != null) {
            String locationIdText = AppHelpers.substringBetween("<LocationID>", "</LocationID>", xml);
            if (locationIdText != null) {
                // A malformed id throws NumberFormatException here, which is not caught.
                this.locationId = Long.valueOf(locationIdText);
                if (locationExists(AppContextHolder.appContext, this.locationId)) {
                    // findCellsById can return null, which then leaves cells null.
                    this.cells = findCellsById(this.locationId);
                    return;
                }
            }
            // An id that is absent or points to a deleted set is cleared, and the inline cells are
            // used instead; cells failing isValid are dropped.
            this.locationId = null;
            this.cells = new ArrayList();
            String cellsXml = AppHelpers.substringBetween("<Cells>", "</Cells>", xml);
            if (cellsXml != null) {
                // E.g. "<Cell>A</Cell><Cell>B</Cell>" becomes "A</Cell>B</Cell>" and splits into
                // "A" and "B".
                for (String cellText : cellsXml.replaceAll("<Cell>", "").split("</Cell>")) {
                    CellTower cellTower = new CellTower(cellText);
                    if (cellTower.isValid()) {
                        this.cells.add(cellTower);
                    }
                }
            }
        }
    }

    public final ArrayList getCells() {
        Long id = this.locationId;
        // Checks the database on every call, so edits to the stored set show up without reparsing.
        if (id != null && locationExists(AppContextHolder.appContext, id)) {
            return findCellsById(this.locationId);
        }
        return this.cells;
    }

    @Override
    public final String toString() {
        String xml = "";
        if (this.locationId != null) {
            xml = "" + ("<LocationID>" + this.locationId + "</LocationID>");
        }
        // Null entries are written as "-1", which the CellTower parser reads as UNKNOWN because it
        // has no ";", so parseXml drops it as invalid.
        if (this.cells != null) {
            xml = ActionUtils.join(xml, "<Cells>");
            Iterator it = this.cells.iterator();
            while (it.hasNext()) {
                CellTower cellTower = (CellTower) it.next();
                String withCell = ActionUtils.join(xml, "<Cell>");
                if (cellTower != null) {
                    withCell = ActionUtils.newBuilder(withCell).append(cellTower.toString()).toString();
                } else {
                    withCell = ActionUtils.join(withCell, "-1");
                }
                xml = ActionUtils.join(withCell, "</Cell>");
            }
            return ActionUtils.join(xml, "</Cells>");
        }
        return xml;
    }
}
