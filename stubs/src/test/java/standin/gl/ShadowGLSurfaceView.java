// Stand-in for the GL render thread of android.opengl.GLSurfaceView (and libGDX's GLSurfaceView20):
// the renderer runs on the main looper instead. onResume makes the surface once (Gdx.gl = Gdx.gl20 =
// NoOpGL, then onSurfaceChanged with the view's size) and then draws a frame every 16 ms of looper
// time until onPause; queueEvent runs on the main looper; render mode and requests change nothing.
package standin.gl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView
{
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean surfaceMade;
	private boolean running;

	private final Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			if (!running) return;
			renderer.onDrawFrame(NoOpGL.gl10());
			handler.postDelayed(this, 16);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer)
	{
		this.renderer = renderer;
	}

	@Implementation
	protected void onResume()
	{
		// A resume before setRenderer does nothing here, while the real view fails on it.
		if (renderer == null || running) return;
		running = true;
		handler.post(() -> {
			// Only the first resume makes a surface, and onSurfaceCreated is never called; the
			// real view calls it before onSurfaceChanged and may call both again after a pause.
			if (!surfaceMade) {
				surfaceMade = true;
				if (renderer instanceof AndroidGraphics) ((AndroidGraphics) renderer).setGL20(NoOpGL.gl20());
				Gdx.gl = Gdx.gl20 = NoOpGL.gl20();
				DisplayMetrics metrics = view.getResources().getDisplayMetrics();
				int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
				int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
				renderer.onSurfaceChanged(NoOpGL.gl10(), width, height);
			}
			frame.run();
		});
	}

	@Implementation
	protected void onPause()
	{
		running = false;
		handler.removeCallbacks(frame);
	}

	@Implementation
	protected void setRenderMode(int renderMode)
	{
	}

	@Implementation
	protected void requestRender()
	{
	}

	@Implementation
	protected void queueEvent(Runnable r)
	{
		handler.post(r);
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
