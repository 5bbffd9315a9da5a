/*
 * Displays the view shared through JMainScreenActivity.recorderTabView as this tab's content.
 */
package atc.alcopro.android;

import android.app.Activity;
import android.os.Bundle;

public class Tab1Activity extends Activity 
{	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);                
        this.setContentView(JMainScreenActivity.recorderTabView);
	}	
}
