package com.jalberix.wiatag.core.database;

/**
 * Delivers every stored row on the thread that runs it.
 */
class DatabaseManager$3 implements Runnable {
	DatabaseManager.FetchLocationsCallback callback;
	DatabaseManager manager;

	@Override
	public void run() {
		this.callback.onLocations(this.manager.getAll());
	}
}
