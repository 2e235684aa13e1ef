/*
 * Drives the app as a host. The lobby's host button opens a room; the test then plays peers
 * through Peer objects over TCP and listens for the room's UDP traffic on port 19895. host() is
 * the setup most tests call, and it leaves the open room in room. messages() renders the room's
 * entries as "name: label" so a whole list compares in one assert. The tests cover announcing and
 * answering discovery, relaying messages with acknowledgements, sending from the input row,
 * scrolling, turning to portrait, closing and reopening, and a port already in use.
 */
package com.game.wifichat;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.config.Config;
import app.net.Entry;
import app.net.Packet;
import app.overlay.MessageBubble;
import app.overlay.MessageList;
import app.text.BitmapCache;
import app.ui.GameScreen;

import common.PacketFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HostTest extends AppTest {
    /**
     * Set by host(); the port test sets it itself because that room opens through the retry
     * dialog.
     */
    public GameScreen room;

    // the lobby's host button
    public void host() {
        tap(1100, 200);
        // App state 4 with scene state 1 is the hosted room after the tap; Start.run(50) lets it
        // settle before the scene is read.
        waitFor(() -> this.bean.currentState == 4 && this.bean.currentScene().state == 1);
        Start.run(50);
        this.room = (GameScreen) this.bean.currentScene();
    }

    public List<String> messages() {
        List<String> texts = new ArrayList<>();
        for (Object entry : this.room.messages.values()) {
            texts.add(((Entry) entry).name + ": " + ((Entry) entry).label);
        }
        return texts;
    }

    /**
     * Address reuse lets this socket bind a port that other sockets in the test also bind, such as
     * 19895. The five second timeout turns a packet that never comes into a SocketTimeoutException
     * instead of a hang.
     */
    public static DatagramSocket udp(String address, int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        socket.setSoTimeout(5000);
        return socket;
    }

    // the next UDP packet of the type, as "type name"
    public static String receiveUdp(DatagramSocket socket, int type) throws Exception {
        // One 1000-byte buffer is reused, and the offsets below read it after each receive.
        // Packets are read until byte 7 holds the wanted type. The name is added only when byte 15
        // is 1, read as byte 19's count of bytes from offset 20. An announcement named robolectric
        // gives "7 robolectric"; a nameless type 9 gives "9".
        DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
        do {
            socket.receive(packet);
        } while (packet.getData()[7] != type);
        byte[] data = packet.getData();
        return type + (data[15] == 1 ? " " + new String(data, 20, data[19]) : "");
    }

    public void say(String text) {
        // Passing key code 14 to the room's onKey adds the text as the host's own message without
        // a tap, as the scroll and portrait tests rely on.
        this.bean.imageLoader.inputField.setText(text);
        this.room.onKey(14);
    }

    @Test
    public void opensAnnouncesAnswersDiscoveryAndWelcomes() throws Exception {
        // Bound before host(), so the first announcement the room sends is caught.
        DatagramSocket announce = udp("0.0.0.0", 19895);
        host();
        assertEquals("7 robolectric", receiveUdp(announce, 7));
        announce.close();

        // The room's reply to discovery is caught on port 19895 of the asker's address, not on the
        // ephemeral port the asker sent from.
        DatagramSocket answers = udp("10.77.0.1", 19895);
        DatagramSocket asker = udp("10.77.0.1", 0);
        // a packet whose name runs past its end is dropped, and discovery is still answered
        sendUdp("10.77.0.1", badLength(join("Eve", 1)));
        byte[] discovery = PacketFactory.create(6).serialize();
        asker.send(new DatagramPacket(discovery, discovery.length, InetAddress.getByName("127.0.0.1"), 19895));
        assertEquals("7 robolectric", receiveUdp(answers, 7));
        answers.close();
        asker.close();

        // A room opens with a single welcome entry from the app itself, naming the host.
        assertEquals(List.of("Wi-Fi Chat: Welcome to robolectric's room"), messages());
        assertEquals(1, this.room.listPanel.entries.size());
        assertEquals(View.VISIBLE, this.activity.inputRow.getVisibility());
    }

    @Test
    public void twoPeersEachGetTheOthersMessagesAndOnlyWhatIsNewerThanTheirAck() throws Exception {
        host();
        // The peers take ids 2 and 3 in the order they join; id 1 is the host, as the contacts
        // keys [1, 2] show.
        try (Peer ann = new Peer(2); Peer bob = new Peer(3)) {
            // a join whose name runs past its end is dropped, and the room still takes the next one
            ann.send(badLength(join("Ann", 0xFF43A047)));
            ann.send(join("Ann", 0xFF43A047));
            // The state answering a join lists the host and each joined peer, and no messages yet.
            Packet state = ann.receive(p -> p.type == 5);
            assertEquals("[1, 2]", state.contacts.keySet().toString());
            assertEquals("Ann", ((app.net.PeerInfo) state.contacts.get(2)).nickname);
            assertTrue(state.entries.isEmpty());
            bob.send(join("Bob", 0xFF1E88E5));
            bob.receive(p -> p.type == 5);

            ann.send(message("Ann", 0xFF43A047, "hi from Ann"));
            // A peer's message reaches the other peer inside a packet that carries its text.
            bob.receive(p -> carries(p, "hi from Ann"));
            bob.send(message("Bob", 0xFF1E88E5, "hi from Bob"));
            Packet annState = ann.receive(p -> carries(p, "hi from Bob"));
            // This state holds two entries while the room holds three, the welcome among the
            // three.
            assertEquals(2, annState.entries.size());
            assertEquals(List.of("Wi-Fi Chat: Welcome to robolectric's room", "Ann: hi from Ann", "Bob: hi from Bob"), messages());
            MessageBubble bubble = (MessageBubble) this.room.listPanel.entries.lastEntry().getValue();
            assertEquals(0xFF1E88E5, bubble.paint.getColor());

            // after Ann's acknowledgement she is sent only newer messages
            Packet ack = PacketFactory.create(3);
            // The ack carries the newest message time. The room stores it on the peer's PeerInfo,
            // after which that peer's states hold only the one message newer than it.
            ack.timestamp = (Long) this.room.messages.lastKey();
            ann.send(ack);
            waitFor(() -> ((app.net.PeerInfo) this.room.players.get(2)).timestamp == ack.timestamp);
            bob.send(message("Bob", 0xFF1E88E5, "again"));
            annState = ann.receive(p -> carries(p, "again"));
            assertEquals(1, annState.entries.size());

            // a leave drops Ann from the peers, the addresses and the queue
            ann.send(PacketFactory.create(4));
            waitFor(() -> this.room.players.get(2) == null);
            assertNull(this.room.network.sessions.get(2));
            assertNull(this.room.network.queue.get(2));
            assertEquals("[1, 3]", this.room.players.keySet().toString());
        }
    }

    @Test
    public void sendShowsTheTextClearsTheRowAndTellsThePeersButNotWhenEmpty() throws Exception {
        host();
        try (Peer ann = new Peer(2)) {
            ann.send(join("Ann", 1));
            ann.receive(p -> p.type == 5);
            this.bean.imageLoader.inputField.setText("hello room");
            // The host's own send shows at once, under its name and colour, right after the
            // welcome; it is also relayed to the peer.
            tap(620, 140);
            assertEquals("robolectric: hello room", messages().get(1));
            assertEquals(this.bean.colour, ((Entry) this.room.messages.lastEntry().getValue()).colour);
            assertEquals("", this.bean.imageLoader.inputField.getText().toString());
            ann.receive(p -> carries(p, "hello room"));

            // A tap on the emptied row adds nothing, so the list stays at the welcome plus one
            // message.
            tap(620, 140);
            assertEquals(2, messages().size());
        }
    }

    @Test
    public void draggingScrollsWithinTheEndsAndNewMessagesKeepTheEnd() {
        host();
        // Twenty messages overflow the view, so maxScroll is positive, and each one keeps the view
        // at the end while it is there.
        for (int i = 0; i < 20; i++) {
            say("message " + i);
        }
        int end = this.room.maxScroll;
        assertTrue(end > 0);
        assertEquals(end, this.room.scrollOffset);

        touch(MotionEvent.ACTION_DOWN, 600, 400);
        // Dragging 200 down moves the offset 200 back toward older messages; a drag to y 5000
        // clamps it at 0.
        touch(MotionEvent.ACTION_MOVE, 600, 600);
        assertEquals(end - 200, this.room.scrollOffset);
        touch(MotionEvent.ACTION_MOVE, 600, 5000);
        assertEquals(0, this.room.scrollOffset);
        touch(MotionEvent.ACTION_UP, 600, 5000);
        // A new message while the view is away from the end leaves the offset where it was.
        say("not at the end");
        assertEquals(0, this.room.scrollOffset);

        // the bar: a touch puts the view at the same share of the messages; a drag past its ends stops there
        touch(MotionEvent.ACTION_DOWN, 1250, 376);
        assertEquals(this.room.maxScroll / 2, this.room.scrollOffset);
        touch(MotionEvent.ACTION_MOVE, 1250, 2000);
        assertEquals(this.room.maxScroll, this.room.scrollOffset);
        touch(MotionEvent.ACTION_UP, 1250, 2000);
        // Back at the end, a new message keeps the view at the end as maxScroll grows.
        say("at the end");
        assertEquals(this.room.maxScroll, this.room.scrollOffset);
    }

    @Test
    public void turnLaysTheChatOutInPortraitAndBack() throws Exception {
        // a message laid out before the list has a line width takes a line a character
        MessageList list = new MessageList(this.bean);
        // The add runs on its own daemon thread, joined with a timeout, so a layout that never
        // finishes fails the assert instead of hanging the test.
        Thread adding = new Thread(() -> list.addMessage(1L, PacketTest.entry("Ann", 1, "hi")));
        adding.setDaemon(true);
        adding.start();
        adding.join(5000);
        assertEquals(3, ((MessageBubble) list.entries.get(1L)).block.lines.size());

        host();
        say("a long message that takes more than one line when the chat is turned to portrait, where lines are much shorter");
        BitmapCache block = ((MessageBubble) this.room.listPanel.entries.lastEntry().getValue()).block;
        int landscapeLines = block.lines.size();

        tap(0, 0);
        this.activity.findViewById(R.id.turn).performClick();
        Start.run(50);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, this.activity.getRequestedOrientation());
        // the system turns the screen
        RuntimeEnvironment.setQualifiers("+port");
        Start.game.surfaceChanged(Start.game.getHolder(), 0, 752, 1280);
        Start.game.onDraw(new Canvas());
        assertEquals(2, this.bean.screen.getOrientation());
        assertEquals(Config.PORTRAIT_LIST_RESOURCE[2], this.room.listPanel.viewWidth);
        block = ((MessageBubble) this.room.listPanel.entries.lastEntry().getValue()).block;
        // The same message needs more lines at the narrower portrait width.
        assertTrue(block.lines.size() > landscapeLines);

        // A second click requests landscape again.
        this.activity.findViewById(R.id.turn).performClick();
        Start.run(50);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, this.activity.getRequestedOrientation());
    }

    @Test
    public void closeAsksThenTellsEveryoneStopsBothServersAndAllowsANewRoom() throws Exception {
        host();
        // Declining the close dialog leaves the room open, still in state 4 and scene state 1
        // after a 1500 wait.
        backAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        Start.run(1500);
        assertEquals(4, this.bean.currentState);
        assertEquals(1, this.room.state);

        // The UDP socket is bound before agreeing to close, so it catches the close broadcast:
        // type 9, with no name.
        try (Peer ann = new Peer(2); DatagramSocket udp = udp("0.0.0.0", 19895)) {
            ann.send(join("Ann", 1));
            ann.receive(p -> p.type == 5);
            backAndAnswer(DialogInterface.BUTTON_POSITIVE);
            // Frame 2 shows as soon as the close is agreed; the joined peer then receives a type
            // 4.
            assertEquals(2, this.room.headerView.frame);
            assertEquals("9", receiveUdp(udp, 9));
            ann.receive(p -> p.type == 4);
        }
        waitFor(() -> this.bean.currentState == 2);
        // Back in the lobby, both the UDP server and the TCP server socket are stopped, and the
        // input row is hidden.
        assertFalse(this.bean.udpServer.running);
        assertTrue(this.bean.network.serverSocket.isClosed());
        assertEquals(View.GONE, this.activity.inputRow.getVisibility());

        Start.run(1000);
        // A second room opens after the pause and takes a new join, so closing left nothing that
        // blocks reopening.
        host();
        try (Peer bob = new Peer(3)) {
            bob.send(join("Bob", 2));
            bob.receive(p -> p.type == 5);
        }
    }

    @Test
    public void aTakenPortAsksToRetryOrExit() throws Exception {
        ServerSocket taken = AppTest.take9895();
        // While take9895's socket is open, the host button shows a dialog whose message is
        // Config.footerText. Freeing the socket and pressing the positive button retries, and the
        // room then takes a join.
        tap(1100, 200);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(Config.footerText, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        taken.close();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.run(200);
        this.room = (GameScreen) this.bean.currentScene();
        try (Peer ann = new Peer(2)) {
            ann.send(join("Ann", 1));
            ann.receive(p -> p.type == 5);
        }

        // exit closes the room
        this.room.network.shutdown();
        taken = AppTest.take9895();
        // The old dialog is cleared so the waitFor below sees only the one raised by start() on
        // the taken port; its negative button returns to the lobby.
        ShadowAlertDialog.reset();
        this.room.network.start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> this.bean.currentState == 2);
        taken.close();
    }
}
