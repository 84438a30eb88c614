/*
 * Runs a Bluetooth device inquiry from the constructor, then searches a chosen device for a serial
 * port service. Callers poll doneSearchingDevices, pick an index, call connect, then poll
 * doneSearchingServices and read getUrl. Results arrive through the DiscoveryListener callbacks,
 * which set the volatile flags the polling methods read.
 */
package bluetooth;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public class Bt implements DiscoveryListener {
	public Bt() {
		System.out.println("BT inquiry");
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (Exception e) {
			System.out.println("BT " + e);
			// mark the inquiry done on failure so pollers stop waiting
			devicesDone = true;
		}
	}

	public int getSize() {
		return devices.size();
	}

	public synchronized String[] getDeviceNames() {
		String[] names = new String[deviceNames.size()];
		deviceNames.copyInto(names);
		return names;
	}

	public synchronized String[] getDeviceAddress() {
		String[] address = new String[devices.size()];
		for (int i = 0; i < address.length; i++)
			address[i] = ((RemoteDevice) devices.elementAt(i)).getBluetoothAddress();
		return address;
	}

	public boolean doneSearchingDevices() {
		return devicesDone;
	}

	// search the device for its serial port service
	public void connect(int device, int n) {
		// reset first; url stays empty if no matching service is found
		url = "";
		servicesDone = false;
		try {
			// 0x1101 is the serial port short UUID; an index outside 0..getSize()-1 throws and is
			// caught below
			agent.searchServices(null, new UUID[] { new UUID(0x1101) },
					(RemoteDevice) devices.elementAt(device), this);
		} catch (Exception e) {
			System.out.println("BT " + e);
			servicesDone = true;
		}
	}

	public boolean doneSearchingServices() {
		return servicesDone;
	}

	public String getUrl() {
		return url;
	}

	public synchronized void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		String name;
		try {
			name = btDevice.getFriendlyName(false);
		} catch (Exception e) {
			// the friendly name lookup can fail, so fall back to the address
			name = btDevice.getBluetoothAddress();
		}
		System.out.println("BT found " + name);
		// names and devices grow together, so one index names the same device in both
		deviceNames.addElement(name);
		devices.addElement(btDevice);
	}

	public void inquiryCompleted(int discType) {
		System.out.println("BT inquiry done " + discType);
		devicesDone = true;
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		// keeps only the first record's URL; a later call overwrites it
		url = servRecord[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
	}

	public void serviceSearchCompleted(int transID, int respCode) {
		System.out.println("BT service search done " + respCode + " " + url);
		servicesDone = true;
	}

	private DiscoveryAgent agent;
	private Vector devices = new Vector();
	private Vector deviceNames = new Vector();
	private volatile boolean devicesDone = false;
	private volatile boolean servicesDone = false;
	private String url = "";
}
