/*
 * Checks under Robolectric that BL_Events.sendRuntimeEvent delivers a named event and its params
 * to the Lua listeners of that name. This holds even when the event is sent from a background
 * thread, and nothing is delivered once the activity has exited. What Lua printed, read through
 * LuaHost.events, is the observed result.
 */
package com.bubadu.utils;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.LuaHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BL_EventsTest {
	/**
	 * Two listeners are registered, but only the first matches the name sent, so a "wrong
	 * listener" line would mean delivery by the wrong name.
	 */
	private static final String LISTEN = "Runtime:addEventListener('SmaatoEvent', function(e) print(e.name, e.status, e.info) end)\n"
		+ "Runtime:addEventListener('OnemobileEvent', function(e) print('wrong listener') end)";

	private static Map<String, String> params(String status, String info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", status);
		params.put("info", info);
		return params;
	}

	@Test
	public void eventSentFromAnotherThreadReachesTheListenersOfItsNameInLua() throws InterruptedException {
		LuaHost host = LuaHost.start(LISTEN);
		Thread sender = new Thread(() -> {
			BL_Events.sendRuntimeEvent("SmaatoEvent", params("loaded", "banner"));
			BL_Events.sendRuntimeEvent("SmaatoEvent", params("noads", null));
		});
		sender.start();
		sender.join();
		// The null info arrives in Lua as nil, and print joins its arguments with tabs.
		assertEquals(List.of("SmaatoEvent\tloaded\tbanner", "SmaatoEvent\tnoads\tnil"), host.events());
	}

	@Test
	public void eventAfterTheActivityExitedGoesNowhere() {
		LuaHost host = LuaHost.start(LISTEN);
		host.finish();
		BL_Events.sendRuntimeEvent("SmaatoEvent", params("loaded", "banner"));
		assertEquals(List.of(), host.events());
	}
}
