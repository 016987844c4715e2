package com.jalberix.wiatag.core.database;

class DatabaseManager$8 implements Runnable {
	DatabaseManager manager;

	@Override
	public void run() {
		// Closes the shared connection and clears the singleton, so the next getInstance opens a
		// new one.
		this.manager.log.info("close");
		if (this.manager.db != null && this.manager.db.isOpen()) {
			this.manager.db.close();
			DatabaseManager.instance = null;
		}
	}
}
