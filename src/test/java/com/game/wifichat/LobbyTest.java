/*
 * Exercises the lobby screen. UDP room announcements fill its list, close packets remove rows, the
 * history view keeps every room seen, and taps at fixed screen points hit its name, colour swatch,
 * refresh, history, help and settings controls. rows() renders each list entry as
 * name@address#colour in hex, so a whole list compares in one assert. The last test draws the
 * lobby into a bitmap and samples each button's pixels to check each has its own colour and
 * visible lettering.
 */
package com.game.wifichat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;

import app.net.PeerInfo;
import app.ui.GameView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LobbyTest extends AppTest {
    public GameView lobby() {
        return (GameView) this.bean.currentScene();
    }

    public List<String> rows() {
        List<String> names = new ArrayList<>();
        for (Object peer : lobby().entryList.entries.values()) {
            // toHexString prints 1 as "1" and 0xFF43A047 as "ff43a047", the forms the asserts use.
            names.add(((PeerInfo) peer).nickname + "@" + ((PeerInfo) peer).address + "#" + Integer.toHexString(((PeerInfo) peer).colour));
        }
        return names;
    }

    @Test
    public void findsRoomsKeepsEachUnderItsAddressAndDropsAClosedOne() throws Exception {
        // the refresh button broadcasts a discovery packet (type 6) to the network
        DatagramSocket listener = new DatagramSocket(null);
        // Address reuse lets the listener share port 19895, and any packet whose byte 7 is not 6
        // is skipped.
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(19895));
        listener.setSoTimeout(5000);
        tap(1050, 350);
        DatagramPacket received = new DatagramPacket(new byte[100], 100);
        do {
            listener.receive(received);
        } while (received.getData()[7] != 6);
        listener.close();
        assertTrue(rows().isEmpty());

        // an answer whose name runs past its end is dropped, and the answers after it still come in
        sendUdp("10.77.0.1", badLength(join("Eve", 1)));
        sendUdp("10.77.0.1", 7, "Ann", 0xFF43A047);
        sendUdp("127.0.0.1", 7, "Bob", 0xFF1E88E5);
        waitFor(() -> rows().size() == 2);
        // A second announcement from a known address replaces that row instead of adding one.
        // Start.run(200) gives it time, since the count stays at two and there is nothing to wait
        // for.
        sendUdp("10.77.0.1", 7, "Ann", 0xFFE53935);
        Start.run(200);
        assertEquals(List.of("Ann@10.77.0.1#ffe53935", "Bob@127.0.0.1#ff1e88e5"), rows());

        // Type 9 from an address drops that address's row.
        sendUdp("10.77.0.1", 9, null, 0);
        waitFor(() -> rows().size() == 1);
        assertEquals(List.of("Bob@127.0.0.1#ff1e88e5"), rows());
    }

    @Test
    public void historyShowsEveryRoomSeenAndRefreshGoesBackToTheLiveList() throws Exception {
        sendUdp("10.77.0.1", 7, "Ann", 1);
        sendUdp("127.0.0.1", 7, "Bob", 2);
        waitFor(() -> rows().size() == 2);
        sendUdp("10.77.0.1", 9, null, 0);
        sendUdp("127.0.0.1", 7, "Bob", 3);
        waitFor(() -> rows().size() == 1);

        tap(1190, 350);
        assertTrue(lobby().showingHistory);
        assertEquals(List.of("Bob@127.0.0.1#3", "Ann@10.77.0.1#1"), rows());

        tap(1050, 350);
        // Refresh leaves the history view and empties the live list.
        assertTrue(!lobby().showingHistory);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void nameDialogSetsTheNameAndCancelKeepsIt() {
        tap(800, 80);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        this.activity.nameInput.setText("Carol");
        // The positive button sets both bean.deviceModel and the title; below, the negative button
        // keeps the earlier name even though the field was edited.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.run(50);
        assertEquals("Carol", this.bean.deviceModel);
        assertEquals("Carol", lobby().titleBar.label);

        tap(800, 80);
        this.activity.nameInput.setText("Dave");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.run(50);
        assertEquals("Carol", this.bean.deviceModel);
        assertEquals("Carol", lobby().titleBar.label);
    }

    @Test
    public void swatchTakesAnotherColour() {
        int before = this.bean.colour;
        tap(1100, 80);
        // The swatch picks a colour other than the current one, and the lobby's accent paint
        // follows it.
        assertNotEquals(before, this.bean.colour);
        assertEquals(this.bean.colour, lobby().accentPaint.getColor());
    }

    @Test
    public void helpOpensItsDialogAndSettingsTheWifiSettings() {
        tap(1050, 490);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(1190, 490);
        // The settings control starts an activity with the system Wi-Fi settings action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(this.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backFadesOutAndFinishes() {
        this.activity.onBackPressed();
        waitFor(() -> this.activity.isFinishing());
        // The app finishes in state -2 once the fade is over.
        assertEquals(-2, this.bean.currentState);
    }

    @Test
    public void eachButtonShowsItsWordOnAColourOfItsOwn() {
        Bitmap screen = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        // the buttons fade in over their first frames
        for (int frame = 0; frame < 6; frame++) {
            lobby().draw(new Canvas(screen));
        }
        // name, host, refresh, history, help and settings: a corner's colour, and black letters across the middle
        int[][] buttons = {{700, 30, 260}, {990, 160, 260}, {990, 300, 120}, {1130, 300, 120}, {990, 440, 120}, {1130, 440, 120}};
        Set<Integer> colours = new HashSet<>();
        for (int[] button : buttons) {
            // Each row is {x, y, width}. The pixel 2 in from the button's top left corner gives
            // its colour, and the set must end with one colour per button.
            colours.add(screen.getPixel(button[0] + 2, button[1] + 2));
            int letters = 0;
            for (int x = button[0]; x < button[0] + button[2]; x++) {
                // A pixel counts as lettering when its red part is below 60; more than five such
                // pixels along y + 50 means a word is drawn there.
                letters += Color.red(screen.getPixel(x, button[1] + 50)) < 60 ? 1 : 0;
            }
            assertTrue(letters > 5);
        }
        assertEquals(buttons.length, colours.size());
    }
}
