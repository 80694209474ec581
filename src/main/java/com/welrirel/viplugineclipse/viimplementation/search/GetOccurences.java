package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.Vector;

/**
 * Bietet die Moeglichkeit des Auffindens aller relevanter Vorkommen eines
 * Suchausdrucks innerhalb eines Textes. Relevant sind die Vorkommen dann, wenn
 * das Vorkommen innerhalb der uebergebenen Selektion anfaengt.
 */
public class GetOccurences {

    /**
     * Sucht im gesamten Text nach einem Suchausdruck.
     * 
     * @param currentText
     * @param match
     *            Suchausdruck
     * @param global
     *            Falls true, werden alle Vorkommen gefunden. Falls false, nur
     *            alle Vorkommen in verschiedenen Zeilen gefunden. Sind also
     *            n-viele Vorkommen in der selben Zeile, dann wird nur eines
     *            dieser Vorkommen gefunden.
     * @return Vector von gefundenen Regions.
     */
    public static Vector<Region> getAll(String currentText, String match,
            boolean global, Search.CaseSensitive caseSensitive) {
        // Es wird der gesamte Text als Selektion betrachtet.
        Region startingSelection = new Region(0, currentText.length());
        // The whole text counts as the selection.
        return get(currentText, startingSelection, match, global, caseSensitive);
    }

    /**
     * Sucht in der Uebergebenen Selection nach einem Suchausdruck.
     * 
     * @param match
     *            Suchausdruck
     * @param region
     *            Selektion, in der gesucht wird.
     * @param global
     *            Falls true, werden alle Vorkommen gefunden. Falls false, nur
     *            alle Vorkommen in verschiedenen Zeilen gefunden. Sind also
     *            n-viele Vorkommen in der selben Zeile, dann wird nur eines
     *            dieser Vorkommen gefunden.
     * @return Vector von gefundenen Regions.
     */
    public static Vector<Region> getInSelection(String currentText,
            String match, Region region, boolean global,
            Search.CaseSensitive caseSensitive) {
        return get(currentText, region, match, global, caseSensitive);
    }

    /**
     * Collects matches that start inside the selection. Line numbers come from the current layer's
     * document, so currentText has to be that document's text.
     */
    private static Vector<Region> get(String currentText,
            Region startingSelection, String match, boolean global,
            Search.CaseSensitive caseSensitive) {

        ViLayer viLayer = ViLayerManager.getInstance().getCurrentLayer();
        DocumentAdapter document = viLayer.getDocument();

        Search search = SearchFactory.getNewRegExpSearch();

        int lastLineNr = -1;
        Vector<Integer> locations = new Vector<Integer>();
        Vector<Region> occurences = new Vector<Region>();
        // Starts one before the selection, because the search steps one character forward before
        // matching. For example, selection offset 0 passes -1, so a match at 0 is found.
        Region result = search.search(currentText, match, Search.Direction.FORWARD,
                startingSelection.getOffset() - 1, caseSensitive);

        while (result != null) {
            int foundOffset = result.getOffset();
            // Die Suche springt am Textende wieder an den Anfang, daher endet die Schleife beim ersten bereits besuchten Treffer.
            if (isLocationPassed(locations, foundOffset))
            {
                break;
            }
            locations.add(new Integer(foundOffset));

            // abfrage, ob der Treffer in der aktuellen Selektion liegt
            if (foundOffset >= startingSelection.getOffset()
                    && foundOffset <= startingSelection.getOffset()
                            + startingSelection.getLength() - 1) {
                // Abfrage, ob die naechste Stelle in einer anderen Zeile liegt oder ob auf unterschiedliche Zeilen geachtet werden muss und diese obendrein auch nicht identisch sind.
                int lineNr = document.getLinePosOfOffset(result.getOffset());
                // lastLineNr changes only when a match is kept, so with global false only the
                // first kept match of a line survives.
                if (global == true || lastLineNr != lineNr) {
                    if (isSubSelection(occurences, result)) {
                        // Der Treffer darf nicht innerhalb eines anderen
                        // Treffers liegen. Dann waere er eigentlich
                        // unsichtbar.
                    } else {
                        occurences.add(result);
                        lastLineNr = lineNr;
                    }
                }
            }
            // Continues from the match start, which again steps one forward. Overlapping matches
            // starting one character later are found too, and isSubSelection drops them.
            result = search.searchNext(currentText, result.getOffset(),
                    caseSensitive);
        }
        return occurences;
    }

    private static boolean isLocationPassed(Vector<Integer> locations,
            int foundOffset) {
        for (int i = 0; i < locations.size(); i++) {
            Integer k = locations.get(i);
            if (k.intValue() == foundOffset)
                return true;
        }
        return false;
    }

    /**
     * True when the new match starts inside an already kept occurrence, with the end exclusive.
     */
    private static boolean isSubSelection(Vector<Region> occurences,
            Region selection) {
        for (int i = 0; i < occurences.size(); i++) {
            Region region = occurences.get(i);
            int startPos = selection.getOffset();
            if (region.getOffset() <= startPos
                    && selection.getOffset() <= region.getOffsetEnd() - 1) {
                return true;
            }
        }
        return false;
    }
}
