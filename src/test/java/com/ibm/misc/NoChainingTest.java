/*
 * With chaining turned off, checks that the earlier ALRM handler is skipped.
 */
package com.ibm.misc;

import org.junit.Test;

public class NoChainingTest {
	static {
		System.setProperty("ibm.signalhandling.sigchain", "false");
	}

	@Test
	public void earlierHandlerSkipped() throws Exception {
		SignalDispatcherTest.assertChaining(false);
	}
}
