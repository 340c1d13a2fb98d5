/*
 * Runs the app through Host and prints what the screen shows.
 */
package com.solviro.reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/**
 * The start of the app under Robolectric, its host here: `mvn -q test -Dtest=Launch`.
 * Starts the replacement server (unless one is running), the launcher activity from the manifest,
 * follows the screens the app opens (splash, then home, then the login screen over it) and prints
 * what each shows. Surefire does not run it by default (its name matches none of its patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// The server is started before the app so its first requests have something to reach.
		ReplacementServer.start();
		Host host = new Host();
		host.launch();
		System.out.println(host.screen());
		String last = null;
		// Twenty rounds of 500 ms give ten simulated seconds; a screen is printed only when it
		// differs from the last one printed.
		for (int i = 0; i < 20; i++) {
			host.run(500);
			String screen = host.screen();
			if (!screen.equals(last)) {
				System.out.println(screen);
				last = screen;
			}
		}
	}
}
