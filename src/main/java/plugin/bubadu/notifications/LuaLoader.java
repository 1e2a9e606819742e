package plugin.bubadu.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Lua interface for the Notifications plugin.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	
	/**
	 * The version suffix in this tag prefixes every debug line, so it shows which plugin build
	 * produced the output.
	 */
	private static final String TAG = "plugin.notifications 1.01";
	private static final String PLUGIN_VERSION = "plugin.bubadu.notifications " + "1.01";
	
	/**
	 * This is static, so SetDebugMode switches printing on or off for every instance at once.
	 */
	static boolean debug_mode = false; // enables debug (print) messages to the System.out.println console
	
	private static void print_debug(String msg) {
		if (debug_mode) System.out.println(TAG + ": " + msg);
	}
	
	/**
	 * This counts schedule calls since the last cancel_all. Each value up to this count names one
	 * pending alarm, and cancel_all rebuilds those names to cancel them.
	 */
	private int intent_index = 0;
	
	private int fListener = CoronaLua.REFNIL;
	
	
	/** Creates a new Lua interface to this plugin. */
	public LuaLoader() {
		
		
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}
	
	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 *
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require(library) Lua function call will return.
	 */
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new schedule(),
			new cancel_all(),
			new SetDebugMode()
		};
		
		// Argument 1 is the module name require() passes in. register leaves the library table on
		// the stack, so the 1 below returns it.
		String libName = L.toString(1);
		L.register(libName, luaFunctions); 
		
		
		return 1;
	}
	
	
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		print_debug("onLoaded");

	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		print_debug("onStarted");
		
		
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug("onSuspended");
		
		
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");
		
		
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		
		print_debug("onExiting");
		
		// The reference is reset to REFNIL after deleting, so a second exit does not release the
		// same registry slot twice.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = CoronaLua.REFNIL;
		
		
		
	}
	
	/**
	 * Null arguments are left out of the event table, while "action" is always put.
	 */
	private static void sendToCorona(String event, String action, String status, String real_name, String value) {

		
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		if (status != null) params.put("status", status);
		if (real_name != null) params.put("real_name", real_name);
		if (value != null) params.put("value", value);
		
		BL_Events.sendRuntimeEvent(event, params);
		
	}
	
	private static String valueOf(Object obj) {
		return (obj == null) ? "null" : obj.toString();
	}
	
	/**
	 * All preference helpers use one private file named after the package plus ".PREFERENCES".
	 * commit() writes synchronously, and exceptions are printed, not thrown.
	 */
	private static void saveStringToSharedPreferences(Context mContext, String key, String value) {
		
		if (mContext != null) {
			
			try {
				
				String sku = mContext.getPackageName();
				
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				
				if (mSharedPreferences != null) mSharedPreferences.edit().putString(key, value).commit();
				
			}
			
			catch (Exception ex) {
				
				print_debug("Exception saveStringToSharedPreferences");
				
				ex.printStackTrace();
				
			} //catch (Exception ex)
			
		} 
		
	}
	
	/**
	 * This returns null when the key is absent, the context is null, or reading fails.
	 */
	private static String readStringFromSharedPreferences(Context mContext, String key) {
		
		String result = null;
		
		if (mContext != null) {
			
			try {
				
				String sku = mContext.getPackageName();
				
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				
				if (mSharedPreferences != null) result = mSharedPreferences.getString(key, result);
				
			}
			
			catch (Exception ex) {
				
				print_debug("Exception readStringFromSharedPreferences");
				
				ex.printStackTrace();
				
			} //catch (Exception ex)
			
		}
		
		return result;
		
	}
	
	private static void removeFromSharedPreferences(Context mContext, String key) {
		
		if (mContext != null) {
			
			try {
				
				String sku = mContext.getPackageName();
				
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				
				if (mSharedPreferences != null) mSharedPreferences.edit().remove(key).commit();
				
			}
			
			catch (Exception ex) {
				
				print_debug("Exception removeFromSharedPreferences");
				
				ex.printStackTrace();
				
			} //catch (Exception ex)
			
		}
		
	}
	
	private static void clearSharedPreferences(Context mContext) {
		
		if (mContext != null) {
			
			try {
				
				String sku = mContext.getPackageName();
				
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				
				if (mSharedPreferences != null) mSharedPreferences.edit().clear().commit();
				
			}
			
			catch (Exception ex) {
				
				print_debug("Exception clearSharedPreferences");
				
				ex.printStackTrace();
				
			} //catch (Exception ex)
			
		}
		
	}
	
	@SuppressWarnings("unused")
	private class SetDebugMode implements NamedJavaFunction {

		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@Override
		public int invoke(LuaState L) {
			
			debug_mode = L.checkBoolean(1);
			
			return 0;
			
		}

	} //private class SetDebugMode implements NamedJavaFunction
	
	@SuppressWarnings("unused")
	private class cancel_all implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "cancel_all";
			
		}

		@Override
		public int invoke(LuaState L) {
			
			print_debug("cancel_all");
			
			// Argument 1 must parse as a decimal int. It is the highest index to cancel, normally
			// the number of schedule calls since the last cancel_all.
			// A missing or non-numeric argument answers false here, before any work is posted.
			final String intent_max_index_str = L.checkString(1, "");
			
			final int intent_max_index;
			
			try {
				
				intent_max_index = Integer.parseInt(intent_max_index_str);
				
			}
			
			catch (NumberFormatException ex) {
				
				print_debug("Bad index: " + intent_max_index_str);
				
				L.pushBoolean(false);
				
				return 1;
				
			}
			
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			
			if (activity == null) {
				
				print_debug("No activity");
				
				L.pushBoolean(false);
				
			} 
			
			else {
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// Numbering restarts so the next schedule call reuses index 1. The kept
						// count goes with the preferences file cleared below.
						intent_index = 0;
						
						NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
						
						mNotificationManager.cancelAll();
						
						// This clears the whole preferences file, including any keys not written
						// by schedule.
						clearSharedPreferences(activity);
						
						int index;
						
						for ( index = 1; index <= intent_max_index; index++) {
							
							print_debug("cancel_all alarms = " + Integer.toString(index));
							
							AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
							
							Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), AlarmReceiver.class);
							
							// Data and action must match what schedule set for this index.
							// AlarmManager.cancel matches by Intent.filterEquals, which ignores
							// extras. Alarms with an index above the given maximum stay set.
							notificationIntent.setData(Uri.parse("custom://" + Integer.toString(index)));        
							
							notificationIntent.setAction(valueOf(Integer.toString(index)));
							
							PendingIntent broadcast = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							
							alarmManager.cancel(broadcast);
							
						} //for ( index = 1; index <= intent_max_index; index++)
						
					}//public void run()
					
				});
				
				// True only means the work was posted to the UI thread, not that it finished.
				L.pushBoolean(true);
				
			}
			
			return 1;
			
		}//public int invoke(LuaState L) 

	}//private class cancel_all implements NamedJavaFunction
	
	@SuppressWarnings("unused")
	private class schedule implements NamedJavaFunction {

		@Override
		public String getName() {
			
			return "schedule";
			
		}

		@Override
		public int invoke(LuaState L) {
			
			print_debug("schedule");
			
			final String notification_time = L.checkString(1, "");
			final String notification_message = L.checkString(2, "");
			final String notification_message_index = L.checkString(3, "");
			final String notification_message_category = L.checkString(4, "");
			
			// Arguments 1 and 3 are parsed here, so a bad one answers false instead of throwing
			// on the UI thread. A delay with a fraction is cut to whole seconds.
			final int wake_up_time;
			
			try {
				
				wake_up_time = (int) Double.parseDouble(notification_time);
				
				int msg_index = Integer.parseInt(notification_message_index);
				
			}
			
			catch (NumberFormatException ex) {
				
				print_debug("Bad time or index: " + notification_time + ", " + notification_message_index);
				
				L.pushBoolean(false);
				
				return 1;
				
			}
			
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			
			if (activity == null) {
				
				print_debug("No activity");
				
				L.pushBoolean(false);
				
			} 
			
			else {
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						Context context = CoronaEnvironment.getApplicationContext();
						String sku = context.getPackageName();
						
						print_debug("sku: " + sku);
						
						// getIdentifier returns 0 when the app defines no "notification_title"
						// string, so the fallback title is used.
						int res_id = context.getResources().getIdentifier("notification_title", "string", sku);
						
						String title;
						
						if (res_id != 0) {
							
							title = context.getResources().getString(res_id);
							
						} 
						
						else {
							
							title = "Hi";
							
						}
						
						print_debug("title: " + title);
						
						// The count is kept in the preferences file, so after a restart it goes on
						// instead of reusing index 1 and replacing a pending alarm. Its key has the
						// "<prefix>_<integer>" shape that the boot branch parses.
						String kept_index = readStringFromSharedPreferences(activity, "intent_0");
						
						if (kept_index != null) intent_index = Integer.parseInt(kept_index);
						
						intent_index = intent_index + 1;
						
						String intent_index_str = Integer.toString(intent_index);
						
						print_debug("intent_index = " + intent_index_str);
						
						saveStringToSharedPreferences(activity, "intent_0", intent_index_str);
						
						AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
						
						Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), AlarmReceiver.class);
						
						notificationIntent.putExtra("text", notification_message);
						
						notificationIntent.putExtra("title", title);
						
						notificationIntent.putExtra("msg_index", notification_message_index);
						
						notificationIntent.putExtra("category", notification_message_category);
						
						// A distinct data URI and action per call keep each PendingIntent
						// separate. Every call uses request code 0, so with FLAG_UPDATE_CURRENT a
						// repeated index would overwrite the earlier alarm's extras and replace
						// its alarm.
						notificationIntent.setData(Uri.parse("custom://" + intent_index_str));        
						
						notificationIntent.setAction(valueOf(intent_index_str));
						
						PendingIntent broadcast = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
						Calendar cal = Calendar.getInstance();
						
						// The delay is in seconds from now. For example, 3600 fires one hour after
						// this call. RTC_WAKEUP wakes the device at that wall-clock time.
						cal.add(Calendar.SECOND, wake_up_time);
						
						alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), broadcast);
						
						String timeText = Long.toString(cal.getTimeInMillis());
						
						print_debug("cal.getTimeInMillis() : " + timeText);  
						
						// Entries are keyed by message index, so a repeated index overwrites both
						// entries. The stored time is the relative delay as passed, not the
						// absolute trigger time, in whole seconds as the boot branch parses it.
						saveStringToSharedPreferences(activity, "msg_"+notification_message_index,notification_message);
						
						saveStringToSharedPreferences(activity, "time_"+notification_message_index,Integer.toString(wake_up_time));
						
					}//public void run()
					
				});
				
				// True only means the work was posted to the UI thread, not that the alarm was
				// set.
				L.pushBoolean(true);
				
			}
			
			return 1;
			
		}//public int invoke(LuaState L) 
		
	}//private class schedule implements NamedJavaFunction

}
