// Stands in for the Corona runtime's CoronaRuntimeListener (com.ansca.corona): told as the
// runtime loads, starts, suspends, resumes and exits.
package com.ansca.corona;

public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
