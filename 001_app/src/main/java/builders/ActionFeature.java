package builders;

import DorneRio.BaseClasses.DorneRioBuilder;

import java.util.ArrayList;

import app.data.ActionDescriptor;

/**
 * Base of the action builders kept in the action registry. The registry reads builders through
 * ActionDescriptor; this class answers those reads from the builder's own members.
 */
public abstract class ActionFeature extends ActionDescriptor {

    public abstract Object createInstance();

    public abstract String getInternalName();

    public abstract int getDescriptionResId();

    public abstract int getDisplayNameResId();

    @Override
    public abstract DorneRioBuilder.ActionTriggerCategory getCategory();

    public abstract Integer getIconResId();

    public abstract Integer getSmallIconResId();

    /**
     * Null means the action needs no permissions.
     */
    public ArrayList getRequiredPermissions() {
        return null;
    }

    public boolean requiresSpecialHandling() {
        return false;
    }

    public boolean requiresSetup() {
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * A new action of this builder's type on every call.
     */
    @Override
    public final Object getValue() {
        return createInstance();
    }

    @Override
    public final String getName() {
        return getInternalName();
    }

    @Override
    public final int getDescriptionResource() {
        return getDescriptionResId();
    }

    @Override
    public final int getVersion() {
        return getDisplayNameResId();
    }

    @Override
    public final Integer getIconResource() {
        return getIconResId();
    }

    @Override
    public final Integer getSmallIconResource() {
        return getSmallIconResId();
    }

    @Override
    public final ArrayList getPermissions() {
        return getRequiredPermissions();
    }
}
