package builders;

import DorneRio.BaseClasses.DorneRioBuilder;

import java.util.ArrayList;

import app.data.ActionDescriptor;

/**
 * Base of the trigger builders kept in the trigger registry. The registry reads builders through
 * ActionDescriptor; this class answers those reads from the builder's own members.
 */
public abstract class TriggerBuilderBase extends ActionDescriptor {

    public abstract Object createTrigger();

    @Override
    public abstract String getName();

    public abstract int getDescriptionResId();

    public abstract int getDisplayNameResId();

    @Override
    public abstract DorneRioBuilder.ActionTriggerCategory getCategory();

    public abstract Integer getIconResId();

    public abstract Integer getSmallIconResId();

    public abstract boolean isSupportedOnDevice();

    /**
     * Null means the trigger needs no permissions.
     */
    public ArrayList getRequiredPermissions() {
        return null;
    }

    public boolean isDeferred() {
        return false;
    }

    public boolean isManualOnly() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    /**
     * A new trigger of this builder's type on every call.
     */
    @Override
    public final Object getValue() {
        return createTrigger();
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
    public final boolean isAvailable() {
        return isSupportedOnDevice();
    }

    @Override
    public final ArrayList getPermissions() {
        return getRequiredPermissions();
    }
}
