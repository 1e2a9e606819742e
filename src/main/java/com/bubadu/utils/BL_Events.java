package com.bubadu.utils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.util.Map;

/**
 * Sends events from the plugins to the listeners that Lua added with Runtime:addEventListener.
 */
public class BL_Events {

	/**
	 * Builds the Lua event table {name = name, each param} and dispatches it to Runtime's
	 * listeners. It may be called from any thread: the runtime's dispatcher runs the work where
	 * Lua runs. With no running CoronaActivity there is no Lua to deliver to, so nothing is sent.
	 */
	public static void sendRuntimeEvent(final String name, final Map<String, String> params) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) return;
		activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent(L, name);
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value (an ad service's missing error message) leaves the field nil.
					if (e.getValue() == null) continue;
					L.pushString(e.getValue());
					L.setField(-2, e.getKey());
				}
				CoronaLua.dispatchRuntimeEvent(L, -1);
				L.pop(1);
			}
		});
	}
}
