package atc.alcopro.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// Test helpers: the database behind the stand-ins (stubs/start), the login screen, and waiting for the app's threads
public class ServerSupport
{
	static final int GLOBAL = 0, NORTH_AMERICA = 1;

	static String Sql(String jQuery, Object... jParams) throws SQLException
	{
		try (Connection jConnection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/kamailio", "alcopro", "alcopro");
			PreparedStatement jStatement = jConnection.prepareStatement(jQuery))
		{
			for (int i = 0; i < jParams.length; i++)
				jStatement.setObject(i + 1, jParams[i]);
			if (!jStatement.execute())
				return null;
			ResultSet jResult = jStatement.getResultSet();
			return jResult.next() ? jResult.getString(1) : null;
		}
	}

	// A subscriber (plain password) with a contacts table of the given identities and first names
	static void AddUser(String jUser, String jPassword, String jEmail, String jKeyColumn, String... jContacts) throws SQLException
	{
		Sql("DELETE FROM subscriber WHERE username = ?", jUser);
		Sql("INSERT INTO subscriber (username, password, email_address, ha1, rpid, loggedin, first_name, last_name) VALUES (?, ?, ?, 'h', 'st1', 0, 'First', 'Last')", jUser, jPassword, jEmail);
		Sql("DROP TABLE IF EXISTS `" + jUser + "`");
		Sql("CREATE TABLE `" + jUser + "` (" + jKeyColumn + " varchar(64), first_name varchar(40), last_name varchar(40), addedstatus varchar(2))");
		for (String jContact : jContacts)
			Sql("INSERT INTO `" + jUser + "` VALUES (?, ?, 'L', 'Y')", jContact, jContact.toUpperCase());
	}

	static void WaitFor(BooleanSupplier jCondition)
	{
		for (int i = 0; i < 400; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (jCondition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static JAlcoAndroidActivity LoginScreen()
	{
		return Robolectric.buildActivity(JAlcoAndroidActivity.class).setup().get();
	}

	static void FillLogin(int jServer, String jUser, String jPassword)
	{
		((Spinner)JAlcoAndroidActivity.loginView.findViewById(R.id.jServerLocSpinner)).setSelection(jServer);
		((EditText)JAlcoAndroidActivity.loginView.findViewById(R.id.jALCOIDEditText)).setText(jUser);
		((EditText)JAlcoAndroidActivity.loginView.findViewById(R.id.jPswdEditText)).setText(jPassword);
	}

	// Presses Login and waits for the main screen's intent
	static Intent SignIn(JAlcoAndroidActivity jLogin)
	{
		JAlcoAndroidActivity.loginView.findViewById(R.id.jLoginButton).performClick();
		WaitFor(() -> shadowOf(jLogin).peekNextStartedActivity() != null);
		return shadowOf(jLogin).getNextStartedActivity();
	}

	// The message of the fill-entry dialog that is shown: the id of its one visible layout
	static boolean Shows(int jLayoutId)
	{
		Dialog jDialog = ShadowDialog.getLatestDialog();
		return jDialog != null && jDialog.isShowing() && jDialog.findViewById(jLayoutId).getVisibility() == View.VISIBLE;
	}
}
