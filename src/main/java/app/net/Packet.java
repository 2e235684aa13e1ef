/*
 * Holds one message of the peer protocol and encodes it into bytes. Every packet carries type,
 * session and kind, and kind selects the extra fields: 1 has text and colour, 2 a group Entry, 3 a
 * timestamp, 4 a contact list and a keyed entry list. serialize collects each written field as a
 * byte chunk in a LogBuffer, then copies the chunks behind a 4-byte length prefix.
 * SocketManager.readPacket decodes the same layout.
 */
package app.net;

import app.game.ui.LogBuffer;

import app.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public final class Packet {
    public Entry group;
    public int colour;
    public int kind;
    public String text;
    public long timestamp;
    public int type;
    /**
     * Used by kind 4 only: contacts holds PeerInfo values, and entries maps Long keys to Entry
     * values.
     */
    public ConcurrentSkipListMap contacts = null;
    public ConcurrentSkipListMap entries = null;
    public int session = 0;

    public Packet(int type, int kind) {
        this.type = type;
        this.kind = kind;
    }

    /** Encodes the packet as a 4-byte length prefix followed by the fields for its kind. */
    public final byte[] serialize() {
        // store collects byte chunks in order, and readPos counts their total bytes, which becomes
        // the length prefix.
        LogBuffer logBuffer = new LogBuffer(0);
        logBuffer.store = new Vector();
        logBuffer.writeInt(this.type);
        logBuffer.writeInt(this.session);
        logBuffer.writeInt(this.kind);
        int packetKind = this.kind;
        if (packetKind == 1) {
            logBuffer.writeString(this.text);
            logBuffer.writeInt(this.colour);
        } else if (packetKind == 2) {
            logBuffer.writeString(this.group.name);
            logBuffer.writeInt(this.group.colour);
            logBuffer.writeString(this.group.label);
        } else if (packetKind == 4) {
            // The contacts are cloned so that the count written and the values iterated come from
            // the same snapshot.
            ConcurrentSkipListMap contactsCopy = this.contacts.clone();
            logBuffer.writeInt(contactsCopy.size());
            Iterator contactIterator = contactsCopy.values().iterator();
            while (contactIterator.hasNext()) {
                PeerInfo peerInfo = (PeerInfo) contactIterator.next();
                logBuffer.writeString(peerInfo.nickname);
                logBuffer.writeInt(peerInfo.colour);
                logBuffer.writeInt(peerInfo.level);
            }
            logBuffer.writeInt(this.entries.size());
            Iterator entryIterator = this.entries.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                long longValue = ((Long) entry.getKey()).longValue();
                Entry value = (Entry) entry.getValue();
                logBuffer.writeString(value.name);
                logBuffer.writeInt(value.colour);
                logBuffer.writeString(value.label);
                // Each entry's Long key follows its fields as 8 big-endian bytes, added as a raw
                // chunk with the running byte count kept in step.
                byte[] array = ByteBuffer.allocate(8).putLong(longValue).array();
                ((Vector) logBuffer.store).add(array);
                logBuffer.readPos += array.length;
            }
        } else if (packetKind == 3) {
            long time = this.timestamp;
            byte[] array = ByteBuffer.allocate(8).putLong(time).array();
            ((Vector) logBuffer.store).add(array);
            logBuffer.readPos += array.length;
        }
        // The prefix counts only the body, not its own 4 bytes, so the result is length + 4 bytes
        // long.
        int length = logBuffer.readPos;
        byte[] result = new byte[length + 4];
        byte[] bytes = ByteUtils.toBytes(length);
        for (int i = 0; i < 4; i++) {
            // count serves as the write cursor into result and moves on by one for each copied
            // byte.
            int position = logBuffer.count;
            result[position] = bytes[i];
            logBuffer.count = position + 1;
        }
        for (int chunkIndex = 0; chunkIndex < ((Vector) logBuffer.store).size(); chunkIndex++) {
            byte[] chunk = (byte[]) ((Vector) logBuffer.store).get(chunkIndex);
            for (int j = 0; j < chunk.length; j++) {
                int position = logBuffer.count;
                result[position] = chunk[j];
                logBuffer.count = position + 1;
            }
        }
        return result;
    }

    /**
     * Used by decoders, which fill in the fields themselves.
     */
    public Packet() {
    }
}
