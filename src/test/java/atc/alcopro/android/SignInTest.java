package atc.alcopro.android;

import static atc.alcopro.android.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	@Test
	public void globalSignInOpensMainScreenWithContacts() throws Exception
	{
		AddUser("globuser", "secret1", "g@example.com", "identity", "ann", "bob");
		JAlcoAndroidActivity jLogin = LoginScreen();
		FillLogin(jLogin, GLOBAL, "globuser", "secret1");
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
}
