/*
 * Runs a background loop that passes over a shared ordered map of pending packets and opens a new
 * TCP connection for each send. A packet leaves the map once it is written or once its retry count
 * reaches MAX_RETRIES; otherwise the next pass, after a 10 ms pause, tries it again. Clearing
 * running ends the loop after the current pass.
 */
package app.net;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The sender thread: sends each queued packet to its record's address on 9895, one connection a packet,
 * and tries a packet that could not be sent again, up to MAX_RETRIES times.
 */
public final class PacketSender implements Runnable {
    public static final int MAX_RETRIES = 20;
    public volatile boolean running;
    public SocketManager manager;
    public ConcurrentSkipListMap queue;

    @Override
    public final void run() {
        this.running = true;
        while (this.running) {
            Iterator iterator = this.queue.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                PendingEntry pending = (PendingEntry) entry.getValue();
                if (send(pending.packet, pending.record.name)) {
                    // Removes the entry only if the key still maps to this same object, so a
                    // packet queued anew under that key is kept.
                    this.queue.remove(entry.getKey(), pending);
                } else if (++pending.retries >= MAX_RETRIES) {
                    Log.v("TEST", "PacketSender gave up on " + pending.record.name);
                    this.queue.remove(entry.getKey(), pending);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean send(Packet packet, String address) {
        try (Socket socket = new Socket()) {
            // Each attempt can wait up to 2 seconds to connect, and any IOException counts as a
            // failed try.
            socket.connect(new InetSocketAddress(address, 9895), 2000);
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(packet.serialize());
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.v("TEST", "PacketSender send e:" + e.toString());
            return false;
        }
    }
}
