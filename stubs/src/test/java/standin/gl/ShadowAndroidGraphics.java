// Stand-in for the device parts of libGDX's AndroidGraphics: Robolectric has no EGL, so GL ES 2.0 is
// taken as present and there are no safe-area insets to read. Frames run on the main looper here
// (see ShadowGLSurfaceView), so pause() and destroy() cannot wait for the render thread's next
// frame: they raise the same flags and run that frame at once, which pauses or disposes the app.
package standin.gl;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics
{
	@RealObject
	private AndroidGraphics graphics;

	@Implementation
	protected boolean checkGL20()
	{
		return true;
	}

	@Implementation
	protected void updateSafeAreaInsets()
	{
	}

	@Implementation
	protected void pause()
	{
		if (!(Boolean) ReflectionHelpers.getField(graphics, "running")) return;
		// The flags are set without holding the synch lock that the real method takes.
		ReflectionHelpers.setField(graphics, "running", false);
		ReflectionHelpers.setField(graphics, "pause", true);
		graphics.onDrawFrame(NoOpGL.gl10());
	}

	@Implementation
	protected void destroy()
	{
		ReflectionHelpers.setField(graphics, "running", false);
		ReflectionHelpers.setField(graphics, "destroy", true);
		graphics.onDrawFrame(NoOpGL.gl10());
	}
}
