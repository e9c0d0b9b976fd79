/*
 * Stand-in for the VM's native signal layer behind com.ibm.misc.SignalDispatcher,
 * which this JVM does not have.  Plain POSIX signals: the handler installed here
 * writes each caught signal number to a pipe, and the dispatcher thread reads them.
 */
#include <jni.h>
#include <errno.h>
#include <signal.h>
#include <stdint.h>
#include <unistd.h>

static int fds[2];
static volatile int chaining = 1;
/* the disposition that each signal had before its first installation here */
static struct sigaction previous[NSIG];

static void handler(int signal, siginfo_t *info, void *context) {
	int saved = errno;
	struct sigaction *old = &previous[signal];

	write(fds[1], &signal, sizeof signal);
	if (chaining && old->sa_handler != SIG_DFL && old->sa_handler != SIG_IGN) {
		if (old->sa_flags & SA_SIGINFO) {
			old->sa_sigaction(signal, info, context);
		} else {
			old->sa_handler(signal);
		}
	}
	errno = saved;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return pipe(fds) == 0 ? JNI_VERSION_1_8 : JNI_ERR;
}

JNIEXPORT void JNICALL Java_com_ibm_misc_SignalDispatcher_setSignalChaining(JNIEnv *env, jclass c, jboolean enable) {
	chaining = enable;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_misc_SignalDispatcher_signalInUse(JNIEnv *env, jclass c, jint signal) {
	return signal == SIGSEGV || signal == SIGBUS || signal == SIGFPE || signal == SIGILL
		|| signal == SIGQUIT || signal == SIGUSR2;
}

JNIEXPORT jlong JNICALL Java_com_ibm_misc_SignalDispatcher_installSignalHandler(JNIEnv *env, jclass c, jint signal, jlong oldAct) {
	/* oldAct is not read by this stand-in; the replaced disposition is kept in previous */
	struct sigaction action = { 0 }, old;

	action.sa_sigaction = handler;
	action.sa_flags = SA_SIGINFO | SA_RESTART;
	sigemptyset(&action.sa_mask);
	if (sigaction(signal, NULL, &old) != 0) {
		return -1;
	}
	if (old.sa_sigaction != handler) {
		previous[signal] = old;
	}
	if (sigaction(signal, &action, NULL) != 0) {
		return -1;
	}
	return old.sa_handler == SIG_DFL ? 0 : old.sa_handler == SIG_IGN ? 1 : (jlong) (intptr_t) old.sa_handler;
}

JNIEXPORT void JNICALL Java_com_ibm_misc_SignalDispatcher_raise(JNIEnv *env, jclass c, jint signal) {
	raise(signal);
}

JNIEXPORT void JNICALL Java_com_ibm_misc_SignalDispatcher_signalNotify(JNIEnv *env, jclass c, jint signal) {
	write(fds[1], &signal, sizeof signal);
}

JNIEXPORT jint JNICALL Java_com_ibm_misc_SignalDispatcher_waitForSignal(JNIEnv *env, jclass c) {
	int signal = -1;

	while (read(fds[0], &signal, sizeof signal) < 0 && errno == EINTR) {
	}
	return signal;
}
