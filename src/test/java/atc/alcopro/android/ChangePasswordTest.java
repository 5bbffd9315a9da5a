/*
 * Tests ChangePasswordTask through the main screen's menu for both server kinds, checking the
 * alert text and the stored subscriber row. MainScreen fills the login form, then starts
 * JMainScreenActivity with the intent that SignIn returns. Change opens menu item 0, types the
 * same new password into both new-password fields, presses Change and waits for a different alert
 * to appear.
 */
package atc.alcopro.android;

import static atc.alcopro.android.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest
{
	private JMainScreenActivity MainScreen(int jServer, String jUser, String jPassword)
	{
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(jServer, jUser, jPassword);
		return Robolectric.buildActivity(JMainScreenActivity.class, SignIn(jLogin)).setup().get();
	}

	// Opens the menu's dialog, fills it, presses Change and gives the message that the task shows
	private String Change(JMainScreenActivity jScreen, String jCurrent, String jNew)
	{
		AlertDialog jBefore = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(jScreen).clickMenuItem(0);
		Dialog jDialog = ShadowDialog.getLatestDialog();
		((EditText)jDialog.findViewById(R.id.jCurrPasswordEditText)).setText(jCurrent);
		((EditText)jDialog.findViewById(R.id.jNewPasswordEditText)).setText(jNew);
		((EditText)jDialog.findViewById(R.id.jRePasswordEditText)).setText(jNew);
		jDialog.findViewById(R.id.jChangeBtn).performClick();
		// Compares against the alert that existed before the click, because the task shows its
		// alert asynchronously.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != jBefore);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void globalServerStoresThePlainPassword() throws Exception
	{
		AddUser("cpglobal", "oldpass1", "c@example.com", "identity");
		JMainScreenActivity jScreen = MainScreen(GLOBAL, "cpglobal", "oldpass1");
		// "abcd" has 4 characters, below the 5-character minimum, so the change is refused and the
		// row keeps oldpass1.
		assertEquals("Password not changed. Please try again.", Change(jScreen, "oldpass1", "abcd"));
		assertEquals("oldpass1", Sql("SELECT password FROM subscriber WHERE username = ?", "cpglobal"));
		assertEquals("Password changed successfully.", Change(jScreen, "oldpass1", "newpass1"));
		assertEquals("newpass1", Sql("SELECT password FROM subscriber WHERE username = ?", "cpglobal"));
		// A '#' in the password checks that URL encoding carries it through intact.
		assertEquals("Password changed successfully.", Change(jScreen, "newpass1", "new#pass1"));
		assertEquals("new#pass1", Sql("SELECT password FROM subscriber WHERE username = ?", "cpglobal"));
	}

	@Test
	public void northAmericaServerStoresASaltedHash() throws Exception
	{
		AddUser("cpnorth", "", "n@example.com", "username");
		// Stores salt1 and SHA2(SHA2(p) + salt) so the salted path can verify oldpass1.
		Sql("UPDATE subscriber SET ha1 = 'salt1', password = SHA2(CONCAT(SHA2(?, 256), 'salt1'), 256) WHERE username = ?", "oldpass1", "cpnorth");
		JMainScreenActivity jScreen = MainScreen(NORTH_AMERICA, "cpnorth", "oldpass1");
		assertEquals("Password changed successfully.", Change(jScreen, "oldpass1", "newpass1"));
		// A successful change must replace the salt, and the stored hash must match the new
		// password under the new salt.
		assertNotEquals("salt1", Sql("SELECT ha1 FROM subscriber WHERE username = ?", "cpnorth"));
		assertEquals("1", Sql("SELECT password = SHA2(CONCAT(SHA2(?, 256), ha1), 256) FROM subscriber WHERE username = ?", "newpass1", "cpnorth"));
		assertEquals("Password changed successfully.", Change(jScreen, "newpass1", "new#pass1"));
		assertEquals("1", Sql("SELECT password = SHA2(CONCAT(SHA2(?, 256), ha1), 256) FROM subscriber WHERE username = ?", "new#pass1", "cpnorth"));
	}
}
