/*
 * Builds the app's main tabbed screen. onCreate stores the activity and a root path in static
 * fields, inflates the recorder and call views, fills the call view's phonebook table from the
 * login screen's contact list, and adds three tabs. The recorder view's buttons open the playlist
 * screen or a playlist file picker, and onActivityResult reports the picker's result as a toast.
 * The options menu opens a change-password dialog. Its Change button runs ChangePasswordTask off
 * the main thread, and the task sends SQL text as URL parameters to one of two HTTP endpoints,
 * chosen by JAlcoAndroidActivity.ServerType, then reports the outcome in an alert.
 */
package atc.alcopro.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMainScreenActivity extends TabActivity
{
	/**
	 * Set in onCreate and used by ChangePasswordTask.onPostExecute to build its alerts, so it must
	 * be set before any task finishes.
	 */
	public static Context jAppContext = null;
	/**
	 * Null until onCreate runs. It is then the app's private files directory plus /alco_pro; the
	 * playlist test creates its .pla files under it.
	 */
	public static String jRootDirGlobal = null;
	/**
	 * Static so code outside the activity can reach the inflated views, as the playlist test does
	 * with the recorder view's button.
	 */
	public static View recorderTabView = null;
	public static View callTabView = null;
	private static int jSTUNServerPort;

	// Kept for the SIP engine, which is not part of this project
	public static void SetSTUNServerPort(int jPort)
	{
		jSTUNServerPort = jPort;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		jAppContext = this;
		jRootDirGlobal = getFilesDir().getPath() + "/alco_pro";

		LayoutInflater inflater = getLayoutInflater();
		recorderTabView = inflater.inflate(R.layout.recordertab, null);
		// The preview button starts the playlist screen directly; no result is expected from it.
		recorderTabView.findViewById(R.id.jReportPreviewBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(jAppContext, JPlaylistActivity.class));
			}
		});
		recorderTabView.findViewById(R.id.jPlaylistBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Request code 0; onActivityResult does not look at the code, so every result
				// reaching this activity is treated as a playlist pick.
				startActivityForResult(new Intent(jAppContext, JPlaylistFileDialog.class), 0);
			}
		});

		callTabView = inflater.inflate(R.layout.calltab, null);
		TableLayout jTableLayout = (TableLayout)callTabView.findViewById(R.id.jPhonebookTableLayout);
		List<String> jContacts = JAlcoAndroidActivity.jContactsIdentityList;
		// The contact list is read as flat triples: entries i+1 and i+2 are shown as first and
		// last name, and entry i is not displayed. The bound i + 2 < size drops an incomplete
		// tail, so a list of 7 entries yields rows for i = 0 and i = 3, and entry 6 is ignored.
		for (int i = 0; i + 2 < jContacts.size(); i += 3)
		{
			TableRow jRow = new TableRow(this);
			TextView jFirstName = new TextView(this);
			jFirstName.setText(jContacts.get(i + 1));
			TextView jLastName = new TextView(this);
			jLastName.setText(jContacts.get(i + 2));
			// Each row gets four cells: the two name labels, an empty view, and a view set to GONE
			// so it takes no space.
			View jHiddenCell = new View(this);
			jHiddenCell.setVisibility(View.GONE);
			jRow.addView(jFirstName);
			jRow.addView(jLastName);
			jRow.addView(new View(this));
			jRow.addView(jHiddenCell);
			jTableLayout.addView(jRow);
		}

		TabHost jTabHost = getTabHost();
		// Each tab hosts its own activity through an Intent; the tags Tab1 to Tab3 identify the
		// tabs, and the indicators are the visible labels.
		jTabHost.addTab(jTabHost.newTabSpec("Tab1").setIndicator("Recorder").setContent(new Intent(this, Tab1Activity.class)));
		jTabHost.addTab(jTabHost.newTabSpec("Tab2").setIndicator("Call").setContent(new Intent(this, Tab2Activity.class)));
		jTabHost.addTab(jTabHost.newTabSpec("Tab3").setIndicator("Tab3").setContent(new Intent(this, Tab3Activity.class)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A missing result intent becomes an empty string, which the check below treats as no
		// selection.
		String jPlaylist = data == null ? "" : data.getStringExtra("SelectedFile");
		if (resultCode == RESULT_OK && !jPlaylist.equals(""))
		{
			// Only the file name is shown, so a pick of <root>/a.pla gives the toast "Playlist:
			// a.pla".
			Toast.makeText(this, "Playlist: " + new File(jPlaylist).getName(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Only one item is added; onOptionsItemSelected does not check which item was chosen, so
		// any selection opens the dialog.
		menu.add("Change Password");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// A new dialog is built on each selection. It is final so the button listeners can capture
		// it.
		final Dialog jChangePasswordDialog = new Dialog(this);
		jChangePasswordDialog.setTitle("Change Password");
		jChangePasswordDialog.setContentView(R.layout.changepassword);
		jChangePasswordDialog.findViewById(R.id.jChangeBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A fresh task is created per click because an AsyncTask instance can execute only
				// once. The dialog is passed so the task can read its fields and dismiss it.
				new ChangePasswordTask(JMainScreenActivity.this, jChangePasswordDialog).execute();
			}
		});
		jChangePasswordDialog.findViewById(R.id.jCloseBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				jChangePasswordDialog.dismiss();
			}
		});
		jChangePasswordDialog.show();
		return true;
	}

	/**
	 * Static nested class, so it holds no implicit reference to the outer activity; its dialog is
	 * passed in explicitly.
	 */
	static class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The three entries are copied from the dialog in onPreExecute on the UI thread, so
		 * doInBackground never touches views.
		 */
		private String jCurrPassString;
		private String jNewPassString;
		private String jRePassString;
		final JMainScreenActivity activity;
		final Dialog changePasswordDialog;

		ChangePasswordTask(JMainScreenActivity activity, Dialog changePasswordDialog){
			this.activity = activity;
			this.changePasswordDialog = changePasswordDialog;
		}

		// Escapes a value for use inside a single-quoted SQL string literal
		static String sqlEscape(Object value) {
			// String.valueOf turns a null argument into the text "null". Each backslash and each
			// single quote is doubled, so O'Ma\ker becomes O''Ma\\ker.
			String text = String.valueOf(value);
			return text.replace("\\", "\\\\").replace("'", "''");
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, which is why the EditText contents are
			// read here.
			EditText jCurrPasswordEditText = (EditText) changePasswordDialog.findViewById(R.id.jCurrPasswordEditText);
			EditText jNewPasswordEditText = (EditText) changePasswordDialog.findViewById(R.id.jNewPasswordEditText);
			EditText jRePasswordEditText = (EditText) changePasswordDialog.findViewById(R.id.jRePasswordEditText);
			jCurrPassString = jCurrPasswordEditText.getText().toString();
			jNewPassString = jNewPasswordEditText.getText().toString();
			jRePassString = jRePasswordEditText.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			String SQLSelectQuery;
			String SQLUpdateQuery;
			InputStream is;
			BufferedReader rd;
			HttpURLConnection conn;
			URL jURL;
			// Any empty field ends the task with false, and no request is sent.
			if (!this.jCurrPassString.equals("") && !this.jNewPassString.equals("") && !this.jRePassString.equals("")) {
				if (!this.jNewPassString.equals(this.jRePassString)) {
					return false;
				} else if (this.jNewPassString.length() <= 4 || this.jNewPassString.length() > 25) {
					return false;
				} else {
					try {
						List<String> DbParam = new ArrayList<>();
						// ServerType 1 uses the second endpoint and salted hashes; every other
						// value uses the first endpoint and compares the plain stored password.
						if (JAlcoAndroidActivity.ServerType != 1) {
							SQLSelectQuery = "SELECT password FROM subscriber WHERE username = '" + sqlEscape(JAlcoAndroidActivity.jALCOUserID) + "'";
						} else {
							// For ServerType 1 the server computes SHA2-256 of the typed current
							// password as uhp, and returns the user's ha1 column as salt.
							SQLSelectQuery = "SELECT (SELECT SHA2('" + sqlEscape(this.jCurrPassString) + "', 256)) AS uhp,"
									+ " (SELECT ha1 from subscriber WHERE username = '" + sqlEscape(JAlcoAndroidActivity.jALCOUserID) + "') AS salt";
						}
						if (JAlcoAndroidActivity.ServerType != 1) {
							// The whole SQL text is URL-encoded into the selectQ parameter.
							jURL = new URL("https://db-one.example/getdata.php?selectQ=" + Uri.encode(SQLSelectQuery));
						} else {
							jURL = new URL("https://db-two.example/getdata.php?selectQ=" + Uri.encode(SQLSelectQuery));
						}
						conn = (HttpURLConnection) jURL.openConnection();
						is = conn.getInputStream();
						rd = new BufferedReader(new InputStreamReader(is));
						// Reply lines are joined without separators into one string, which is then
						// parsed as JSON.
						String str = "";
						String s = rd.readLine();
						while (true) {
							if (s == null) {
								break;
							}
							str = str + s;
							s = rd.readLine();
						}
						// An empty reply or the "No data Found" marker means there is no matching
						// row, so the change fails.
						if (str.isEmpty() || str.contains("No data Found")) {
							return false;
						}
						if (!str.isEmpty() && !str.contains("No data Found")) {
							// The reply must be an object with a "Contacts" array. A missing key
							// throws JSONException, which the catch below turns into false.
							JSONArray json = new JSONObject(str).getJSONArray("Contacts");
							for(int i = 0; i < json.length(); ++i) {
								JSONObject jsonobject = json.getJSONObject(i);
								if(JAlcoAndroidActivity.ServerType != 1) DbParam.add(jsonobject.getString("password"));
								else {
									DbParam.add(jsonobject.getString("uhp"));
									DbParam.add(jsonobject.getString("salt"));
								}
							}
						}
						// Check the current password against the stored salted hash
						if (JAlcoAndroidActivity.ServerType == 1 && DbParam.size() == 2) {
							// With both uhp and salt present, the server computes SHA2(uhp + salt)
							// and compares it to the stored password with STRCMP, which gives 0 on
							// a match. For example, uhp H and salt salt1 hash 'Hsalt1', matching a
							// row stored as SHA2(CONCAT(SHA2(p), 'salt1')).
							String hashedPass = DbParam.get(0);
							String salt = DbParam.get(1);
							DbParam.clear();
							SQLSelectQuery = "SELECT (SELECT password from subscriber WHERE username = '" + sqlEscape(JAlcoAndroidActivity.jALCOUserID) + "')" +
									" AS pass, (SELECT SHA2('" + sqlEscape(hashedPass + salt) + "', 256)) AS upass, (SELECT STRCMP(pass, upass)) AS success";
							jURL = new URL("https://db-two.example/getdata.php?selectQ=" + Uri.encode(SQLSelectQuery));
							conn = (HttpURLConnection) jURL.openConnection();
							is = conn.getInputStream();
							rd = new BufferedReader(new InputStreamReader(is));
							String str1 = "";
							String s1 = rd.readLine();
							while (true) {
								if (s1 == null) {
									break;
								}
								str1 = str1 + s1;
								s1 = rd.readLine();
							}
							if (str1.isEmpty() || str1.contains("No data Found")) {
								return false;
							} else if (!str1.isEmpty() && !str1.contains("No data Found")) {
								JSONArray json = new JSONObject(str1).getJSONArray("Contacts");
								for (int i = 0; i < json.length(); ++i) {
									JSONObject jsonobject = json.getJSONObject(i);
									DbParam.add(jsonobject.getString("pass"));
									DbParam.add(jsonobject.getString("upass"));
									DbParam.add(jsonobject.getString("success"));
								}
							}
						}
						if (JAlcoAndroidActivity.ServerType != 1) {
							if (DbParam.size() == -1) {
								return true;
							}
						} else if (DbParam.size() != 3 || !DbParam.get(2).equals("0")) {
							return false;
						}
						if (JAlcoAndroidActivity.ServerType != 1) {
							// For the plain scheme, the stored password is compared as text with
							// the typed current password.
							if (!DbParam.get(0).equals(this.jCurrPassString)) {
								return false;
							} else if (this.jCurrPassString.equals(this.jNewPassString) && this.jCurrPassString.equals(this.jRePassString)) {
								return false;
							} else {
								// The update goes through the updateQ parameter. The change counts
								// as successful when the reply is non-empty and lacks the no-data
								// marker.
								SQLUpdateQuery = "UPDATE subscriber SET password = '" + sqlEscape(this.jNewPassString) + "' WHERE username = '" + sqlEscape(JAlcoAndroidActivity.jALCOUserID) + "'";
								jURL = new URL("https://db-one.example/getdata.php?updateQ=" + Uri.encode(SQLUpdateQuery));
								conn = (HttpURLConnection) jURL.openConnection();
								is = conn.getInputStream();
								rd = new BufferedReader(new InputStreamReader(is));
								String str2 = "";
								String s2 = rd.readLine();
								while (true) {
									if (s2 == null) {
										break;
									}
									str2 = str2 + s2;
									s2 = rd.readLine();
								}
								return !str2.isEmpty() && !str2.contains("No data Found");
							}
						}
						else if (this.jCurrPassString.equals(this.jNewPassString) && this.jCurrPassString.equals(this.jRePassString)) {
							return false;
						} else {
							DbParam.clear();
							// The server supplies the SHA2-256 of the new password as hp, and a
							// fresh salt as s. LOWER(HEX(RANDOM_BYTES(32))) gives 64 lowercase hex
							// characters.
							SQLSelectQuery = "SELECT (SELECT SHA2('" + sqlEscape(this.jNewPassString) + "', 256)) AS hp, (SELECT LOWER(HEX(RANDOM_BYTES(32)))) AS s";
							jURL = new URL("https://db-two.example/getdata.php?selectQ=" + Uri.encode(SQLSelectQuery));
							conn = (HttpURLConnection) jURL.openConnection();
							is = conn.getInputStream();
							rd = new BufferedReader(new InputStreamReader(is));
							String str2 = "";
							String s2 = rd.readLine();
							while (true) {
								if (s2 == null) {
									break;
								}
								str2 = str2 + s2;
								s2 = rd.readLine();
							}
							if (str2.isEmpty() || str2.contains("No data Found")) {
								return false;
							}
							else if(!str2.isEmpty() && !str2.contains("No data Found")){
								JSONArray json = new JSONObject(str2).getJSONArray("Contacts");
								for(int i = 0; i < json.length(); ++i) {
									JSONObject jsonobject = json.getJSONObject(i);
									DbParam.add(jsonobject.getString("hp"));
									DbParam.add(jsonobject.getString("s"));
								}
							}
							// Both start empty and are filled only when the hash replies return
							// the expected counts.
							String newHa1 = "";
							String newPass = "";
							// The stored password is SHA2(SHA2(password) + salt)
							if(DbParam.size() == 2) {
								// The new salt becomes the ha1 column, so the next verification at
								// the salted-check query reads it back as salt.
								newHa1 = DbParam.get(1);
								String newUHP = DbParam.get(0);
								String newSALT = DbParam.get(1);
								// Escaped once and reused both in the query and as the reply key,
								// so the two texts match exactly.
								String hashInput = sqlEscape(newUHP + newSALT);

								SQLSelectQuery = "SELECT SHA2('" + hashInput + "', 256)";
								jURL = new URL("https://db-two.example/getdata.php?selectQ=" + Uri.encode(SQLSelectQuery));
								DbParam.clear();
								conn = (HttpURLConnection) jURL.openConnection();
								is = conn.getInputStream();
								rd = new BufferedReader(new InputStreamReader(is));
								String str3 = "";
								String s3 = rd.readLine();
								while (true) {
									if (s3 == null) {
										break;
									}
									str3 = str3 + s3;
									s3 = rd.readLine();
								}
								if (str3.isEmpty() || str3.contains("No data Found")) {
									return false;
								}
								else if(!str3.isEmpty() && !str3.contains("No data Found")){
									JSONArray json1 = new JSONObject(str3).getJSONArray("Contacts");
									for(int i = 0; i < json1.length(); ++i) {
										JSONObject jsonobject = json1.getJSONObject(i);
										// The reply's column is named by the expression text
										// itself, so it is read under the same SHA2('...', 256)
										// string that was sent.
										DbParam.add(jsonobject.getString("SHA2('" + hashInput + "', 256)"));
									}
								}
								if(DbParam.size() == 1) {
									newPass = DbParam.get(0);
								}
							}
							// The new hash and its salt are written in one update, so the stored
							// password and ha1 change together.
							SQLUpdateQuery = "UPDATE subscriber SET password = '" + sqlEscape(newPass) + "', ha1 ='" + sqlEscape(newHa1) + "' WHERE username = '" + sqlEscape(JAlcoAndroidActivity.jALCOUserID) + "'";
							jURL = new URL("https://db-two.example/getdata.php?updateQ=" + Uri.encode(SQLUpdateQuery));
							conn = (HttpURLConnection) jURL.openConnection();
							is = conn.getInputStream();
							rd = new BufferedReader(new InputStreamReader(is));
							String str4 = "";
							String s4 = rd.readLine();
							while (true) {
								if (s4 == null) {
									break;
								}
								str4 = str4 + s4;
								s4 = rd.readLine();
							}
							return !str4.isEmpty() && !str4.contains("No data Found");
						}
					} catch (MalformedURLException e) {
						// Malformed URLs, network errors and unparsable replies are all printed
						// and reported as false, so the user sees the "not changed" alert.
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. Both outcomes show an alert built from the static
			// jAppContext.
			if (result) {
				AlertDialog alertDialog = new AlertDialog.Builder(JMainScreenActivity.jAppContext).create();
				alertDialog.setTitle("Information");
				alertDialog.setMessage("Password changed successfully.");
				alertDialog.setIcon(R.drawable.aboutalcoicon);
				alertDialog.show();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(JMainScreenActivity.jAppContext).create();
				alertDialog.setTitle("Information");
				alertDialog.setMessage("Password not changed. Please try again.");
				alertDialog.setIcon(R.drawable.aboutalcoicon);
				alertDialog.show();
			}
			// The change dialog is dismissed whatever the result.
			changePasswordDialog.dismiss();
		}
	}
}
