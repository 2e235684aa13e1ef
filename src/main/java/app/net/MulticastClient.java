/*
 * Runs a UDP peer discovery exchange on port 19895 in one of two roles chosen by mode. In the
 * discovering role, handleMessage with what 1 broadcasts a type 6 packet, and run decodes each
 * datagram that arrives and passes it, with the sender's host address, to the GameView held in
 * target. In the answering role, run watches for type 6 packets and posts a what 2 message
 * carrying the sender's address to handler. handleMessage answers that message with a type 7
 * packet holding the GameBean's device model and colour, sent straight to that address. socket,
 * handler and target are assigned from outside before run or any send; run sets running, and stop
 * clears it and closes the shared socket to end the receive loop.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.core.GameBean;

import common.PacketFactory;

import app.ui.GameView;

import app.util.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public final class MulticastClient implements Runnable, Handler.Callback {
    /**
     * Set true by run when its loop starts; stop closes the socket only while this is true.
     */
    public boolean running;
    // 0 runs the discovering client, any other value the answering server
    public final int mode;
    /**
     * Resolved lazily by initBroadcast; while it is null, a broadcast send only tries to resolve
     * it and its packet is not sent.
     */
    public InetAddress broadcastAddress = null;
    public MulticastSocket socket = null;
    public Handler handler = null;
    /**
     * Cast to a GameView in the discovering role and to a GameBean in the answering role, so its
     * type must match the mode.
     */
    public Object target = null;

    public MulticastClient(int mode) {
        this.mode = mode;
    }

    /**
     * Scans every network interface for a broadcast address; both modes run the same scan. A
     * SocketException is only logged, and any address found earlier stays in place.
     */
    public final void initBroadcast() {
        switch (this.mode) {
            case 0:
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                        for (int i = 0; i < interfaceAddresses.size(); i++) {
                            InetAddress broadcast = interfaceAddresses.get(i).getBroadcast();
                            if (broadcast != null) {
                                // the last interface that has a broadcast address wins
                                this.broadcastAddress = broadcast;
                                // Ends only the address loop of the current interface, so the
                                // first broadcast address of each interface is taken and the outer
                                // loop goes on.
                                break;
                            }
                        }
                    }
                } catch (SocketException e) {
                    Log.v("TEST", "initBroadcast e:" + e.toString());
                }
                return;
            default:
                try {
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        List<InterfaceAddress> interfaceAddresses = networkInterfaces.nextElement().getInterfaceAddresses();
                        for (int i = 0; i < interfaceAddresses.size(); i++) {
                            InetAddress broadcast = interfaceAddresses.get(i).getBroadcast();
                            if (broadcast != null) {
                                this.broadcastAddress = broadcast;
                                break;
                            }
                        }
                    }
                } catch (SocketException e) {
                    Log.v("TEST", "initBroadcast e:" + e.toString());
                }
                return;
        }
    }

    /**
     * Broadcasts the serialized packet to port 19895 of the resolved broadcast address. When none
     * is resolved yet, the call resolves it instead and this packet is not sent, so the caller
     * must send again to deliver it. Send failures are logged and not rethrown.
     */
    public void sendPacket(Packet packet) {
        if (this.broadcastAddress != null) {
            byte[] data = packet.serialize();
            try {
                DatagramPacket datagramPacket = new DatagramPacket(data, data.length, this.broadcastAddress, 19895);
                this.socket.send(datagramPacket);
            } catch (SocketException e) {
                Log.v("TEST", "sendPacket Socket:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "sendPacket IO:" + e.toString());
                e.printStackTrace();
            }
        } else {
            initBroadcast();
        }
    }

    /**
     * Closing the socket makes a blocked receive in run throw, which run catches; since running is
     * already false, the loop then ends. Quitting the handler's looper stops the dispatch of
     * further messages to it.
     */
    public void stop() {
        if (this.running) {
            this.running = false;
            this.socket.close();
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.getLooper().quit();
        } else {
            Log.v("TEST", "MulticastClient handler==null");
        }
    }

    /**
     * Returns true for every message, marking it handled; a what value the current role does not
     * use is ignored.
     */
    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        switch (this.mode) {
            case 0:
                // Discovery request: builds a type 6 packet and broadcasts it, with the same lazy
                // address resolution as sendPacket.
                if (message.what == 1) {
                    Packet packet = PacketFactory.create(6);
                    if (this.broadcastAddress != null) {
                        byte[] data = packet.serialize();
                        try {
                            DatagramPacket datagramPacket = new DatagramPacket(data, data.length, this.broadcastAddress, 19895);
                            this.socket.send(datagramPacket);
                        } catch (SocketException e) {
                            Log.v("TEST", "Client sendPacket Socket:" + e.toString());
                            e.printStackTrace();
                        } catch (IOException e) {
                            Log.v("TEST", "Client sendPacket IO:" + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        initBroadcast();
                    }
                }
                return true;
            default:
                int what = message.what;
                // The cast runs for every message in this role, so target must be a GameBean even
                // for what 3.
                GameBean gameBean = (GameBean) this.target;
                // what 1 announces this device to the whole broadcast address.
                if (what == 1) {
                    Packet packet = PacketFactory.create(7);
                    packet.text = gameBean.deviceModel;
                    packet.colour = gameBean.colour;
                    sendPacket(packet);
                } else if (what == 2) {
                    String address = (String) message.obj;
                    Packet packet = PacketFactory.create(7);
                    packet.text = gameBean.deviceModel;
                    packet.colour = gameBean.colour;
                    byte[] data = packet.serialize();
                    try {
                        DatagramPacket datagramPacket = new DatagramPacket(data, data.length, new InetSocketAddress(address, 19895));
                        this.socket.send(datagramPacket);
                    } catch (SocketException e) {
                        Log.v("TEST", "Server sendPacket Socket:" + e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.v("TEST", "Server sendPacket IO:" + e.toString());
                        e.printStackTrace();
                    }
                } else if (what == 3) {
                    sendPacket(PacketFactory.create(9));
                }
                return true;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                // One buffer is reused for each datagram; longer datagrams are cut to its 10000
                // bytes.
                byte[] buffer = new byte[10000];
                DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                this.running = true;
                while (this.running) {
                    try {
                        // receive shrinks the packet length to the last datagram's size. The
                        // length is reset each time, or a longer datagram later would be cut
                        // short.
                        datagramPacket.setLength(buffer.length);
                        this.socket.receive(datagramPacket);
                        // Taken before parsing so that the event is attributed to the device that
                        // sent it.
                        String hostAddress = datagramPacket.getAddress().getHostAddress();
                        // layout: length, type, session, kind, then text and colour for kind 1
                        ByteUtils.readInt(0, buffer);
                        Packet packet = new Packet();
                        packet.type = ByteUtils.readInt(4, buffer);
                        packet.session = ByteUtils.readInt(8, buffer);
                        int kind = ByteUtils.readInt(12, buffer);
                        packet.kind = kind;
                        if (kind == 1) {
                            int textLength = ByteUtils.readInt(16, buffer);
                            // The text takes textLength bytes from offset 20 and the colour
                            // follows it. With textLength 5, the text is bytes 20 to 24 and the
                            // colour starts at 25. A length past the buffer throws
                            // IndexOutOfBoundsException, which is caught below so the loop keeps
                            // running.
                            packet.text = new String(buffer, 20, textLength);
                            packet.colour = ByteUtils.readInt(textLength + 20, buffer);
                        }
                        ((GameView) this.target).applyPlayerEvent(packet, hostAddress);
                    } catch (IOException | IndexOutOfBoundsException e) {
                        // A failed or malformed datagram is logged and skipped; after stop has
                        // closed the socket, the loop exits on its next check.
                        Log.v("TEST", "Client error:" + e.toString());
                        e.printStackTrace();
                    }
                }
                return;
            }
            default: {
                byte[] buffer = new byte[10000];
                DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                this.running = true;
                while (this.running) {
                    try {
                        datagramPacket.setLength(buffer.length);
                        this.socket.receive(datagramPacket);
                        String hostAddress = datagramPacket.getAddress().getHostAddress();
                        // The answering role steps through the same layout, but only the type
                        // decides what happens.
                        ByteUtils.readInt(0, buffer);
                        int type = ByteUtils.readInt(4, buffer);
                        ByteUtils.readInt(8, buffer);
                        int kind = ByteUtils.readInt(12, buffer);
                        if (kind == 1) {
                            int textLength = ByteUtils.readInt(16, buffer);
                            new String(buffer, 20, textLength);
                            ByteUtils.readInt(20 + textLength, buffer);
                        }
                        // Type 6 is the discovery request broadcast by the discovering role. The
                        // reply is handed to handler, so it is sent from the handler's thread
                        // instead of this receive loop.
                        if (type == 6) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = hostAddress;
                            this.handler.sendMessage(message);
                        }
                    } catch (IOException | IndexOutOfBoundsException e) {
                        Log.v("TEST", "error:" + e.toString());
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }
}
