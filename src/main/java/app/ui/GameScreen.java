/*
 * Runs a chat-style scene driven by an integer state. When onTick sees state 0, it opens a
 * multicast socket on port 19895, starts the server and looper threads, and registers itself as
 * listener and as peer 1. It then posts a welcome entry and moves to state 1. In state 1, touches
 * scroll the message list and key codes send, reload or rotate. Key 8 sends a type-4 packet to
 * every pending peer and enters state 2, which waits five ticks and then fades (state 3) before
 * tearing the network down. Messages are keyed by microsecond time, and sendState gives each peer
 * only the entries newer than its recorded timestamp.
 */
package app.ui;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.game.core.GameBean;

import common.PacketFactory;
import app.config.Config;
import app.net.ClientLooper;
import app.net.Entry;
import app.net.Packet;
import app.net.PacketListener;
import app.net.PeerInfo;
import app.net.SocketManager;
import app.net.MulticastClient;
import app.overlay.AnimatedIcon;
import app.overlay.ArrowSprite;
import app.overlay.FadeOverlay;
import app.overlay.MessageBubble;
import app.overlay.MessageList;
import app.overlay.OrbitEffect;
import app.overlay.ProgressBar;
import app.game.ui.Scene;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Implements PacketListener so the SocketManager, whose listener is set to this instance during
 * state 0 setup, can hand it packets and errors.
 */
public class GameScreen extends Scene implements PacketListener {
    /**
     * Pixels the list is scrolled, kept within 0..maxScroll by drags and updateBar, and copied to
     * every bubble on each frame.
     */
    public int scrollOffset;
    /**
     * Same map object as network.pending (assigned in onCreate), keyed by peer id, so peers added
     * or removed through either field are visible through both.
     */
    public ConcurrentSkipListMap players;
    public ProgressBar scrollBar;
    public AnimatedIcon sendButton;
    public OrbitEffect headerView;
    public ArrowSprite background;
    public SocketManager network;
    public MessageList listPanel;
    /**
     * Chat entries keyed by System.nanoTime()/1000, so iteration follows arrival order; a second
     * put with the same microsecond key replaces the first entry.
     */
    public ConcurrentSkipListMap messages;
    public FadeOverlay fadeOverlay;
    /**
     * Largest allowed scrollOffset: content height minus view height, or 0 when the content fits;
     * also copied into scrollBar.count.
     */
    public int maxScroll;
    /**
     * Counted up to 5 while in state 2, so the fade begins on the sixth tick spent in that state.
     */
    public int waitTicks;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; panelDragging scrolls by the finger's movement
     * since lastY, while scrollDragging maps the finger's y onto the bar.
     */
    public boolean panelDragging;
    public boolean scrollDragging;
    public int lastY;

    public GameScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public final void onCreate() {
        this.network=this.bean.network;
        this.players = this.bean.network.pending;
        this.listPanel= new MessageList(this.bean);
        this.listPanel.setSize(Config.LANDSCAPE_LIST_RESOURCE);
        this.headerView = new OrbitEffect(this.bean);
        ArrowSprite arrow = new ArrowSprite(this.bean, 0);
        this.background =arrow;
        arrow.setFrame(1);
        FadeOverlay overlay =new FadeOverlay(this.bean);
        this.fadeOverlay =overlay;
        overlay.setFrame(3);
        this.messages =new ConcurrentSkipListMap();
        AnimatedIcon icon = new AnimatedIcon(this.bean);
        this.sendButton =icon;
        icon.setOrigin(Config.SEND_BUTTON_RESOURCE);
        icon.label = Config.sendText;
        ProgressBar bar = new ProgressBar(this.bean);
        this.scrollBar =bar;
    }

    @Override
    public final void onBack() {
        // Back is ignored in states 2 and 3, once the leave sequence has started.
        if (this.state != 2&&this.state != 3) {
            this.bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onKey(int key) {
        GameBean bean = this.bean;
        if(key == 8) {
            MulticastClient server = bean.udpServer;
            server.handler.sendEmptyMessage(3);
            this.headerView.setFrame(2);
            SocketManager manager = this.network;
            // A single type-4 packet is readdressed to each pending peer's level in turn and
            // enqueued.
            Packet packet = PacketFactory.create(4);
            Iterator iterator = manager.pending.values().iterator();
            while(iterator.hasNext()) {
                packet.session=((PeerInfo) iterator.next()).level;
                manager.enqueue(packet);
            }

            this.state=2;
        }
        else {
            if(key == 21) {
                this.listPanel.setMessages(this.messages);
                this.updateBar();
            }
            else if(key == 14) {
                String text = bean.imageLoader.inputField.getText().toString();
                // Empty input is ignored; otherwise the entry is shown locally at once, and
                // sendState then pushes it to every peer whose timestamp is older than its key.
                if(text.length() > 0) {
                    bean.handler.sendEmptyMessage(13);
                    Entry entry=new Entry();
                    entry.name=bean.deviceModel;
                    entry.colour=bean.colour;
                    entry.label=text;
                    this.addMessage(entry);
                    this.sendState();
                }
            }
            else if(key == 18) {
                // Orientation 1 posts 19, and any other orientation posts 20.
                if(bean.screen.getOrientation() == 1) {
                    bean.handler.sendEmptyMessage(19);
                }
                else {
                    bean.handler.sendEmptyMessage(20);
                }
            }
        }
    }

    @Override
    public final void onTouch(float x, float y, MotionEvent event) {
        int touchX = (int)x;
        int touchY = (int)y;
        if(this.state!=1) {
            return;
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press on the send button consumes the event, so the bar and the list underneath do
            // not also react to it.
            if(this.sendButton.contains(touchX, touchY)) {
                this.sendButton.reset();
                return;
            }

            if(this.scrollBar.contains(touchX, touchY)) {
                this.scrollDragging=true;
            }
            else {
                if(!this.listPanel.contains(touchX, touchY)) {
                    return;
                }

                this.panelDragging=true;
                this.lastY=touchY;
                return;
            }

            // A press on the bar jumps the offset straight to the value computeFill gives for that
            // y.
            this.scrollOffset=this.scrollBar.computeFill(touchY);
            return;
        }

        if(event.getAction() != MotionEvent.ACTION_MOVE) {
            if(event.getAction() != MotionEvent.ACTION_UP) {
                return;
            }

            this.panelDragging=false;
            this.scrollDragging=false;
            return;
        }

        if(this.panelDragging) {
            // Moving the finger up raises the offset: with lastY 300 and touchY 260 it grows by
            // 40, and the result is then clamped to 0..maxScroll.
            this.scrollOffset=this.scrollOffset+(this.lastY-touchY);
            if(this.scrollOffset>this.maxScroll) {
                this.scrollOffset=this.maxScroll;
            }
            else if(this.scrollOffset<0) {
                this.scrollOffset=0;
            }

            this.lastY=touchY;
            return;
        }

        // A drag that did not start on the bar takes it over once it reaches the bar.
        if(!this.scrollDragging) {
            if(!this.scrollBar.contains(touchX, touchY)) {
                return;
            }

            this.scrollDragging=true;
        }

        this.scrollOffset=this.scrollBar.computeFill(touchY);
    }

    @Override
    public final void onResume() {
        // Re-posts 11 only while running, repeating the post made at the end of state 0 setup.
        if(this.state==1) {
            this.bean.handler.sendEmptyMessage(11);
        }
    }

    @Override
    public void onTick() {
        int currentState = this.state;
        GameBean bean = this.bean;
        // State 0 performs setup once and returns; later calls go to the branches for states 1 to
        // 3.
        if(currentState == 0) {
            MulticastClient server = bean.udpServer;
            try {
                // Socket errors are only logged, and both threads are started whether or not this
                // block succeeded.
                server.socket = new MulticastSocket(19895);
                server.socket.setReuseAddress(true);
                server.socket.setBroadcast(true);
                server.initBroadcast();
            }
            catch(SocketException e) {
                Log.v("TEST", "Server initUdpSocket SocketException:" + e.toString());
                e.printStackTrace();
            }
            catch(IOException e) {
                Log.v("TEST", "Server initUdpSocket IOException:" + e.toString());
                e.printStackTrace();
            }

            new Thread(server).start();
            new Thread(new ClientLooper(server)).start();
            SocketManager manager = this.network;
            String nickname=bean.deviceModel;
            int colour=bean.colour;
            manager.listener=this;
            PeerInfo self=new PeerInfo();
            self.level=1;
            self.nickname=nickname;
            self.colour=colour;
            // The local player is stored as peer 1 before manager.start(), so it appears in
            // pending and players from the start.
            manager.pending.put(1,self);
            manager.start();
            long now = System.nanoTime() / 1000;
            String welcome = Config.WELCOME_PREFIX + bean.deviceModel + Config.WELCOME_SUFFIX;
            Entry entry=new Entry();
            entry.name=Config.SYSTEM_NAME;
            entry.colour=Config.SYSTEM_COLOUR;
            entry.label=welcome;
            // Written straight into messages rather than through addMessage, because layoutViews
            // right after hands the whole map to the list panel and recomputes the bar.
            this.messages.put(now, entry);
            this.layoutViews();
            this.bean.handler.sendEmptyMessage(11);
            this.state=1;
            return;
        }

        if(this.state==1) {
            // Posts 17 once per activation of the send button, then clears the flag so later ticks
            // do not repeat it.
            if(this.sendButton.active) {
                bean.handler.sendEmptyMessage(17);
                this.sendButton.active=false;
            }
        }
        else {
            if(this.state==2) {
                if(this.waitTicks<5) {
                    ++this.waitTicks;
                }
                else {
                    this.fadeOverlay.setFrame(1);
                    this.state=3;
                }

                return;
            }

            if(this.state==3) {
                // Waits for the fade overlay to reach frame 2, then stops the UDP server (closing
                // its socket only if it is still running) and quits the looper of its handler. It
                // finally shuts the socket manager down and sets nextState to 2.
                if(this.fadeOverlay.frame==2) {
                    if(this.bean.screen.getOrientation()==2) {
                        this.bean.handler.sendEmptyMessage(20);
                    }

                    MulticastClient server = this.bean.udpServer;
                    if(server.running) {
                        server.running=false;
                        server.socket.close();
                    }

                    Handler handler = server.handler;
                    if(handler != null) {
                        handler.getLooper().quit();
                    }
                    else {
                        Log.v("TEST", "MulticastServer handler==null");
                    }

                    this.network.shutdown();
                    this.bean.handler.sendEmptyMessage(12);
                    this.bean.nextState=2;
                }
            }
        }
    }

    @Override
    public void onPacket(Packet packet, int peerId) {
        int type = packet.type;
        // Type 1 registers the sender as a peer.
        if(type == 1) {
            SocketManager manager = this.network;
            String nickname = packet.text;
            int colour = packet.colour;
            long now = System.nanoTime() / 1000;
            PeerInfo peer=new PeerInfo();
            peer.nickname=nickname;
            peer.level=peerId;
            // The new peer's timestamp starts at the local time of receipt, so sendState gives it
            // only entries added after it joined.
            peer.timestamp=now;
            peer.colour=colour;
            manager.pending.put(peerId, peer);
            this.sendState();
        }

        if(this.network.pending.get(peerId) == null) {
            if(type != 2) {
                return;
            }

            this.addMessage(packet.group);
        }
        else if(type != 2) {
            if(type == 3) {
                long timestamp = packet.timestamp;
                PeerInfo peer = (PeerInfo) this.players.get(peerId);
                // The timestamp only moves forward, so an older type-3 value cannot make sendState
                // resend entries the peer already passed.
                if(peer != null && peer.timestamp<timestamp) {
                    peer.timestamp=timestamp;
                }

                return;
            }

            if(type != 4) {
                return;
            }

            SocketManager manager = this.network;
            // The peer is dropped from all three of the manager's maps, and the sendState that
            // follows gives the remaining peers the reduced players map.
            manager.pending.remove(peerId);
            manager.queue.remove(peerId);
            manager.sessions.remove(peerId);
        }
        else {
            this.addMessage(packet.group);
        }

        this.sendState();
    }

    @Override
    public final void onError() {
        this.bean.handler.sendEmptyMessage(10);
    }

    @Override
    public final void onReset() {
        this.layoutViews();
    }

    @Override
    public final void update(long time) {
        this.headerView.updateOrbit();
        ProgressBar bar = this.scrollBar;
        int offset = this.scrollOffset;
        int count = bar.count;
        // Scale the scroll offset to a position on the bar.
        if(count > 0) {
            // Example: bar height 500, offset 150 and count 600 give 400*150/600 = 100; an offset
            // equal to count lands at height - 100. A count of 0 is guarded against to avoid
            // dividing by zero.
            bar.offsetY=(bar.height - 100) * offset / count;
        }
        else {
            bar.offsetY=0;
        }

        // Each bubble gets the same offset, so the whole list shifts together.
        Iterator iterator = this.listPanel.entries.values().iterator();
        while(iterator.hasNext()) {
            ((MessageBubble) iterator.next()).scrollOffset=offset;
        }

        this.fadeOverlay.updateFade(time);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Drawn back to front, so the fade overlay painted last covers everything else.
        this.background.drawArrow(canvas);
        this.listPanel.drawMessages(canvas);
        this.scrollBar.drawBar(canvas);
        this.sendButton.drawStateIcon(canvas);
        this.headerView.drawOrbit(canvas);
        this.fadeOverlay.drawOverlay(canvas);
    }

    public void sendState() {
        // For each peer, collects the messages whose key is newer than the peer's timestamp and
        // enqueues a fresh type-5 packet holding them, the whole players map and the peer id.
        // Nothing here updates the peer's timestamp.
        Iterator iterator = this.players.values().iterator();
        while(iterator.hasNext()) {
            int peerId = ((PeerInfo) iterator.next()).level;
            ConcurrentSkipListMap unseen=new ConcurrentSkipListMap();
            // Looks the peer up again by id, which relies on level matching its map key, as both
            // puts in onTick and onPacket ensure.
            long lastSeen = ((PeerInfo) this.players.get(peerId)).timestamp;
            Iterator entries = this.messages.entrySet().iterator();
            while(entries.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) entries.next();
                Long key = (Long)mapEntry.getKey();
                long time = key;
                Entry value = (Entry) mapEntry.getValue();
                if(time>lastSeen) {
                    unseen.put(key, value);
                }
            }

            Packet packet = PacketFactory.create(5);
            packet.entries=unseen;
            packet.contacts=this.players;
            packet.session=peerId;
            this.network.enqueue(packet);
        }
    }

    public void addMessage(Entry entry) {
        // Uses the same microsecond key in the shared map and in the list panel, then recomputes
        // the scroll range.
        long now = System.nanoTime() / 1000;
        this.messages.put(now, entry);
        this.listPanel.addMessage(now, entry);
        this.updateBar();
    }

    public final void updateBar() {
        // atEnd is read before maxScroll changes. Example: offset 300 equals max 300, the content
        // grows and max becomes 380, so the offset follows to 380. With offset 100 the view stays
        // put, and only an offset above the new max is pulled down.
        int max = this.maxScroll;
        int offset = this.scrollOffset;
        boolean atEnd = true;
        if(max != offset) {
            atEnd = false;
        }

        MessageList panel = this.listPanel;
        int contentHeight = panel.contentHeight;
        int viewHeight = panel.viewHeight;
        if(contentHeight > viewHeight) {
            this.maxScroll=contentHeight-viewHeight;
        }
        else {
            this.maxScroll=0;
        }

        // Stay at the end when already there.
        if(atEnd) {
            this.scrollOffset=this.maxScroll;
        }
        else if(this.scrollOffset > this.maxScroll) {
            this.scrollOffset=this.maxScroll;
        }

        Log.v("TEST", "barIndex:" + this.scrollOffset + " barLength:" + this.maxScroll);
        // count feeds the bar-position scaling in update.
        this.scrollBar.count = this.maxScroll;
    }

    public final void layoutViews() {
        // Orientation 2 uses the portrait config set with line width 700, and any other
        // orientation uses the landscape set with 1220. updateBar runs after the panel gets its
        // frame, size and messages, and the bar's width and height are elements 2 and 3 of the
        // bounds array.
        if(this.bean.screen.getOrientation()==2) {
            this.background.setFrame(3);
            this.sendButton.setBounds(Config.PORTRAIT_SEND_BOUNDS);
            this.sendButton.setFrame(9);
            this.headerView.boxWidth = Config.PORTRAIT_HEADER_BOUNDS[2];
            this.headerView.boxHeight = Config.PORTRAIT_HEADER_BOUNDS[3];
            this.headerView.setOrigin(Config.PORTRAIT_HEADER_BOUNDS);
            this.listPanel.setFrame(Config.PORTRAIT_LIST_FRAME);
            this.listPanel.setSize(Config.PORTRAIT_LIST_RESOURCE);
            this.listPanel.lineWidth = 700;
            this.listPanel.setMessages(this.messages);
            this.updateBar();
            this.scrollBar.width = Config.PORTRAIT_SCROLL_BOUNDS[2];
            this.scrollBar.height = Config.PORTRAIT_SCROLL_BOUNDS[3];
            this.scrollBar.setBounds(Config.PORTRAIT_SCROLL_BOUNDS);
            this.scrollBar.setOrigin(Config.PORTRAIT_SCROLL_RESOURCE);
        }
        else {
            this.background.setFrame(1);
            this.sendButton.setBounds(Config.LANDSCAPE_SEND_BOUNDS);
            this.sendButton.setFrame(9);
            this.headerView.boxWidth = Config.LANDSCAPE_HEADER_BOUNDS[2];
            this.headerView.boxHeight = Config.LANDSCAPE_HEADER_BOUNDS[3];
            this.headerView.setOrigin(Config.LANDSCAPE_HEADER_BOUNDS);
            this.listPanel.setFrame(Config.LANDSCAPE_LIST_FRAME);
            this.listPanel.setSize(Config.LANDSCAPE_LIST_RESOURCE);
            this.listPanel.lineWidth = 1220;
            this.listPanel.setMessages(this.messages);
            this.updateBar();
            this.scrollBar.width = Config.LANDSCAPE_SCROLL_BOUNDS[2];
            this.scrollBar.height = Config.LANDSCAPE_SCROLL_BOUNDS[3];
            this.scrollBar.setBounds(Config.LANDSCAPE_SCROLL_BOUNDS);
            this.scrollBar.setOrigin(Config.LANDSCAPE_SCROLL_RESOURCE);
        }

        this.scrollBar.setFrame(1);
    }
}
