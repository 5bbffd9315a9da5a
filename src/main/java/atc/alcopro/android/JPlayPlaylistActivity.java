/*
 * Declares an activity that adds nothing to Activity's default behavior.
 */
package atc.alcopro.android;

import android.app.Activity;

public class JPlayPlaylistActivity extends Activity
{
}
