package app.automation.ui;

import DorneRio.BaseClasses.Rule;

import java.io.File;
import java.util.Comparator;

/**
 * kind 0 treats all items as equal, so a stable sort keeps input order. 1 sorts strings ascending
 * ignoring case, 2 descending, 3 files oldest-modified first, and any other value sorts rules by
 * id.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object recommendations1, Object recommendations2) {
        switch (this.kind) {
            case 0:
                // Recommendations are considered equal, so their order is kept
                return 0;
            case 1: {
                String left = (String) recommendations1;
                String right = (String) recommendations2;
                return left.compareToIgnoreCase(right);
            }
            case 2: {
                String left = (String) recommendations1;
                String right = (String) recommendations2;
                // The swapped arguments give descending order.
                return right.compareToIgnoreCase(left);
            }
            case 3: {
                File file1 = (File) recommendations1;
                File file2 = (File) recommendations2;
                // A file that does not exist reports 0, so it sorts first.
                return Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
            }
            default: {
                Rule rule1 = (Rule) recommendations1;
                Rule rule2 = (Rule) recommendations2;
                return rule1.ruleId.compareTo(rule2.ruleId);
            }
        }
    }
}
