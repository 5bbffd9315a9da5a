/*
 * Lists the ".pla" files in the directory held in JMainScreenActivity.jRootDirGlobal and returns
 * the chosen one to the caller. The full path is returned under the "SelectedFile" extra with
 * RESULT_OK. Pressing Back also returns RESULT_OK, but with an empty string, so callers must treat
 * "" as no selection.
 */
package atc.alcopro.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class JPlaylistFileDialog extends ListActivity 
{
	class playlistFilter implements FilenameFilter 
	{
		public boolean accept(File dir, String filename) 
		{
			return (filename.endsWith(".pla"));
		}
	}	
	 
	/**
	 * Static, and reassigned on each onCreate before the list is built.
	 */
	private static String Playlist_PATH;
	/**
	 * Holds bare file names in the order they were listed, so a list position indexes straight
	 * into it when the path is rebuilt.
	 */
	private List<String> files= new ArrayList<String>();
	
    public void onCreate(Bundle savedInstanceState) 
    {
            super.onCreate(savedInstanceState);
            Playlist_PATH = JMainScreenActivity.jRootDirGlobal;
            setContentView(R.layout.playlist_fileman);

            updatePlayList();
    }

    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
            // For example, a root of "/sdcard/alco" and the item "a.pla" give
            // "/sdcard/alco/a.pla".
            String path = Playlist_PATH + "/" + files.get(position);        

            Intent myIntent = new Intent();
            myIntent.putExtra("SelectedFile", path);
            setResult(RESULT_OK, myIntent);
            finish();
    }

    public void updatePlayList() 
    {
            File dir = new File(Playlist_PATH);
            File[] allFiles = dir.listFiles();
            // listFiles returns null for a missing or unreadable directory; in that case, and for
            // an empty one, no adapter is set.
            if (allFiles != null && allFiles.length > 0) 
            {
                    for (File file : allFiles) 
                    {
                        addPlaylistToList(file);
                    }
                    
                    ArrayAdapter<String> fileList = new ArrayAdapter<String>(JPlaylistFileDialog.this, R.layout.playlist_file_item, files);
                    this.setListAdapter(fileList);
            }
    }
	
	private void addPlaylistToList(File file) 
	{
            // The suffix match is case-sensitive, so "X.PLA" is skipped.
            if(file.getName().endsWith(".pla")){
                files.add(file.getName());
            }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            Intent myIntent = new Intent();
            myIntent.putExtra("SelectedFile", "");
            setResult(RESULT_OK, myIntent);
            finish();
            return true;
        }       
        return super.onKeyDown(keyCode, event);
    }
}
