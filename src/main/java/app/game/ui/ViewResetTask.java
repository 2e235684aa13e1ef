/*
 * Runnable that turns drawing on or off on the controller according to its mode, always clearing
 * the switching flag afterwards.
 */
package app.game.ui;

import com.game.core.CoreController;

/**
 * Enables (mode 0) or disables drawing on the controller and clears its switching flag.
 */
public final class ViewResetTask implements Runnable {
    public final CoreController controller;
    public final int mode;
    public ViewResetTask(CoreController coreController,int mode) {
        this.mode = mode;
        this.controller = coreController;}
    @Override
    public final void run() {
        // Only mode 0 enables drawing; every other value disables it. Both branches reset
        // switching, so the controller leaves its switching state either way.
        switch (this.mode) {
            case 0:
                this.controller.setWillNotDraw(false);
                this.controller.switching = false;
                return;
            default:
                this.controller.setWillNotDraw(true);
                this.controller.switching = false;
        }
    }
}
