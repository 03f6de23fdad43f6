// Stand-in for Android's GL thread and touch screen under Robolectric, whose GLSurfaceView never
// runs its renderer: a GL10 proxy (glGenTextures hands out fresh ids, every other call returns its
// type's default), the activity's own renderer called once a frame, and taps as real MotionEvents.
package app.bubbles.host;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.bubbles.game.GameView;

import com.norralix.bubbleshooter.BubbleShooter;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    private static int nextTexture = 1;
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
        if (method.getName().equals("glGenTextures")) {
            int[] ids = (int[]) args[1];
            for (int i = 0; i < (int) args[0]; i++) {
                ids[(int) args[2] + i] = nextTexture++;
            }
        }
        Class<?> type = method.getReturnType();
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    });

    public final ActivityController<BubbleShooter> controller;
    public final BubbleShooter activity;
    public final GameView view;
    public final GLSurfaceView.Renderer renderer;

    public Host() {
        controller = Robolectric.buildActivity(BubbleShooter.class).setup();
        activity = controller.get();
        view = activity.gameView;
        renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
    }

    // One frame: about 16 ms pass on the main thread, then the renderer draws.
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            renderer.onDrawFrame(GL);
        }
    }

    // A finger down at playfield pixels (x, y).
    public void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * view.scale + view.originX, y * view.scale + view.originY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void destroy() {
        controller.pause().stop().destroy();
    }
}
