package com.ibm.misc;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Allows applications to install handlers for signals.  The handler is an arbitrary
 * Java method that is invoked with the signal number as a parameter.  All handlers
 * are invoked in the same java.lang.Thread object.
 * <p>
 * Three signal handling specific system properties are supported. System properties can be 
 * specified using the "-D" option on the java command line.
 * <p>
 * <ul compact>
 * <li><b>ibm.signalhandling.rs</b> 
 *   <br>If this system property is set to "true", then the reserved signal restriction enforced by 
 *   the signal dispatcher is activated.  This restriction prevents application code from installing a
 *   signal handler for a reserved (interrupt or dump) signal 
 *   and from using the <a href=#raiseSignal>raiseSignal</a> method to raise a 
 *   reserved signal.  The default for this property is <code>false</code>.
 *   </li>
 *
 * <li><b>ibm.signalhandling.sigint</b> 
 *   <br>If this system property is set to "false", then SIGINT signal handling support 
 *   is deactivated and <a href=#registerSignal>registerSignal</a> refuses to register a
 *   handler for SIGINT.  SIGINT signal handling is enabled by default.
 *   </li>
 *
 * <li><b>ibm.signalhandling.sigchain</b>
 *   <br>If this system property is set to "false", then signal chaining is deactivated.  
 *   The <code>ibm.signalhandling.sigchain</code> property should be set 
 *   to <code>false</code> whenever the JVM should not pass signals to native signal 
 *   handlers installed before the JVM was created.  Signal chaining is activated 
 *   by default.
 *   </li>
 * </ul>
 * <p>
 * For the numeric values of signals, names for signal numbers, and other
 * signal info, see the {@link com.ibm.misc.SignalInfo} utility class.
 */

public class SignalDispatcher extends Thread {
	/**
	 * Created on the first successful registration and never replaced.
	 */
	private static SignalDispatcher signalDispatcher = null;

	// This table is used to map signal numbers to handler methods. Key is
	// signal number as a java.lang.Integer, value is java.lang.reflect.Method
	// object corresponding to the method invoked. All handlers are invoked
	// with the signal number as a parameter.
	private static Hashtable handlers = new Hashtable(4);
	
	
	// Set ibm_signalhandling_rs to true to enable reserved signal 
	// protection
	private static boolean ibm_signalhandling_rs = false;
	// Set ibm_signalhandling_sigint to true to enable SIGINT (Ctrl-C) 
	// interrupt via signal handler.
	private static boolean ibm_signalhandling_sigint = true;
	
	// Set ibm_signalhandling_sigchain to false to disable signal chaining (default is true)
	private static boolean ibm_signalhandling_sigchain = true;
	
	// Set shutdownFlag to true in the shutdown hook to indicate that the jvm is going
	// down. This allows the run method (which normally never terminates) to terminate
	// correctly.
	private static boolean shutdownFlag = false;
	
	// signal number to request closure of signalDispatcher thread
	private final static int THREAD_CLOSE_SIGNAL = 0;
	
	static {
		System.loadLibrary("signaldispatcher");
		try {
			// getProperty returns null for an unset property, so equals throws
			// NullPointerException; the catch then keeps the default. Only the exact string "true"
			// turns the restriction on.
			if (System.getProperty("ibm.signalhandling.rs").equals("true")) {
				ibm_signalhandling_rs = true;
			}
		} catch (Exception e) {
			/* ignore errors and just continue with default */
		}
		try {
			if (System.getProperty("ibm.signalhandling.sigint").equals("false")) {
				ibm_signalhandling_sigint = false;
			}
		} catch (Exception e) {
			/* ignore errors and just continue with default */
		}
		try {
			if (System.getProperty("ibm.signalhandling.sigchain").equals("false")) {
				ibm_signalhandling_sigchain = false;
			}
		} catch (Exception e) {
			/* ignore errors and just continue with default */
		}
		// Passed to the native layer once, when the class is loaded; later property changes have
		// no effect.
		setSignalChaining(ibm_signalhandling_sigchain);
	}

	// Signal dispatcher run loop. This runs in a single thread and
	// invokes any and all handlers serially. If a signal handler
	// doesn't return, no other handlers will be called.
	// The waitForSignal function is implemented natively.
	public void run() {
		try {
			while (true) {
				final Integer sigObj = new Integer(waitForSignal());

				// Checked before the handler lookup because the close signal 0 has no entry in
				// handlers; looking it up would give null and end the loop with a
				// NullPointerException. invoke passes a null receiver, so each handler must be
				// static and take one Integer or int argument.
				if (shutdownFlag) {
					// the jvm is going down
					return;
				}
				
				((Method) handlers.get(sigObj)).invoke(null, new Object[] { sigObj });
			}
		} catch (Exception e) {
			// Any failure, including an exception thrown by a handler or a signal with no
			// registered method, ends the loop, and no further signals are dispatched.
			e.printStackTrace();
		}
	}

	// The handler thread must remain a private instance
	private SignalDispatcher() {
	}

	private static boolean isRestrictedSignal(int signalNumber) {
		if (SignalInfo.isInterruptSignal(signalNumber)) {
			return true;
		} else if (SignalInfo.isDumpSignal(signalNumber)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Registers a Method object with a specified signal number.
	 * 
	 * @param signal	The integer signal number to be caught.
	 * @param oldAct	Passed to the native handler installation
	 * @param method	Specifies method object to be invoked
	 * @return the value returned by the native handler installation
	 * @see com.ibm.misc.SignalInfo
	 */
	public static synchronized long registerSignal(int signal, long oldAct, Method method)
	throws IllegalArgumentException {
		
		// Reserved signals are refused when the restriction is enabled
		
		if (ibm_signalhandling_rs && isRestrictedSignal(signal)) {
			throw new IllegalArgumentException("Signal restricted by VM: " + SignalInfo.getSignalName(signal));
		}
		
		// SIGINT is refused when SIGINT handling is switched off
		
		if (!ibm_signalhandling_sigint && signal == SignalInfo.getSignalNumber("INT")) {
			// Applies whether or not the reserved signal restriction is on.
			throw new IllegalArgumentException("Signal restricted by VM: " + SignalInfo.getSignalName(signal));
		}

		// Next check whether the signal is already used by the VM
		if (signalInUse(signal)) {
			// Runs after the restriction checks, so a reserved signal is reported as restricted
			// rather than as in use.
			throw new IllegalArgumentException("Signal already used by VM: " + SignalInfo.getSignalName(signal));
		}

		// Start the dispatcher thread on first registration
		if (signalDispatcher == null) {
			// If creating or starting the thread fails, the error is only printed and registration
			// still goes ahead.
			try {
				signalDispatcher = new SignalDispatcher();
				// A daemon thread, so a waiting dispatcher never keeps the JVM alive.
				signalDispatcher.setDaemon(true);
				signalDispatcher.setName("Signal Dispatcher");

				// This shutdown Hook will get called during VM shutdown
				// it sets a flag indicating that the run method (executing
				// in signalDispatcher) should terminate.

				Runtime.getRuntime().addShutdownHook(new Thread() {
					// The flag must be set before signalNotify wakes waitForSignal, so that run
					// sees it and returns instead of looking up signal 0.
					public void run() {
						
						// set the global shutdown flag to indicate the VM is going down
						
						shutdownFlag = true;
						
						// signal the handler thread the JVM is going down
						signalNotify(THREAD_CLOSE_SIGNAL);
					}
				});

				signalDispatcher.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Lets the dispatcher thread invoke handlers that are not public.
		method.setAccessible(true);
		// The handler is stored before the native install, so a signal arriving right after
		// installation finds its method. A second registration for the same signal replaces the
		// earlier method.
		handlers.put(new Integer(signal), method);
		return installSignalHandler(signal, oldAct);
	}

	/**
	 * Raises the specified signal.
	 * 
	 * @param signal	The integer signal number to be raised.
	 * @see com.ibm.misc.SignalInfo
	 */
	public static void raiseSignal(int signal)
	throws IllegalArgumentException {
		// Reserved signals are refused when the restriction is enabled
		
		if (ibm_signalhandling_rs && isRestrictedSignal(signal)) {
			throw new IllegalArgumentException("Signal restricted by VM: " + SignalInfo.getSignalName(signal));
		}		
		
		// Only the reserved signal rule applies here; raising SIGINT is allowed even when SIGINT
		// handling is off.
		raise(signal);
	}
	
	/* determine whether signal chaining is enabled. Signal chaining affects
	 * whether or not signals should be passed automatically to native
	 * signal handlers installed before the JVM was created.
	 * true enables signal chaining (the default).
	 */
	private static native void setSignalChaining(boolean enable);

	// Check whether the signal is already used by the VM
	private static native boolean signalInUse(int signal);

	// Register ourselves for the signal at the OS
	private static native long installSignalHandler(int signal, long oldAct);

	// Use the OS to generate the signal
	private static native void raise(int signal);

	/* Allows a thread which is blocked on a signal
	 * (i.e. waitForSignal) to terminate normally.
	 */
	private static native void signalNotify(int signal);

	// Native wait for a signal
	// Returns an integer signal number
	private static native int waitForSignal();

}
