package com.game.core;

import app.game.ui.Scene;
import app.ui.GameScreen;
import app.ui.GameView;
import app.ui.GuestScreen;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The scenes by number, each made when it is first asked for: 2 the lobby, 4 a hosted room, 5 a joined room.
 */
public final class SceneRegistry {
    /**
     * Keyed by scene id; nothing here ever removes an entry.
     */
    public ConcurrentSkipListMap made;
    public GameBean bean;

    public final Scene scene(int id) {
        Scene scene = (Scene) this.made.get(id);
        // Each scene is made once and reused after; an unknown id returns null and stores nothing.
        if (scene == null) {
            switch (id) {
                case 2:
                    scene = new GameView(this.bean);
                    break;
                case 4:
                    scene = new GameScreen(this.bean);
                    break;
                case 5:
                    scene = new GuestScreen(this.bean);
                    break;
                default:
                    return null;
            }
            this.made.put(id, scene);
        }
        return scene;
    }
}
