package app.state;

import DorneRio.BaseClasses.Rule;

import java.util.ArrayList;

/**
 * What a rule message from the server carries, as parsed by RuleNotificationBase: the market id
 * (Long), the rule (Rule), its story and author (String), the apps it needs (String[]), and
 * whether the message was read in full.
 */
public final class FindState {
    public Object globalId;
    public Object rule;
    public Object story;
    public Object author;
    public Object requiredApps;
    public boolean valid;

    /** The packages the rule's trigger and action need. */
    public static ArrayList<String> findRequiredApps(Rule rule) {
        return rule.getAllItems();
    }
}
