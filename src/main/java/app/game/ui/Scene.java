/*
 * Abstract screen holding the shared GameBean and an int state; subclasses must supply drawing,
 * per-step update, creation and tick logic, while back, touch, resume, reset and key handlers do
 * nothing by default.
 */
package app.game.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

public abstract class Scene {
    public final GameBean bean;
    public int state;
    public Scene(GameBean bean){this.bean=bean;}
    public void onBack(){}
    public void onTouch(float x,float y,MotionEvent event){}
    public abstract void draw(Canvas c);
    public abstract void update(long step);
    public void onResume(){}
    public void onReset(){}
    public void onKey(int code){}
    public abstract void onCreate();
    public abstract void onTick();
}
