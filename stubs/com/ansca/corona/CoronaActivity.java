// Stands in for the Corona runtime's CoronaActivity (com.ansca.corona): an Activity whose content
// is the runtime's surface with a FrameLayout overlay over it. It runs the Lua file named by the
// Intent extra SCRIPT and tells the runtime listeners onLoaded, onStarted, onSuspended, onResumed
// and onExiting as its lifecycle goes.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CoronaActivity extends Activity {
	/** Intent extra: path of the Lua file to run. */
	public static final String SCRIPT = "script";

	CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher dispatcher;
	private FrameLayout overlay;
	private boolean suspended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.addView(new View(this));
		overlay = new FrameLayout(this);
		content.addView(overlay);
		setContentView(content);

		runtime = new CoronaRuntime();
		dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		CoronaEnvironment.started(this);
		for (CoronaRuntimeListener l : runtime.listeners) l.onLoaded(runtime);
		String path = getIntent().getStringExtra(SCRIPT);
		if (path != null) {
			File file = new File(path);
			try {
				runtime.run(new String(Files.readAllBytes(file.toPath()), "UTF-8"), file.getName());
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + path, e);
			}
		}
		for (CoronaRuntimeListener l : runtime.listeners) l.onStarted(runtime);
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		for (CoronaRuntimeListener l : runtime.listeners) l.onSuspended(runtime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			for (CoronaRuntimeListener l : runtime.listeners) l.onResumed(runtime);
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener l : runtime.listeners) l.onExiting(runtime);
		CoronaEnvironment.exited(this);
		super.onDestroy();
	}

	public FrameLayout getOverlayView() {
		return overlay;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return dispatcher;
	}
}
