// Stands in for the Corona runtime's CoronaRuntimeTask (com.ansca.corona): work a
// CoronaRuntimeTaskDispatcher runs where the runtime's Lua runs.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
