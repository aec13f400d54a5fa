/*
 * Pairs a label with a counter that starts at 1; toString renders the number, or "0" when null,
 * joined to the label by a colon.
 */
package app.trigger;

import app.tasks.ActionUtils;

public final class ValueLabel {
    public final String label;
    public Integer number;

    @Override
    public final String toString() {
        Integer num = this.number;
        return ActionUtils.newBuilderPair(num != null ? num.toString() : "0", ":").append(this.label).toString();
    }

    public ValueLabel(String label) {
        Integer num = 1;
        this.number = num;
        this.label = label;
    }
}
