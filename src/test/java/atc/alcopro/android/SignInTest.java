package atc.alcopro.android;

import static atc.alcopro.android.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	@Test
	public void globalSignInOpensMainScreenWithContacts() throws Exception
	{
		AddUser("globuser", "secret1", "g@example.com", "identity", "ann", "bob");
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(GLOBAL, "globuser", "secret1");
		Intent jMain = SignIn(jLogin);
		assertEquals(JMainScreenActivity.class.getName(), jMain.getComponent().getClassName());
		assertEquals(Arrays.asList("ann", "ANN", "L", "bob", "BOB", "L"), JAlcoAndroidActivity.jContactsIdentityList);
		assertEquals("1", Sql("SELECT loggedin FROM subscriber WHERE username = ?", "globuser"));

		// The host cannot launch a TabHost's child Activities: the call tab is started as its tab would start it
		Robolectric.buildActivity(JMainScreenActivity.class, jMain).setup();
		Robolectric.buildActivity(Tab2Activity.class).setup();
		TableLayout jTable = JMainScreenActivity.callTabView.findViewById(R.id.jPhonebookTableLayout);
		assertEquals(2, jTable.getChildCount());
		for (int i = 0; i < 2; i++)
			assertEquals(View.VISIBLE, ((TableRow)jTable.getChildAt(i)).getChildAt(3).getVisibility());
	}

	@Test
	public void wrongPasswordAndEmptyFieldShowTheirMessages() throws Exception
	{
		AddUser("wronguser", "secret1", "w@example.com", "identity");
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(GLOBAL, "wronguser", "secret2");
		JAlcoAndroidActivity.loginView.findViewById(R.id.jLoginButton).performClick();
		WaitFor(() -> Shows(R.id.incrctuserpasslayout));
		ShadowDialog.getLatestDialog().dismiss();
		FillLogin(GLOBAL, "wronguser", "SECRET1");
		JAlcoAndroidActivity.loginView.findViewById(R.id.jLoginButton).performClick();
		WaitFor(() -> Shows(R.id.incrctuserpasslayout));
		FillLogin(GLOBAL, "wronguser", "");
		JAlcoAndroidActivity.loginView.findViewById(R.id.jLoginButton).performClick();
		WaitFor(() -> Shows(R.id.fillentrylayout));
		assertEquals("0", Sql("SELECT loggedin FROM subscriber WHERE username = ?", "wronguser"));
	}

	@Test
	public void northAmericaSignInChecksTheSaltedHash() throws Exception
	{
		AddUser("nauser", "", "n@example.com", "username", "cy");
		Sql("UPDATE subscriber SET ha1 = 'salt2', password = SHA2(CONCAT(SHA2(?, 256), 'salt2'), 256) WHERE username = ?", "napass1", "nauser");
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(NORTH_AMERICA, "nauser", "napass2");
		JAlcoAndroidActivity.loginView.findViewById(R.id.jLoginButton).performClick();
		WaitFor(() -> Shows(R.id.incrctuserpasslayout));
		FillLogin(NORTH_AMERICA, "nauser", "napass1");
		assertEquals(JMainScreenActivity.class.getName(), SignIn(jLogin).getComponent().getClassName());
		assertEquals(Arrays.asList("cy", "CY", "L"), JAlcoAndroidActivity.jContactsIdentityList);
		assertEquals(1, JAlcoAndroidActivity.ServerType);
	}

	@Test
	public void passwordsWithQuoteAndHashSignInWithNoContactsOnBothServers() throws Exception
	{
		AddUser("quoteuser", "it's#1", "q@example.com", "identity");
		AddUser("naquote", "", "nq@example.com", "username");
		Sql("UPDATE subscriber SET ha1 = 'salt3', password = SHA2(CONCAT(SHA2(?, 256), 'salt3'), 256) WHERE username = ?", "na'pass#1", "naquote");
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(GLOBAL, "quoteuser", "it's#1");
		assertEquals(JMainScreenActivity.class.getName(), SignIn(jLogin).getComponent().getClassName());
		assertEquals(0, JAlcoAndroidActivity.jContactsIdentityList.size());
		JAlcoAndroidActivity jNaLogin = LoginScreen();
		FillLogin(NORTH_AMERICA, "naquote", "na'pass#1");
		assertEquals(JMainScreenActivity.class.getName(), SignIn(jNaLogin).getComponent().getClassName());
	}

	@Test
	public void staySignedInSignsInAtTheNextStart() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddUser("autouser", "secret3", "a@example.com", "identity");
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(GLOBAL, "autouser", "secret3");
		((CheckBox)JAlcoAndroidActivity.loginView.findViewById(R.id.jStaySignedInChkButton)).setChecked(true);
		SignIn(jLogin);
		File jFile = new File(jLogin.getFilesDir(), "alco_pro/autologin.alco");
		assertEquals(Arrays.asList("AutoLogin=true", "ALCO ID=autouser", "Password=secret3", "Server=ATC Labs Global Server"), Files.readAllLines(jFile.toPath()));

		Sql("UPDATE subscriber SET loggedin = 0 WHERE username = ?", "autouser");
		JAlcoAndroidActivity jNextStart = LoginScreen();
		WaitFor(() -> shadowOf(jNextStart).peekNextStartedActivity() != null);
		assertEquals("1", Sql("SELECT loggedin FROM subscriber WHERE username = ?", "autouser"));
	}
}
