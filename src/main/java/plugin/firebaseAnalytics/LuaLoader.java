package plugin.firebaseAnalytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Implements the Lua interface for the plugin.
 * <p>
 * Only one instance of this class will be created by Corona for the lifetime of
 * the application.
 * This instance will be re-used for every new Corona activity that gets created.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * This string prefixes every debug line and is repeated in the init message.
	 */
	private static final String PLUGIN_VERSION = "plugin.firebase 1.01";

	/**
	 * Lua registry reference to a Lua listener function.
	 * It is -1 while no listener is held and is released when the runtime exits.
	 */
	private int fListener;
	// variables debug
    private boolean debug_mode = false;
	
	// firebase

	private FirebaseAnalytics mFirebaseAnalytics;

	// print debug
	private void print_debug(String msg)
	{
		//print if debug is enabled
		if (debug_mode) {
			// Output goes to System.out only while debug_mode is on, and each line is prefixed
			// with PLUGIN_VERSION.
			System.out.println(PLUGIN_VERSION + ": " +  msg);			
		}
	}

	/**
	 * The constructor registers this object as a runtime listener. If the Corona SDK is disabled,
	 * the wrapper skips the registration and none of the on*() callbacks will fire.
	 */
	public LuaLoader()
	{
		// Initialize member variables.
		fListener = -1;
		
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		safedk_CoronaEnvironment_addRuntimeListener_207aea66d0943d4724b1bd3c83a12385(this);
	}
	
	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * <p>
	 * Note that this method will be called every time a new CoronaActivity has been launched.
	 * This means that you'll need to re-initialize this plugin here.
	 * <p>
	 * Warning! This method is not called on the main UI thread.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke(LuaState L) 
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new init(),
			new LogEvent(),
			new SetUserProperties(),
			new LogScreen(),
            new LogError(),
            new SetDebugMode()
		};
		// Argument 1 is the module name passed to require(). register() builds the library table
		// under that name and leaves it on the stack for the single return value.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		
		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	// [Lua] onLoaded(runtime) event
	/**
	 * Called just after the Corona runtime has been loaded/reloaded.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/reloaded.
	 *                This can be used by the plugin to "addEventListener()" to it.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
		// Note that this method will not be called the first time a Corona activity has been launched.
		// This is because this listener cannot be added to the CoronaEnvironment until after
		// this plugin has been required-in by Lua, which occurs after the onLoaded() event.
		// However, this method will be called when a 2nd Corona activity has been created.
	}

	// [Lua] onStarted(runtime) event
	/**
	 * Called just after the Corona runtime has executed the main.lua file.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime)
	{
	}

	// [Lua] onSuspended(runtime) event
	/**
	 * Called just after the Corona runtime has been suspended which pauses all rendering, audio, timers,
	 * and other Corona related operations. This can happen when another Android activity (ie: window) has
	 * been displayed, when the screen has been powered off, or when the screen lock is shown.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
	}

	// [Lua] onResumed(runtime) event
	/**
	 * Called just after the Corona runtime has been resumed after a suspend.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime)
	{
	}

	// [Lua] onExiting(runtime) event
	/**
	 * Called just after the Corona runtime has been destroyed and all Lua resources
	 * have been cleaned up.
	 * @param runtime Reference to the CoronaRuntime object that has just been destroyed.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		// Remove the Lua listener reference.
		safedk_CoronaLua_deleteRef_4e55db56e9e54cd3b6b5d776ae535689(
				safedk_CoronaRuntime_getLuaState_d032f1f3184d563270992e89dfc91196(runtime), fListener);
		// Resetting to -1 restores the "no listener held" state, because this one instance
		// outlives each runtime.
		fListener = -1;
	}
 
 	// converts a value on the Lua stack to a string
	static String getStringFrom(LuaState L, int index) {
    LuaType t = L.type(index);
	    switch (t) {
	        case NUMBER:
	            // String.valueOf on a double always shows a fraction, so a Lua 3 becomes "3.0".
	            return String.valueOf(L.toNumber(index));
	        default:
	            return L.toString(index);
	    } 
	}

	// SafeDK-instrumented call wrappers: each logs the call, skips it when the SDK is disabled
	// and measures its duration otherwise.

	public static void safedk_CoronaEnvironment_addRuntimeListener_207aea66d0943d4724b1bd3c83a12385(CoronaRuntimeListener listener) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		// Every wrapper logs the call first, then returns early when the SDK is disabled. Void
		// calls are then skipped. getLuaState and getInstance return null. getCoronaActivity and
		// getApplicationContext return a DexBridge placeholder.
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		// Timing covers only the wrapped call itself. startMeasure takes the SDK package and the
		// signature; stopMeasure takes only the signature.
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		CoronaEnvironment.addRuntimeListener(listener);
		instance.stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
	}

	public static void safedk_CoronaLua_deleteRef_4e55db56e9e54cd3b6b5d776ae535689(LuaState luaState, int ref) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		CoronaLua.deleteRef(luaState, ref);
		instance.stopMeasure("Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
	}

	public static LuaState safedk_CoronaRuntime_getLuaState_d032f1f3184d563270992e89dfc91196(CoronaRuntime runtime) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		LuaState luaState = runtime.getLuaState();
		instance.stopMeasure("Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		return luaState;
	}

	public static void safedk_FirebaseCrash_log_6371453f7c29a423d5271c285c491808(String message) {
		Logger.d("FirebaseCrashReporting|SafeDK: Call> Lcom/google/firebase/crash/FirebaseCrash;->log(Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.google.firebase.crash")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.firebase.crash",
				"Lcom/google/firebase/crash/FirebaseCrash;->log(Ljava/lang/String;)V");
		FirebaseCrash.log(message);
		instance.stopMeasure("Lcom/google/firebase/crash/FirebaseCrash;->log(Ljava/lang/String;)V");
	}

	public static void safedk_FirebaseCrash_report_e092504d17c7f15ca856a66cdae3ba4d(Throwable throwable) {
		Logger.d("FirebaseCrashReporting|SafeDK: Call> Lcom/google/firebase/crash/FirebaseCrash;->report(Ljava/lang/Throwable;)V");
		if (!DexBridge.isSDKEnabled("com.google.firebase.crash")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.firebase.crash",
				"Lcom/google/firebase/crash/FirebaseCrash;->report(Ljava/lang/Throwable;)V");
		FirebaseCrash.report(throwable);
		instance.stopMeasure("Lcom/google/firebase/crash/FirebaseCrash;->report(Ljava/lang/Throwable;)V");
	}

	public static void safedk_FirebaseAnalytics_setCurrentScreen_ec2abea9145de9495a44755af5b81a65(FirebaseAnalytics analytics,
			Activity activity, String screenName, String screenClassOverride) {
		Logger.d("FirebaseAnalytics|SafeDK: Call> Lcom/google/firebase/analytics/FirebaseAnalytics;->setCurrentScreen(Landroid/app/Activity;Ljava/lang/String;Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.firebase.analytics",
				"Lcom/google/firebase/analytics/FirebaseAnalytics;->setCurrentScreen(Landroid/app/Activity;Ljava/lang/String;Ljava/lang/String;)V");
		analytics.setCurrentScreen(activity, screenName, screenClassOverride);
		instance.stopMeasure("Lcom/google/firebase/analytics/FirebaseAnalytics;->setCurrentScreen(Landroid/app/Activity;Ljava/lang/String;Ljava/lang/String;)V");
	}

	public static void safedk_CoronaActivity_runOnUiThread_7e1bcc651dbe86aaf610c6c0f1c72003(CoronaActivity activity,
			Runnable action) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		activity.runOnUiThread(action);
		instance.stopMeasure("Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
	}

	public static CoronaActivity safedk_CoronaEnvironment_getCoronaActivity_abca0e57f33951a72301387743bd6116() {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		instance.stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		return coronaActivity;
	}

	public static void safedk_FirebaseAnalytics_setUserProperty_148137208f172e1bc7117dad932f9210(FirebaseAnalytics analytics,
			String name, String value) {
		Logger.d("FirebaseAnalytics|SafeDK: Call> Lcom/google/firebase/analytics/FirebaseAnalytics;->setUserProperty(Ljava/lang/String;Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.firebase.analytics",
				"Lcom/google/firebase/analytics/FirebaseAnalytics;->setUserProperty(Ljava/lang/String;Ljava/lang/String;)V");
		analytics.setUserProperty(name, value);
		instance.stopMeasure("Lcom/google/firebase/analytics/FirebaseAnalytics;->setUserProperty(Ljava/lang/String;Ljava/lang/String;)V");
	}

	public static void safedk_FirebaseAnalytics_logEvent_c41aef17a1056330e43505fec8f70854(FirebaseAnalytics analytics,
			String name, Bundle params) {
		Logger.d("FirebaseAnalytics|SafeDK: Call> Lcom/google/firebase/analytics/FirebaseAnalytics;->logEvent(Ljava/lang/String;Landroid/os/Bundle;)V");
		if (!DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.firebase.analytics",
				"Lcom/google/firebase/analytics/FirebaseAnalytics;->logEvent(Ljava/lang/String;Landroid/os/Bundle;)V");
		analytics.logEvent(name, params);
		instance.stopMeasure("Lcom/google/firebase/analytics/FirebaseAnalytics;->logEvent(Ljava/lang/String;Landroid/os/Bundle;)V");
	}

	public static Context safedk_CoronaEnvironment_getApplicationContext_0eec9147120beb959a8086e3a6b808b9() {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getApplicationContext()Landroid/content/Context;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return (Context) DexBridge.generateEmptyObject("Landroid/content/Context;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaEnvironment;->getApplicationContext()Landroid/content/Context;");
		Context applicationContext = CoronaEnvironment.getApplicationContext();
		instance.stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getApplicationContext()Landroid/content/Context;");
		return applicationContext;
	}

	public static FirebaseAnalytics safedk_FirebaseAnalytics_getInstance_a26e95e059d22cb9c522947119dca31e(Context context) {
		Logger.d("FirebaseAnalytics|SafeDK: Call> Lcom/google/firebase/analytics/FirebaseAnalytics;->getInstance(Landroid/content/Context;)Lcom/google/firebase/analytics/FirebaseAnalytics;");
		if (!DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.firebase.analytics",
				"Lcom/google/firebase/analytics/FirebaseAnalytics;->getInstance(Landroid/content/Context;)Lcom/google/firebase/analytics/FirebaseAnalytics;");
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		instance.stopMeasure("Lcom/google/firebase/analytics/FirebaseAnalytics;->getInstance(Landroid/content/Context;)Lcom/google/firebase/analytics/FirebaseAnalytics;");
		return analytics;
	}

	/**
	 * Implements the init() Lua function.
	 * <p>
	 * This function initializes the Firebase SDK
	 * <p>
	 * Lua usage example:
	 * <p>
	 * local firebaseAnalytics = require('plugin.firebaseAnalytics')
	 */
	private class init implements NamedJavaFunction {
		/** Gets the name of this function as used in Lua */
		@Override
		public String getName() {
			return "init";
		}
		
		@Override
		public int invoke(LuaState L) {
			
			//debug print
			print_debug("init plugin.firebaseAnalytics v: " + PLUGIN_VERSION);

			Context context = safedk_CoronaEnvironment_getApplicationContext_0eec9147120beb959a8086e3a6b808b9();
			// When the analytics SDK is disabled, this stores null. The other analytics wrappers
			// return before touching the instance under that same condition.
			mFirebaseAnalytics = safedk_FirebaseAnalytics_getInstance_a26e95e059d22cb9c522947119dca31e(context);
			
			// Returns true 
			L.pushBoolean(true);
			// true is pushed whether or not an analytics instance was obtained.
			return 1;
		}
	}	
	/**
	 * Implements the event Lua function
	 */
	private class LogEvent implements NamedJavaFunction {
				
		@Override
		public String getName() {
			return "LogEvent";
		}
		
		@Override
		public int invoke(LuaState L) {
		    // Argument 1 is the event name; argument 2 must be the parameter table that the loop
		    // walks.
		    String eventId = L.checkString( 1 );
		    if ( eventId != null ) {
			    int paramsIndex = 2;
			    Bundle params = new Bundle();
			    // A nil key starts L.next() traversal of the table at argument 2. Each next() call
			    // pushes a key and value pair until it returns false.
			    L.pushNil();
			    for(int i=0;L.next(paramsIndex);++i) {
		            String stringValue = getStringFrom(L, -1);
		            // Each value is assumed to be a string until the boolean or number check below
		            // says otherwise.
		            boolean isString = true; boolean isNum = false; boolean  booleanValue = false; double numberValue = 0;
		            if(L.isBoolean(-1)) { 
		                isString = false;
		                booleanValue = L.checkBoolean(-1);
		            } else if(L.isNumber(-1)) { isString = false; isNum=true;  numberValue = L.checkNumber(-1); }
		            String key = getStringFrom(L, -2);
		            // Boolean values go in with putBoolean. A value flagged as neither boolean nor
		            // number goes in with putString, but only when both key and text are non-null.
		            // Any other pair is left out of the Bundle.
		            if(key!=null && stringValue!=null && isString && !isNum) params.putString(key, stringValue);
		            else if(key!=null && !isString && !isNum) params.putBoolean(key,booleanValue);
		            else if(key!=null && !isString && isNum) params.putDouble(key,numberValue);
		            // Only the value is popped. The key must stay on top for the next L.next()
		            // call to continue the traversal.
		            L.pop(1);
		        }
		        // The event is logged even when the params table is empty; the Bundle is then
		        // empty. init must have run first, or mFirebaseAnalytics is still null when the
		        // analytics SDK is enabled.
		        safedk_FirebaseAnalytics_logEvent_c41aef17a1056330e43505fec8f70854(mFirebaseAnalytics, eventId, params);
	        }
		    return 0;
		}
	}
    /**
	 * Implements the set property  Lua function
	 */
	private class SetUserProperties implements NamedJavaFunction {
				
		@Override
		public String getName() {
			return "SetUserProperties";
		}
		
		@Override
		public int invoke(LuaState L) {
			String key = L.checkString( 1 );
			// Both the property name and the value are required arguments; there is no
			// optional-value form here.
			String value = L.checkString( 2 );
		    safedk_FirebaseAnalytics_setUserProperty_148137208f172e1bc7117dad932f9210(mFirebaseAnalytics, key, value);

		    return 0;
		}
	}
	 /**
	 * Implements the log screen  Lua function
	 */
	private class LogScreen implements NamedJavaFunction {
				
		@Override
		public String getName() {
			return "LogScreen";
		}
		
		@Override
		public int invoke(LuaState L) {
			//setCurrentScreen(Activity activity, final String screenName, final String screenClassOverride) 
			final String screen_name = L.checkString( 1 );
			// No screen is logged when the name is null.
			if ( screen_name != null ) {
				// debug print
				print_debug("Log screen: " + screen_name);

				final CoronaActivity activity = safedk_CoronaEnvironment_getCoronaActivity_abca0e57f33951a72301387743bd6116();
				// getCoronaActivity can return null when no Corona activity exists. The wrapper
				// returns a DexBridge placeholder instead of null when the Corona SDK is disabled,
				// so this check does not catch that case.
				if (activity != null) {
					// setCurrentScreen has to run on the main UI thread, and this invoke() is not
					// called there, so the call is posted to the activity. screen_name and
					// activity are final so the Runnable can capture them.
					safedk_CoronaActivity_runOnUiThread_7e1bcc651dbe86aaf610c6c0f1c72003(activity, new Runnable() { // run on main UI thread
					  	@Override
					  	public void run() {
							safedk_FirebaseAnalytics_setCurrentScreen_ec2abea9145de9495a44755af5b81a65(
								mFirebaseAnalytics,
								activity,
								screen_name,
								 null /* class override */);
					  	}
					});
				}
			}
		    return 0;
		}
	}
	/**
	 * Implements the log  error  Lua function
	 */
	private class LogError implements NamedJavaFunction {
		@Override
		public String getName() {
			return "LogError";
		}
		
		@Override
		public int invoke(LuaState L) {
			final String error_string = L.checkString( 1 );
			// Nothing is logged or reported when the text is null.
			if ( error_string != null ) {
				// debug print
				print_debug("Corona exception: " + error_string);
				safedk_FirebaseCrash_log_6371453f7c29a423d5271c285c491808(error_string);
				// The text is both added to the crash log and reported as a new Exception. That
				// exception's stack trace points at this method, not at the Lua code.
				safedk_FirebaseCrash_report_e092504d17c7f15ca856a66cdae3ba4d(new Exception( error_string));
			}
		    return 0;
		}
	}   
	/**
	 * Implements the set debug Lua function
	 */
	private class SetDebugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetDebugMode";
		}
		
		@Override
		public int invoke(LuaState L) {	
			
			// debug_mode is instance-wide, and this instance is reused across activities. The
			// setting therefore holds for every later print_debug call until it is set again.
			debug_mode = L.checkBoolean( 1 );
			
		    return 0;
		}
	}
}
