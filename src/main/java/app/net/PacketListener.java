/*
 * Callback for the TCP receiver: a decoded packet with its session id, or a startup error.
 */
package app.net;

public interface PacketListener {
    void onError();

    void onPacket(Packet packet, int sessionId);
}
