/*
 * Adjusts the shared phonebook table in JMainScreenActivity.callTabView and then shows it as this
 * tab's content. In each row covered by the contact list, child 2 is hidden and child 3 is shown.
 */
package atc.alcopro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public class Tab2Activity extends Activity
{	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        TableLayout jTableLayout = (TableLayout)JMainScreenActivity.callTabView.findViewById(R.id.jPhonebookTableLayout);
        // The list size over 3 gives the row count, and iRows is the last index. For example, 9
        // entries give iRows 2, so rows 0 to 2 are processed.
        int iRows = (JAlcoAndroidActivity.jContactsIdentityList.size() / 3) - 1;
        
        for (int i = 0; i <= iRows; i++)
        {
    		TableRow row = (TableRow)jTableLayout.getChildAt(i);
    		row.getChildAt(2).setVisibility(View.GONE);
    		row.getChildAt(3).setVisibility(View.VISIBLE);
        }
        
        this.setContentView(JMainScreenActivity.callTabView);
	}
}
