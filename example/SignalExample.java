import java.lang.reflect.Method;

import com.ibm.misc.SignalDispatcher;
import com.ibm.misc.SignalInfo;

/**
 * Registers a handler for each signal named on the command line and raises it.
 * The handler runs on the dispatcher thread and prints what it receives; a refusal
 * prints the exception's message.
 */

public class SignalExample {
	static void caught(Integer signal) {
		System.out.println("caught " + SignalInfo.getSignalName(signal) + " (" + signal + ")");
	}

	public static void main(String[] args) throws Exception {
		Method handler = SignalExample.class.getDeclaredMethod("caught", Integer.class);
		for (String name : args) {
			int signal = SignalInfo.getSignalNumber(name);
			try {
				SignalDispatcher.registerSignal(signal, 0, handler);
				SignalDispatcher.raiseSignal(signal);
				// give the dispatcher thread time to print
				Thread.sleep(200);
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
		}
	}
}
