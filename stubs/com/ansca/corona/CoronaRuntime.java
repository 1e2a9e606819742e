// Stands in for the Corona runtime's CoronaRuntime (com.ansca.corona): one Lua state with Corona's
// Runtime object (addEventListener, dispatchEvent) and print going to the log under tag "Corona",
// as on a device; it keeps the runtime listeners that plugins add.
package com.ansca.corona;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoronaRuntime {
	private static final String SETUP = "local log = ...\n"
		+ "function print(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end log(table.concat(t, '\\t')) end\n"
		+ "Runtime = { listeners = {} }\n"
		+ "function Runtime:addEventListener(name, f) local l = self.listeners[name] or {} self.listeners[name] = l l[#l + 1] = f return true end\n"
		+ "function Runtime:dispatchEvent(e) for _, f in ipairs(self.listeners[e.name] or {}) do f(e) end end\n";

	private final LuaState luaState = new LuaState();
	final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();

	CoronaRuntime() {
		luaState.load(SETUP, "=Runtime");
		luaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				Log.i("Corona", L.checkString(1));
				return 0;
			}
		});
		luaState.call(1, 0);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	void run(String source, String chunkName) {
		luaState.load(source, chunkName);
		luaState.call(0, 0);
	}
}
