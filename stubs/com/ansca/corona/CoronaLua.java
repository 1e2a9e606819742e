// Stands in for the Corona runtime's CoronaLua helpers (com.ansca.corona): references, and events
// built as Lua tables and dispatched to Runtime's listeners.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
	public static final int REFNIL = -1;

	private CoronaLua() {
	}

	public static void deleteRef(LuaState L, int ref) {
		if (ref != REFNIL) L.unref(LuaState.REGISTRYINDEX, ref);
	}

	/** Pushes a new event table { name = eventName }. */
	public static void newEvent(LuaState L, String eventName) {
		L.newTable();
		L.pushString(eventName);
		L.setField(-2, "name");
	}

	/** Calls Runtime:dispatchEvent with the event table at index; the stack is left as it was. */
	public static void dispatchRuntimeEvent(LuaState L, int index) {
		L.getGlobal("Runtime");
		L.getField(-1, "dispatchEvent");
		L.pushValue(-2);
		L.pushValue(index < 0 ? index - 3 : index);
		L.call(2, 0);
		L.pop(1);
	}
}
