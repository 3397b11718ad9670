/*
 * Installs a security manager that allows everything but exit, so the app's uncaught-exception
 * handling can reach System.exit without ending the test JVM. It then throws from a new thread
 * named worker. It checks that the process was killed, that the exit status was 10, and that the
 * crash report shows the exception and the thread name.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.widget.TextView;

import com.ixronia.Challenger.util.BugReportActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** An uncaught exception shows the crash report and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class SystemTestCrash
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	@Test
	public void uncaughtExceptionOpensTheCrashReportAndEndsTheProcess() throws Exception {
		AppDriver.toMain(AppDriver.ME);
		// Robolectric's ShadowProcess records killProcess; System.exit would end this JVM, so the
		// exit is refused here and its status kept (Java 17 still allows a security manager).
		final int[] exit = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Both checkPermission overrides allow every permission, so only exit is refused and
			// ordinary test work is unaffected.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			@Override public void checkExit(int status) {
				exit[0] = status;
				// The status is stored first; throwing keeps System.exit from going on to end the
				// JVM.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread worker = new Thread(() -> { throw new IllegalStateException("题目加载失败"); }, "worker");
			worker.start();
			// join returns only after the thread's uncaught-exception handler has run on it, so
			// the asserts below see its effects.
			worker.join();
		} finally {
			// Restores the previous manager in finally, even if starting or joining the thread
			// fails.
			System.setSecurityManager(before);
		}
		assertTrue("process killed", ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(10, exit[0]);

		// The report activity may start after the handler returns, so it is polled for up to 2 s.
		assertTrue("crash report shown", AppDriver.until(() -> AppDriver.current() instanceof BugReportActivity, 2000));
		String report = ((TextView) AppDriver.find("reportContent")).getText().toString();
		assertTrue(report, report.contains("java.lang.IllegalStateException: 题目加载失败") && report.contains("Thread: worker"));
	}
}
