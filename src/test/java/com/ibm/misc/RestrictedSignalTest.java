/*
 * With the rs property true, checks that HUP, INT, TERM and QUIT are refused for both registering
 * and raising, each with its name in the message.
 */
package com.ibm.misc;

import static com.ibm.misc.SignalDispatcherTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class RestrictedSignalTest {
	static {
		System.setProperty("ibm.signalhandling.rs", "true");
	}

	@Test
	public void reservedSignalsRefused() throws Exception {
		for (String name : new String[] { "HUP", "INT", "TERM", "QUIT" }) {
			int signal = SignalInfo.getSignalNumber(name);
			assertRefused("Signal restricted by VM: " + name, () -> SignalDispatcher.registerSignal(signal, 0, null));
			assertRefused("Signal restricted by VM: " + name, () -> SignalDispatcher.raiseSignal(signal));
		}
		// USR1 is not reserved, so it still registers and reaches the dispatcher thread.
		assertEquals(0, SignalDispatcher.registerSignal(10, 0, record()));
		SignalDispatcher.raiseSignal(10);
		assertEquals("Signal Dispatcher 10", next());
	}
}
