/*
 * Fails the test after ten seconds. Each round first runs all pending main-looper tasks, so
 * updates posted by background threads are applied before the condition is checked. It then sleeps
 * 20 ms to let those threads post more.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until the condition holds, as background work finishes. */
public class Idle {

	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
