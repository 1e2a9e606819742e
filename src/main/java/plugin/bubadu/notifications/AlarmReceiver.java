/*
 * Shows scheduled local notifications and, after a device reboot, sets their alarms again. Pending
 * messages live in the app's "<package>.PREFERENCES" store as "msg_N" and "time_N" string pairs,
 * and the static helpers wrap reads and writes of that store. onReceive has two paths. A boot
 * broadcast sets one alarm per stored message, each aimed back at this receiver. Any other
 * broadcast builds a notification from its "text" extra, shows it, and deletes that message's
 * pair.
 */
package plugin.bubadu.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ansca.corona.CoronaActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver
{

	private static final String TAG = "plugin.notifications.AR 1.01";
	/**
	 * Copied once when the class loads, so later changes to LuaLoader.debug_mode are not seen
	 * here.
	 */
	private static boolean debug_mode = LuaLoader.debug_mode;


	private static void print_debug(String str) {
		if (debug_mode) { System.out.println(TAG + ": " + str); }
	}

	private static void saveStringToSharedPreferences(Context mContext, String key, String value) {
		if (mContext != null) {
			try {
				String sku = mContext.getPackageName();

				print_debug("saveStringToSharedPreferences " + sku);

				// Every helper and the boot path in onReceive open this same file name, so they
				// all share one store.
				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				if (mSharedPreferences != null) {
					mSharedPreferences.edit().putString(key, value).commit();
				}

			} catch (Exception ex) {
				print_debug("Exception saveStringToSharedPreferences");
				ex.printStackTrace();
			}
		}
	}

	private static String readStringFromSharedPreferences(Context mContext, String key) {
		String string = null;
		if (mContext != null) {
			try {
				String sku = mContext.getPackageName();

				print_debug("readStringFromSharedPreferences " + sku);

				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				if (mSharedPreferences != null) {
					// Stays null when the key is absent, the context is null or an exception is
					// thrown.
					string = mSharedPreferences.getString(key, null);
				}
			} catch (Exception ex) {
				print_debug("Exception readStringFromSharedPreferences");
				ex.printStackTrace();
			}
		}
		return string;
	}

	private static void removeFromSharedPreferences(Context mContext, String key) {
		if (mContext != null) {
			try {
				String sku = mContext.getPackageName();

				print_debug("removeFromSharedPreferences " + sku);

				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				if (mSharedPreferences != null) {
					mSharedPreferences.edit().remove(key).commit();
				}
			} catch (Exception ex) {
				print_debug("Exception removeFromSharedPreferences");
				ex.printStackTrace();
			}
		}
	}

	private static void clearSharedPreferences(Context mContext) {
		if (mContext != null) {
			try {
				String sku = mContext.getPackageName();

				print_debug("clearSharedPreferences " + sku);

				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				if (mSharedPreferences != null) {
					mSharedPreferences.edit().clear().commit();
				}
			} catch (Exception ex) {
				print_debug("Exception clearSharedPreferences");
				ex.printStackTrace();
			}
		}
	}




	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			String sku = context.getPackageName();
			// The title is looked up by resource name at run time; getIdentifier returns 0 when no
			// such string exists, and the title then stays "Hi".
			int res_id = context.getResources().getIdentifier("notification_title", "string", sku);
			String title = "Hi";
			if(res_id!=0)
			{
				title = context.getResources().getString(res_id);
			}

			print_debug("onReceive " + title);

			if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			{

				print_debug("StartUpBootReceiver BOOT_COMPLETED " + intent.getAction());

				// Reschedule the stored notifications after a reboot
				SharedPreferences mSharedPreferences = context.getSharedPreferences(sku + ".PREFERENCES", Context.MODE_PRIVATE);
				Map<String,?> allEntries = mSharedPreferences.getAll();
				HashMap<Integer,String> h_times = new HashMap<Integer,String>();
				HashMap<Integer,String> h_msg = new HashMap<Integer,String>();
				HashMap<Integer,String> h_index = new HashMap<Integer,String>();

				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
				    print_debug("map values" + entry.getKey() + ": " + entry.getValue().toString());
					// Each key must have the form "prefix_number"; a key without "_" or without a
					// numeric suffix throws, and the outer catch then ends the boot path before
					// any alarm is set.
					String[] parts = entry.getKey().split("_");
					int index = Integer.parseInt(parts[1]);
					if(parts[0].equals("msg"))
					{
						h_msg.put(index,entry.getValue().toString());
						// The time is paired with its message by the shared suffix, so "msg_3"
						// pulls "time_3".
						h_times.put(index,readStringFromSharedPreferences(context,"time_"+parts[1]));
						h_index.put(index,parts[1]);
					}

				}

				// Only indices 0 through 13 are scheduled again; stored messages with any other
				// index stay in the store without an alarm.
				for(int i = 0; i <= 13; i++)
				{

					if(h_msg.get(i)!=null)
					{
						String msg_str = h_msg.get(i);
						// The stored time is a delay in seconds, not an absolute time; for example
						// "3600" fires one hour after the reboot is handled.
						int wake_up_time = Integer.parseInt(h_times.get(i));
						int msg_index = Integer.parseInt(h_index.get(i));

						print_debug("i is null  = " + Integer.toString(i));
						print_debug("msg_str  = " + msg_str);
						print_debug("wake_up_time  = " + h_times.get(i));
						print_debug("msg_index  = " + h_index.get(i));

						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent notificationIntent = new Intent(context, AlarmReceiver.class);
						notificationIntent.putExtra("text", msg_str);
				        notificationIntent.putExtra("title", title);
						notificationIntent.putExtra("msg_index", Integer.toString(msg_index));
						// A distinct data URI and action per index make each PendingIntent unequal
						// under Intent.filterEquals, so request code 0 with FLAG_UPDATE_CURRENT
						// does not overwrite another message's alarm.
						notificationIntent.setData(Uri.parse("custom://" + Integer.toString(msg_index)));
						notificationIntent.setAction(Integer.toString(msg_index));
						PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.SECOND, wake_up_time);
						alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);

					} else {
						print_debug("i is null  = " + Integer.toString(i));
					}
				}

			} else {

				String text = intent.getStringExtra("text");

				print_debug("onReceive.text  = " + text);
				print_debug("onReceive.title  = " + title);

				String msg_index_str = intent.getStringExtra("msg_index");

				print_debug("onReceive.msg_index_str  = " + msg_index_str);

				// The notification id is fixed, so each new notification replaces the one still
				// showing.
				int msg_index = 1001;
				// The text holds lines joined by "###"; "A###B" gives collapsed text "A" and
				// expanded lines "A" and "B". A missing "text" extra throws here and is caught
				// below.
				String[]str =	text.split("###");


				Intent notificationIntent = new Intent(context, CoronaActivity.class);
				// Tapping the notification brings an existing CoronaActivity to the front instead
				// of stacking a new one.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				// Resolved by name from the app package; the result is 0 if that drawable is
				// absent.
				int icon_id = context.getResources().getIdentifier("corona_statusbar_icon_default", "drawable", sku);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						  .setSmallIcon(icon_id)
						  .setContentTitle(title)
						  .setContentIntent(pendingIntent)
						  .setContentText(str[0])
						  .setAutoCancel(true)
						  .setDefaults(Notification.DEFAULT_ALL);

			   NotificationCompat.InboxStyle expandedNotificationStyle = new NotificationCompat.InboxStyle();
			  expandedNotificationStyle.setBigContentTitle(title);
			  for (String s : str) {
			    expandedNotificationStyle.addLine(s);
				}
			   mBuilder.setStyle(expandedNotificationStyle);


				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// mId allows you to update the notification later on.
				mNotificationManager.notify(msg_index, mBuilder.build());

				// Deleting the pair keeps a later reboot from scheduling this message again; a
				// missing "msg_index" extra makes these keys "msg_null" and "time_null".
				removeFromSharedPreferences(context, "msg_"+msg_index_str);
				removeFromSharedPreferences(context, "time_"+msg_index_str);
			}

		} catch(Exception ex)
		{
			print_debug("Exception onReceive");
			ex.printStackTrace();
		}


	}

}
