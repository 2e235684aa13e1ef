/*
 * Tests the network classes directly, with no screen. Packets of types 1 to 5 are written back to
 * back and read again with SocketManager.readPacket, a cut packet reads as null, findSession hands
 * out peer ids by address, and PacketSender resends a queued packet until a peer listens.
 * manager() builds a bare SocketManager with a 4-byte buffer and an empty session map; the sender
 * test adds a queue to it. entry() is shared with GuestTest and HostTest to build message entries.
 */
package com.game.wifichat;

import app.net.Entry;
import app.net.Packet;
import app.net.PacketSender;
import app.net.PeerInfo;
import app.net.PendingEntry;
import app.net.Record;
import app.net.SocketManager;

import common.PacketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentSkipListMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    public static Entry entry(String name, int colour, String label) {
        Entry entry = new Entry();
        entry.name = name;
        entry.colour = colour;
        entry.label = label;
        return entry;
    }

    public static SocketManager manager() {
        // Only buffer and sessions are set here; queue stays unset unless a test assigns it.
        SocketManager manager = new SocketManager();
        manager.buffer = new byte[4];
        manager.sessions = new ConcurrentSkipListMap();
        return manager;
    }

    @Test
    public void everyKindComesBackFromReadPacketOneAfterAnother() throws Exception {
        Packet join = PacketFactory.create(1);
        // The values cover non-ASCII text, a negative colour, the largest long key and an empty
        // label, and each must come back unchanged.
        join.text = "Zoë";
        join.colour = 0xFF43A047;
        Packet message = PacketFactory.create(2);
        message.group = entry("Ann", 7, "héllo, wörld");
        Packet ack = PacketFactory.create(3);
        ack.timestamp = 1234567890123L;
        Packet state = PacketFactory.create(5);
        PeerInfo peer = new PeerInfo();
        peer.nickname = "Bob";
        peer.colour = -5;
        peer.level = 2;
        state.contacts = new ConcurrentSkipListMap();
        state.contacts.put(2, peer);
        state.entries = new ConcurrentSkipListMap();
        state.entries.put(10L, entry("Ann", 1, "one"));
        state.entries.put(Long.MAX_VALUE, entry("Bob", 2, ""));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // All five packets share one stream, so each read must stop exactly at its own packet's
        // end for the next to parse.
        for (Packet packet : new Packet[]{join, message, ack, state, PacketFactory.create(4)}) {
            stream.write(packet.serialize());
        }
        SocketManager manager = manager();
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(stream.toByteArray()));

        Packet read = manager.readPacket(in);
        // kind equals type for types 1 to 3, while the type 4 packet reads kind 0.
        assertEquals("1 1 Zoë ff43a047", read.type + " " + read.kind + " " + read.text + " " + Integer.toHexString(read.colour));
        read = manager.readPacket(in);
        assertEquals("2 2 Ann 7 héllo, wörld", read.type + " " + read.kind + " " + read.group.name + " " + read.group.colour + " " + read.group.label);
        read = manager.readPacket(in);
        assertEquals("3 3 1234567890123", read.type + " " + read.kind + " " + read.timestamp);
        read = manager.readPacket(in);
        assertEquals(5, read.type);
        PeerInfo readPeer = (PeerInfo) read.contacts.get(2);
        assertEquals("Bob -5 2", readPeer.nickname + " " + readPeer.colour + " " + readPeer.level);
        assertEquals("[10, 9223372036854775807]", read.entries.keySet().toString());
        assertEquals("Ann 1 one", ((Entry) read.entries.get(10L)).name + " " + ((Entry) read.entries.get(10L)).colour + " " + ((Entry) read.entries.get(10L)).label);
        assertEquals("", ((Entry) read.entries.get(Long.MAX_VALUE)).label);
        read = manager.readPacket(in);
        assertEquals("4 0", read.type + " " + read.kind);
        // At the end of the stream readPacket returns null rather than throwing.
        assertNull(manager.readPacket(in));
    }

    @Test
    public void aCutPacketReadsAsNothing() throws Exception {
        byte[] data = PacketFactory.create(3).serialize();
        // Dropping the last byte leaves the packet short, and the read gives null instead of a
        // partial packet.
        byte[] cut = java.util.Arrays.copyOf(data, data.length - 1);
        assertNull(manager().readPacket(new BufferedInputStream(new ByteArrayInputStream(cut))));
    }

    @Test
    public void peersTakeTheFirstFreeIdFromTwoAndKeepItByAddress() throws Exception {
        SocketManager manager = manager();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Ids start at 2, and a known address gets its old id back. Once id 2 is removed, a
            // new address takes the freed 2, and the address that had it then gets 4, the next id
            // after 3.
            assertEquals(2, manager.findSession(connect(server, "127.0.0.2")).id);
            assertEquals(3, manager.findSession(connect(server, "127.0.0.3")).id);
            assertEquals(2, manager.findSession(connect(server, "127.0.0.2")).id);
            manager.sessions.remove(2);
            assertEquals(2, manager.findSession(connect(server, "10.77.0.1")).id);
            assertEquals(4, manager.findSession(connect(server, "127.0.0.2")).id);
        }
    }

    // the accepted end of a connection from the given address
    public static Socket connect(ServerSocket server, String from) throws Exception {
        // Binding the client to the given loopback address makes the accepted socket report that
        // address as its peer, which is how findSession tells peers apart.
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress(from, 0));
        socket.connect(server.getLocalSocketAddress());
        return server.accept();
    }

    @Test
    public void theSenderTriesAgainUntilThePeerListensAndGivesUpAfterItsRetries() throws Exception {
        SocketManager manager = manager();
        // The queue is shared by manager and sender, so an enqueue here is seen by the sender
        // thread.
        manager.queue = new ConcurrentSkipListMap();
        Record record = new Record();
        record.id = 2;
        record.name = "127.0.0.2";
        manager.sessions.put(2, record);
        PacketSender sender = new PacketSender();
        sender.manager = manager;
        sender.queue = manager.queue;
        new Thread(sender).start();
        try {
            Packet leave = PacketFactory.create(4);
            leave.session = 2;
            manager.enqueue(leave);
            Thread.sleep(30);
            assertTrue(((PendingEntry) manager.queue.get(2)).retries > 0);
            try (AppTest.Peer peer = new AppTest.Peer(2)) {
                assertEquals(4, peer.receive().type);
            }
            // With the peer closed again, the repeated leave is retried until the sender gives up
            // and removes the entry; the loop checks for up to five seconds.
            manager.enqueue(leave);
            long end = System.currentTimeMillis() + 5000;
            while (manager.queue.get(2) != null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertNull(manager.queue.get(2));
        } finally {
            // Runs in finally, so the sender thread is told to stop whether or not the asserts
            // passed.
            sender.running = false;
        }
    }
}
