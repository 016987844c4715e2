package com.jalberix.wiatag.core.database;

class DatabaseManager$5 implements Runnable {
	DatabaseManager.FetchLocationsCallback callback;
	long deviceTimeBefore;
	int limit;
	DatabaseManager manager;

	@Override
	public void run() {
		// Passes limit through; getBeforeDeviceTime returns rows oldest first.
		this.callback.onLocations(this.manager.getBeforeDeviceTime(this.deviceTimeBefore, this.limit));
	}
}
