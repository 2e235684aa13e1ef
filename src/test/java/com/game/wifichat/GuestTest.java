/*
 * Drives the app as a guest. The lobby is fed a room announcement over UDP, the test taps that
 * room, and a Peer playing the host trades packets with the guest screen over the connection the
 * join opens. join() is the setup each test calls first. It leaves the screen in room and the peer
 * in host, and stop() closes that peer after the base teardown. The tests cover the join packet,
 * state packets with repeated and new message times, sending from the input row, leaving, and the
 * host closing the room.
 */
package com.game.wifichat;

import android.content.DialogInterface;
import android.view.View;

import app.net.Entry;
import app.net.Packet;
import app.ui.GuestScreen;

import common.PacketFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app joins a room hosted by the test, a phone at 127.0.0.2.
 */
public class GuestTest extends AppTest {
    /**
     * Set only by join(), so every test reads it only after calling join().
     */
    public GuestScreen room;
    public Peer host;

    // picks the room in the lobby and takes the join it sends
    public Packet join() throws Exception {
        // The peer is made before the room is tapped, so the join the guest sends has somewhere to
        // arrive.
        this.host = new Peer(2);
        // Type 7 is the room announcement; it puts one row, carrying this name and colour, in the
        // lobby list.
        sendUdp("127.0.0.2", 7, "Hostess", 0xFF8E24AA);
        // Waiting for the listening client and exactly one row makes sure the tap below lands on
        // that row rather than on an empty list.
        waitFor(() -> this.bean.udpClient.running && ((app.ui.GameView) this.bean.currentScene()).entryList.entries.size() == 1);
        tap(490, 210);
        // App state 5 with scene state 1 is what the guest room reaches after the tap;
        // Start.run(50) then lets the scene settle before it is read.
        waitFor(() -> this.bean.currentState == 5 && this.bean.currentScene().state == 1);
        Start.run(50);
        this.room = (GuestScreen) this.bean.currentScene();
        // Skips anything else the guest sends and returns its join, type 1.
        return this.host.receive(p -> p.type == 1);
    }

    /**
     * Builds a type 5 state with no contacts and one entry per given time, keyed by that time; for
     * example, state(100, 200) holds "message 100" and "message 200" keyed 100 and 200, both in
     * the host's name and colour.
     */
    public static Packet state(long... times) {
        Packet packet = PacketFactory.create(5);
        packet.contacts = new ConcurrentSkipListMap();
        packet.entries = new ConcurrentSkipListMap();
        for (long time : times) {
            packet.entries.put(time, PacketTest.entry("Hostess", 0xFF8E24AA, "message " + time));
        }
        return packet;
    }

    /**
     * Labels in the order the screen's message map yields its values.
     */
    public List<String> messages() {
        List<String> texts = new ArrayList<>();
        for (Object entry : this.room.messages.values()) {
            texts.add(((Entry) entry).label);
        }
        return texts;
    }

    @Override
    public void stop() {
        super.stop();
        try {
            this.host.close();
        } catch (Exception e) {
            // stop() declares no checked exception, so a failing close is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void joinSendsNameAndColourToTheHostAndWaits() throws Exception {
        Packet join = join();
        // The join carries the guest's name, which is "robolectric" under this test runner, and
        // its colour; the address of the joined room is kept in bean.text.
        assertEquals("robolectric", join.text);
        assertEquals(this.bean.colour, join.colour);
        assertEquals("127.0.0.2", this.bean.text);
        // Frame 1 shows while the guest waits for the host's first state; the next test waits for
        // it to turn 0 once a state arrives.
        assertEquals(1, this.room.headerView.frame);
        assertEquals(View.VISIBLE, this.activity.inputRow.getVisibility());
    }

    @Test
    public void stateFromTheHostAddsOnlyNewMessagesAndIsAcknowledged() throws Exception {
        join();
        this.host.send(state(100, 200));
        // The guest acknowledges with type 3, carrying the newest time it now holds: 200 here.
        assertEquals(200, this.host.receive(p -> p.type == 3).timestamp);
        waitFor(() -> this.room.headerView.frame == 0);
        assertEquals(List.of("message 100", "message 200"), messages());
        assertEquals(0xFF8E24AA, ((app.overlay.MessageBubble) this.room.listPanel.entries.firstEntry().getValue()).paint.getColor());

        // This state repeats 200 and adds 300, so the ack moves to 300 and only one message and
        // one bubble are added, giving three rather than four.
        this.host.send(state(200, 300));
        assertEquals(300, this.host.receive(p -> p.type == 3).timestamp);
        assertEquals(List.of("message 100", "message 200", "message 300"), messages());
        assertEquals(3, this.room.listPanel.entries.size());
    }

    @Test
    public void sendGoesToTheHostAndClearsTheRowButNotWhenEmpty() throws Exception {
        join();
        this.bean.imageLoader.inputField.setText("hello host");
        // The tap sends the row's text as a type 2 message whose entry holds the guest's name and
        // colour; the guest's own list stays empty afterward.
        tap(620, 140);
        Packet message = this.host.receive(p -> p.type == 2);
        assertEquals("robolectric hello host", message.group.name + " " + message.group.label);
        assertEquals(this.bean.colour, message.group.colour);
        assertEquals("", this.bean.imageLoader.inputField.getText().toString());
        assertTrue(messages().isEmpty());

        // With the row now empty, a second tap queues nothing for the network.
        tap(620, 140);
        assertTrue(this.room.network.queue.isEmpty());
    }

    @Test
    public void leaveTellsTheHostAndGoesBackToTheLobby() throws Exception {
        join();
        // Agreeing to the back dialog sends type 4 to the host, returns to state 2, the lobby,
        // closes the guest's server socket and leaves the UDP server stopped.
        backAndAnswer(DialogInterface.BUTTON_POSITIVE);
        this.host.receive(p -> p.type == 4);
        waitFor(() -> this.bean.currentState == 2);
        assertTrue(this.room.network.serverSocket.isClosed());
        assertTrue(!this.bean.udpServer.running);
    }

    @Test
    public void theHostClosingTheRoomSendsTheGuestBackToTheLobby() throws Exception {
        join();
        // A type 4 from the host shows header frame 2 before the app returns to the lobby and
        // hides the input row.
        this.host.send(PacketFactory.create(4));
        waitFor(() -> this.room.headerView.frame == 2);
        waitFor(() -> this.bean.currentState == 2);
        assertEquals(View.GONE, this.activity.inputRow.getVisibility());
    }
}
