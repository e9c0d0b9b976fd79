package com.ibm.misc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

// Runs in a JVM of its own, so that these calls are the first registrations.
public class ConcurrentRegistrationTest {
	static volatile boolean go;

	@Test
	public void firstRegistrationsAtOnceStartOneDispatcher() throws Exception {
		Method record = SignalDispatcherTest.record();
		Class.forName(SignalDispatcher.class.getName()); // initialised here, so the threads meet only in registerSignal
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true));
		Thread[] threads = new Thread[16];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				while (!go) {
				}
				try {
					SignalDispatcher.registerSignal(10, 0, record);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			threads[i].start();
		}
		Thread.sleep(100);
		go = true;
		for (Thread thread : threads) {
			thread.join();
		}
		System.setErr(oldErr);
		assertEquals("", err.toString());
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof SignalDispatcher).count());
	}
}
