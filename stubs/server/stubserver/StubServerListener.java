// Stand-in for the app's API server: surefire registers this JUnit listener, which starts StubServer once per test JVM.
package stubserver;

import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

	public StubServerListener() {
		start();
	}

	/**
	 * Starts the stand-in once per JVM (its threads are daemons). The flag is a system property, so a copy of this class
	 * in another class loader (Robolectric's sandbox) sees it too.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty("stub.started") != null) {
				return;
			}
			System.setProperty("stub.started", "true");
		}
		StubServer.boot();
	}
}
