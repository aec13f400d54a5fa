/*
 * Flick looper: startNodes creates one "flick" node with GestureFlickDataLooper$1, throws if it is
 * null, configures it and adds it to the poller, and removeNodes removes it.
 */
package com.intel.aware.csp.datalooper;

public class GestureFlickDataLooper extends DataLooper {
	/**
	 * Indexed by flick code, so the seven entries cover 0 to 6.
	 */
	static final String[] flickNames = new String[]{
"NoFlick",
"LeftFlick",
"RightFlick",
"UpFlick",
"DownFlick",
"LeftFlickTwice",
"RightFlickTwice",
};

    private DataNode node;
	/**
	 * a raw DataLooper for gesture flick
	 *
	 */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
		node = createNode(
			"flick", 
			16, 
			new GestureFlickDataLooper$1(this));
		if (node == null) {
			throw new Exception("Failed to create DataNode");
		}
		node.configFromOption(option);
		poller.addNode(node);
	}

    @Override
	final protected void removeNodes(DataPoller poller) {
		poller.removeNode(node);
	}	

}
