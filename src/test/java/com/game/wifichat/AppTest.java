package com.game.wifichat;

import android.view.MotionEvent;

import app.net.Packet;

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
        Start.game.surfaceDestroyed(Start.game.getHolder());
        this.bean.userSettings.stop();
        this.bean.gameSettings.stop();
        this.bean.gameState.shutdown();
    }

    // a tap at a point of the 1280x752 screen, given a tick of the scene loop to act on it
    public void tap(int x, int y) {
        Start.game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Start.game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Start.run(300);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Start.run(20);
        }
    }

    // a room's UDP packet of the given type, sent from the given address to the app
    public static void sendUdp(String from, int type, String name, int colour) throws IOException {
        Packet packet = PacketFactory.create(type);
        packet.text = name;
        packet.index = colour;
        byte[] data = packet.serialize();
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 19895));
        }
    }
}
