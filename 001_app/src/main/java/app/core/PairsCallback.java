package app.core;

import java.util.ArrayList;

/**
 * Receives two lists of rule ids: the paired rules and the paired-on rules.
 */
public interface PairsCallback 
{
	void onPairsReady(final ArrayList<Long> pairedRulesIds, final ArrayList<Long> pairedOnRulesIds);
}
