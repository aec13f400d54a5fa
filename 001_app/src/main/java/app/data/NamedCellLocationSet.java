/*
 * A stored, named list of cell towers with a numeric id, written to and read from the same tag
 * text whose id CellLocationSnapshot refers to. Both constructors give a new set an id from
 * System.nanoTime() and a default name, and the string constructor then overrides them from the
 * text.
 */
package app.data;

import DorneRio.mainPackage.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.AppHelpers;
import app.tasks.ActionUtils;

public final class NamedCellLocationSet {
    public ArrayList cells;
    public long locationId;
    public String name;
    
    public NamedCellLocationSet() {
        this.locationId = 0L;
        this.name = null;
        // The id comes from System.nanoTime(), not from a counter, and cells stay null until set
        // or parsed.
        this.locationId = System.nanoTime();
        this.name = AppHelpers.getStringResource(R.string.new_cell_location);
    }
    
    public final String toXml() {
        String xml = ActionUtils.appendTwo(ActionUtils.newBuilderPair(ActionUtils.appendLongThenString(new StringBuilder("<LocationID>"), locationId, "</LocationID>"), "<Name>"), name, "</Name>");
        // With null cells the Cells block is left out, so reading the text back also gives null
        // cells; null entries are skipped.
        if (cells != null) {
            xml = ActionUtils.join(xml, "<Cells>");
            Iterator it = cells.iterator();
            while (it.hasNext()) {
                CellTower cellTower = (CellTower)it.next();
                if (cellTower != null)
                    xml = ActionUtils.newBuilderPair(xml, "<Cell>").append(cellTower.toString()).append("</Cell>").toString();
            }
            xml = ActionUtils.join(xml, "</Cells>");
        }
        return xml;
    }
    
    public final String toString() {
        return name;
    }
    
    public NamedCellLocationSet(String s) {
        this.locationId = 0L;
        this.name = null;
        this.locationId = System.nanoTime();
        this.name = AppHelpers.getStringResource(R.string.new_cell_location);
        if (s != null)
            try {
                String idText = AppHelpers.substringBetween("<LocationID>", "</LocationID>", s);
                if (idText != null)
                    this.locationId = Long.parseLong(idText);
                String nameText = AppHelpers.substringBetween("<Name>", "</Name>", s);
                if (nameText != null)
                    this.name = nameText;
                String cellsText = AppHelpers.substringBetween("<Cells>", "</Cells>", s);
                if (cellsText != null) {
                    this.cells = new ArrayList();
                    // The empty case is handled on its own because "".split gives one empty
                    // element, which would add an UNKNOWN tower. Unlike
                    // CellLocationSnapshot.parseXml, invalid towers are kept here.
                    String[] arr = cellsText.length() == 0 ? new String[0] : cellsText.replaceAll("<Cell>", "").split("</Cell>");
                    for (String ss : arr)
                        this.cells.add(  new CellTower(ss));
                }
            } catch (Exception e) {
                // A parse error keeps whatever was read before it, e.g. a bad id leaves the
                // nanoTime id and the default name.
                ActionUtils.logError("Error initializing cell location set data {", s, "}", e);
            }
    }
}
