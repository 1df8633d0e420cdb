package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;

/**
 * Every getter reads the same preferences file, MMApplication.Preferences_Location, in private
 * mode (0). Keys come from string resources, so changing a resource's text changes the key, and
 * values saved under the old text are no longer found.
 */
public class Prefs 
{
	/**
	 * Get whether the user uses the "BCC Sender" option in Email Settings
	 * Default is "false" unless it has been set by the user.
	 * @param context
	 * @return
	 */
	public static boolean isBccSender(Context context) 
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		// Android caches SharedPreferences per file name, so opening the file on every call is
		// cheap.
		return settings.getBoolean(context.getString(R.string.emailsettings_isbccon), false); // default is set to false
	}

	/**
	 * Get whether the user uses a custom mail server in Email Settings
	 * Default is "false" unless it has been set by the user.
	 * @param context
	 * @return
	 */
	public static boolean isUseCustomerServer(Context context) 
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getBoolean(context.getString(R.string.emailsettings_iscustommailserver), false); // default is set to false
	}

	/**
	 * Get whether the user uses "SSL" in Email Settings
	 * Default is "false" unless it has been set by the user.
	 * @param context
	 * @return
	 */
	public static boolean isUseSSL(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getBoolean(context.getString(R.string.emailsettings_isssl), false); // default is set to false
	}

	/**
	 * Get the username that was used to activate the app.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		// A null default lets callers tell "never set" apart from an empty string. The other
		// string getters follow the same rule.
		return settings.getString(context.getString(R.string.activation_username), null); //default is set to null
	}

	/**
	 * Get the password that was used to activate the app.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getPassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getString(context.getString(R.string.activation_password), null); //default is set to null
	}

	/**
	 * Get the mail server address that was set in Email Settings.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getMailServer(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getString(context.getString(R.string.emailsettings_serveraddress), null); //default is set to null
	}

	/**
	 * Get the mail server username that was set in Email Settings.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getMailUsername(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getString(context.getString(R.string.emailsettings_username), null); //default is set to null
	}

	/**
	 * Get the mail server password that was set in Email Settings.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getMailPassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getString(context.getString(R.string.emailsettings_password), null); //default is set to null
	}

	/**
	 * Get the beta password that was used when enabling the beta mode.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getBetapassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getString(context.getString(R.string.prefs_beta_password), null); //default is set to null
	}

	/**
	 * Get the password for the custom reports.  Will be null if not set.
	 * @param context
	 * @return
	 */
	public static String getReportsPassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		return settings.getString(context.getString(R.string.custom_report_password), null); //default is set to null
	}

	/**
	 * Get the mail server port that was set in Email Settings.  If no mail port has been set it will default to "25".
	 * @param context
	 * @return
	 */
	public static int getMailPort(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		// The port is stored as a string, so it must be read with getString. Reading it with
		// getInt would throw ClassCastException on values already saved. Integer.parseInt throws
		// NumberFormatException on empty or non-numeric text, and that reaches the caller. When
		// the key is absent, "25" gives 25.
		String mailPort = settings.getString(context.getString(R.string.emailsettings_mailport), "25"); //default is set to 25
		return Integer.parseInt(mailPort);
	}
}
