/*
 * Shows the animatedscreen layout and makes its image bounce up and down without end.
 */
package atc.alcopro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class JAnimatedScreenActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animatedscreen);
        ImageView animatedImage = (ImageView)findViewById(R.id.jAnimatedimage);
        // Moves the image from 0 to 50 pixels down in 50 ms, and REVERSE with INFINITE repeat
        // sends it back and forth continuously.
        Animation animUpDown = new TranslateAnimation(0, 0, 0, 50);
        animUpDown.setDuration(50);
        animUpDown.setFillAfter(true);
        animUpDown.setRepeatCount(Animation.INFINITE);
        animUpDown.setRepeatMode(Animation.REVERSE);
        animatedImage.setAnimation(animUpDown);
        animatedImage.setVisibility(View.VISIBLE);
    }
}
