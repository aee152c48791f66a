package uk.calnotra.android.presenter.filesystem;

/**
 * Reports external storage becoming available or unavailable to registered listeners.
 */
public interface ExternalStorageMonitor {
	public interface StorageStateListener {
		/**
		 * <p>The storage device can no longer be accessed.</p>
		 * 
		 * <p>This method is called via the monitor's notification handler thread.</p>
		 */
		public void onExternalStorageUnmounted();
		
		/**
		 * <p>The storage device became available.</p>
		 * 
		 * <p>This method is called via the monitor's notification handler thread.</p>
		 */
		public void onExternalStorageMounted();
	}
	
	/**
	 * Registers a StorageStateListener for storage events.
	 * @param listener the listener to notify
	 * @return {@code true} if listener added.
	 */
	public boolean registerStorageStateListener(final StorageStateListener listener);
	
	/**
	 * Unregisters a StorageStateListener for storage events.
	 * @param listener the listener to remove
	 * @return {@code true} if listener removed.
	 */
	public boolean unregisterStorageStateListener(final StorageStateListener listener);
	
	public void startMonitoring();
	
	public void stopMonitoring();
}
