/*
 * Robolectric tests that drive the login screen's account features against a database reached
 * through the ServerSupport helpers. They cover the request form, the forgot-password form, ID
 * creation, Sqlconnection and the store update check. Mail effects are measured by counting
 * matching lines in a shared mail log before and after an action, and database effects by direct
 * SQL through Sql. Touch, Type and Alert open a form by touching a label on
 * JAlcoAndroidActivity.loginView, fill its fields and read the latest alert message, so
 * LoginScreen must run before them. The After hook deletes the store page file so each update
 * check writes its own.
 */
package atc.alcopro.android;

import static atc.alcopro.android.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	/**
	 * Paths are relative to the working directory: Mails reads the mail log, UpdateCheck writes
	 * the store page, and the store page is removed after every test.
	 */
	static final Path jMailLog = Paths.get("stubs/mail.log"), jStorePage = Paths.get("stubs/store/atc.alcopro.android");

	@After
	public void RemoveStorePage() throws Exception
	{
		Files.deleteIfExists(jStorePage);
	}

	// Lines of the mail log holding jText (other runs may share the log: only these lines count)
	static long Mails(String jText)
	{
		try
		{
			// A missing log counts as 0 matches, so a before-count taken before any mail exists is
			// still valid.
			return Files.exists(jMailLog) ? Files.readAllLines(jMailLog).stream().filter(l -> l.contains(jText)).count() : 0;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	static Dialog Touch(int jLabelId)
	{
		// A single ACTION_DOWN at (0,0) is sent because the labels react to touches rather than
		// clicks. The caller gets whichever dialog opened last.
		JAlcoAndroidActivity.loginView.findViewById(jLabelId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return ShadowDialog.getLatestDialog();
	}

	static void Type(Dialog jDialog, int jId, String jText)
	{
		((EditText)jDialog.findViewById(jId)).setText(jText);
	}

	static String Alert()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void requestHereMailsSalesOnTheRightAnswerOnly() throws Exception
	{
		String jMail = "Name=Tess Asker from Android Email=tess@example.com Phone=5551234567";
		// jWrong counts lines that the rejected inputs would produce, so the final assertion
		// proves that no refused attempt sent mail.
		long jBefore = Mails(jMail), jWrong = Mails("tess at example.com") + Mails("Name= from Android");
		JAlcoAndroidActivity jLogin = LoginScreen();
		Dialog jForm = Touch(R.id.jCreateALCOIDLabel);
		Type(jForm, R.id.jNameEditText, "Tess Asker");
		Type(jForm, R.id.jPhonenoEditText, "5551234567");
		Type(jForm, R.id.jUserEmailEditText, "tess@example.com");
		// Prefixing "x" keeps the answer derived from rightans but makes it wrong, which should
		// only raise a toast.
		Type(jForm, R.id.edittext, "x" + jLogin.rightans);
		jForm.findViewById(R.id.jRequestBtn).performClick();
		assertEquals("Sorry Your answer is Incorrect!", ShadowToast.getTextOfLatestToast());

		Type(jForm, R.id.edittext, jLogin.rightans);
		Type(jForm, R.id.jUserEmailEditText, "tess at example.com");
		jForm.findViewById(R.id.jRequestBtn).performClick();
		assertEquals("Please Check Your Email ID!!!", ShadowToast.getTextOfLatestToast());
		Type(jForm, R.id.jUserEmailEditText, "tess@example.com");
		Type(jForm, R.id.jNameEditText, "");
		jForm.findViewById(R.id.jRequestBtn).performClick();
		// An empty name should show the fill-entry layout and keep the form open rather than send
		// anything.
		WaitFor(() -> Shows(R.id.fillentrylayout));
		assertTrue(jForm.isShowing());

		Type(jForm, R.id.jNameEditText, "Tess Asker");
		jForm.findViewById(R.id.jRequestBtn).performClick();
		// The test waits for the mail to reach the sales address, then checks that exactly one new
		// matching line was added.
		WaitFor(() -> Mails("to=sales@examplecorp.example " + jMail) > jBefore);
		assertEquals(jBefore + 1, Mails(jMail));
		assertEquals(jWrong, Mails("tess at example.com") + Mails("Name= from Android"));
	}

	@Test
	public void forgotPasswordMailsThePasswordToTheUsersEmail() throws Exception
	{
		AddUser("fpuser", "fpsecret", "fp@example.com", "identity");
		long jBefore = Mails("User=fpuser Password=fpsecret");
		LoginScreen();
		Dialog jForm = Touch(R.id.jForgotPasswordLabel);
		Type(jForm, R.id.jALCOIDEditText, "fpuser");
		jForm.findViewById(R.id.jSubmitBtn).performClick();
		// With the email field empty the form reports missing fields; a wrong email and the right
		// one follow.
		assertEquals("Please provide required fields.", Alert());

		Type(jForm, R.id.jEmailEditText, "other@example.com");
		jForm.findViewById(R.id.jSubmitBtn).performClick();
		assertEquals("Entered email ID is incorrect.", Alert());

		Type(jForm, R.id.jEmailEditText, "fp@example.com");
		jForm.findViewById(R.id.jSubmitBtn).performClick();
		assertEquals("Your password has been sent to your email ID(fp@example.com).", Alert());
		WaitFor(() -> Mails("to=fp@example.com Email=fp@example.com User=fpuser Password=fpsecret") > jBefore);

		// A username containing a quote checks that the forgot-password lookup handles quoting.
		AddUser("o'fp", "fpsecret2", "ofp@example.com", "identity");
		long jQuoted = Mails("User=o'fp Password=fpsecret2");
		jForm = Touch(R.id.jForgotPasswordLabel);
		Type(jForm, R.id.jALCOIDEditText, "o'fp");
		Type(jForm, R.id.jEmailEditText, "ofp@example.com");
		jForm.findViewById(R.id.jSubmitBtn).performClick();
		assertEquals("Your password has been sent to your email ID(ofp@example.com).", Alert());
		WaitFor(() -> Mails("User=o'fp Password=fpsecret2") > jQuoted);
	}

	/**
	 * Calls CreateALCOID directly instead of touching a label. It fills fixed values except the ID
	 * and last name, then presses Create.
	 */
	static void CreateId(JAlcoAndroidActivity jLogin, String jId, String jLastName)
	{
		jLogin.CreateALCOID();
		Dialog jForm = ShadowDialog.getLatestDialog();
		Type(jForm, R.id.jFirstNameEditText, "Cora");
		Type(jForm, R.id.jLastNameEditText, jLastName);
		Type(jForm, R.id.jALCOIDEditText, jId);
		Type(jForm, R.id.jPasswordEditText, "cpass1");
		Type(jForm, R.id.jRePasswordEditText, "cpass1");
		Type(jForm, R.id.jEmailEditText, "cora@example.com");
		Type(jForm, R.id.jStationIDEditText, "st9");
		jForm.findViewById(R.id.jCreateBtn).performClick();
	}

	@Test
	public void createIdAddsSubscriberAndContactsTableOnce() throws Exception
	{
		// Leftovers from earlier runs are removed first so the first creation can succeed.
		Sql("DELETE FROM subscriber WHERE username = ?", "ctuser");
		Sql("DROP TABLE IF EXISTS ctuser");
		JAlcoAndroidActivity jLogin = LoginScreen();
		CreateId(jLogin, "ctuser", "Maker");
		assertTrue(Shows(R.id.usercreatedlayout));
		assertEquals("cpass1", Sql("SELECT password FROM subscriber WHERE username = ? AND email_address = ? AND rpid = ?", "ctuser", "cora@example.com", "st9"));
		// Creation is also expected to make a table named after the user in the kamailio schema.
		assertEquals("1", Sql("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'kamailio' AND table_name = ?", "ctuser"));

		// Creating the same ID again must show the user-exists layout and leave a single
		// subscriber row.
		CreateId(jLogin, "ctuser", "Maker");
		assertTrue(Shows(R.id.userexistslayout));
		assertEquals("1", Sql("SELECT COUNT(*) FROM subscriber WHERE username = ?", "ctuser"));

		Sql("DELETE FROM subscriber WHERE username IN (?, ?)", "ct-user", "ctempty");
		Sql("DROP TABLE IF EXISTS `ct-user`");
		// A hyphen in the ID and a quote in the last name test quoting in both the insert and the
		// table creation.
		CreateId(jLogin, "ct-user", "O'Maker");
		assertTrue(Shows(R.id.usercreatedlayout));
		assertEquals("O'Maker", Sql("SELECT last_name FROM subscriber WHERE username = ?", "ct-user"));
		assertEquals("1", Sql("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'kamailio' AND table_name = ?", "ct-user"));
		// An empty last name must show the fill-entry layout and insert no row.
		CreateId(jLogin, "ctempty", "");
		assertTrue(Shows(R.id.fillentrylayout));
		assertEquals("0", Sql("SELECT COUNT(*) FROM subscriber WHERE username = ?", "ctempty"));
	}

	static int Connections() throws Exception
	{
		// Counts the server sessions opened by the alcopro account.
		return Integer.parseInt(Sql("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'alcopro'"));
	}

	@Test
	public void sqlconnectionClosesItsConnectionsAndFailsWithoutServer() throws Exception
	{
		Sqlconnection jDb = new Sqlconnection();
		jDb.url = "jdbc:mysql://127.0.0.1:3306/kamailio";
		jDb.un = "alcopro";
		jDb.password = "alcopro";
		int jOpen = Connections();
		List<String> jRows = new ArrayList<>();
		for (int i = 0; i < 3; i++)
		{
			// Six calls run in total, and each SELECT 1 adds one row, so there are 3 rows. The
			// open-session count must still rise by fewer than 3.
			assertTrue(jDb.SelectQuery("SELECT 1", jRows));
			assertTrue(jDb.Query("DO 1"));
		}
		assertEquals(3, jRows.size());
		assertTrue(Connections() < jOpen + 3);

		// Port 1 has no server, so both calls must return false rather than throw.
		jDb.url = "jdbc:mysql://127.0.0.1:1/kamailio";
		assertFalse(jDb.Query("DO 1"));
		assertFalse(jDb.SelectQuery("SELECT 1", jRows));
	}

	// The login screen's update check, waited out by its closing log line
	static AlertDialog UpdateCheck(String jStoreVersion) throws Exception
	{
		Files.createDirectories(jStorePage.getParent());
		// The store page holds only the version text. The test waits for a new "update" log entry
		// and checks that it ends with that version.
		Files.writeString(jStorePage, jStoreVersion);
		int jLogs = ShadowLog.getLogsForTag("update").size();
		LoginScreen();
		WaitFor(() -> ShadowLog.getLogsForTag("update").size() > jLogs);
		assertTrue(ShadowLog.getLogsForTag("update").get(jLogs).msg.endsWith("playstore version " + jStoreVersion));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateCheckOffersOnlyANewerStoreVersion() throws Exception
	{
		// With the store at 1.0 no alert appears at all. At 1.1 the new-version dialog is shown.
		assertNull(UpdateCheck("1.0"));
		AlertDialog jDialog = UpdateCheck("1.1");
		assertTrue(jDialog.isShowing());
		assertEquals("New version available", shadowOf(jDialog).getTitle().toString());
	}
}
