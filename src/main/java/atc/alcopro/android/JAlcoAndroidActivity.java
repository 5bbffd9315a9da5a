/*
 * Runs the sign-in screen for a calling client. The static initializer loads the native libraries.
 * onCreate builds the login view, fills the server list and, when a saved auto-login file says so,
 * signs in at once. Login swaps in a looping loading animation and starts a worker thread, which
 * resolves the chosen server's hosts and sends SQL text as HTTP GET parameters to a data endpoint.
 * On success it fills public static fields, which outlive this activity, and opens
 * JMainScreenActivity. On failure the worker sends a numeric code to jAlertDialogHandler, which
 * stops the animation on the UI thread, restores the login view and shows the matching dialog.
 * Separate dialogs handle account requests, ID creation, password recovery and the SIP port
 * choice.
 */
package atc.alcopro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import static atc.alcopro.android.JMainScreenActivity.ChangePasswordTask.sqlEscape;

/**
 * Public static fields carry session state past finish(). Instance fields hold only per-screen
 * dialog state, the pending-update flag and the back-press timer.
 */
public class JAlcoAndroidActivity extends Activity
{

	static  {
		// If any loadLibrary call throws, the rest of the block is skipped, so the libraries after
		// it stay unloaded. The error is only logged, so the activity still starts.
		try 
		{
				  // The shared C++ runtime is loaded first so it is present before the libraries
				  // that link against it are loaded.
				  System.loadLibrary("c++_shared");
				  System.loadLibrary("udt");
				  System.loadLibrary("oboe");
				  System.loadLibrary("sipXtapi");
				  System.loadLibrary("alcopro");
		 } 
		catch (UnsatisfiedLinkError e) 
		{
				  e.printStackTrace();
				  Log.e("log_tag", "Error parsing data "+e.toString());
		}
	}
	
	/**
	 * Set to this activity in onCreate. Every Dialog and AlertDialog in the class is built on it,
	 * so it must be assigned before any of them is created.
	 */
	public static Context jAppContext = null;
	/**
	 * Filled in onCreate and refreshed at the start of each Login. PortChange, UserCreation,
	 * CreateALCOID, ForgotPassword and ForceLogin do nothing while it is false.
	 */
	public static boolean isInternetAvailable = false;
	/**
	 * Set by LoadServerIP through this.jServerName, which is this same static field. The local
	 * variable of the same name in LoadServers hides it.
	 */
	public static String jServerName = null;
	/**
	 * Holds the resolved address of the chosen server's SIP host. It is null if the lookup failed.
	 * CreateALCOID stores it as the subscriber's domain.
	 */
	public static String jServerToAppend = null;
	/**
	 * Holds the resolved address of the STUN host. It is null when resolution fails.
	 */
	public static String jStunToAppend = null;
	public static String jProxyToAppend = null;
	/**
	 * The name fields and the station are copied from the subscriber record once the password
	 * check has passed.
	 */
	public static String jFirstNameUser = null;
	public static String jLastNameUser = null;
	public static String jStationName = null;
	
	public static Sqlconnection connectionClass;
	/**
	 * Holds host, database, user and password read from string resources in onCreate. Every
	 * JSQLConnect call in this class receives it.
	 */
	public static JDBCON jDBCON;
	/**
	 * After a successful login this holds the user ID. The loggedin update query uses it, and it
	 * is written into the auto-login file.
	 */
	public static String jALCOUserID = null;
	public static String jALCOPassword = null;
	/**
	 * A flat list in groups of three: identity or username, first name, last name. Entry k starts
	 * at index 3k. Login clears it before each refill so a repeated login does not keep old
	 * contacts.
	 */
	public static List<String> jContactsIdentityList = new ArrayList <String> ();

	/**
	 * matchfun writes the challenge text into this dialog, so the field must hold a dialog whose
	 * content view is already set.
	 */
	Dialog UserCreationDialog;
	/**
	 * Holds the expected answer to the current arithmetic challenge, as a decimal string. It is
	 * replaced every time matchfun runs.
	 */
	String rightans;
	private Thread DBThread = null;

	/**
	 * LoadServers appends to this list and nothing in this class clears it. LoadServerIP acts on
	 * every entry whose name matches the chosen server.
	 */
	public static List <JServerDetails> jServerDetails = new ArrayList<JServerDetails>();
	/**
	 * Set to 1 while the update dialog is open. The login button and both dialog choices set it
	 * back to 0.
	 */
	int updateavailable=0;

	/**
	 * Starts at -1. It becomes 1 on success, 0 when the global path's returned credentials differ,
	 * and 4 on empty input, a missing record or an empty contact response.
	 */
	public static int LOGINSUCCESS = -1;
	/**
	 * Set when the station's host equals the user signing in. In that case Login returns without
	 * starting the main screen.
	 */
	public static boolean bIsStationHost = false;
	/**
	 * Set by ForceLogin, or when the subscriber record's loggedin column reads "1".
	 */
	public static boolean bForceLogin = false;
	/**
	 * Set to true just before the main screen is started.
	 */
	public static boolean bAutoLogin = false;
	public static boolean bAutoAnswer = false;
	public static String jCurrentStatus = "1";

	/**
	 * Holds the time of the last back press. At 0 the first press is always far enough from it to
	 * only show the exit hint.
	 */
	private long lastPressedTime;
	/**
	 * Window in milliseconds within which a second back press closes the app.
	 */
	private static final int PERIOD = 2000;
	/**
	 * Inflated once in onCreate and kept after the content view is swapped. The Login worker and
	 * the auto-login code read its fields from here.
	 */
	public static View loginView = null;
	/**
	 * Inflated anew by each Login. LoadProcess draws the animation frames into its image view.
	 */
	public static View animatedView = null;
	int expirepopupvisible = 0;
	/**
	 * Index of the next animation frame, from 0 to 38. Because it is static, the animation resumes
	 * where it stopped on the next login.
	 */
	private static int m_jAnimationCount = 0;
	/**
	 * Created with no looper argument, so it uses the looper of the thread that initializes this
	 * class. Runnables posted to it run on that thread.
	 */
	private static Handler mjLoadingHandler = new Handler();

	public static LocalDate currentdatedays = null;
	public static LocalDate enddatedays = null;
	public static LocalDate gracedatedays = null;
	public static String enddate = null;
	public static String gracedate = null;
	public static int ServerType = -1;
	public static String PACKAGE_NAME ;
	private String jIMEI,jDeviceName,jNewIDGenerated; 
	private String jAndroidID;

	/**
	 * Each run draws one frame and reposts itself for 50 ms later. A full cycle of 39 frames
	 * therefore takes about 1.95 s. Only stopRepeatingTask breaks the loop.
	 */
	public static Runnable jLoadingRunnable = new Runnable() {
		public void run() {
			LoadProcess();
			mjLoadingHandler.postDelayed(jLoadingRunnable, 50);
		}
	};

	/**
	 * Created during construction on the UI thread, so handleMessage runs there even when the
	 * Login worker sends the message. Codes: 0 missing fields, 1 bad credentials, 2 force login, 3
	 * trial expired, 4 connection error, 5 to 7 subscription notices. Other codes do nothing.
	 */
	public Handler jAlertDialogHandler = new Handler(){
		public void handleMessage(Message msg){

			// The animation is stopped and the login form restored first, so that every message,
			// including code 2, lands back on the form.
			stopRepeatingTask();

			setContentView(loginView);
			LinearLayout okButtonLayout,okCancelButtonLayout,fillEntryLayout,incorrectUserPassLayout,mayBeLoggedLayout,connectErrorLayout,userCreatedLayout,userNotCreatedLayout,userExistsLayout,wrongPasswordLayout;
			Button okButton;

			// One dialog is built for every code. The fillentry layout holds all message panels,
			// and each case hides every panel except its own.
			final Dialog fillentryDialog = new Dialog(jAppContext);

			// Code 2 gets no layout, so the lookups below return null for it. Case 2 uses none of
			// them.
			if(msg.what != 2 )
			{
				fillentryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				fillentryDialog.setContentView(R.layout.fillentry);
				fillentryDialog.setTitle("Information");
			}

			okButtonLayout = (LinearLayout)fillentryDialog.findViewById(R.id.okbtnlayout);
			okCancelButtonLayout = (LinearLayout)fillentryDialog.findViewById(R.id.okcanclbtnlayout);
			fillEntryLayout = (LinearLayout)fillentryDialog.findViewById(R.id.fillentrylayout);
			incorrectUserPassLayout = (LinearLayout)fillentryDialog.findViewById(R.id.incrctuserpasslayout);
			mayBeLoggedLayout = (LinearLayout)fillentryDialog.findViewById(R.id.maybeloggedlayout);
			connectErrorLayout = (LinearLayout)fillentryDialog.findViewById(R.id.connecerrorlayout);
			userCreatedLayout = (LinearLayout)fillentryDialog.findViewById(R.id.usercreatedlayout);
			userNotCreatedLayout = (LinearLayout)fillentryDialog.findViewById(R.id.usernotcreatedlayout);
			userExistsLayout = (LinearLayout)fillentryDialog.findViewById(R.id.userexistslayout);
			wrongPasswordLayout = (LinearLayout)fillentryDialog.findViewById(R.id.wrongpasswordlayout);
			okButton = (Button)fillentryDialog.findViewById(R.id.jkdone);

			switch(msg.what)
			{
			// Leaves the fill-entry panel and the OK button visible. The button only closes the
			// dialog.
			case 0:

				connectErrorLayout.setVisibility(View.GONE);
				incorrectUserPassLayout.setVisibility(View.GONE);
				mayBeLoggedLayout.setVisibility(View.GONE);
				okCancelButtonLayout.setVisibility(View.GONE);
				userCreatedLayout.setVisibility(View.GONE);
				userNotCreatedLayout.setVisibility(View.GONE);
				userExistsLayout.setVisibility(View.GONE);
				wrongPasswordLayout.setVisibility(View.GONE);

				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						fillentryDialog.dismiss();
					}
				});
				fillentryDialog.show();
				break;
			// Leaves the incorrect-user-or-password panel visible.
			case 1:

				fillEntryLayout.setVisibility(View.GONE);
				mayBeLoggedLayout.setVisibility(View.GONE);
				connectErrorLayout.setVisibility(View.GONE);
				okCancelButtonLayout.setVisibility(View.GONE);
				userCreatedLayout.setVisibility(View.GONE);
				userNotCreatedLayout.setVisibility(View.GONE);
				userExistsLayout.setVisibility(View.GONE);
				wrongPasswordLayout.setVisibility(View.GONE);

				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						fillentryDialog.dismiss();
					}
				});
				fillentryDialog.show();
				break;

			// Calls ForceLogin, which sets bForceLogin and runs Login again.
			case 2:
				ForceLogin();
				break;

			// A dialog that the user can cancel. Its OK button calls finishAffinity, which closes
			// every activity in this task.
			case 3:
				AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(jAppContext);
				alertDialogBuilder3.setTitle("Information");
				alertDialogBuilder3.setMessage("Your Trial period has been expired");
				alertDialogBuilder3.setIcon(R.drawable.aboutalcoicon);

			alertDialogBuilder3.setNeutralButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int btnid) {
					dialog.dismiss();
					finishAffinity();
				}
			});

			alertDialogBuilder3.create().show();

			break;


			// Leaves the connection-error panel visible. Login sends this code when there is no
			// network or a request or parse fails.
			case 4:

				fillEntryLayout.setVisibility(View.GONE);
				mayBeLoggedLayout.setVisibility(View.GONE);
				incorrectUserPassLayout.setVisibility(View.GONE);
				okCancelButtonLayout.setVisibility(View.GONE);
				userCreatedLayout.setVisibility(View.GONE);
				userNotCreatedLayout.setVisibility(View.GONE);
				userExistsLayout.setVisibility(View.GONE);
				wrongPasswordLayout.setVisibility(View.GONE);
				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						fillentryDialog.dismiss();
					}
				});
				fillentryDialog.show();
				break;

			// The user cannot cancel this dialog. OK starts Login again, so the sign-in continues
			// after the notice.
			case 5:
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(jAppContext);
					alertDialogBuilder.setTitle("Information");
					alertDialogBuilder.setMessage("Your ALCO Professional Subscription is about to expire on Date "+enddate+", Please Contact Example Corp Sales on sales@examplecorp.example to Purchase/Renew your Subscription!!!");
					alertDialogBuilder.setIcon(R.drawable.aboutalcoicon);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setNeutralButton ("OK",new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int which) {
							Login();
							dialog.dismiss ();
						}
					});
					alertDialogBuilder.create().show ();
					break;

			// The user cannot cancel this dialog. OK only closes it and does not log in again.
			case 6:
					AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(jAppContext);
					alertDialogBuilder1.setTitle("Information");
					alertDialogBuilder1.setMessage("Your ALCO Professional Subscription Expired on Date "+enddate+" , Additional Grace Period of 7 Days Granted!!!");
					alertDialogBuilder1.setIcon(R.drawable.aboutalcoicon);
					alertDialogBuilder1.setCancelable(false);
					alertDialogBuilder1.setNeutralButton ("OK",new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int which) {
							dialog.dismiss ();
						}
					});
					alertDialogBuilder1.create().show ();
					break;

			// The user cannot cancel this dialog. OK closes every activity in the task.
			case 7:
					AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(jAppContext);
					alertDialogBuilder2.setTitle("Information");
					alertDialogBuilder2.setMessage("Your ALCO Professional Subscription Expired, Please Contact Example Corp Sales on sales@examplecorp.example to Purchase/Renew your Subscription!!!");
					alertDialogBuilder2.setIcon(R.drawable.aboutalcoicon);
					alertDialogBuilder2.setCancelable(false);

					alertDialogBuilder2.setNeutralButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int btnid) {
							dialog.dismiss();
							finishAffinity();
						}
					});

					alertDialogBuilder2.create().show();
					break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the login screen, starts the version check, loads the server list, and signs in at
	 * once when the auto-login file asks for it.
	 */
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this comes before
		// setContentView. The action bar is then hidden after the view is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		// The update dialog uses this to build the store link.
		PACKAGE_NAME = getApplicationContext().getPackageName();
	
		// The page fetch runs on a background thread. Its result is compared in onPostExecute on
		// the UI thread, while the rest of onCreate continues.
		GetVersionCode jGetVersionCode = new GetVersionCode();
		jGetVersionCode.execute();
	              
		// Must be set before the connectivity check and before any dialog below, since both use
		// it.
		jAppContext = this;
		
		connectionClass = new Sqlconnection();
		
		isInternetAvailable = JCheckInternetConnection.isConnectingToInternet(jAppContext);

		 jDBCON = new JDBCON();
		 jDBCON.jHost = getString(R.string.db_host);
		 jDBCON.jDB = getString(R.string.db_name);
		 jDBCON.jUser = getString(R.string.db_user);
		 jDBCON.jPassword = getString(R.string.db_password);

		LayoutInflater inflater = (LayoutInflater) jAppContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// The login layout is inflated into a kept view rather than from a layout ID. That way its
		// fields stay reachable through loginView after Login swaps the content view.
		loginView = inflater.inflate(R.layout.login, null);
		setContentView(loginView);

		getActionBar().hide();

		Button LoginButton = loginView.findViewById(R.id.jLoginButton);
		Spinner jServerLocSpinner = loginView.findViewById(R.id.jServerLocSpinner);
		
		// Must run before any Login, because LoadServerIP matches the chosen name against the list
		// built here.
		LoadServers();
		// Selection changes are ignored here. Login reads the selected item when it runs.
		jServerLocSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {

			}
									public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		TextView CreateALCOIDLabel = loginView.findViewById(R.id.jCreateALCOIDLabel);
		EditText jUserID = loginView.findViewById(R.id.jALCOIDEditText);
		// The soft keyboard is hidden whenever this field loses focus.
		jUserID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
		EditText jPassword = loginView.findViewById(R.id.jPswdEditText);
		jPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
		// Flag 0 is the legacy HTML mode. The text is styled as a link, but the touch listener
		// below decides what a tap does.
		CreateALCOIDLabel.setText(Html.fromHtml("<a href='www.examplecorp.example'>Request Here</a>",0));
		// Opens the account-request dialog. Returning false leaves the event to the view's own
		// handling.
		CreateALCOIDLabel.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View view, MotionEvent event) {  
                UserCreation(); 
                return false;
			} 
        });
		
		// Opens the SIP port dialog, which writes the choice to sipopt.alco.
		ImageButton jPorting = loginView.findViewById(R.id.jPorting);
		jPorting.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PortChange();
			}
		});
		
		TextView jForgotPasswordLabel = loginView.findViewById(R.id.jForgotPasswordLabel);
		jForgotPasswordLabel.setText(Html.fromHtml("<a href='www.examplecorp.example'>Forgot Password?</a>", 0));
		jForgotPasswordLabel.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				ForgotPassword();
				return false;
			}
		});

		// Clears the pending-update flag before signing in.
		LoginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateavailable=0;
				Login();
			}
		});
		
		// flag1 means readable and flag2 means writable. MEDIA_MOUNTED sets both to 1,
		// MEDIA_MOUNTED_READ_ONLY sets 1 and 0, and any other state sets both to 0. The file is
		// read only when both are 1.
		int flag1 = 0;
		int flag2 = 0;

		/*Checks if external storage is available for read and write*/
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			flag1 = 1;
			flag2 = 1;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			flag1 = 1;
			flag2 = 0;
		} else {
			flag1 = 0;
			flag2 = 0;
		}

		if (flag2 == 1 && flag1 == 1) {
			String DirPath = this.getApplicationContext().getFilesDir()
					.getPath().toString();
			// mkdirs creates files/alco_pro if needed and does nothing when it already exists.
			File file1 = new File(DirPath + "/alco_pro");
			file1.mkdirs();
			// Login writes this file as four key=value lines in the order AutoLogin, ALCO ID,
			// Password, Server. They are read back here by position.
			File file = new File(file1, "autologin.alco");
			if (file.exists()) {
				FileInputStream fIn = null;
				BufferedReader br = null;
				String line;
				try {
					fIn = new FileInputStream(file);
					br = new BufferedReader(new InputStreamReader(fIn));

					List<String> details = new ArrayList<String>();

					// Only the text after the first "=" and before any second one is kept. For
					// "Password=a=b" the stored value is "a". A line without "=" throws, and the
					// catch below swallows it.
					while ((line = br.readLine()) != null) {
						String[] jKeyValue = line.split("=");
						details.add(jKeyValue[1]);
					}

					br.close();
					fIn.close();

					CheckBox jAutoLogin = loginView
							.findViewById(R.id.jStaySignedInChkButton);

					// Index 0 is the AutoLogin value, 1 the ID, 2 the password and 3 the server
					// name. A file with fewer than four lines throws, which the catch below
					// swallows.
					if (details.get(0).equals("true")) {
						EditText txtusername = loginView
								.findViewById(R.id.jALCOIDEditText);
						EditText txtpassword = loginView
								 .findViewById(R.id.jPswdEditText);
						jAutoLogin.setChecked(true);
						txtusername.setText(details.get(1));
						txtpassword.setText(details.get(2));
						// The saved server name is mapped back to its position in the spinner's
						// adapter so that Login reads the same server.
						jServerLocSpinner.setSelection((((ArrayAdapter<String>)jServerLocSpinner.getAdapter()).getPosition((details.get(3)))));
						// Signs in right away with the saved values, which swaps the content view
						// to the animation.
						Login();
					}
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Converts both strings to US-ASCII bytes, with '?' for characters outside ASCII, and ORs them
	 * bit by bit. BitSet.valueOf and toByteArray are little-endian, so byte i of one string lines
	 * up with byte i of the other. Example: "A" (0x41) or "b" (0x62) gives 0x63, which is "c".
	 */
	public String or(String bs1, String bs2) throws UnsupportedEncodingException {
		final BitSet bitSet = BitSet.valueOf(bs1.getBytes("US-ASCII"));
		bitSet.or(BitSet.valueOf(bs2.getBytes("US-ASCII")));
		return new String(bitSet.toByteArray(), Charset.forName("US-ASCII"));
	}
	/**
	 * Asks TelephonyManager for the device ID. When that yields null or an empty string, it falls
	 * back to the Settings.Secure ANDROID_ID value.
	 */
	public String getDeviceIMEI() {

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String deviceUniqueIdentifier = null;
		if (null != telephonyManager) {
			deviceUniqueIdentifier = telephonyManager.getDeviceId();
		}
		if ((null == deviceUniqueIdentifier) || (0 == deviceUniqueIdentifier.length())) {
			deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceUniqueIdentifier;
	}

	/**
	 * Avoids naming the maker twice when the model string already begins with it. The check is
	 * case-sensitive. Example: maker "acme" with model "X1" gives "Acme X1"; model "acme X1" gives
	 * "Acme X1" from the model alone.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	// Upper-cases the first letter of every whitespace-separated word
	private static String capitalize(String s) {
		// Null and empty input are returned unchanged.
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] chars = s.toCharArray();
		StringBuilder phrase = new StringBuilder();
		// The flag starts true and is reset only by whitespace, so the first letter after each run
		// of spaces is upper-cased. A leading digit does not use up the flag: "1st place" becomes
		// "1St Place".
		boolean capitalizeNext = true;
		for (char c : chars) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
			} else {
				if (Character.isWhitespace(c)) {
					capitalizeNext = true;
				}
				phrase.append(c);
			}
		}
		return phrase.toString();
	}

	/**
	 * Reads the database's date, registers this device in the trial table if none of its
	 * identifiers is known, then reads the trial start date. Returns false when the date cannot be
	 * read or the start date does not have three parts, and true when the device has no trial row.
	 */
	public boolean CheckForExpiration()
	{

		// --------------------GET CURRENT DATE FROM MYSQL DATABASE-------------

		String jGetDateQuery = "SELECT CURRENT_DATE";
		boolean jSucess = false;
		List<String> jCurrentDateList = new ArrayList<String>();
		// Tries up to five times and stops at the first non-empty result. If all five come back
		// empty, the method returns false.
		for(int jCount = 0; jCount < 5; jCount++) 
		{
			JSQLConnect.GetInstance().SelectQuery(jDBCON, jGetDateQuery, jCurrentDateList);
			if(jCurrentDateList.size() != 0)
			{
				break;
			}
		}
		String jCurrentDate;
		if(jCurrentDateList.size() != 0)
		{
			jCurrentDate = jCurrentDateList.get(0);
		}
		else
		{
			return false;
		}
		
		//------------------------CHECK DEVICE EXISTS----------------------------

		String jCheckQueryDeviceId = "SELECT device_id from alco_android_trial WHERE device_id = '"+jNewIDGenerated+"' AND android_id = '"+jAndroidID+"' AND imei_id = '"+jIMEI+"'";
		List<String> jList = new ArrayList<String>();
		boolean jCheckDevice = JSQLConnect.GetInstance().SelectQuery(jDBCON, jCheckQueryDeviceId, jList);

		String jCheckQueryAndroidId = "SELECT android_id from alco_android_trial WHERE  imei_id = '"+jIMEI+"'";
		List<String> jListAndroidId = new ArrayList<String>();
		boolean jCheckAndroid = JSQLConnect.GetInstance().SelectQuery(jDBCON, jCheckQueryAndroidId, jListAndroidId);

		String jCheckQueryIMEIId = "SELECT imei_id from alco_android_trial WHERE android_id = '"+jAndroidID+"' ";
		List<String> jListIMEIId = new ArrayList<String>();
		boolean jCheckIMEI = JSQLConnect.GetInstance().SelectQuery(jDBCON, jCheckQueryIMEIId, jListIMEIId);
		
		// A new trial row is inserted only when all three queries succeeded and all came back
		// empty. A device whose IMEI or Android ID is already on file gets no second row.
		if(jCheckDevice == true && jCheckAndroid == true && jCheckIMEI == true && jList.size() == 0 && jListAndroidId.size() == 0 && jListIMEIId.size() == 0 )
		{
			String jQuery =	"INSERT into alco_android_trial (device_id,android_id,imei_id,device_name, trial_start_date) VALUES ('"+jNewIDGenerated+"','"+jAndroidID+"','"+jIMEI+"','"+jDeviceName+"', '"+jCurrentDate+"')";
			JSQLConnect.GetInstance().Query(jDBCON, jQuery);
		}
		
		//---------------------CHECK DEVICE EXPIRATION-------------------------

		String jLicenseCheckQuery = "SELECT  trial_start_date from alco_android_trial WHERE device_id = '"+jNewIDGenerated+"'";
		List<String> jStartDateList = new ArrayList<String>();

		jSucess = JSQLConnect.GetInstance().SelectQuery(jDBCON, jLicenseCheckQuery, jStartDateList);

		// A successful query with no row returns true before any date parsing.
		if(jSucess == true && jStartDateList.size() == 0)
		{
			return true;
		}
		
		String jTrialStartDateMysql = jStartDateList.get(0);
		// The value must split on "-" into exactly three parts, as in "yyyy-MM-dd". Any other
		// shape returns false.
		String[] jTrialStartDateOnlyMysql = jTrialStartDateMysql.split("-");

		if(jTrialStartDateOnlyMysql.length != 3)
			return false;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null,dateAfter15days = null;
		Calendar dateReminder = Calendar.getInstance();

		try
		{
			startDate = sdf.parse(jTrialStartDateOnlyMysql[0]+"-"+jTrialStartDateOnlyMysql[1]+"-"+jTrialStartDateOnlyMysql[2]);
			dateReminder.setTime(startDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		try{
			// Moves the calendar fifteen days past the trial start. The test below compares that
			// date with the start date.
			dateReminder.add(Calendar.DATE, 15);
			dateAfter15days=dateReminder.getTime();
		}catch(Exception e){

			e.printStackTrace();
		}

		if(!startDate.after(dateAfter15days))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Builds one JServerDetails per spinner entry whose text equals one of the two known server
	 * names. It fills in a display name, the proxy suffix, the SIP host and the STUN host. Entries
	 * with any other text get no details.
	 */
	public  void LoadServers()
	{
		Spinner jServerLocSpinner = (Spinner)loginView.findViewById(R.id.jServerLocSpinner);
		
		for(int jIndex=0; jIndex<jServerLocSpinner.getAdapter().getCount();jIndex++)
		{
			String jServerName = jServerLocSpinner.getAdapter().getItem(jIndex).toString();
			
			JServerDetails	jServerDetail = new JServerDetails();
			
			if(jServerName.equals("ATC Labs North America Server"))
  		{
  			jServerDetail.jServerName = "ATC Labs North America Server";
  			jServerDetail.jProxyName = "@na-sip.examplecorp.example"; 			
  			jServerDetail.jSIPServerIP = "na-sip.examplecorp.example";
  			jServerDetail.jStunServerIP = "na-stun.examplecorp.example";
  			jServerDetails.add(jServerDetail);
  		}
  		
  		else if(jServerName.equals("ATC Labs Global Server"))
  		{
  			jServerDetail.jServerName = "ATC Labs Global Server";
  			jServerDetail.jProxyName = "@global-sip.examplecorp.example";
  			jServerDetail.jSIPServerIP = "global-sip.examplecorp.example";
  			jServerDetail.jStunServerIP = "global-stun.examplecorp.example";
  			jServerDetails.add(jServerDetail);
  		}
		}
	}
	
	/**
	 * Runs NetTask and blocks in get() until the lookup finishes, so the caller waits for DNS. Any
	 * exception, including a failed lookup inside the task, leaves the result null. Login reaches
	 * this through LoadServerIP on its worker thread.
	 */
	public  String GetPublicIPFromDNSName(String jDNSName)
	{
		String jPublicIP = null;
		NetTask jNetTask = new NetTask();
		try {
			jPublicIP = jNetTask.execute(jDNSName).get();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jPublicIP;
	}

	/**
	 * For each entry named like the chosen server, resolves the SIP and STUN hosts and sets the
	 * proxy suffix. It also sets ServerType, which picks the login path, and the STUN port. If no
	 * entry matches, ServerType and the addresses keep their earlier values.
	 */
	public void LoadServerIP(String jServerName)
	{
		
		for(int jIndex=0; jIndex<jServerDetails.size(); jIndex++)
		{
		  JServerDetails jServerDetail = jServerDetails.get(jIndex);
		  if(jServerName.equals(jServerDetail.jServerName))
		  {
		  	this.jServerName = jServerDetail.jServerName;
		  	jServerToAppend = GetPublicIPFromDNSName(jServerDetail.jSIPServerIP);
		  	jProxyToAppend = "@"+this.jServerToAppend;
		  	jStunToAppend = GetPublicIPFromDNSName(jServerDetail.jStunServerIP);

			// The global server gives ServerType 0 with STUN port 3478. The North America server
			// gives ServerType 1 with port 9462. Any other type sends Login down the global path.
			if(jServerName.equals("ATC Labs Global Server"))
	 	 	{	
				ServerType = 0;
	 			JMainScreenActivity.SetSTUNServerPort(3478);
			}
			else if(jServerName.equals("ATC Labs North America Server"))
			{  				
				ServerType = 1;
				JMainScreenActivity.SetSTUNServerPort(9462);
			}
		  }
		}
	}
	
	/**
	 * Shows a dialog with a SIP port spinner. Request writes "SP=<selected item>" as the only line
	 * of files/alco_pro/sipopt.alco, replacing any earlier file. The dialog closes even when
	 * storage is not writable.
	 */
	public  void PortChange()
	{
		if(isInternetAvailable == true)
		{
        final Dialog PortChangeDialog = new Dialog(jAppContext);
        PortChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PortChangeDialog.setContentView(R.layout.portchange);
        
        
        Button RequestButton = (Button)PortChangeDialog.findViewById(R.id.jRequestBtn);
        final Spinner jsipportSpinner = (Spinner)PortChangeDialog.findViewById(R.id.jsipportSpinner);
        
        RequestButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				/*Checks if external storage is available for read and write*/
				String state = Environment.getExternalStorageState();
								
				int flag1 = 0, flag2 = 0;
				
				if (Environment.MEDIA_MOUNTED.equals(state)) 
				{
				    flag1 = 1;
				    flag2 = 1;
				} 
				else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
				{
				    flag1 = 1;
				    flag2 = 0;
				} 
				else 
				{
				    flag1 = 0;
				    flag2 = 0;
				}
				
				// Same mounted-state test as in onCreate. The port file is written only when
				// storage is both readable and writable.
				if(flag1 == 1 && flag2 == 1)
				{
				    String DirPath = getApplicationContext().getFilesDir().getPath().toString();

				    File file = new File(DirPath+"/alco_pro");
					file.mkdirs();
				    File file1 = new File(file  ,"sipopt.alco");
				    if(file1.exists())
				    file1.delete();
				    
					try
					{
						PrintStream ps = null;
						FileOutputStream fout = null;
						try
						{
							fout = new FileOutputStream(file1);
							ps = new PrintStream(fout);
							ps.println("SP"+"="+jsipportSpinner.getSelectedItem().toString());
						} 
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						}
						// If the file could not be opened, ps is still null here. This call then
						// throws, and the outer catch logs it.
						ps.flush();
						ps.close();
						fout.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				PortChangeDialog.dismiss();
			}
		});
        
        // Close only dismisses the dialog and writes nothing.
        Button btnClose = (Button)PortChangeDialog.findViewById(R.id.jCloseBtn);
        btnClose.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View v) {
          Cancel();
       }

       private void Cancel(){
    	   PortChangeDialog.dismiss();
       }
      });
        
        PortChangeDialog.show();
		}
		
	}
	
	// Start User creation
	public void UserCreation()
	{  
		// Nothing happens without a connection.
		if(isInternetAvailable == true)
		{
         UserCreationDialog = new Dialog(jAppContext);
         UserCreationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         UserCreationDialog.setContentView(R.layout.usercreation);
		 
        // The content view must already be set, since matchfun writes the challenge into this
        // dialog's text view.
        rightans = matchfun();

		Button RequestButton = (Button)UserCreationDialog.findViewById(R.id.jRequestBtn);
                          
		EditText jUserName = (EditText)UserCreationDialog.findViewById(R.id.jNameEditText);
		EditText jPhoneno= (EditText)UserCreationDialog.findViewById(R.id.jPhonenoEditText);
		EditText jEmail = (EditText)UserCreationDialog.findViewById(R.id.jUserEmailEditText);
		EditText jhostuserid= (EditText)UserCreationDialog.findViewById(R.id.jhostuserid);
		// The reporter ID field is hidden but still filled on focus change and sent with the
		// request.
		UserCreationDialog.findViewById(R.id.jreporteruserid).setVisibility(View.GONE);
		EditText jreporteruserid= (EditText)UserCreationDialog.findViewById(R.id.jreporteruserid);

		// When the name field loses focus, both IDs are derived from the name: spaces removed,
		// lower-cased, and "host" or "rep" appended. "My Team" gives "myteamhost" and "myteamrep".
		jUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		  @Override
		  public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				hideKeyboard(v);
				String jTemp= jUserName.getText().toString().replace(" ", "").toLowerCase();
				String jhostid=jTemp+"host";
				String jrepid=jTemp+"rep";
				jhostuserid.setText(jhostid,TextView.BufferType.EDITABLE);
				jreporteruserid.setText(jrepid,TextView.BufferType.EDITABLE);

			}
		   }
    		});

		jPhoneno.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			  @Override
			  public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					hideKeyboard(v);

				}
		    }
    		});
		jEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		  @Override
		  public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				hideKeyboard(v);
			}
		}
		});
		jhostuserid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		  @Override
		  public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				hideKeyboard(v);
			}
		}
    	});
		jreporteruserid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		  @Override
		  public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				hideKeyboard(v);
			}
		}
		});

		// Reload draws a new challenge and replaces the expected answer.
		Button btn = (Button) UserCreationDialog.findViewById(R.id.reload);
		btn.setOnClickListener(
				new View.OnClickListener() {
	    	    	
	    	    	public void onClick(View v) {
						rightans = matchfun();
					}
				});
		
		// Shows a support-contact note in its own dialog, which has a close button.
		ImageView jCallingInfo = UserCreationDialog.findViewById(R.id.jinfo);
		jCallingInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			final Dialog CallingInfoDialog = new Dialog(jAppContext);
	        CallingInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        CallingInfoDialog.setContentView(R.layout.callinfo);
	        
	        
	        TextView CallingInfo = (TextView)CallingInfoDialog.findViewById(R.id.callinginfo);
	        String jCallingText = "In case you don't hear from us within 2 weeks. Please send an email to Example Corp Support using any email client of your choice at -  <b><a href = support@examplecorp.example> support@examplecorp.example </a></b> ";

CallingInfo.setText(Html.fromHtml(jCallingText));

  
   Button btnClose = (Button)CallingInfoDialog.findViewById(R.id.jCloseBtn);
        btnClose.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View v) {
          Cancel();
       }

       private void Cancel(){
    	   CallingInfoDialog.dismiss();
       }
      });

  CallingInfoDialog.show();
		}
		});
		
		// Checks the challenge answer first. A blank answer only shows a toast. A wrong answer
		// shows a toast and draws a new challenge. Only a correct answer goes on to field checks
		// and the request.
		RequestButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText answer=(EditText)UserCreationDialog.findViewById(R.id.edittext);
				String checans = answer.getText().toString();

				
				if(checans.equals("")) {
					Toast.makeText(JAlcoAndroidActivity.this,"Blank Given!",Toast.LENGTH_LONG).show();
				}


				else if(checans.equals(rightans)) {

					// The name that is sent gets " from Android" appended. The emptiness check
					// below uses the raw field.
					String jusername = (jUserName.getText().toString()).concat(" from Android");
					String jphoneno = jPhoneno.getText().toString();
					String jemail = jEmail.getText().toString();
					String jhostuserid1 =jhostuserid.getText().toString();
					String jreporteruserid1 =jreporteruserid.getText().toString();
					// Name, phone and email are all required. If any is empty, code 0 shows the
					// fill-entry dialog and the request is not sent.
					if (!jUserName.getText().toString().equals("") && !jphoneno.equals("") && !jemail.equals("")) {

						if (!jemail.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
							Toast.makeText(JAlcoAndroidActivity.this, "Please Check Your Email ID!!!", Toast.LENGTH_LONG).show();
							return;
						}

					} else {
						jAlertDialogHandler.sendEmptyMessage(0);
						return;
					}

					Boolean jPhoneNumber = isValidMobile(jphoneno);
					if (!jPhoneNumber) {

						Toast.makeText(JAlcoAndroidActivity.this, "Please Check Your Phone No.!!!", Toast.LENGTH_LONG).show();
					} else {

						// Every value is URL-encoded into the query string. updateData sends the
						// GET on a background thread. The toast and dismissal follow at once,
						// without waiting for its result.
						String jDataURL = "http://www.examplecorp.example/phpnew/use/AlcoNewUser/process.php?";
						jDataURL = jDataURL.concat("Name=" + Uri.encode(jusername) + "&Email=" + Uri.encode(jemail) + "&Phone=" + Uri.encode(jphoneno) + "&HostID=" + Uri.encode(jhostuserid1) + "&RepID=" + Uri.encode(jreporteruserid1));
						updateData jUpdateData = new updateData();
						jUpdateData.execute(jDataURL);
						Toast.makeText(JAlcoAndroidActivity.this, "User ID Requested. You will receive an email from us soon.", Toast.LENGTH_LONG).show();
						UserCreationDialog.dismiss();
					}
				}

				else {
					Toast.makeText(JAlcoAndroidActivity.this,"Sorry Your answer is Incorrect!",Toast.LENGTH_LONG).show();
					rightans = matchfun();


				}
			}
		});
		
		Button btnClose = (Button)UserCreationDialog.findViewById(R.id.jCloseBtn);
		 btnClose.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	          Cancel();
	       }

	       private void Cancel(){
	    	   UserCreationDialog.dismiss();
	       }
	      });
		 UserCreationDialog.show();
		 
	}
	}
		// Shows a small arithmetic challenge and returns its expected answer
		public String matchfun() {
			String one = "",symbol = "";
			int symbolno, firstnum1, secondnum1, ans,finalans = 0;
			Random newr = new Random();
			// Each operand is drawn from 1 to 10.
			int firstnum = newr.nextInt(10) + 1;
			int secondnum = newr.nextInt(10) + 1;

			Random newr2 = new Random();
			// 0 picks "+", 1 picks "-" and 2 picks "*".
			symbolno = newr2.nextInt(3);


			if (symbolno == 0) {
				symbol = "+";
				ans = firstnum + secondnum;
				finalans = ans;
			} else if (symbolno == 1) {
				symbol = "-";
				// Subtraction always takes the larger minus the smaller, so the answer is never
				// negative.
				if (secondnum > firstnum) {
					ans = (secondnum - firstnum);
					finalans = ans;
				} else {
					ans = (firstnum - secondnum);
					finalans = ans;
				}
			} else if (symbolno == 2) {
				symbol = "*";
				ans = firstnum * secondnum;
				finalans = ans;
			}


			// The dialog must already have the usercreation layout, or this lookup finds no view.
			TextView t = (TextView) UserCreationDialog.findViewById(R.id.first);

			// The larger operand is shown first so the shown subtraction matches the answer.
			// Operands 3 and 8 with "-" show "8  -  3  =  ?" and expect "5".
			if (secondnum > firstnum) {
				firstnum1 = secondnum;
				secondnum1 = firstnum;
			} else {
				firstnum1 = firstnum;
				secondnum1 = secondnum;
			}

			one = Integer.toString(finalans);
			String firstnum3 = Integer.toString(firstnum1);
			String secondnum3 = Integer.toString(secondnum1);


			String match = firstnum3 + "  " + symbol + "  " + secondnum3 + "  =" + "  ?  ";

			t.setText(match);
			return one;
		}

	/**
	 * Rejects strings made only of letters, and any length up to 6 or above 13. So 7 to 13
	 * characters pass: "1234567" passes, "123456" fails. Mixed text such as "12ab345" also passes.
	 */
	private boolean isValidMobile(String phone) {
		boolean check = true;
		if(Pattern.matches("[a-zA-Z]+", phone) || phone.length() <=6 || phone.length() > 13)  {
			check = false;
		}
		return check;
	}
//User Creation Ended-------------------------------------------------------------------------------------------------------------------------------------------

public void CreateALCOID()
{
	if(isInternetAvailable == true)
	{
        final Dialog CreateALCOIDDialog = new Dialog(jAppContext);
        CreateALCOIDDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON|Window.FEATURE_NO_TITLE);
        CreateALCOIDDialog.setContentView(R.layout.createuser);
        CreateALCOIDDialog.setTitle("Create ALCO ID");
        CreateALCOIDDialog.setFeatureDrawableResource( Window.FEATURE_LEFT_ICON, R.drawable.aboutalcoicon);
        
        Button CreateButton = (Button)CreateALCOIDDialog.findViewById(R.id.jCreateBtn);
        
        EditText jALCOID = (EditText)CreateALCOIDDialog.findViewById(R.id.jALCOIDEditText);
        EditText jPassword = (EditText)CreateALCOIDDialog.findViewById(R.id.jPasswordEditText);
        EditText jRePassword = (EditText)CreateALCOIDDialog.findViewById(R.id.jRePasswordEditText);  
        EditText jEmail = (EditText)CreateALCOIDDialog.findViewById(R.id.jEmailEditText);
        EditText jStationID = (EditText)CreateALCOIDDialog.findViewById(R.id.jStationIDEditText);
		EditText jFirstName = (EditText)CreateALCOIDDialog.findViewById(R.id.jFirstNameEditText);
		EditText jLastName = (EditText)CreateALCOIDDialog.findViewById(R.id.jLastNameEditText);

		LinearLayout userpanel = (LinearLayout)CreateALCOIDDialog.findViewById(R.id.userpanel);
		
		LinearLayout jstationid = (LinearLayout)CreateALCOIDDialog.findViewById(R.id.jstationidlayout);
		// The station row is hidden, but its field is still read and stored as rpid.
		jstationid.setVisibility(View.GONE);

		jFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
		
		jLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
		jALCOID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
        jALCOID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
        jPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
        jRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
        jEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
        CreateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				Create();
			}
			
			private void Create() {
				
				
			String alcoid = jALCOID.getText().toString();
			String password = jPassword.getText().toString();
			String repassword = jRePassword.getText().toString();
			String email = jEmail.getText().toString();
			String stationid = jStationID.getText().toString();
			String jFirstname = jFirstName.getText().toString();
			String jLastname = jLastName.getText().toString();
			int flag = 0;

			// A password mismatch leaves only the wrong-password panel visible.
			if(!password.equals(repassword))
			{
				Dialog wrongpassdialog = new Dialog(jAppContext);
				wrongpassdialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				wrongpassdialog.setContentView(R.layout.fillentry);
				wrongpassdialog.setTitle("Wrong-Password");
				wrongpassdialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.aboutalcoicon);

				LinearLayout okButtonLayout,okCancelButtonLayout,fillEntryLayout,incorrectUserPassLayout,mayBeLoggedLayout,connectErrorLayout,userCreatedLayout,
				userNotCreatedLayout,userExistsLayout,wrongPasswordLayout;
				Button okButton;
				okButtonLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.okbtnlayout);
				okCancelButtonLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.okcanclbtnlayout);
				fillEntryLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.fillentrylayout);
				incorrectUserPassLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.incrctuserpasslayout);
				mayBeLoggedLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.maybeloggedlayout);
				connectErrorLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.connecerrorlayout);
				userCreatedLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.usercreatedlayout);
				userNotCreatedLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.usernotcreatedlayout);
				userExistsLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.userexistslayout);
				wrongPasswordLayout = (LinearLayout)wrongpassdialog.findViewById(R.id.wrongpasswordlayout);
				okButton = (Button)wrongpassdialog.findViewById(R.id.jkdone);

				connectErrorLayout.setVisibility(View.GONE);
				incorrectUserPassLayout.setVisibility(View.GONE);
				mayBeLoggedLayout.setVisibility(View.GONE);
				okCancelButtonLayout.setVisibility(View.GONE);
				userCreatedLayout.setVisibility(View.GONE);
				userNotCreatedLayout.setVisibility(View.GONE);
				userExistsLayout.setVisibility(View.GONE);
				fillEntryLayout.setVisibility(View.GONE);

				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						wrongpassdialog.dismiss();
					}
				});
				wrongpassdialog.show();
				flag = 1;
			}

			if( alcoid.equals("")  ||  password.equals("") || email.equals("") || jFirstname.equals("") || jLastname.equals("")) {

				Dialog alcocreateuser = new Dialog(jAppContext);

				alcocreateuser.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				alcocreateuser.setContentView(R.layout.fillentry);
				alcocreateuser.setTitle("Information");
				alcocreateuser.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.aboutalcoicon);

				LinearLayout okButtonLayout,okCancelButtonLayout,fillEntryLayout,incorrectUserPassLayout,mayBeLoggedLayout,connectErrorLayout,userCreatedLayout,userNotCreatedLayout,
				userExistsLayout,wrongPasswordLayout;
				Button okButton;
				okButtonLayout = (LinearLayout)alcocreateuser.findViewById(R.id.okbtnlayout);
				okCancelButtonLayout = (LinearLayout)alcocreateuser.findViewById(R.id.okcanclbtnlayout);
				fillEntryLayout = (LinearLayout)alcocreateuser.findViewById(R.id.fillentrylayout);
				incorrectUserPassLayout = (LinearLayout)alcocreateuser.findViewById(R.id.incrctuserpasslayout);
				mayBeLoggedLayout = (LinearLayout)alcocreateuser.findViewById(R.id.maybeloggedlayout);
				connectErrorLayout = (LinearLayout)alcocreateuser.findViewById(R.id.connecerrorlayout);
				userCreatedLayout = (LinearLayout)alcocreateuser.findViewById(R.id.usercreatedlayout);
				userNotCreatedLayout = (LinearLayout)alcocreateuser.findViewById(R.id.usernotcreatedlayout);
				userExistsLayout = (LinearLayout)alcocreateuser.findViewById(R.id.userexistslayout);
				wrongPasswordLayout = (LinearLayout)alcocreateuser.findViewById(R.id.wrongpasswordlayout);
				okButton = (Button)alcocreateuser.findViewById(R.id.jkdone);

				connectErrorLayout.setVisibility(View.GONE);
				incorrectUserPassLayout.setVisibility(View.GONE);
				mayBeLoggedLayout.setVisibility(View.GONE);
				okCancelButtonLayout.setVisibility(View.GONE);
				userCreatedLayout.setVisibility(View.GONE);
				userNotCreatedLayout.setVisibility(View.GONE);
				userExistsLayout.setVisibility(View.GONE);
				wrongPasswordLayout.setVisibility(View.GONE);

				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						alcocreateuser.dismiss();
					}
				});
				alcocreateuser.show();
				flag = 1;
			}
				if (flag==0)
				{
					// The ID is passed as a bound parameter to SelectQuery rather than spliced
					// into the text.
					String jCheckDatabase = "SELECT username from subscriber WHERE username = ?";

					List<String> jUsernameList = new ArrayList<String>();
					boolean jSucess = JSQLConnect.GetInstance().SelectQuery(jDBCON, jCheckDatabase, jUsernameList, alcoid);

					// A new account is created only when the lookup succeeded and found no row. A
					// failed lookup shows no dialog at all.
					if(jSucess == true && jUsernameList.size()==0)
					{
						// The UUID's dashes are removed, and its first 8 hex characters become ha1
						// and the first 9 become ha1b. For "123e4567-e89b-…", ha1 is "123e4567"
						// and ha1b is "123e4567e".
						UUID jUniqueKey = UUID.randomUUID();						
						String jHA1 = jUniqueKey.toString();
						jHA1 = jHA1.replaceAll("-","");
						String jHA1b = jHA1.substring( 0, 9);
						jHA1 = jHA1.substring( 0, 8);

						String jCreateUser = "INSERT into subscriber (username, domain, password, email_address, ha1, ha1b, rpid, loggedin, first_name, last_name) VALUES (?, ?, ?, ?, ?, ?, ?, '0', ?, ?)";
						// String.valueOf turns a null server address into the text "null", so the
						// domain is "null" if no server was resolved before this call.
						jSucess = JSQLConnect.GetInstance().Query(jDBCON, jCreateUser, alcoid, String.valueOf(jServerToAppend), password, email, jHA1, jHA1b, stationid, jFirstname, jLastname);

						// Creates the user's contact table, named after the ID. Backticks in the
						// ID are doubled to keep it inside the quoted name, so "a`b" becomes
						// `a``b`. Login later reads identity, first_name, last_name and
						// addedstatus from it.
						String jCreateTable = "CREATE TABLE `" + alcoid.replace("`", "``") + "`(identity varchar(64), first_name varchar(40), last_name varchar(40), addedstatus varchar(2), presence varchar(4), datetimemodified varchar(26), PRIMARY KEY(identity))";
						boolean jCrateTableSucess = JSQLConnect.GetInstance().Query(jDBCON, jCreateTable);

						// The created dialog needs both the insert and the table creation to
						// succeed. If the insert works but the table fails, the not-created dialog
						// is shown although the subscriber row exists.
						if(jSucess == true && jCrateTableSucess == true)
						{

							Dialog usercreateddialog = new Dialog(jAppContext);

							usercreateddialog.setTitle("Information");
							usercreateddialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
							usercreateddialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.aboutalcoicon);
							usercreateddialog.setContentView(R.layout.fillentry);

							LinearLayout okButtonLayout,okCancelButtonLayout,fillEntryLayout,incorrectUserPassLayout,mayBeLoggedLayout,connectErrorLayout,userCreatedLayout,userNotCreatedLayout,
									userExistsLayout,wrongPasswordLayout;
							Button okButton;

							okButtonLayout = (LinearLayout)usercreateddialog.findViewById(R.id.okbtnlayout);
							okCancelButtonLayout = (LinearLayout)usercreateddialog.findViewById(R.id.okcanclbtnlayout);
							fillEntryLayout = (LinearLayout)usercreateddialog.findViewById(R.id.fillentrylayout);
							incorrectUserPassLayout = (LinearLayout)usercreateddialog.findViewById(R.id.incrctuserpasslayout);
							mayBeLoggedLayout = (LinearLayout)usercreateddialog.findViewById(R.id.maybeloggedlayout);
							connectErrorLayout = (LinearLayout)usercreateddialog.findViewById(R.id.connecerrorlayout);
							userCreatedLayout = (LinearLayout)usercreateddialog.findViewById(R.id.usercreatedlayout);
							userNotCreatedLayout = (LinearLayout)usercreateddialog.findViewById(R.id.usernotcreatedlayout);
							userExistsLayout = (LinearLayout)usercreateddialog.findViewById(R.id.userexistslayout);
							wrongPasswordLayout = (LinearLayout)usercreateddialog.findViewById(R.id.wrongpasswordlayout);
							okButton = (Button)usercreateddialog.findViewById(R.id.jkdone);

							connectErrorLayout.setVisibility(View.GONE);
							incorrectUserPassLayout.setVisibility(View.GONE);
							mayBeLoggedLayout.setVisibility(View.GONE);
							okCancelButtonLayout.setVisibility(View.GONE);
							fillEntryLayout.setVisibility(View.GONE);
							userExistsLayout.setVisibility(View.GONE);
							wrongPasswordLayout.setVisibility(View.GONE);
							userNotCreatedLayout.setVisibility(View.GONE);

							okButton.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									usercreateddialog.dismiss();
								}
							});

							usercreateddialog.show();

							CreateALCOIDDialog.dismiss();

						}
						else
						{


							Dialog usernotcreateddialog = new Dialog(jAppContext);

							usernotcreateddialog.setTitle("Information");
							usernotcreateddialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
							usernotcreateddialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.aboutalcoicon);
							usernotcreateddialog.setContentView(R.layout.fillentry);

							LinearLayout okButtonLayout,okCancelButtonLayout,fillEntryLayout,incorrectUserPassLayout,mayBeLoggedLayout,connectErrorLayout,userCreatedLayout,
									userNotCreatedLayout,userExistsLayout,wrongPasswordLayout;
							Button okButton;

							okButtonLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.okbtnlayout);
							okCancelButtonLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.okcanclbtnlayout);
							fillEntryLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.fillentrylayout);
							incorrectUserPassLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.incrctuserpasslayout);
							mayBeLoggedLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.maybeloggedlayout);
							connectErrorLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.connecerrorlayout);
							userCreatedLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.usercreatedlayout);
							userNotCreatedLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.usernotcreatedlayout);
							userExistsLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.userexistslayout);
							wrongPasswordLayout = (LinearLayout)usernotcreateddialog.findViewById(R.id.wrongpasswordlayout);
							okButton = (Button)usernotcreateddialog.findViewById(R.id.jkdone);

							connectErrorLayout.setVisibility(View.GONE);
							incorrectUserPassLayout.setVisibility(View.GONE);
							mayBeLoggedLayout.setVisibility(View.GONE);
							okCancelButtonLayout.setVisibility(View.GONE);
							fillEntryLayout.setVisibility(View.GONE);
							userExistsLayout.setVisibility(View.GONE);
							wrongPasswordLayout.setVisibility(View.GONE);
							userCreatedLayout.setVisibility(View.GONE);

							okButton.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									usernotcreateddialog.dismiss();
								}
							});


							usernotcreateddialog.show ();
						}
					}
                	else if(jSucess == true && (alcoid.equals(jUsernameList.get(0))) && (!alcoid.equals("")))
					{

						Dialog userexistsdialog = new Dialog(jAppContext);

						userexistsdialog.setTitle("Information");
						userexistsdialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
						userexistsdialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.aboutalcoicon);
						userexistsdialog.setContentView(R.layout.fillentry);

						LinearLayout okButtonLayout,okCancelButtonLayout,fillEntryLayout,incorrectUserPassLayout,mayBeLoggedLayout,connectErrorLayout,userCreatedLayout,
								userNotCreatedLayout,userExistsLayout,wrongPasswordLayout;
						Button okButton;

						okButtonLayout = (LinearLayout)userexistsdialog.findViewById(R.id.okbtnlayout);
						okCancelButtonLayout = (LinearLayout)userexistsdialog.findViewById(R.id.okcanclbtnlayout);
						fillEntryLayout = (LinearLayout)userexistsdialog.findViewById(R.id.fillentrylayout);
						incorrectUserPassLayout = (LinearLayout)userexistsdialog.findViewById(R.id.incrctuserpasslayout);
						mayBeLoggedLayout = (LinearLayout)userexistsdialog.findViewById(R.id.maybeloggedlayout);
						connectErrorLayout = (LinearLayout)userexistsdialog.findViewById(R.id.connecerrorlayout);
						userCreatedLayout = (LinearLayout)userexistsdialog.findViewById(R.id.usercreatedlayout);
						userNotCreatedLayout = (LinearLayout)userexistsdialog.findViewById(R.id.usernotcreatedlayout);
						userExistsLayout = (LinearLayout)userexistsdialog.findViewById(R.id.userexistslayout);
						wrongPasswordLayout = (LinearLayout)userexistsdialog.findViewById(R.id.wrongpasswordlayout);
						okButton = (Button)userexistsdialog.findViewById(R.id.jkdone);

						connectErrorLayout.setVisibility(View.GONE);
						incorrectUserPassLayout.setVisibility(View.GONE);
						mayBeLoggedLayout.setVisibility(View.GONE);
						okCancelButtonLayout.setVisibility(View.GONE);
						fillEntryLayout.setVisibility(View.GONE);
						userCreatedLayout.setVisibility(View.GONE);
						userNotCreatedLayout.setVisibility(View.GONE);
						wrongPasswordLayout.setVisibility(View.GONE);

						okButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								userexistsdialog.dismiss();
							}
						});
						userexistsdialog.show ();
					}
				}
			}
		});
        
        Button btnClose = (Button)CreateALCOIDDialog.findViewById(R.id.jCloseBtn);
        btnClose.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View v) {
          Cancel();
       }

       private void Cancel(){
    	   CreateALCOIDDialog.dismiss();
       }
      });
        
        CreateALCOIDDialog.show();
	}
}

	/**
	 * Looks up the subscriber by ID and checks the typed email against the stored one. It then
	 * sends a GET request, carrying the stored email, ID and password, from a separate thread, and
	 * shows the sent message without waiting for the reply. Empty fields, an unknown ID and a
	 * wrong email each show their own alert.
	 */
	public  void ForgotPassword()
	{
		if(isInternetAvailable == true)
		{
        final Dialog ForgotPasswordDialog = new Dialog(jAppContext);
        ForgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ForgotPasswordDialog.setContentView(R.layout.forgotpassword);
        
        final EditText jALCOID = (EditText)ForgotPasswordDialog.findViewById(R.id.jALCOIDEditText);
        final EditText jEmail = (EditText)ForgotPasswordDialog.findViewById(R.id.jEmailEditText);
        jALCOID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
        jEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false)
					hideKeyboard(v);
			}
		});
          
        Button jSubmitBtn = (Button)ForgotPasswordDialog.findViewById(R.id.jSubmitBtn);
        jSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				Submit();
			}

			private void Submit() {
				
				String AlcoID = jALCOID.getText().toString();
				String Email = jEmail.getText().toString();
				
				List<String> jSubscriberList = null;
		
				if(!AlcoID.equals("") && !Email.equals(""))
				{
					// The result list holds username, password and email in that order, so index 1
					// is the password and index 2 the email. With several rows, only the first
					// three values are used.
					String jCheckEmailQuery = "SELECT username, password, email_address FROM subscriber WHERE username = ?";
					jSubscriberList = new ArrayList<String>();
					JSQLConnect.GetInstance().SelectQuery(jDBCON, jCheckEmailQuery, jSubscriberList, AlcoID);
					
					if(jSubscriberList.size() == 0)
					{
						AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(jAppContext);
						alertDialogBuilder3.setTitle("Information");
						alertDialogBuilder3.setMessage("Password not retrieved. Please try again.");
						alertDialogBuilder3.setIcon(R.drawable.aboutalcoicon);
						

						alertDialogBuilder3.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int btnid) {
								dialog.dismiss();
							}
						});
						
						alertDialogBuilder3.create().show();
						return;
					}
					
					// An exact, case-sensitive comparison with the stored email.
					if(!Email.equals(jSubscriberList.get(2)))
					{
						AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(jAppContext);
						alertDialogBuilder3.setTitle("Information");
						alertDialogBuilder3.setMessage("Entered email ID is incorrect.");
						alertDialogBuilder3.setIcon(R.drawable.aboutalcoicon);
						

						alertDialogBuilder3.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int btnid) {
								dialog.dismiss();
							}
						});
						
						alertDialogBuilder3.create().show();
						return;
					}

  			String jDataURLToDownload = "https://www.examplecorp.example/phpnew/use/AlcoFP/process.php?";
  			jDataURLToDownload = jDataURLToDownload.concat("Email="+Uri.encode(jSubscriberList.get(2))+"&User="+Uri.encode(AlcoID)+"&Password="+Uri.encode(jSubscriberList.get(1)));
  			final String jMailURL = jDataURLToDownload;
  			// The request runs on its own thread because Android forbids network access on the UI
  			// thread.
  			new Thread(new Runnable() {
  				public void run() {
  			URL jDataURL;
  			HttpURLConnection urlConnection = null;

			try {
				jDataURL = new URL(jMailURL);
		  		urlConnection = (HttpURLConnection) jDataURL.openConnection();
		  		// The read and connect timeouts are each 3 seconds. A slow server ends in an
		  		// IOException, which is only logged.
		  		urlConnection.setReadTimeout(3000); //milliseconds
		  		urlConnection.setConnectTimeout(3000); // milliseconds
		  		urlConnection.setRequestMethod("GET");
		  		urlConnection.setDoInput(true);
		  		urlConnection.connect();
		  		
                 int response = urlConnection.getResponseCode(); 
                 // Any status other than 200 is turned into an IOException, which the catch below
                 // logs. The user is not told.
                 if(response != HttpURLConnection.HTTP_OK)
                 {
                     throw new IOException("Unable to Send Mail- HTTP Error Code: " + response);
                 }

			}

			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();
			}
  				}
  			}).start();
			
			// This alert appears right after the thread starts, whatever the HTTP result turns out
			// to be.
			try
			{
				
				AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(jAppContext);
				alertDialogBuilder3.setTitle("Information");
				alertDialogBuilder3.setMessage("Your password has been sent to your email ID("+jSubscriberList.get(2)+").");
				alertDialogBuilder3.setIcon(R.drawable.aboutalcoicon);
				

				alertDialogBuilder3.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int btnid) {
						dialog.dismiss();
					}
				});
				
				alertDialogBuilder3.create().show();

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			ForgotPasswordDialog.dismiss();
		}
			
			else
			{
				AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(jAppContext);
				alertDialogBuilder3.setTitle("Information");
				alertDialogBuilder3.setMessage("Please provide required fields.");
				alertDialogBuilder3.setIcon(R.drawable.aboutalcoicon);
				

				alertDialogBuilder3.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int btnid) {
						dialog.dismiss();
					}
				});
				
				alertDialogBuilder3.create().show();
			}
		}
	});
        
        Button btnClose = (Button)ForgotPasswordDialog.findViewById(R.id.jCloseBtn);
        btnClose.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View v) {
          Cancel();
       }

       private void Cancel(){
                  ForgotPasswordDialog.dismiss();
       }
      });
        
        ForgotPasswordDialog.show();
	}
	}
	
	/**
	 * Sets bForceLogin and runs Login again. Jump to here comes from handler code 2.
	 */
	public void ForceLogin()
	{
		if(isInternetAvailable == true)
		{
		bForceLogin = true;
		String jLogoutQuery = "UPDATE subscriber SET loggedin = 0 WHERE username = '"+jALCOUserID+"'";
		
		Login();
		}
	}

	/**
	 * The first frame is drawn after 500 ms. From then on jLoadingRunnable repeats every 50 ms.
	 */
	public static void LoadingProcess() {

		mjLoadingHandler.postDelayed(jLoadingRunnable, 500);
	}
	
	/**
	 * Hides the soft keyboard using the window token of the given view.
	 */
	public void hideKeyboard(View v) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Checks connectivity, shows the animation, and runs the sign-in on a worker thread.
	 * ServerType picks one of two paths. The global path sends a single query that matches
	 * username and password. The other path checks existence, then compares hashes on the server.
	 * Both then load the station host and contacts, mark the user logged in, save auto-login data
	 * if asked, and open the main screen. Failures reach the UI only through jAlertDialogHandler
	 * codes.
	 */
	public void Login()
	{
		// Connectivity is checked again, so a network lost since onCreate is caught here. No
		// connection sends code 4.
		isInternetAvailable = JCheckInternetConnection.isConnectingToInternet(jAppContext);
	
		if(isInternetAvailable == false)
		{
			jAlertDialogHandler.sendEmptyMessage(4);
			return;
		}
		
		if(isInternetAvailable == true)
		{
			
			// The animation screen and its timer are set up on the UI thread before the worker
			// starts. The handler's first step, stopRepeatingTask, ends the animation.
			LayoutInflater inflater = (LayoutInflater) jAppContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			animatedView = inflater.inflate(R.layout.animatedscreen, null);
			setContentView(animatedView);
			LoadingProcess();

			DBThread = new Thread(new Runnable() {

				public void run() {

					// Gives the worker its own Looper. It is shut down at the end of a run that
					// reaches the final lines.
					Looper.prepare();
					EditText txtusername = (EditText)loginView.findViewById(R.id.jALCOIDEditText);
					EditText txtpassword = (EditText)loginView.findViewById(R.id.jPswdEditText);
					Spinner jServerLocSpinner = (Spinner)loginView.findViewById(R.id.jServerLocSpinner);	
					
					// Both values are trimmed, so leading or trailing spaces are neither sent nor
					// saved.
					String jUsername = txtusername.getText().toString().trim();
					String jPassword = txtpassword.getText().toString().trim();
					String jServerLocation = jServerLocSpinner.getSelectedItem().toString();

					// Resolves the hosts and sets ServerType before the branch below, so the
					// chosen server decides which path runs.
					LoadServerIP(jServerLocation);
					
					// An empty field sets LOGINSUCCESS to 4 and sends code 0, so no request is
					// made.
					if (jUsername.equals("") || jPassword.equals("") || jServerLocation.equals("")) {

						LOGINSUCCESS = 4;
						jAlertDialogHandler.sendEmptyMessage(0);
					} else {

						List<String> jLoginRecord = new ArrayList<String>();

						// Every ServerType except 1, including -1 when no server matched, takes
						// the single-query path.
						if (ServerType != 1) {

							// Values are passed through sqlEscape, imported from
							// JMainScreenActivity.ChangePasswordTask, before being spliced in. The
							// SQL text is URL-encoded into the selectQ parameter.
							String jUserRecordsCheck = "SELECT username, password, ha1, ha1b, first_name, last_name, rpid, loggedin from subscriber WHERE username = '" + sqlEscape(jUsername) + "' AND password = '" + sqlEscape(jPassword) + "' ";
							String jUserRecordsURL = "https://global-data.examplecorp.example/getdata.php?";
							jUserRecordsURL = jUserRecordsURL.concat("selectQ=" + Uri.encode(jUserRecordsCheck));

							try {
								URL jUserRecord = new URL(jUserRecordsURL);
								HttpURLConnection hConnection = (HttpURLConnection) jUserRecord.openConnection();
								InputStream jis = hConnection.getInputStream();
								BufferedReader in = new BufferedReader(new InputStreamReader(jis));
								String fullresponse = "";
								String line;
								while ((line = in.readLine()) != null) {
									fullresponse += line;
								}
								// An empty body or one containing "No data Found" means no rows.
								// Otherwise the body is JSON whose "Contacts" array holds one
								// object per row. Each row adds eight values, in the order used
								// below: index 6 is rpid and index 7 is loggedin.
								if (!fullresponse.isEmpty() && !(fullresponse.contains("No data Found"))) {
									JSONObject jObject = new JSONObject(fullresponse);
									JSONArray conts = jObject.getJSONArray("Contacts");
									for (int i = 0; i < conts.length(); i++) {
										JSONObject c = conts.getJSONObject(i);
										jLoginRecord.add(c.getString("username"));
										jLoginRecord.add(c.getString("password"));
										jLoginRecord.add(c.getString("ha1"));
										jLoginRecord.add(c.getString("ha1b"));
										jLoginRecord.add(c.getString("first_name"));
										jLoginRecord.add(c.getString("last_name"));
										jLoginRecord.add(c.getString("rpid"));
										jLoginRecord.add(c.getString("loggedin"));
									}
								}
								// No matching row sets LOGINSUCCESS to 4 and sends code 1.
								if (jLoginRecord.size() == 0) {
									LOGINSUCCESS = 4;
									jAlertDialogHandler.sendEmptyMessage(1);
									return;
								}

								String jRecordUsername = jLoginRecord.get(0);
								String jRecordPassword = jLoginRecord.get(1);
								// A loggedin value of "1" sets bForceLogin, but the sign-in goes
								// on.
								if (jLoginRecord.get(7).equals("1") && jUsername.equals(jRecordUsername) && jPassword.equals(jRecordPassword)) {
									bForceLogin = true;
								}

								// The returned row is compared with the typed values using Java's
								// exact equals. A row that differs, for example in letter case,
								// falls to the else branch with code 0.
								if (jUsername.equals(jRecordUsername) && jPassword.equals(jRecordPassword)) {

									// The station ID comes from the user's rpid value.
									String jStationHostSelectQuery = "SELECT station_host FROM Station WHERE station_id = '" + sqlEscape(jLoginRecord.get(6)) + "'";
									List<String> jStationHostList = new ArrayList<String>();
									String jStationHostURL = "https://global-data.examplecorp.example/getdata.php?";
									jStationHostURL = jStationHostURL.concat("selectQ=" + Uri.encode(jStationHostSelectQuery));

									URL jStationHost = new URL(jStationHostURL);
									HttpURLConnection jStationHostConnection = (HttpURLConnection) jStationHost.openConnection();
									InputStream jsh = jStationHostConnection.getInputStream();
									BufferedReader sin = new BufferedReader(new InputStreamReader(jsh));
									String sfullresponse = "";
									String sline;
									while ((sline = sin.readLine()) != null) {
										sfullresponse += sline;
									}
									if (!sfullresponse.isEmpty() && !(sfullresponse.contains("No data Found"))) {
										JSONObject jObject = new JSONObject(sfullresponse);
										JSONArray conts = jObject.getJSONArray("Contacts");
										for (int i = 0; i < conts.length(); i++) {
											jStationHostList.add(conts.getJSONObject(i).getString("station_host"));
										}
									}
									// When the first station_host equals this username,
									// bIsStationHost is set and the worker returns. It sends no
									// message and does not start the main screen.
									if (!sfullresponse.isEmpty() && !(sfullresponse.contains("No data Found")) && jStationHostList.size() != 0
											&& jStationHostList.get(0).equals(jLoginRecord.get(0))) {
										bIsStationHost = true;
										return;
									}

									// From here on the session fields hold values from the
									// returned row.
									LOGINSUCCESS = 1;
									jFirstNameUser = jLoginRecord.get(4);
									jLastNameUser = jLoginRecord.get(5);
									jStationName = jLoginRecord.get(6);
									jALCOUserID = jRecordUsername;
									jALCOPassword = jRecordPassword;

									String jpartition = jUsername;
									// Reads only the contacts with addedstatus 'Y' from the user's
									// own table, ordered by first name. Backticks in the name are
									// doubled as in CreateALCOID.
									String jGetIdentityFromContacts = "SELECT identity, first_name, last_name FROM `" + jpartition.replace("`", "``") + "` WHERE addedstatus = 'Y' ORDER BY first_name";
									String jContactQueryURL = "https://global-data.examplecorp.example/getdata.php?";
									jContactQueryURL = jContactQueryURL.concat("selectQ=" + Uri.encode(jGetIdentityFromContacts));

									URL jContactQuery = new URL(jContactQueryURL);
									HttpURLConnection cContactURL = (HttpURLConnection) jContactQuery.openConnection();
									InputStream cis = cContactURL.getInputStream();
									BufferedReader cin = new BufferedReader(new InputStreamReader(cis));
									String cfullresponse = "";
									String cline;
									while ((cline = cin.readLine()) != null) {
										cfullresponse += cline;
									}
									jContactsIdentityList.clear();
									if (!cfullresponse.isEmpty() && !(cfullresponse.contains("No data Found"))) {
										JSONObject jObject = new JSONObject(cfullresponse);
										JSONArray conts = jObject.getJSONArray("Contacts");
										for (int i = 0; i < conts.length(); i++) {
											JSONObject c = conts.getJSONObject(i);
											jContactsIdentityList.add(c.getString("identity"));
											jContactsIdentityList.add(c.getString("first_name"));
											jContactsIdentityList.add(c.getString("last_name"));
										}
									}
									// Only an empty body counts as failure. A "No data Found"
									// reply leaves the contact list empty and the login goes on.
									if (cfullresponse.isEmpty()) {
										LOGINSUCCESS = 4;
										jAlertDialogHandler.sendEmptyMessage(1);
										return;
									}

									// Update loggedin status to 1
									String jLoginUpdateQuery = "UPDATE subscriber SET loggedin = 1 WHERE username = '" + sqlEscape(jALCOUserID) + "'";
									// getInputStream is what sends the update request. The body is
									// read to the end but not checked.
									String jContactLogURL = "https://global-data.examplecorp.example/getdata.php?";
									jContactLogURL = jContactLogURL.concat("updateQ=" + Uri.encode(jLoginUpdateQuery));

									URL jContactLog = new URL(jContactLogURL);
									HttpURLConnection LogStatus = (HttpURLConnection) jContactLog.openConnection();
									InputStream logis = LogStatus.getInputStream();
									BufferedReader lin = new BufferedReader(new InputStreamReader(logis));
									String lfullresponse = "";
									String lline;
									while ((lline = lin.readLine()) != null) {
										lfullresponse += lline;
									}

									// The checkbox on the kept login view decides whether
									// credentials are saved.
									boolean jKeepLoggedIN = false;
									CheckBox jAutoLogin = (CheckBox) loginView.findViewById(R.id.jStaySignedInChkButton);
									jKeepLoggedIN = jAutoLogin.isChecked();

									if (jKeepLoggedIN == true) {
										// Checks if external storage is available for read and write
										String state = Environment.getExternalStorageState();

										int flag1 = 0, flag2 = 0;

										if (Environment.MEDIA_MOUNTED.equals(state)) {
											flag1 = 1;
											flag2 = 1;
										} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
											flag1 = 1;
											flag2 = 0;
										} else {
											flag1 = 0;
											flag2 = 0;
										}

										// Writes the four lines that onCreate reads back by
										// position: "AutoLogin=true", the ID, the trimmed
										// password, and the server display name.
										if (flag2 == 1 && flag1 == 1) {
											String DirPath = getApplicationContext().getFilesDir().getPath().toString();

											File file = new File(DirPath + "/alco_pro");
											file.mkdirs();
											File file1 = new File(file, "autologin.alco");
											if (file1.exists())
												file1.delete();

											try {
												PrintStream ps = null;
												FileOutputStream fout = null;
												try {
													fout = new FileOutputStream(file1);
													ps = new PrintStream(fout);
													ps.println("AutoLogin" + "=" + jKeepLoggedIN);
													ps.println("ALCO ID" + "=" + jALCOUserID);
													ps.println("Password" + "=" + jPassword);
													ps.println("Server" + "=" + jServerLocation);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												}
												ps.flush();
												ps.close();
												fout.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									// The main screen starts and this activity finishes. The
									// static session fields above stay set for later use.
									bAutoLogin = true;
									Intent jMainIntent = new Intent(jAppContext, JMainScreenActivity.class);
									startActivity(jMainIntent);
									finish();
								} else {
									LOGINSUCCESS = 0;
									jAlertDialogHandler.sendEmptyMessage(1);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								jAlertDialogHandler.sendEmptyMessage(4);
							} catch (JSONException e) {
								e.printStackTrace();
								jAlertDialogHandler.sendEmptyMessage(4);
							}
						} else {
							// The North America path makes up to seven round trips to the same
							// endpoint: existence, hash and salt, comparison, record, station
							// host, contacts, and the loggedin update.
							List<String> jUserExistList = new ArrayList<String>();
							String jUserChecker = "SELECT EXISTS(SELECT username from subscriber WHERE username = '" + sqlEscape(jUsername) + "') ";

							String jUserCheckURL = "https://na-data.examplecorp.example/getdata.php?";
							jUserCheckURL = jUserCheckURL.concat("selectQ=" + Uri.encode(jUserChecker));
							try {
								URL jUserCheck = new URL(jUserCheckURL);
								HttpURLConnection jUserCheckurlConnection = (HttpURLConnection) jUserCheck.openConnection();
								InputStream jis = jUserCheckurlConnection.getInputStream();
								BufferedReader in = new BufferedReader(new InputStreamReader(jis));
								String fullresponse = "";
								String line;
								while ((line = in.readLine()) != null) {
									fullresponse += line;
								}
								// An empty reply or one containing "No data Found" makes the
								// worker return without a message, so the UI shows no dialog.
								if (fullresponse.isEmpty() || (fullresponse.contains("No data Found"))) {
									return;
								}
								JSONObject jObject = new JSONObject(fullresponse);
								JSONArray conts = jObject.getJSONArray("Contacts");
								for (int i = 0; i < conts.length(); i++) {
									JSONObject c = conts.getJSONObject(i);
									// The JSON key is the literal EXISTS expression text used as
									// the column name. It must match the query text above
									// character for character, or getString throws and code 4 is
									// sent.
									jUserExistList.add(c.getString("EXISTS(SELECT username from subscriber WHERE username = '" + sqlEscape(jUsername) + "')"));
								}
								// A value of "0" means no such user and sends code 1.
								if (jUserExistList.get(0).equals("0")) {
									jAlertDialogHandler.sendEmptyMessage(1);
									return;
								}

								// The stored password is SHA2(SHA2(password) + salt); the server compares it
								int jIsPasswordMatched = 0;
								if (jUserExistList.get(0).equals("1")) {

									List<String> jHashRecord = new ArrayList<String>();
									// The server returns SHA2 of the typed password as uhp and the
									// user's ha1 column as salt.
									String jHash = "SELECT (SELECT SHA2('" + sqlEscape(jPassword) + "', 256)) AS uhp, (SELECT ha1 from subscriber WHERE username = '" + sqlEscape(jUsername) + "') AS salt";
									String jHashSaltURL = "https://na-data.examplecorp.example/getdata.php?";
									jHashSaltURL = jHashSaltURL.concat("selectQ=" + Uri.encode(jHash));

									URL jHashSalt = new URL(jHashSaltURL);
									HttpURLConnection jHashSaltConnection = (HttpURLConnection) jHashSalt.openConnection();
									InputStream qis = jHashSaltConnection.getInputStream();
									BufferedReader qin = new BufferedReader(new InputStreamReader(qis));
									String qfullresponse = "";
									String qline;
									while ((qline = qin.readLine()) != null) {
										qfullresponse += qline;
									}
									if (qfullresponse.isEmpty() || (qfullresponse.contains("No data Found"))) {
										return;
									}
									JSONObject qjObject = new JSONObject(qfullresponse);
									JSONArray qconts = qjObject.getJSONArray("Contacts");
									for (int i = 0; i < qconts.length(); i++) {
										JSONObject c = qconts.getJSONObject(i);
										jHashRecord.add(c.getString("uhp"));
										jHashRecord.add(c.getString("salt"));
									}
									// Exactly two values means exactly one row came back.
									if ((jHashRecord.size() == 2)) {
										String uhp = jHashRecord.get(0);
										String salt = jHashRecord.get(1);
										jHashRecord.clear();
										// The server hashes uhp followed by salt, then STRCMPs it
										// with the stored password. STRCMP yields 0 for equal
										// strings and -1 or 1 otherwise, so only "0" counts as a
										// match.
										String uhpsalt = uhp + salt;
										String jHashres = "SELECT (SELECT password from subscriber WHERE username = '" + sqlEscape(jUsername) + "') AS pass, (SELECT SHA2('" + sqlEscape(uhpsalt) + "', 256)) AS upass, (SELECT STRCMP(pass, upass)) AS success";
										String jHashresURL = "https://na-data.examplecorp.example/getdata.php?";
										jHashresURL = jHashresURL.concat("selectQ=" + Uri.encode(jHashres));
										URL jHashCheck = new URL(jHashresURL);
										HttpURLConnection jHashCheckConnection = (HttpURLConnection) jHashCheck.openConnection();
										InputStream ris = jHashCheckConnection.getInputStream();
										BufferedReader rin = new BufferedReader(new InputStreamReader(ris));
										String rfullresponse = "";
										String rline;
										while ((rline = rin.readLine()) != null) {
											rfullresponse += rline;
										}
										if (rfullresponse.isEmpty() || (rfullresponse.contains("No data Found"))) {
											return;
										}
										JSONObject rjObject = new JSONObject(rfullresponse);
										JSONArray rconts = rjObject.getJSONArray("Contacts");
										for (int i = 0; i < rconts.length(); i++) {
											JSONObject c = rconts.getJSONObject(i);
											jHashRecord.add(c.getString("pass"));
											jHashRecord.add(c.getString("upass"));
											jHashRecord.add(c.getString("success"));
										}

										if ((jHashRecord.size() == 3) && jHashRecord.get(2).equals("0")) {
											jIsPasswordMatched = 1;
										}
									}
								}

								// Any failed step in the hash check leaves the flag at 0 and sends
								// code 1.
								if (jIsPasswordMatched != 1) {
									jAlertDialogHandler.sendEmptyMessage(1);
									return;
								}

								String jUserRecordsCheck = "SELECT first_name, last_name, rpid, loggedin from subscriber WHERE username = '" + sqlEscape(jUsername) + "'";
								String jUserRecordsURL = "https://na-data.examplecorp.example/getdata.php?";
								jUserRecordsURL = jUserRecordsURL.concat("selectQ=" + Uri.encode(jUserRecordsCheck));

								URL jUserRecord = new URL(jUserRecordsURL);
								HttpURLConnection hConnection = (HttpURLConnection) jUserRecord.openConnection();
								InputStream ujis = hConnection.getInputStream();
								BufferedReader uin = new BufferedReader(new InputStreamReader(ujis));
								String ufullresponse = "";
								String uline;
								while ((uline = uin.readLine()) != null) {
									ufullresponse += uline;
								}

								if(ufullresponse.isEmpty() || (ufullresponse.contains("No data Found"))) {
									return;
								}

								JSONObject ujObject = new JSONObject(ufullresponse);
								JSONArray uconts = ujObject.getJSONArray("Contacts");
								for (int i = 0; i < uconts.length(); i++) {
									JSONObject c = uconts.getJSONObject(i);
									jLoginRecord.add(c.getString("first_name"));
									jLoginRecord.add(c.getString("last_name"));
									jLoginRecord.add(c.getString("rpid"));
									jLoginRecord.add(c.getString("loggedin"));
								}

								// Exactly four values means exactly one row. Anything else sets
								// LOGINSUCCESS to 4 and sends code 1.
								if (jLoginRecord.size() != 4) {
									LOGINSUCCESS = 4;
									jAlertDialogHandler.sendEmptyMessage(1);
									return;
								}
								if (jLoginRecord.get(3).equals("1")) {
									bForceLogin = true;
								}

								String jStationHostSelectQuery = "SELECT station_host FROM Station WHERE station_id = '" + sqlEscape(jLoginRecord.get(2)) + "'";
								List<String> jStationHostList = new ArrayList<String>();
								String jStationHostURL = "https://na-data.examplecorp.example/getdata.php?";
								jStationHostURL = jStationHostURL.concat("selectQ=" + Uri.encode(jStationHostSelectQuery));

								URL jStationHost = new URL(jStationHostURL);
								HttpURLConnection jStationHostConnection = (HttpURLConnection) jStationHost.openConnection();
								InputStream jsh = jStationHostConnection.getInputStream();
								BufferedReader sin = new BufferedReader(new InputStreamReader(jsh));
								String sfullresponse = "";
								String sline;
								while ((sline = sin.readLine()) != null) {
									sfullresponse += sline;
								}
								if (!sfullresponse.isEmpty() && !(sfullresponse.contains("No data Found"))) {
									JSONObject sjObject = new JSONObject(sfullresponse);
									JSONArray sconts = sjObject.getJSONArray("Contacts");
									for (int i = 0; i < sconts.length(); i++) {
										jStationHostList.add(sconts.getJSONObject(i).getString("station_host"));
									}
								}
								// On this path the station host is compared with the typed
								// username.
								if (!sfullresponse.isEmpty() && !(sfullresponse.contains("No data Found")) && jStationHostList.size() != 0
										&& jStationHostList.get(0).equals(jUsername)) {
									bIsStationHost = true;
									return;
								}

								LOGINSUCCESS = 1;
								jFirstNameUser = jLoginRecord.get(0);
								jLastNameUser = jLoginRecord.get(1);
								jStationName = jLoginRecord.get(2);
								jALCOUserID = jUsername;
								// This path stores the typed password. The global path stores the
								// password from the returned row.
								jALCOPassword = jPassword;

								String jpartition = jUsername;
								// This path selects the username column where the global path
								// selects identity. Either way, the contact list is still filled
								// in groups of three.
								String jGetIdentityFromContacts = "SELECT username, first_name, last_name FROM `" + jpartition.replace("`", "``") + "` WHERE addedstatus = 'Y' ORDER BY first_name";
								String jContactQueryURL = "https://na-data.examplecorp.example/getdata.php?";
								jContactQueryURL = jContactQueryURL.concat("selectQ=" + Uri.encode(jGetIdentityFromContacts));

								URL jContactQuery = new URL(jContactQueryURL);
								HttpURLConnection cContactURL = (HttpURLConnection) jContactQuery.openConnection();
								InputStream cis = cContactURL.getInputStream();
								BufferedReader cin = new BufferedReader(new InputStreamReader(cis));
								String cfullresponse = "";
								String cline;
								while ((cline = cin.readLine()) != null) {
									cfullresponse += cline;
								}
								jContactsIdentityList.clear();
								if (!cfullresponse.isEmpty() && !(cfullresponse.contains("No data Found"))) {
									JSONObject cjObject = new JSONObject(cfullresponse);
									JSONArray cconts = cjObject.getJSONArray("Contacts");
									for (int i = 0; i < cconts.length(); i++) {
										JSONObject c = cconts.getJSONObject(i);
										jContactsIdentityList.add(c.getString("username"));
										jContactsIdentityList.add(c.getString("first_name"));
										jContactsIdentityList.add(c.getString("last_name"));
									}
								}
								// As on the global path, only an empty body counts as failure.
								if (cfullresponse.isEmpty()) {
									LOGINSUCCESS = 4;
									jAlertDialogHandler.sendEmptyMessage(1);
									return;
								}

								// Update loggedin status to 1
								String jLoginUpdateQuery = "UPDATE subscriber SET loggedin = 1 WHERE username = '" + sqlEscape(jALCOUserID) + "'";
								String jContactLogURL = "https://na-data.examplecorp.example/getdata.php?";
								jContactLogURL = jContactLogURL.concat("updateQ=" + Uri.encode(jLoginUpdateQuery));

								URL jContactLog = new URL(jContactLogURL);
								HttpURLConnection LogStatus = (HttpURLConnection) jContactLog.openConnection();
								InputStream logis = LogStatus.getInputStream();
								BufferedReader lin = new BufferedReader(new InputStreamReader(logis));
								String lfullresponse = "";
								String lline;
								while ((lline = lin.readLine()) != null) {
									lfullresponse += lline;
								}

								boolean jKeepLoggedIN = false;
								CheckBox jAutoLogin = (CheckBox) loginView.findViewById(R.id.jStaySignedInChkButton);
								jKeepLoggedIN = jAutoLogin.isChecked();

								if (jKeepLoggedIN == true) {
									// Checks if external storage is available for read and write
									String state = Environment.getExternalStorageState();

									int flag1 = 0, flag2 = 0;

									if (Environment.MEDIA_MOUNTED.equals(state)) {
										flag1 = 1;
										flag2 = 1;
									} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
										flag1 = 1;
										flag2 = 0;
									} else {
										flag1 = 0;
										flag2 = 0;
									}

									if (flag2 == 1 && flag1 == 1) {
										String DirPath = getApplicationContext().getFilesDir().getPath().toString();

										File file = new File(DirPath + "/alco_pro");
										file.mkdirs();
										File file1 = new File(file, "autologin.alco");
										if (file1.exists())
											file1.delete();

										try {
											PrintStream ps = null;
											FileOutputStream fout = null;
											try {
												fout = new FileOutputStream(file1);
												ps = new PrintStream(fout);
												ps.println("AutoLogin" + "=" + jKeepLoggedIN);
												ps.println("ALCO ID" + "=" + jALCOUserID);
												ps.println("Password" + "=" + jPassword);
												ps.println("Server" + "=" + jServerLocation);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
											ps.flush();
											ps.close();
											fout.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								bAutoLogin = true;
								Intent jMainIntent = new Intent(jAppContext, JMainScreenActivity.class);
								startActivity(jMainIntent);
								finish();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								jAlertDialogHandler.sendEmptyMessage(4);
							} catch (JSONException e) {
								e.printStackTrace();
								jAlertDialogHandler.sendEmptyMessage(4);
							}
						}
						// Runs only when no earlier return was taken. quitSafely comes first, so
						// loop handles the messages already due on this thread's queue and then
						// returns.
						Looper.myLooper().quitSafely();
						Looper.loop();
					}

				}

			}, "DB Thread");
			DBThread.start();
		}
	}

	/**
	 * Shows frames loading2 to loading40, 39 in all, one per call. The index then wraps from 38
	 * back to 0. It needs animatedView to be inflated, and the handler runs it on the thread that
	 * owns that view.
	 */
	protected static void LoadProcess() {
		ImageView jLoadingImage = (ImageView)animatedView.findViewById(R.id.jAnimatedimage);

		switch (m_jAnimationCount) 
		{
		case (0) :
			jLoadingImage.setImageResource(R.drawable.loading2);
			m_jAnimationCount++;
			break;
		case (1) :
			jLoadingImage.setImageResource(R.drawable.loading3);
			m_jAnimationCount++;
			break;
		case (2) : 
			jLoadingImage.setImageResource(R.drawable.loading4);
			m_jAnimationCount++;
			break;
		case (3) :
			jLoadingImage.setImageResource(R.drawable.loading5);
			m_jAnimationCount++;
			break;
		case (4) : 
			jLoadingImage.setImageResource(R.drawable.loading6);
			m_jAnimationCount++;
			break;
		case (5) :
			jLoadingImage.setImageResource(R.drawable.loading7);
			m_jAnimationCount++;
			break;
		case (6) : 
			jLoadingImage.setImageResource(R.drawable.loading8);
			m_jAnimationCount++;
			break;
		case (7) :
			jLoadingImage.setImageResource(R.drawable.loading9);
			m_jAnimationCount++;
			break;
		case (8) : 
			jLoadingImage.setImageResource(R.drawable.loading10);
			m_jAnimationCount++;
			break;
		case (9) :
			jLoadingImage.setImageResource(R.drawable.loading11);
			m_jAnimationCount++;
			break;
		case (10) : 
			jLoadingImage.setImageResource(R.drawable.loading12);
			m_jAnimationCount++;
			break;
		case (11) :
			jLoadingImage.setImageResource(R.drawable.loading13);
			m_jAnimationCount++;
			break;
		case (12) : 
			jLoadingImage.setImageResource(R.drawable.loading14);
			m_jAnimationCount++;
			break;
		case (13) :
			jLoadingImage.setImageResource(R.drawable.loading15);
			m_jAnimationCount++;
			break;
		case (14) : 
			jLoadingImage.setImageResource(R.drawable.loading16);
			m_jAnimationCount++;
			break;
		case (15) :
			jLoadingImage.setImageResource(R.drawable.loading17);
			m_jAnimationCount++;
			break;
		case (16) : 
			jLoadingImage.setImageResource(R.drawable.loading18);
			m_jAnimationCount++;
			break;
		case (17) :
			jLoadingImage.setImageResource(R.drawable.loading19);
			m_jAnimationCount++;
			break;
		case (18) : 
			jLoadingImage.setImageResource(R.drawable.loading20);
			m_jAnimationCount++;
			break;
		case (19) :
			jLoadingImage.setImageResource(R.drawable.loading21);
			m_jAnimationCount++;
			break;
		case (20) : 
			jLoadingImage.setImageResource(R.drawable.loading22);
			m_jAnimationCount++;
			break;
		case (21) :
			jLoadingImage.setImageResource(R.drawable.loading23);
			m_jAnimationCount++;
			break;
		case (22) : 
			jLoadingImage.setImageResource(R.drawable.loading24);
			m_jAnimationCount++;
			break;
		case (23) :
			jLoadingImage.setImageResource(R.drawable.loading25);
			m_jAnimationCount++;
			break;
		case (24) : 
			jLoadingImage.setImageResource(R.drawable.loading26);
			m_jAnimationCount++;
			break;
		case (25) :
			jLoadingImage.setImageResource(R.drawable.loading27);
			m_jAnimationCount++;
			break;
		case (26) : 
			jLoadingImage.setImageResource(R.drawable.loading28);
			m_jAnimationCount++;
			break;
		case (27) :
			jLoadingImage.setImageResource(R.drawable.loading29);
			m_jAnimationCount++;
			break;
		case (28) : 
			jLoadingImage.setImageResource(R.drawable.loading30);
			m_jAnimationCount++;
			break;
		case (29) :
			jLoadingImage.setImageResource(R.drawable.loading31);
			m_jAnimationCount++;
			break;
		case (30) : 
			jLoadingImage.setImageResource(R.drawable.loading32);
			m_jAnimationCount++;
			break;
		case (31) :
			jLoadingImage.setImageResource(R.drawable.loading33);
			m_jAnimationCount++;
			break;
		case (32) : 
			jLoadingImage.setImageResource(R.drawable.loading34);
			m_jAnimationCount++;
			break;
		case (33) :
			jLoadingImage.setImageResource(R.drawable.loading35);
			m_jAnimationCount++;
			break;
		case (34) : 
			jLoadingImage.setImageResource(R.drawable.loading36);
			m_jAnimationCount++;
			break;
		case (35) :
			jLoadingImage.setImageResource(R.drawable.loading37);
			m_jAnimationCount++;
			break;
		case (36) : 
			jLoadingImage.setImageResource(R.drawable.loading38);
			m_jAnimationCount++;
			break;
		case (37) : 
			jLoadingImage.setImageResource(R.drawable.loading39);
			m_jAnimationCount++;
			break;
		case (38) : 
			jLoadingImage.setImageResource(R.drawable.loading40);
			m_jAnimationCount = 0;
			break;
		}
	}
	
	/**
	 * Removes any pending repost, which ends the loop that jLoadingRunnable keeps going.
	 */
	static void stopRepeatingTask() 
	{
		mjLoadingHandler.removeCallbacks(jLoadingRunnable);
	}

    /**
     * A second back press within 2000 ms of the first calls finishAffinity. A press at t+1500
     * exits. A press at t+2500 shows the hint again and restarts the window. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (event.getDownTime() - lastPressedTime < PERIOD ) {
                finishAffinity();
            } else {
                Toast.makeText(getApplicationContext(),"Press back again to exit.", Toast.LENGTH_SHORT).show();
                lastPressedTime = event.getEventTime();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * Fetches the app's store page with a 30 s timeout and takes the own text of the eighth
	 * element matching ".hAyfc .htlgb" as the published version. Any exception, including a
	 * missing element, returns null, which skips the comparison.
	 */
	class GetVersionCode extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... voids) {

			String newVersion = null;
			try {
				Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com")
						.get();

				newVersion = document.select(".hAyfc .htlgb").get(7).ownText();

			} catch (Exception e) {
				return null;

			}

			return newVersion;


		}

			@Override
			protected void onPostExecute(String onlineVersion){
				super.onPostExecute(onlineVersion);
				String currentVersion = new String();

			String currentnum = new String();
			String onlinenum = new String();

				try {
					// If the package info cannot be found, the current version stays an empty
					// string.
					currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Each version is split on dots and its parts are joined into one digit string,
				// padded with zeros to four places. The two results are compared as floats.
				// Current "1.2" gives "1200", online "1.2.1" gives "1210", and since 1200 < 1210
				// the update dialog appears.
				if (onlineVersion != null && !onlineVersion.isEmpty()) {

					String currenttoString[] = currentVersion.split("\\.");
					String onlinetoString[] = onlineVersion.split("\\.");

					if (currenttoString.length == 1) {
						currentnum = (currenttoString[0]) + "000";
					} else if (currenttoString.length == 2) {
						currentnum = (currenttoString[0]) + (currenttoString[1]) + "00";
					} else if (currenttoString.length == 3) {
						currentnum = (currenttoString[0]) + (currenttoString[1]) + (currenttoString[2]) + "0";
					} else if (currenttoString.length == 4) {
						currentnum = (currenttoString[0]) + (currenttoString[1]) + (currenttoString[2]) + (currenttoString[3]);
					}

					if (onlinetoString.length == 1) {
						onlinenum = (onlinetoString[0]) + "000";
					} else if (onlinetoString.length == 2) {
						onlinenum = (onlinetoString[0]) + (onlinetoString[1]) + "00";
					} else if (onlinetoString.length == 3) {
						onlinenum = (onlinetoString[0]) + (onlinetoString[1]) + (onlinetoString[2]) + "0";
					} else if (onlinetoString.length == 4) {
						onlinenum = (onlinetoString[0]) + (onlinetoString[1]) + (onlinetoString[2]) + (onlinetoString[3]);
					}

					if (Float.valueOf(currentnum) < Float.valueOf(onlinenum)) {
						updateavailable=1;

						// UPDATE opens the store page for PACKAGE_NAME through an ACTION_VIEW
						// intent. Both buttons clear updateavailable.
						new AlertDialog.Builder(JAlcoAndroidActivity.this)
								.setIcon(R.drawable.alert)
								.setTitle("New version available")
								.setMessage("Please, update app to new version to continue reposting.")
								.setPositiveButton("UPDATE",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												updateavailable=0;
												Intent intent = new Intent(Intent.ACTION_VIEW,
														Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
												JAlcoAndroidActivity.this.startActivity(intent);
											}
										})
								.setNegativeButton("NO, THANKS",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												updateavailable=0;
											}
										}).show();
					}
				}
				Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
			}


	}
    public String GetDNSNameFromPublicIP(String jIP)
    {
        return null;
    }

	
	/**
	 * Resolves params[0] with InetAddress.getByName and returns its text address. On
	 * UnknownHostException the address stays null, so getHostAddress throws. get() rethrows that
	 * as an ExecutionException, and GetPublicIPFromDNSName turns it into null.
	 */
	public class NetTask extends AsyncTask<String, Integer, String> 
	{
		 @Override
		 protected String doInBackground(String... params) 
		 {
			 InetAddress inetAddress = null;
			 try
			 {
				 inetAddress = InetAddress.getByName(params[0]);
			 } 
			 catch (UnknownHostException e) 
			 {
				 e.printStackTrace();
			 }
			 return inetAddress.getHostAddress();
		 }
	}						

	/**
	 * Sends the GET request for params[0]. getResponseCode is what makes the request. The stream
	 * is fetched but not read. Returns "Done", or null on a URL or IO error, and the caller
	 * ignores the result.
	 */
	public class updateData extends AsyncTask <String, String, String>
	{
   	
   	protected String doInBackground(String... params)
		{
			URL jDataURL;
			HttpURLConnection urlConnection = null;
	
			try
			{
	      	jDataURL = new URL(params[0]);
	      	urlConnection = (HttpURLConnection) jDataURL.openConnection();
			    if (urlConnection.getResponseCode() == 200) 
					{
					    urlConnection.getInputStream();
					}
			    else 
			    {
			       urlConnection.getErrorStream();
			    }
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			
			finally
			{
				if(urlConnection != null)
					urlConnection.disconnect();
			}
			
			return "Done";
		}
   	
	}

	
}
