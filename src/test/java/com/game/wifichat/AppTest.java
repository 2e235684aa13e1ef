package com.game.wifichat;

import android.view.MotionEvent;

import app.net.Packet;

import app.net.SocketManager;

import com.game.core.GameBean;

import common.PacketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Predicate;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Start does, and stops its sockets and threads after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    public MainActivity activity;
    public GameBean bean;

    @Before
    public void launch() {
        this.activity = Start.launch();
        this.bean = this.activity.gameBean;
        // the scene fades in
        Start.run(1000);
    }

    @After
    public void stop() {
        // The surface goes first, then the UDP client and server, then the TCP side.
        Start.game.surfaceDestroyed(Start.game.getHolder());
        this.bean.udpClient.stop();
        this.bean.udpServer.stop();
        this.bean.network.shutdown();
        try {
            // This waits until 9895 is free again, so the next test's room can bind it, and closes
            // the socket at once.
            take9895().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // the port, once an earlier room has let it go
    public static ServerSocket take9895() throws Exception {
        // There are up to 50 tries 100 ms apart, about five seconds, before the test fails.
        for (int i = 0; ; i++) {
            try {
                return new ServerSocket(9895);
            } catch (java.net.BindException e) {
                assertTrue(i < 50);
                Thread.sleep(100);
            }
        }
    }


    // a tap at a point of the 1280x752 screen, given a tick of the scene loop to act on it
    public void tap(int x, int y) {
        // A down and an up at the same point make a tap; 300 ms of the loop lets the scene act on
        // it.
        Start.game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Start.game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Start.run(300);
    }

    // the back key, and the given button of the dialog it opens
    public void backAndAnswer(int button) {
        this.activity.onBackPressed();
        Start.run(50);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Start.run(50);
    }

    public void touch(int action, int x, int y) {
        Start.game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void waitFor(BooleanSupplier condition) {
        // This polls in 20 ms steps of the app's loop and fails after five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Start.run(20);
        }
    }

    public static Packet join(String name, int colour) {
        Packet packet = PacketFactory.create(1);
        packet.text = name;
        packet.colour = colour;
        return packet;
    }

    public static Packet message(String name, int colour, String text) {
        Packet packet = PacketFactory.create(2);
        packet.group = PacketTest.entry(name, colour, text);
        return packet;
    }

    // whether a state packet (type 5) carries a message with this text
    public static boolean carries(Packet packet, String text) {
        if (packet.type != 5) {
            return false;
        }
        for (Object entry : packet.entries.values()) {
            if (((app.net.Entry) entry).label.equals(text)) {
                return true;
            }
        }
        return false;
    }

    // a room's UDP packet of the given type, sent from the given address to the app
    public static void sendUdp(String from, int type, String name, int colour) throws IOException {
        Packet packet = PacketFactory.create(type);
        packet.text = name;
        packet.colour = colour;
        sendUdp(from, packet.serialize());
    }

    public static void sendUdp(String from, byte[] data) throws IOException {
        // The socket is bound to the given address, so the app sees that sender; port 0 lets the
        // system pick one.
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
            // The packet goes to the app's UDP port 19895 on loopback.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 19895));
        }
    }

    // the packet with a text length that runs past its end
    public static byte[] badLength(Packet packet) {
        byte[] data = packet.serialize();
        data[16] = 0x7F;
        return data;
    }

    /**
     * Another phone at 127.0.0.n: it sends to the app's port 9895 from its address, and what the app sends to its
     * port 9895 arrives at 2900n (.ci/bin/java redirects it).
     */
    public static class Peer implements AutoCloseable {
        public final String address;
        public final ServerSocket server;

        public Peer(int n) throws IOException {
            this.address = "127.0.0." + n;
            this.server = new ServerSocket(29000 + n);
            this.server.setSoTimeout(5000);
        }

        public void send(Packet packet) throws IOException {
            send(packet.serialize());
        }

        public void send(byte[] data) throws IOException {
            try (Socket socket = new Socket()) {
                // The socket is bound to the peer's address, so the app can tell peers apart by
                // sender.
                socket.bind(new InetSocketAddress(this.address, 0));
                socket.connect(new InetSocketAddress("127.0.0.1", 9895));
                socket.getOutputStream().write(data);
            }
        }

        public Packet receive() throws IOException {
            // One packet comes per connection, as PacketSender sends them.
            try (Socket socket = this.server.accept()) {
                SocketManager reader = new SocketManager();
                reader.buffer = new byte[4];
                return reader.readPacket(new java.io.BufferedInputStream(socket.getInputStream()));
            }
        }

        // the first packet that the app sends here and that passes the test
        public Packet receive(Predicate<Packet> test) throws IOException {
            Packet packet;
            do {
                // Packets that fail the test are dropped; the loop ends on a match or on the
                // accept timeout.
                packet = receive();
            } while (!test.test(packet));
            return packet;
        }

        @Override
        public void close() throws IOException {
            this.server.close();
        }
    }
}
