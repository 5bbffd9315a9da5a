package atc.alcopro.android;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class JMainScreenActivity extends TabActivity
{
	public static Context jAppContext = null;
	public static String jRootDirGlobal = null;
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
				startActivityForResult(new Intent(jAppContext, JPlaylistFileDialog.class), 0);
			}
		});

		callTabView = inflater.inflate(R.layout.calltab, null);
		TableLayout jTableLayout = (TableLayout)callTabView.findViewById(R.id.jPhonebookTableLayout);
		List<String> jContacts = JAlcoAndroidActivity.jContactsIdentityList;
		for (int i = 0; i + 2 < jContacts.size(); i += 3)
		{
			TableRow jRow = new TableRow(this);
			TextView jFirstName = new TextView(this);
			jFirstName.setText(jContacts.get(i + 1));
			TextView jLastName = new TextView(this);
			jLastName.setText(jContacts.get(i + 2));
			View jHiddenCell = new View(this);
			jHiddenCell.setVisibility(View.GONE);
			jRow.addView(jFirstName);
			jRow.addView(jLastName);
			jRow.addView(new View(this));
			jRow.addView(jHiddenCell);
			jTableLayout.addView(jRow);
		}

		TabHost jTabHost = getTabHost();
		jTabHost.addTab(jTabHost.newTabSpec("Tab1").setIndicator("Recorder").setContent(new Intent(this, Tab1Activity.class)));
		jTabHost.addTab(jTabHost.newTabSpec("Tab2").setIndicator("Call").setContent(new Intent(this, Tab2Activity.class)));
		jTabHost.addTab(jTabHost.newTabSpec("Tab3").setIndicator("Tab3").setContent(new Intent(this, Tab3Activity.class)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String jPlaylist = data == null ? "" : data.getStringExtra("SelectedFile");
		if (resultCode == RESULT_OK && !jPlaylist.equals(""))
		{
			Toast.makeText(this, "Playlist: " + new File(jPlaylist).getName(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("Change Password");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final Dialog jChangePasswordDialog = new Dialog(this);
		jChangePasswordDialog.setTitle("Change Password");
		jChangePasswordDialog.setContentView(R.layout.changepassword);
		jChangePasswordDialog.findViewById(R.id.jChangeBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new JMainScreenActivity$1ChangePasswordTask(JMainScreenActivity.this, jChangePasswordDialog).execute();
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
}
