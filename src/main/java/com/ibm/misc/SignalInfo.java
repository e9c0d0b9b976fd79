package com.ibm.misc;

/**
 * Gives the numeric values of this OS's signals, their names, and which of them
 * the signal dispatcher treats as reserved.  Names are the short form without
 * the "SIG" prefix, for example "INT".  The numbering is Linux's.
 *
 * @see com.ibm.misc.SignalDispatcher
 */

public class SignalInfo {
	// Indexed by signal number; 0 is not a signal.
	private static final String[] names = { null,
		"HUP", "INT", "QUIT", "ILL", "TRAP", "ABRT", "BUS", "FPE",
		"KILL", "USR1", "SEGV", "USR2", "PIPE", "ALRM", "TERM", "STKFLT",
		"CHLD", "CONT", "STOP", "TSTP", "TTIN", "TTOU", "URG", "XCPU",
		"XFSZ", "VTALRM", "PROF", "WINCH", "IO", "PWR", "SYS" };

	private SignalInfo() {
	}

	/**
	 * Returns the number of the named signal, or -1 if there is no such signal.
	 */
	public static int getSignalNumber(String name) {
		for (int i = 1; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the name of the signal number, or null if it has none.
	 */
	public static String getSignalName(int signal) {
		if (signal > 0 && signal < names.length) {
			return names[signal];
		}
		return null;
	}

	/**
	 * Returns true for a signal that asks the process from outside to stop
	 * (HUP, INT or TERM).
	 */
	public static boolean isInterruptSignal(int signal) {
		return signal == 1 || signal == 2 || signal == 15;
	}

	/**
	 * Returns true for the dump signal (QUIT).
	 */
	public static boolean isDumpSignal(int signal) {
		return signal == 3;
	}
}
