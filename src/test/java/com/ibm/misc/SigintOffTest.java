/*
 * With the sigint property false, checks that INT is refused while USR1 (10) still registers with
 * a return of 0.
 */
package com.ibm.misc;

import static com.ibm.misc.SignalDispatcherTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SigintOffTest {
	static {
		System.setProperty("ibm.signalhandling.sigint", "false");
	}

	@Test
	public void sigintRefused() throws Exception {
		assertRefused("Signal restricted by VM: INT", () -> SignalDispatcher.registerSignal(2, 0, null));
		assertEquals(0, SignalDispatcher.registerSignal(10, 0, record()));
	}
}
