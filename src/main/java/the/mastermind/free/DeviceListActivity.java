/*
 * Lists bonded Bluetooth devices for another screen to pick from. Each row's address is kept in a
 * parallel list, so the position of a tapped row maps straight back to an address.
 */
package the.mastermind.free;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. A tap finishes with RESULT_OK and the device's address under
 * EXTRA_DEVICE_ADDRESS; Back leaves the default RESULT_CANCELED.
 */
public class DeviceListActivity extends ListActivity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Kept in step with the adapter: both are appended in the same loop pass, so index i here is
	 * the address of row i.
	 */
	private final List<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			devices.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		setListAdapter(devices);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes addresses directly, which holds only while the list rows and this list
		// stay in step.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
		finish();
	}
}
