package common;

import app.net.Packet;

/**
 * Makes an empty packet of a type, with the kind that says which fields it carries.
 */
public class PacketFactory {
    public static Packet create(int type) {
        switch (type) {
            case 1:
            case 7:
                // text and index
                return new Packet(type, 1);
            case 2:
                // one message
                return new Packet(type, 2);
            case 3:
                // timestamp
                return new Packet(type, 3);
            case 5:
                // peers and messages
                return new Packet(type, 4);
            default:
                return new Packet(type, 0);
        }
    }
}
