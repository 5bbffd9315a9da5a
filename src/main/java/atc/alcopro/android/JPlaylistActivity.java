/*
 * Lets the user pick a file through JFileManager, loads it into one MediaPlayer, and plays or
 * pauses it. The preview button starts JFileManager with request code 0, and onActivityResult
 * reads the "SelectedFile" extra and prepares the player. If preparation fails, filePath is
 * cleared, so Play shows a toast instead of starting the player. The player is released in
 * onDestroy.
 */
package atc.alcopro.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

public class JPlaylistActivity extends Activity
{
	private  static String LOG_TAG = "ALCO Professional";
	private String filePath;
	JPlayPlaylistActivity ob;
	
	/**
	 * One player is reused for every selection; onActivityResult resets it before loading each new
	 * file.
	 */
	private MediaPlayer mp = new MediaPlayer();
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_reppreview);
            
        Log.d(LOG_TAG,"ALCO begin");        
        
        Button SelectButton = (Button) findViewById(R.id.preview);       
        SelectButton.setOnClickListener(new Button.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				Intent myIntent = new Intent(view.getContext(), JFileManager.class);
	  		    startActivityForResult(myIntent, 0);
			}								
		});
        
        Button PlayButton = (Button) findViewById(R.id.playButton);
        PlayButton.setOnClickListener(new Button.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				// filePath is null until a file has been chosen and prepared, or after preparing
				// it failed.
				if (filePath == null)	
				{
					Log.d(LOG_TAG, "no song selected");					
					Toast.makeText(view.getContext(), "No file selected", Toast.LENGTH_LONG).show();
				}
				
				else
				{
					mp.start();					
				}
		    }							
		});
        
        Button PauseButton = (Button) findViewById(R.id.pauseButton);
        PauseButton.setOnClickListener(new Button.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				// Pause is only called while playing, so a prepared but not started player is left
				// alone.
				if (mp.isPlaying())
				{
					mp.pause();
				}	
    
			}
		});
        
        
        Button btnClick = (Button) findViewById(R.id.btnClick3);
        
      
       
        
        btnClick.setOnClickListener(new Button.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{				
				// Returns RESULT_OK to the caller with no data Intent.
				setResult(RESULT_OK);				
				finish();				
		    }							
		});
  
    }    
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		 if (requestCode == 0) 
		  {
		    if (resultCode == RESULT_OK) 
		    {
		     filePath = data.getStringExtra("SelectedFile");
		     
		     try //MediaPlayer code
			 {
				   // reset puts the player back in the idle state so setDataSource is accepted
				   // after an earlier file was loaded.
				   mp.reset();
				   mp.setDataSource(filePath);
				   Log.d(getString(R.string.app_name),"opening "+filePath);
				   mp.prepare();
		     
			 } 
			 catch (IOException e) 
			 {
				   Log.v(getString(R.string.app_name), e.getMessage());
				   // Clearing the path makes the Play button report "No file selected" rather than
				   // start a player that did not prepare.
				   filePath = null;
			 }
		     
		    }
		 }
		
	}
	
	@Override
	protected void onDestroy()
	{
		// After release the player cannot be used again, so this must stay the last use of mp.
		mp.release();
		super.onDestroy();
	}
	
	public void setOb(JPlayPlaylistActivity ob2)
	{
		ob=ob2;
	}	
	
}
