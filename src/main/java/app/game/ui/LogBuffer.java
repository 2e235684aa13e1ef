package app.game.ui;

import app.util.ByteUtils;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.internal.ads.cw;
import com.google.android.gms.internal.ads.e4;
import com.google.android.gms.internal.ads.rw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

// Multi-purpose holder: depending on the constructor it serves as a timestamped
// ring buffer, a byte reader/writer, or a batch sent through the ads logger.
public final class LogBuffer {

    /**
     * Head index in ring-buffer mode, total bytes written in writer mode, and sent as-is in the
     * logger batch.
     */
    public int readPos;
    /**
     * Holds the timestamp array, the byte chunk list or the logger, depending on the constructor.
     */
    public Object store;
    public Object data;
    /**
     * Number of queued entries in ring-buffer mode; byte offset of the next read in reader mode.
     */
    public int count;

    /**
     * Ring-buffer mode: parallel timestamp and value arrays, starting at capacity 10 and doubled
     * by push when full.
     */
    public LogBuffer() {
        this.store = new long[10];
        this.data = new Object[10];
    }
    public LogBuffer(int i) {
    }
    public LogBuffer(int i, ArrayList vector, int data, e4 clearcutConfig) {
        this.readPos = i;
        this.store = vector;
        this.count = data;
        this.data = clearcutConfig;
    }
    public LogBuffer(rw clearcutLogger, byte[] bArr) {
        this.store = clearcutLogger;
        this.data = bArr;
    }

    public int readInt() {
        int bytesToInt = ByteUtils.readInt(this.count, (byte[]) this.data);
        this.count += 4;
        return bytesToInt;
    }

    /**
     * Length-prefixed: a 4-byte length, then that many bytes decoded with the platform default
     * charset.
     */
    public String readString() {
        int readInt = readInt();
        String str = new String((byte[]) this.data, this.count, readInt);
        this.count += readInt;
        return str;
    }

    public void writeInt(int i) {
        ((Vector) this.store).add(ByteUtils.toBytes(i));
        this.readPos += 4;
    }

    /**
     * Mirror of readString: the length goes before the bytes, so a 5-byte string adds 9 to
     * readPos.
     */
    public void writeString(String str) {
        byte[] bytes = str.getBytes();
        int length = bytes.length;
        writeInt(length);
        ((Vector) this.store).add(bytes);
        this.readPos += length;
    }


    /**
     * Returns count of valid elements in the queue.
     */
    public synchronized int size() {
        return count;
    }

    /**
     * Removes and returns the element at the head of the queue.
     *
     * @return {@code null} if the queue is empty.
     */
    public synchronized Object poll() {
        if (count == 0) {
            return null;
        }
        return removeHead();
    }

    /**
     * Remove all elements with timestamps &le; {@code endTime} and
     * return the last one, or {@code null} if no items match.
     *
     * @return the last, most recent element removed, which is the one with the largest timestamp.
     */
    public synchronized Object pollUntil(long endTime) {
        Object data = null;
        // Comparing by difference keeps the order right even if timestamps wrap past
        // Long.MAX_VALUE, as long as they lie within half the long range.
        while (count > 0 && (endTime - ((long[]) store)[readPos]) >= 0) {
            // Until we run out or see a timestamp that exceeds the end time...

            // Save the value for return.
            data = removeHead();
        }
        return data;
    }

    /**
     * Remove all elements from the queue
     */
    public synchronized void clear() {
        // Null out the stored references.
        readPos = 0;
        count = 0;
        // Only the value references are nulled; old timestamps stay but cannot be reached once
        // count is 0.
        Arrays.fill((Object[]) data, null);
    }

    /**
     * Remove the head and increment readPos.
     * Requires count > 0.
     * @return value removed.
     */
    public Object removeHead() {
        cw.f0(count > 0);
        Object value = ((Object[]) data)[readPos];
        ((Object[]) data)[readPos] = null;
        // Wraps to the start, e.g. capacity 10 and readPos 9 gives 0.
        readPos = (readPos + 1) % ((Object[]) data).length;
        count--;
        return value;
    }

    /**
     * Sends the stored bytes, read position and count through the logger if it is enabled.
     */
    public synchronized void flush() {
        try {
            // Sends only while the logger's b field is true; a RemoteException is logged and the
            // batch is not sent.
            if (((rw) this.store).b) {
                ((rw) this.store).a.E1((byte[])this.data);
                ((rw) this.store).a.k1(this.readPos);
                ((rw) this.store).a.y(this.count);
                ((rw) this.store).a.x0();
                ((rw) this.store).a.c();
            }
        } catch (RemoteException e) {
            Log.d("GASS", "Clearcut log failed", e);
        }

    }

    /**
     * Appends an entry with the given timestamp. If the timestamp is not later than
     * the newest entry, the queue is cleared first; a full buffer is doubled.
     */
    public synchronized void push(long time, Object data) {
        int n;
        if (count > 0) {
            // Index of the newest entry, e.g. readPos 8, count 4 and capacity 10 give 1.
            n = (readPos + count - 1) % ((Object[]) this.data).length;
            // A timestamp equal to or earlier than the newest drops every queued entry, so
            // timestamps stay strictly increasing and pollUntil can stop at the first later one.
            if (time <= ((long[]) store)[n]) {
                clear();
            }
        }
        n = ((Object[]) this.data).length;

        // Expand the buffer if necessary...
        if (count >= n) {
            int nn = n + n;
            long[] entryTime = new long[nn];
            Object[] entryStore = new Object[nn];

            // Unwrap the offset buffers...
            int partialCount = n - readPos;
            System.arraycopy(((long[]) store), readPos, entryTime, 0, partialCount);
            System.arraycopy(((Object[]) this.data), readPos, entryStore, 0, partialCount);
            if (readPos > 0) {
                System.arraycopy(((long[]) store), 0, entryTime, partialCount, readPos);
                System.arraycopy(((Object[]) this.data), 0, entryStore, partialCount, readPos);
            }

            store = entryTime;
            this.data = entryStore;
            readPos = 0;
        }

        // Find the insertion point
        int insertPos = (readPos + count) % ((Object[]) this.data).length;

        ((long[]) store)[insertPos] = time;
        ((Object[]) this.data)[insertPos] = data;

        count++;
    }

}
