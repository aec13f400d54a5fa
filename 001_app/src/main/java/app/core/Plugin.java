/*
 * Keeps a static list of Plugin instances that fill a list of items for a context and report an
 * order value. Loading the class registers the five notification plugins in the sequence below;
 * register creates the list on first use and appends without checking for duplicates.
 */
package app.core;

import android.content.Context;

import app.rules.notification.FeaturedRuleNotification;
import app.rules.notification.InviteRedeemedNotification;
import app.rules.notification.NoOpNotification;
import app.rules.notification.RewardedVideoNotification;
import app.rules.notification.RuleRecommendationNotification;

import java.util.ArrayList;

public abstract class Plugin {
    static public ArrayList<Plugin> plugins;

    abstract public void populateItems(Context context, ArrayList items);

    abstract public int getOrder();

    static {
        Plugin.register(new InviteRedeemedNotification());
        Plugin.register(new FeaturedRuleNotification());
        Plugin.register(new RuleRecommendationNotification());
        Plugin.register(new NoOpNotification());
        Plugin.register(new RewardedVideoNotification());

    }

    public static void register(Plugin plugin) {
        if (plugins == null) {
            plugins = new ArrayList<>();
        }
        plugins.add(plugin);

    }
}
