/*
 * Carries an EditRuleActivity reference under the EditorMarker type and adds no behaviour of its
 * own.
 */
package app.listeners;

import DorneRio.Views.EditorMarker;

import ixriNor.mainPackage.EditRuleActivity;

public final class EditRuleCallback implements EditorMarker {

    public final EditRuleActivity activity;

    public EditRuleCallback(EditRuleActivity activity) {
        this.activity = activity;
    }
}
