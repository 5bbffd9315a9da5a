/*
 * Reports whether the device currently has a connected network, by asking the connectivity service
 * for its active network; no active network counts as not connected.
 */
package atc.alcopro.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JCheckInternetConnection
{
	public static boolean isConnectingToInternet(Context jContext)
	{
		ConnectivityManager jConnectivity = (ConnectivityManager)jContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo jActiveNetwork = jConnectivity.getActiveNetworkInfo();
		return jActiveNetwork != null && jActiveNetwork.isConnected();
	}
}
