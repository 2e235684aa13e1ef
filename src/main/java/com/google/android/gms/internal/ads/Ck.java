package com.google.android.gms.internal.ads;

import app.game.ui.Scene;
import app.ui.GameScreen;
import app.ui.GameView;
import app.ui.GuestScreen;

import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The scenes by number, each made when it is first asked for: 2 the lobby, 4 a hosted room, 5 a joined room.
 */
public final class Ck {
    public ConcurrentSkipListMap g;
    public GameBean h;

    public Ck(int size, boolean unused) {
    }

    public final Scene r(int id) {
        Scene scene = (Scene) this.g.get(id);
        if (scene == null) {
            switch (id) {
                case 2:
                    scene = new GameView(this.h);
                    break;
                case 4:
                    scene = new GameScreen(this.h);
                    break;
                case 5:
                    scene = new GuestScreen(this.h);
                    break;
                default:
                    return null;
            }
            this.g.put(id, scene);
        }
        return scene;
    }
}
