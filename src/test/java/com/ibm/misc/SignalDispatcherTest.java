/*
 * Tests the dispatcher under default properties: reflected handlers add lines to a shared queue,
 * which tests poll with a timeout. Also covers signals the VM already uses, chaining to an earlier
 * sun.misc.Signal handler, and the example run in a child JVM.
 */
package com.ibm.misc;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import sun.misc.Signal;

// Default properties. The other test classes each run in a JVM of their own with one property set.
public class SignalDispatcherTest {
	/**
	 * Shared by the test classes in this package; each entry reads as thread name, a space, then
	 * the signal number.
	 */
	static final BlockingQueue<String> caught = new LinkedBlockingQueue<>();

	static void record(Integer signal) {
		caught.add(Thread.currentThread().getName() + " " + signal);
	}

	/**
	 * Takes a primitive int, unlike record, so the dispatch test also covers a handler with that
	 * parameter type.
	 */
	static void other(int signal) {
		caught.add("other " + signal);
	}

	static Method record() throws Exception {
		return SignalDispatcherTest.class.getDeclaredMethod("record", Integer.class);
	}

	static String next() throws InterruptedException {
		return caught.poll(5, TimeUnit.SECONDS);
	}

	static void assertRefused(String message, Runnable call) {
		try {
			call.run();
			fail(message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	// Checks that the earlier handler runs (or not) and that the registered method still does.
	static void assertChaining(boolean chained) throws Exception {
		BlockingQueue<String> earlier = new LinkedBlockingQueue<>();
		// Installs the earlier handler through sun.misc.Signal before signal 14, ALRM, is
		// registered.
		Signal.handle(new Signal("ALRM"), s -> earlier.add(s.getName()));
		assertNotEquals(0, SignalDispatcher.registerSignal(14, 0, record()));
		SignalDispatcher.raiseSignal(14);
		assertEquals("Signal Dispatcher 14", next());
		// Waits only one second when no chained call is expected, because a null result is then
		// the passing outcome.
		assertEquals(chained ? "ALRM" : null, earlier.poll(chained ? 5 : 1, TimeUnit.SECONDS));
	}

	@Test
	public void dispatch() throws Exception {
		assertEquals(0, SignalDispatcher.registerSignal(10, 0, record()));
		SignalDispatcher.raiseSignal(10);
		SignalDispatcher.raiseSignal(10);
		assertEquals("Signal Dispatcher 10", next());
		assertEquals("Signal Dispatcher 10", next());
		// Sends USR1 from another process with kill, so a real signal is checked and not only
		// raiseSignal.
		new ProcessBuilder("kill", "-USR1", "" + ProcessHandle.current().pid()).start().waitFor();
		assertEquals("Signal Dispatcher 10", next());
		// Registering signal 10 a second time replaces the handler: only the other method's line
		// is expected.
		SignalDispatcher.registerSignal(10, 0, SignalDispatcherTest.class.getDeclaredMethod("other", int.class));
		SignalDispatcher.raiseSignal(10);
		assertEquals("other 10", next());
	}

	@Test
	public void inUse() {
		assertRefused("Signal already used by VM: QUIT", () -> SignalDispatcher.registerSignal(3, 0, null));
		assertRefused("Signal already used by VM: USR2", () -> SignalDispatcher.registerSignal(12, 0, null));
		assertRefused("Signal already used by VM: SEGV", () -> SignalDispatcher.registerSignal(11, 0, null));
	}

	@Test
	public void chaining() throws Exception {
		assertChaining(true);
	}

	// The README's example registers a handler; the program then ends with nothing else printed.
	@Test
	public void exampleEndsNormally() throws Exception {
		// Runs the example as a single source file in a new JVM with this JVM's library and class
		// paths.
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), "example/SignalExample.java", "USR1")
				.redirectErrorStream(true).start();
		try {
			assertTrue(p.waitFor(20, TimeUnit.SECONDS));
			assertEquals("caught USR1 (10)\n", new String(p.getInputStream().readAllBytes()));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}
}
