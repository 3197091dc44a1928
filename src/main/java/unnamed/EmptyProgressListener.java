package unnamed;

/**
 * Empty progress listener
 */
public class EmptyProgressListener implements ProgressListener {

    /**
     * Every callback is a no-op. It stands in wherever a ProgressListener is required but progress
     * is ignored.
     */
    public EmptyProgressListener() {
        // Do nothing
    }

    @Override
    public void onProgress(float progress) {
        // Do nothing
    }

    @Override
    public void onMaxProgress(float maxProgress) {
        // Do nothing
    }

    @Override
    public void reset() {
        // Do nothing
    }

    @Override
    public void onIndeterminateChanged(boolean indeterminate) {
        // Do nothing
    }
}
