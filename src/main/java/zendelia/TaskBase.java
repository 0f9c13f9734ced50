/*
 * An abstract BaseRecord, built with 5, whose subclasses supply the Runnable to run.
 */
package zendelia;

/**
 * A record that carries work to run on the main thread.
 */
public abstract class TaskBase extends BaseRecord {

    protected TaskBase() {
        super(5);
    }

    public abstract Runnable getRunnable();
}
