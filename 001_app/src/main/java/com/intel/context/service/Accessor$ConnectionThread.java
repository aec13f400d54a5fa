package com.intel.context.service;

/**
 * The Class ConnectionThread starts the connection with the CACService.
 */
class Accessor$ConnectionThread extends Thread {

    final Accessor accessor;

    Accessor$ConnectionThread(final Accessor owner) {
        super();
        accessor = owner;
    }

    /**
     * Binding runs on this thread, so the Accessor constructor does not block on bindService.
     */
    @Override
    public void run() {
        // Connect to CACService
        accessor.doBindService();
    }
}
