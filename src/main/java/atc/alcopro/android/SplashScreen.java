/*
 * Shows a splash logo with the action bar hidden, pulses the logo, then moves on to
 * JAlcoAndroidActivity. The scale animation grows the logo to 1.2 times its size around its centre
 * over one second, then shrinks it back. After two seconds the main activity starts and this one
 * finishes.
 */
package atc.alcopro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class SplashScreen extends Activity 
{	
    Handler handler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.splashscreen);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.hide();
        
        ImageView image = (ImageView) findViewById(R.id.splash_logo);        
        
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		
		// One repeat in REVERSE mode plays forward once and then backward once, which is 2000 ms
		// in total and matches the delay below.
		scaleAnimation.setRepeatCount(1);
		scaleAnimation.setRepeatMode(Animation.REVERSE);	
		image.startAnimation(scaleAnimation);
        
        handler = new Handler();
        handler.postDelayed(new Runnable()
        {		
        	@Override
			public void run() 
        	{
					Intent intent = new Intent(SplashScreen.this, JAlcoAndroidActivity.class);
					startActivity(intent);
					// Finishing removes the splash from the back stack, so Back from the main
					// activity does not return here.
					finish();            
		        }

		    }, 2000);
		    
		} 
}
