/*
 * Copies the text of one input field into the rule being edited by a LaunchIntentEditorView after
 * each change, then calls notifyChanged on that rule. The index fixed at construction picks the
 * target: 0 action, 1 category, 2 data URI, 3 package name, 4 component name, and any other value
 * the MIME type.
 */
package app.ui;

import android.text.Editable;

import app.data.SimpleTextWatcher;

public final class RuleFieldTextWatcher extends SimpleTextWatcher {
    public final int fieldIndex;
    public final LaunchIntentEditorView owner;

    public RuleFieldTextWatcher(final LaunchIntentEditorView owner, final int fieldIndex) {
        super();
        this.fieldIndex = fieldIndex;
        this.owner = owner;
    }

    // The field index selects which value of the edited rule receives the text
    @Override
    public final void afterTextChanged(Editable string) {
        switch (fieldIndex) {
            case 0: {
                // The owner's rule is read on every change, so a rule set later is picked up, and
                // text typed while it is null is dropped rather than kept.
                if (owner.rule != null) {
                    // The whole current text replaces the field, so a cleared input stores an
                    // empty string, not null.
                    owner.rule.action = string.toString();
                    owner.rule.notifyChanged();
                }
                break;
            }
            case 1: {
                if (owner.rule != null) {
                    owner.rule.category = string.toString();
                    owner.rule.notifyChanged();
                }
                break;
            }
            case 2: {
                if (owner.rule != null) {
                    owner.rule.dataUri = string.toString();
                    owner.rule.notifyChanged();
                }
                break;
            }
            case 3: {
                if (owner.rule != null) {
                    owner.rule.packageName = string.toString();
                    owner.rule.notifyChanged();
                }
                break;
            }
            case 4: {
                if (owner.rule != null) {
                    owner.rule.componentName = string.toString();
                    owner.rule.notifyChanged();
                }
                break;
            }
            // Any index outside 0 to 4, negative ones included, writes the MIME type.
            default: {
                if (owner.rule != null) {
                    owner.rule.mimeType = string.toString();
                    owner.rule.notifyChanged();
                    break;
                }
                break;
            }
        }
    }
}
