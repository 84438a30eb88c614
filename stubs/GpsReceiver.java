/*
 * Stand-in for a Bluetooth GPS receiver (a device, not rebuilt here).
 * It joins BlueCove's emulated Bluetooth air as a discoverable device with a
 * serial port service (channel 1) and writes to each client that connects the
 * NMEA 0183 sentences of a track file, one sentence body a line, adding "$",
 * the checksum and CR LF; each $GPGGA starts a new fix, about once a second.
 * At the end of the track it closes the connection and waits for the next one.
 *
 * java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true
 *      -cp <bluecove jars> stubs/GpsReceiver.java [track file]
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class GpsReceiver {

	public static void main(String[] args) throws Exception {
		String track = args.length > 0 ? args[0] : "stubs/track.nmea";
		LocalDevice local = LocalDevice.getLocalDevice();
		local.setDiscoverable(DiscoveryAgent.GIAC);
		StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector
				.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS receiver");
		System.out.println("GPS receiver " + local.getBluetoothAddress() + " ready");
		while (true) {
			StreamConnection conn = notifier.acceptAndOpen();
			System.out.println("GPS receiver: client connected");
			OutputStream out = conn.openOutputStream();
			BufferedReader in = new BufferedReader(new FileReader(track));
			try {
				for (String line; (line = in.readLine()) != null;) {
					if (line.startsWith("GPGGA"))
						Thread.sleep(1000);
					out.write(("$" + line + "*" + checksum(line) + "\r\n").getBytes("US-ASCII"));
					out.flush();
				}
			} catch (Exception e) {
				System.out.println("GPS receiver: " + e);
			}
			in.close();
			out.close();
			conn.close();
			System.out.println("GPS receiver: end of track, connection closed");
		}
	}

	// XOR of the characters between $ and *, two hex digits
	static String checksum(String body) {
		int sum = 0;
		for (int i = 0; i < body.length(); i++)
			sum ^= body.charAt(i);
		String hex = Integer.toHexString(sum).toUpperCase();
		return hex.length() < 2 ? "0" + hex : hex;
	}
}
