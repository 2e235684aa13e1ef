/*
 * Per-peer details; packets carry only the nickname, colour and level.
 */
package app.net;

import app.game.ui.GamePaint;

public final class PeerInfo {
    public String address;
    public GamePaint icon;
    public int level;
    public String nickname;
    public int rank;
    public long timestamp;
    public int colour;
}
