/*
 * Stand-in for the tunnel device behind the OpenVPN engine (no tun device or VPN server can be
 * had here). It holds the device the VpnService established, if any, and counts the bytes that
 * pass through it in each direction.
 */
package cc.vpn.stub.engine;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;

public class Tunnel {
    private final ParcelFileDescriptor device;
    private final String address;
    private long bytesIn;
    private long bytesOut;
    private boolean open = true;

    public Tunnel(ParcelFileDescriptor device, String address) {
        this.device = device;
        this.address = address;
    }

    /** A packet from the device leaving through the tunnel towards the server. */
    public synchronized void send(byte[] packet) throws IOException {
        if (!open) {
            throw new IOException("Tunnel closed");
        }
        bytesOut += packet.length;
    }

    /** A packet from the server arriving through the tunnel; it is written to the device. */
    public synchronized void receive(byte[] packet) throws IOException {
        if (!open) {
            throw new IOException("Tunnel closed");
        }
        if (device != null) {
            new FileOutputStream(device.getFileDescriptor()).write(packet);
        }
        bytesIn += packet.length;
    }

    public synchronized long getBytesIn() {
        return bytesIn;
    }

    public synchronized long getBytesOut() {
        return bytesOut;
    }

    public String getAddress() {
        return address;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        open = false;
        if (device != null) {
            try {
                device.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
