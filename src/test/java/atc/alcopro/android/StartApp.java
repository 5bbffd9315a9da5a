package atc.alcopro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

// The host's part of a start, not a test: run by the README's start command
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity jSplash = Robolectric.setupActivity(SplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent jNext = shadowOf(jSplash).getNextStartedActivity();
		Class<? extends Activity> jClass = Class.forName(jNext.getComponent().getClassName()).asSubclass(Activity.class);
		Activity jScreen = Robolectric.buildActivity(jClass, jNext).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View jRoot = jScreen.getWindow().getDecorView();
		System.out.println("Screen: " + jClass.getSimpleName());
		PrintTexts(jRoot);
		Bitmap jBitmap = Bitmap.createBitmap(jRoot.getWidth(), jRoot.getHeight(), Bitmap.Config.ARGB_8888);
		jRoot.draw(new Canvas(jBitmap));
		try (FileOutputStream jOut = new FileOutputStream("target/screen.png"))
		{
			jBitmap.compress(Bitmap.CompressFormat.PNG, 100, jOut);
		}
		System.out.println("Picture: target/screen.png");
	}

	private void PrintTexts(View jView)
	{
		if (jView.getVisibility() != View.VISIBLE)
			return;
		if (jView instanceof AdapterView)
		{
			AdapterView<?> jList = (AdapterView<?>)jView;
			for (int i = 0; i < jList.getCount(); i++)
				System.out.println("  " + jList.getItemAtPosition(i));
		}
		else if (jView instanceof TextView && ((TextView)jView).getText().length() > 0)
			System.out.println("  " + ((TextView)jView).getText());
		else if (jView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)jView).getChildCount(); i++)
				PrintTexts(((ViewGroup)jView).getChildAt(i));
	}
}
