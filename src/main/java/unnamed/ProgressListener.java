package unnamed;

/**
 * A listener for progress updates
 */
public interface ProgressListener {

    /**
     * reset and onIndeterminateChanged carry no progress value. Progress and maximum arrive as
     * floats.
     */
    void reset();
    void onIndeterminateChanged(boolean indeterminate);
    void onProgress(float progress);
    void onMaxProgress(float maxProgress);

}
