/*
 * Compares two objects in one of five ways picked by kind: no ordering, case-insensitive string
 * order ascending or descending, file modification time ascending, or rule id order for any other
 * kind. Callers must pass objects of the type the chosen kind casts to.
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Items are considered equal, so their order is kept
                return 0;
            case 1: {
                String left = (String) first;
                String right = (String) second;
                return left.compareToIgnoreCase(right);
            }
            case 2: {
                String left = (String) first;
                String right = (String) second;
                // Swapping the arguments reverses the order: "apple" against "Banana" gives a
                // positive result, so Banana sorts first.
                return right.compareToIgnoreCase(left);
            }
            case 3: {
                File file1 = (File) first;
                File file2 = (File) second;
                // Older files come first: times 1000 and 2000 give a negative result, placing
                // file1 before file2.
                return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
            }
            default: {
                Rule rule1 = (Rule) first;
                Rule rule2 = (Rule) second;
                return rule1.ruleId.compareTo(rule2.ruleId);
            }
        }
    }
}
