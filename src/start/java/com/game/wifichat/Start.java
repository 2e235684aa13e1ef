package com.game.wifichat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.game.core.CoreController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts Wi-Fi Chat in Robolectric: the surface gets its callbacks as the system would give them, the scene
 * loop runs for start.seconds (3), and the current scene is drawn into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static MainActivity activity;
    public static CoreController game;

    public static MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        game = activity.findViewById(R.id.game);
        game.surfaceCreated(game.getHolder());
        game.surfaceChanged(game.getHolder(), 0, 1280, 752);
        while (game.game.currentState < 0 || game.switching) {
            run(20);
        }
        // the system's first draw: the metrics pass
        game.onDraw(new Canvas());
        return activity;
    }

    // lets the scene loop and the main thread run for the given time
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    public static File screenshot(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(game.game.screen.width, game.game.screen.height, Bitmap.Config.ARGB_8888);
        // the buttons fade in over their first frames
        for (int frame = 0; frame < 6; frame++) {
            game.game.currentScene().draw(new Canvas(bitmap));
        }
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws IOException {
        launch();
        run(Long.getLong("start.seconds", 3) * 1000);
        System.out.println("Wi-Fi Chat is on scene " + game.game.currentState + ": its screen is in " + screenshot("screen.png"));
    }
}
