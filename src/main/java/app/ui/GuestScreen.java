/*
 * Runs a joined room from the guest's side: outgoing messages and the leave request go only to the
 * peer with id HOST, and only that peer's packets are read. The first tick registers the host and
 * sends it a type 1 packet. After that, each type 5 state packet fills the list and is
 * acknowledged with its last key. state goes from 0 to 1 on that tick and to 2 on leaving or
 * closing.
 */
package app.ui;

import com.game.core.GameBean;

import common.PacketFactory;
import app.net.Entry;
import app.net.Packet;
import app.net.Record;
import app.net.SocketManager;

import java.util.Iterator;
import java.util.Map;

/**
 * A joined room (scene 5): the host, at the address picked in the lobby, keeps the messages and sends them here.
 */
public final class GuestScreen extends GameScreen {
    public static final int HOST = 1;

    public GuestScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public final void onKey(int key) {
        // Key 8 tells the host with an empty type 4 packet and shows header frame 2 at once,
        // without waiting for a reply.
        if(key == 8) {
            Packet packet = PacketFactory.create(4);
            packet.session=HOST;
            this.network.enqueue(packet);
            this.headerView.setFrame(2);
            this.state=2;
        }
        else {
            super.onKey(key);
        }
    }

    // a guest's own message goes to the host, which sends it back in its state
    @Override
    public final void addMessage(Entry entry) {
        Packet packet = PacketFactory.create(2);
        packet.group=entry;
        packet.session=HOST;
        this.network.enqueue(packet);
    }

    // only the host sends the room's state
    @Override
    public final void sendState() {
    }

    @Override
    public final void onTick() {
        // Set-up runs only on the first tick; later ticks go to the shared room logic.
        if(this.state != 0) {
            super.onTick();
            return;
        }
        GameBean bean = this.bean;
        SocketManager manager = this.network;
        manager.listener=this;
        Record host=new Record();
        host.id=HOST;
        // The host record's name holds the address chosen in the lobby, which PacketSender
        // connects to.
        host.name=bean.text;
        manager.sessions.put(HOST, host);
        manager.start();
        Packet packet = PacketFactory.create(1);
        packet.text=bean.deviceModel;
        packet.colour=bean.colour;
        packet.session=HOST;
        manager.enqueue(packet);
        this.layoutViews();
        this.headerView.setFrame(1);
        bean.handler.sendEmptyMessage(11);
        this.state=1;
    }

    @Override
    public final void onPacket(Packet packet, int peerId) {
        if(peerId != HOST) {
            return;
        }
        if(packet.type == 5) {
            if(this.headerView.frame == 1) {
                this.headerView.setFrame(0);
            }
            // newest ends as the key iterated last, whether new or already shown; an empty map
            // leaves it 0, so no acknowledgement is sent.
            long newest = 0;
            Iterator iterator = packet.entries.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                Long key = (Long) mapEntry.getKey();
                // Keys already stored are skipped, so a repeated state adds no duplicate bubbles.
                if(this.messages.get(key) == null) {
                    this.messages.put(key, mapEntry.getValue());
                    this.listPanel.addMessage(key, (Entry) mapEntry.getValue());
                    this.updateBar();
                }
                newest = key;
            }
            if(newest != 0) {
                Packet ack = PacketFactory.create(3);
                ack.timestamp=newest;
                ack.session=HOST;
                this.network.enqueue(ack);
            }
        }
        else if(packet.type == 4 && this.state == 1) {
            this.headerView.setFrame(2);
            this.state=2;
        }
    }
}
