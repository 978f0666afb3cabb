package app.net;

/**
 * A callback through which running work reports how far it has got, as a percentage.
 */
public interface ProgressListener {
	/**
	 * 
	 * @param percentComplete 0-100
	 */
	void setProgress(int percentComplete);
}
