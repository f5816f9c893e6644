package net.sw;

class AsyncRunnable implements Runnable {

    private final boolean unittest;
    private final boolean verbose;

    AsyncRunnable(final boolean unittest, final boolean verbose) {
        this.unittest = unittest;
        this.verbose = verbose;
    }

    @Override
    public void run() {
        if (verbose && !unittest) {
            Logger.setEnabled(true);
        }
        AdManager.initialized = true;
    }
}
