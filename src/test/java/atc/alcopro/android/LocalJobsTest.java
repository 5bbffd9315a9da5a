/*
 * Robolectric tests for local features: the SIP port dialog writing an options file, the animated
 * screen, the alphanumeric file comparator, the connection-list file round trip, the report
 * preview player, and the main screen's playlist picker. Each test builds the activities it needs
 * itself. Picker results are handed back by hand with receiveResult, using the result code and
 * intent recorded on the picker.
 */
package atc.alcopro.android;

import static atc.alcopro.android.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest
{
	@Test
	public void portChoiceWritesSipOptions() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JAlcoAndroidActivity jLogin = LoginScreen();
		JAlcoAndroidActivity.loginView.findViewById(R.id.jPorting).performClick();
		Dialog jDialog = ShadowDialog.getLatestDialog();
		Spinner jPorts = jDialog.findViewById(R.id.jsipportSpinner);
		// Picking the second port entry must leave the options file holding exactly one line,
		// SP=5061.
		jPorts.setSelection(1);
		jDialog.findViewById(R.id.jRequestBtn).performClick();
		File jFile = new File(jLogin.getFilesDir(), "alco_pro/sipopt.alco");
		assertEquals(Arrays.asList("SP=5061"), Files.readAllLines(jFile.toPath()));
	}

	@Test
	public void animatedScreenAnimatesItsImage()
	{
		Activity jScreen = Robolectric.buildActivity(JAnimatedScreenActivity.class).setup().get();
		ImageView jImage = jScreen.findViewById(R.id.jAnimatedimage);
		assertEquals(View.VISIBLE, jImage.getVisibility());
		assertEquals(Animation.INFINITE, jImage.getAnimation().getRepeatCount());
	}

	@Test
	public void helpersSortNamesAndKeepConnections() throws Exception
	{
		List<File> jFiles = new ArrayList<>(Arrays.asList(new File("file10"), new File("file2")));
		// Digit runs compare as numbers, so file2 sorts before file10, although plain string order
		// would put file10 first.
		jFiles.sort(new JAlphanumFileComparator());
		assertEquals("file2", jFiles.get(0).getName());

		jReadWriteObject jObject = new jReadWriteObject();
		List<jReadWriteObject.JConnectionInfo> jList = new ArrayList<>();
		for (String jName : new String[] { "one", "two" })
		{
			// JConnectionInfo is an inner class, so each instance is created through an enclosing
			// jReadWriteObject.
			jReadWriteObject.JConnectionInfo jInfo = jObject.new JConnectionInfo();
			jInfo.jConnName = jName;
			jList.add(jInfo);
		}
		String jPath = File.createTempFile("conn", ".dat").getPath();
		// Writes two entries to a temp file and reads them back, checking that both count and
		// order are kept.
		jObject.new ConnectionFileStream().writeToFile(jList, jPath);
		List<jReadWriteObject.JConnectionInfo> jRead = jObject.new ConnectionFileStream().readFromFile(jPath);
		assertEquals(2, jRead.size());
		assertEquals("one", jRead.get(0).jConnName);
		assertEquals("two", jRead.get(1).jConnName);
	}

	@Test
	public void reportPreviewPicksPlaysAndPauses() throws Exception
	{
		ActivityController<JPlaylistActivity> jController = Robolectric.buildActivity(JPlaylistActivity.class).setup();
		JPlaylistActivity jPreview = jController.get();
		jPreview.findViewById(R.id.playButton).performClick();
		assertEquals("No file selected", ShadowToast.getTextOfLatestToast());

		File jSong = new File(Environment.getExternalStorageDirectory(), "reports/rep1.mp3");
		jSong.getParentFile().mkdirs();
		jSong.createNewFile();
		// Registers a 1000 ms duration with no preparation delay, so the shadow player can prepare
		// the empty file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(jSong.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		jPreview.findViewById(R.id.preview).performClick();
		Intent jPick = shadowOf(jPreview).getNextStartedActivityForResult().intent;
		JFileManager jFiles = Robolectric.buildActivity(JFileManager.class, jPick).setup().get();
		// The file manager, opened with the preview's pick intent, must list the new report first.
		assertEquals("rep1.mp3", jFiles.getListAdapter().getItem(0));
		shadowOf(jFiles.getListView()).performItemClick(0);
		shadowOf(jPreview).receiveResult(jPick, shadowOf(jFiles).getResultCode(), shadowOf(jFiles).getResultIntent());

		// The private player field is read by reflection to check its state after the button
		// clicks.
		MediaPlayer jPlayer = ReflectionHelpers.getField(jPreview, "mp");
		jPreview.findViewById(R.id.playButton).performClick();
		assertTrue(jPlayer.isPlaying());
		jPreview.findViewById(R.id.pauseButton).performClick();
		assertFalse(jPlayer.isPlaying());
		jPreview.findViewById(R.id.btnClick3).performClick();
		jController.pause().stop().destroy();
		// After the activity is destroyed, the player must be in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(jPlayer).getState());
	}

	@Test
	public void playlistDialogOffersOnlyPlaylists() throws Exception
	{
		JMainScreenActivity jMain = Robolectric.buildActivity(JMainScreenActivity.class).setup().get();
		// The root comes from the static field set in onCreate. Two .pla files and one .txt file
		// are created there.
		File jRoot = new File(JMainScreenActivity.jRootDirGlobal);
		jRoot.mkdirs();
		for (String jName : new String[] { "a.pla", "b.pla", "c.txt" })
			new File(jRoot, jName).createNewFile();
		JMainScreenActivity.recorderTabView.findViewById(R.id.jPlaylistBtn).performClick();
		Intent jPick = shadowOf(jMain).getNextStartedActivityForResult().intent;
		JPlaylistFileDialog jDialog = Robolectric.buildActivity(JPlaylistFileDialog.class, jPick).setup().get();
		ListView jList = jDialog.getListView();
		List<Object> jNames = new ArrayList<>();
		for (int i = 0; i < jList.getAdapter().getCount(); i++)
			jNames.add(jList.getAdapter().getItem(i));
		// Sorted before comparing, so the adapter's order does not matter; the .txt file must be
		// absent.
		jNames.sort(null);
		assertEquals(Arrays.asList("a.pla", "b.pla"), jNames);
		shadowOf(jList).performItemClick(0);
		shadowOf(jMain).receiveResult(jPick, shadowOf(jDialog).getResultCode(), shadowOf(jDialog).getResultIntent());
		// The toast shows only the picked name, as onActivityResult builds it from the file name.
		assertEquals("Playlist: " + jList.getAdapter().getItem(0), ShadowToast.getTextOfLatestToast());
	}
}
