/*
 * Receives packets over TCP on port 9895 and queues outgoing ones for a PacketSender. run accepts
 * one connection at a time and matches the remote host to a session Record by address. It then
 * reads a single length-prefixed packet, hands it with the session id to listener, and closes the
 * connection. enqueue files an outgoing packet under its session id in queue, which start shares
 * with the PacketSender it runs on a second thread. buffer, sessions, queue, pending and listener
 * are assigned from outside and must be ready before start; shutdown stops both loops and empties
 * the three maps.
 */
package app.net;

import android.util.Log;

import app.game.ui.LogBuffer;

import app.util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

public final class SocketManager implements Runnable {
    public ServerSocket serverSocket;
    public PacketSender pollTask;
    /**
     * Holds the 4-byte length header in readPacket, so it must be at least 4 bytes long.
     */
    public byte[] buffer;
    /**
     * Maps an Integer session id to its Record; ids start at 2, and entries are removed only by
     * shutdown.
     */
    public ConcurrentSkipListMap sessions;
    /**
     * Maps an Integer session id to a PendingEntry; shared with the PacketSender created by start.
     */
    public ConcurrentSkipListMap queue;
    public ConcurrentSkipListMap pending;
    /**
     * Keeps the accept loop running; cleared by shutdown.
     */
    public boolean accepting;
    public PacketListener listener;

    /**
     * A packet whose session id has no Record is dropped. queue holds one entry per session, so a
     * new packet replaces an earlier one for the same session that has not yet been taken.
     */
    public final void enqueue(Packet packet) {
        int sessionId = packet.session;
        Record record = (Record) this.sessions.get(sessionId);
        if (record != null) {
            PendingEntry pendingEntry = new PendingEntry();
            pendingEntry.record = record;
            pendingEntry.packet = packet;
            this.queue.put(sessionId, pendingEntry);
        }
    }

    /**
     * Scans all sessions for a Record whose name equals the peer's host address and returns it.
     * Otherwise it registers a new one, so a peer keeps one id across connections from the same
     * address.
     */
    public final Record findSession(Socket socket) {
        String hostAddress = socket.getInetAddress().getHostAddress();
        ConcurrentSkipListMap sessions = this.sessions;
        Iterator it = sessions.values().iterator();
        while (it.hasNext()) {
            Record record = (Record) it.next();
            if (record.name.equals(hostAddress)) {
                return record;
            }
        }
        Record created = new Record();
        created.name = hostAddress;
        // new sessions take the first free id from 2 upwards
        int id = 2;
        // With ids 2 and 3 taken, the loop stops at 4; the id >= 0 check ends the search if the
        // counter overflows to a negative value.
        while (id >= 0 && sessions.get(id) != null) {
            id++;
        }
        created.id = id;
        sessions.put(id, created);
        return created;
    }

    /**
     * Reads a 4-byte length prefix, then exactly that many body bytes, and decodes them in the
     * order Packet.serialize writes them. Returns null when the stream ends before the header or
     * body is complete, or when the length is zero or negative.
     */
    public final Packet readPacket(BufferedInputStream bufferedInputStream) throws IOException {
        int entryIndex = 0;
        int offset = 0;
        int length = 0;
        // length first counts the header bytes read so far, since read may return fewer than asked
        // for; once 4 are in, it is replaced by the decoded body length.
        while (true) {
            byte[] header = this.buffer;
            if (length >= 4) {
                length = ByteUtils.readInt(0, header);
                break;
            }
            int read = bufferedInputStream.read(header, length, 4 - length);
            if (read == -1) {
                // The stream ended before a full header arrived; -1 makes the method return null
                // below.
                length = -1;
                break;
            } else {
                length += read;
            }
        }
        if (length > 0) {
            byte[] body = new byte[length];
            // Repeats reads until all the body bytes have arrived, as for the header.
            while (offset < length) {
                int read = bufferedInputStream.read(body, offset, length - offset);
                if (read == -1) {
                    Log.v("TEST", "SocketManager readData len:" + offset + " size:" + length);
                    return null;
                }
                offset += read;
            }
            Packet packet = new Packet();
            LogBuffer logBuffer = new LogBuffer(0);
            logBuffer.data = body;
            logBuffer.count = 0;
            packet.type = logBuffer.readInt();
            packet.session = logBuffer.readInt();
            int kind = logBuffer.readInt();
            packet.kind = kind;
            if (kind == 1) {
                packet.text = logBuffer.readString();
                packet.colour = logBuffer.readInt();
            } else if (kind == 2) {
                packet.group = new Entry();
                String name = logBuffer.readString();
                int colour = logBuffer.readInt();
                String label = logBuffer.readString();
                Entry entry = packet.group;
                entry.name = name;
                entry.colour = colour;
                entry.label = label;
            } else if (kind == 4) {
                packet.contacts = new ConcurrentSkipListMap();
                int contactCount = logBuffer.readInt();
                for (int i = 0; i < contactCount; i++) {
                    PeerInfo peerInfo = new PeerInfo();
                    String nickname = logBuffer.readString();
                    int colour = logBuffer.readInt();
                    int level = logBuffer.readInt();
                    peerInfo.nickname = nickname;
                    peerInfo.colour = colour;
                    peerInfo.level = level;
                    // Contacts are keyed by level, so of two contacts with the same level only the
                    // later one remains.
                    packet.contacts.put(level, peerInfo);
                }
                packet.entries = new ConcurrentSkipListMap();
                int entryCount = logBuffer.readInt();
                while (entryIndex < entryCount) {
                    Entry entry = new Entry();
                    String name = logBuffer.readString();
                    int colour = logBuffer.readInt();
                    String label = logBuffer.readString();
                    // Copies the next 8 bytes into a ByteBuffer and reads them as a long; count is
                    // advanced by hand because the copy does not move it. If the body is too
                    // short, put throws IndexOutOfBoundsException, which run catches.
                    ByteBuffer allocate = ByteBuffer.allocate(8);
                    allocate.put((byte[]) logBuffer.data, logBuffer.count, 8);
                    allocate.flip();
                    logBuffer.count += 8;
                    long key = allocate.getLong();
                    entry.name = name;
                    entry.colour = colour;
                    entry.label = label;
                    packet.entries.put(key, entry);
                    entryIndex++;
                }
            } else if (kind == 3) {
                ByteBuffer allocate = ByteBuffer.allocate(8);
                allocate.put((byte[]) logBuffer.data, logBuffer.count, 8);
                allocate.flip();
                logBuffer.count += 8;
                packet.timestamp = allocate.getLong();
            }
            return packet;
        }
        return null;
    }

    /**
     * accepting is set before the accept thread starts, so its loop does not exit at once. The
     * PacketSender shares this manager and its queue.
     */
    public final void start() {
        this.accepting = true;
        new Thread(this).start();
        PacketSender task = new PacketSender();
        task.running = false;
        task.manager = this;
        task.queue = this.queue;
        this.pollTask = task;
        new Thread(this.pollTask).start();
    }

    /**
     * Closing the server socket makes a blocked accept throw; run logs it and then finds accepting
     * false. The maps are cleared even when the manager was never started.
     */
    public final void shutdown() {
        if (this.accepting) {
            this.accepting = false;
            try {
                ServerSocket serverSocket = this.serverSocket;
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("TEST", "SocketManager stop e:" + e);
            }
        }
        PacketSender task = this.pollTask;
        if (task != null) {
            task.running = false;
        }
        this.pending.clear();
        this.sessions.clear();
        this.queue.clear();
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If the port cannot be opened, listener.onError is called and serverSocket stays null, so
        // the loop returns on its first pass.
        this.serverSocket = null;
        try {
            this.serverSocket = new ServerSocket(9895);
        } catch (IOException e) {
            Log.v("TEST", "SocketManager serverSocket e:" + e.toString());
            this.listener.onError();
        }
        while (this.accepting) {
            ServerSocket serverSocket = this.serverSocket;
            if (serverSocket == null) {
                return;
            }
            Socket socket = null;
            BufferedInputStream bufferedInputStream = null;
            OutputStream outputStream = null;
            try {
                socket = serverSocket.accept();
                bufferedInputStream = new BufferedInputStream(socket.getInputStream());
                outputStream = new DataOutputStream(socket.getOutputStream());
                // The session is resolved before reading, so a connection gets an id even if it
                // sends no packet.
                Record record = findSession(socket);
                Packet packet = readPacket(bufferedInputStream);
                if (packet != null) {
                    this.listener.onPacket(packet, record.id);
                }
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.v("TEST", "SocketManager run e:" + e.toString());
            } finally {
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
