/*
 * Checks name and number lookups in both directions, their bounds, and the reserved-signal tests.
 */
package com.ibm.misc;

import static org.junit.Assert.*;

import org.junit.Test;

public class SignalInfoTest {
	@Test
	public void namesAndNumbers() {
		assertEquals(2, SignalInfo.getSignalNumber("INT"));
		assertEquals("INT", SignalInfo.getSignalName(2));
		assertEquals("SYS", SignalInfo.getSignalName(31));
		// Names are looked up without the SIG prefix, so the full form is not found.
		assertEquals(-1, SignalInfo.getSignalNumber("SIGINT"));
		// 0 and 32 fall just outside the valid range of 1 to 31.
		assertNull(SignalInfo.getSignalName(0));
		assertNull(SignalInfo.getSignalName(32));
	}

	@Test
	public void reservedSignals() {
		assertTrue(SignalInfo.isInterruptSignal(15));
		assertFalse(SignalInfo.isInterruptSignal(10));
		assertTrue(SignalInfo.isDumpSignal(3));
		assertFalse(SignalInfo.isDumpSignal(10));
	}
}
