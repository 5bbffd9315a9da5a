/*
 * A list screen that lets the user pick an .mp3 or .wav file from external storage and returns its
 * absolute path to the calling activity. On creation it walks the storage root recursively and
 * fills two parallel lists, display names and full paths, at matching indexes, then shows the
 * names. Tapping a row returns the path at that position under the extra "SelectedFile". Back
 * returns an empty string under the same key, and both paths finish with RESULT_OK.
 */
package atc.alcopro.android;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JFileManager extends ListActivity
{
    /**
     * Root of the scan, with a trailing slash.
     */
    final String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * files and filesPath grow together, so index i names the same file in both, and
     * onListItemClick relies on that to map a row to its path.
     */
    private List<String> files = new ArrayList<String>();
    private List<String> filesPath = new ArrayList<String>();
    private String mp3Pattern = ".mp3";
    private String wavPattern = ".wav";
    private final int REQUEST_PERMISSIONS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_fileman);
        updateSongList();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        String SelectedFile = filesPath.get(position);
        Intent intent = new Intent();
        intent.putExtra("SelectedFile", SelectedFile);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Requests read access to external storage only when it is not already granted, and onCreate
     * does not call it.
     */
    public void reqper()
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);
        }
    }
    public void updateSongList()
    {
        if(MEDIA_PATH != null)
        {
            File home = new File(MEDIA_PATH);
            File[] listFiles = home.listFiles();
            // When the root is unreadable or empty, no adapter is set and the list stays blank.
            if(listFiles != null && listFiles.length > 0)
            {
                for(File file : listFiles)
                {
                    if(file.isDirectory())
                    {
                        scanDirectory(file);
                    }
                    else
                    {
                        addSongToList(file);
                    }
                }
                // The adapter is set only after the whole tree is scanned, and it shows the files
                // list.
                setListAdapter(new ArrayAdapter<String>(this, R.layout.playlist_file_item, files));
            }
        }
    }

    /**
     * Recurses depth-first, so each directory's matches appear in listFiles order, with nested
     * ones in place.
     */
    private void scanDirectory(File directory)
    {
        if(directory != null)
        {
            File[] listFiles = directory.listFiles();
            if(listFiles != null && listFiles.length > 0)
            {
                for(File file : listFiles)
                {
                    if(file.isDirectory())
                    {
                        scanDirectory(file);
                    }
                    else
                    {
                        addSongToList(file);
                    }
                }
            }
        }
    }

    private void addSongToList(File song)
    {
        // The suffix match is case-sensitive, so "SONG.MP3" is skipped.
        if(song.getName().endsWith(mp3Pattern) || song.getName().endsWith(wavPattern))
        {
            files.add(song.getName());
            filesPath.add(song.getAbsolutePath());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back is caught to send RESULT_OK with an empty path instead of a cancel, so a caller
            // tells "no choice" apart by the empty string.
            case KeyEvent.KEYCODE_BACK:
            {
                Intent intent = new Intent();
                intent.putExtra("SelectedFile", "");
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }

            default: return super.onKeyDown(keyCode, event);
        }
    }
}
