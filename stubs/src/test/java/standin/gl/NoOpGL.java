// Stand-in for the device's OpenGL ES driver, which Robolectric does not have: one no-op object
// behind libGDX's GL20 and the GL10 handed to GLSurfaceView.Renderer callbacks. glGen*/glCreate*
// give fresh ids, shaders compile and programs link (status 1) with no active attributes or
// uniforms, framebuffers are complete; every other call does nothing and answers 0/false/""/null.
package standin.gl;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class NoOpGL
{
	private static final AtomicInteger ids = new AtomicInteger();

	private static final Object GL = Proxy.newProxyInstance(NoOpGL.class.getClassLoader(),
			new Class<?>[] {GL20.class, GL10.class}, (proxy, method, args) -> {
				String name = method.getName();
				Class<?> type = method.getReturnType();
				if (name.equals("toString")) return "NoOpGL";
				if (name.equals("hashCode")) return System.identityHashCode(proxy);
				if (name.equals("equals")) return proxy == args[0];
				if (name.startsWith("glGen") || name.startsWith("glCreate")) {
					if (type == int.class) return ids.incrementAndGet();
					int n = (Integer) args[0];
					if (args[1] instanceof IntBuffer) {
						IntBuffer buffer = (IntBuffer) args[1];
						for (int i = 0; i < n; i++) buffer.put(buffer.position() + i, ids.incrementAndGet());
					} else if (args[1] instanceof int[]) {
						for (int i = 0; i < n; i++) ((int[]) args[1])[(Integer) args[2] + i] = ids.incrementAndGet();
					}
					return null;
				}
				if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
					int pname = (Integer) args[1];
					// Every shader compiles and every program links and validates here, even with
					// source a real driver would reject; any other query reads 0.
					boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS;
					IntBuffer params = (IntBuffer) args[2];
					params.put(params.position(), ok ? 1 : 0);
					return null;
				}
				// A framebuffer is always reported complete, whatever is attached.
				if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
				if (type == int.class) return 0;
				if (type == boolean.class) return false;
				if (type == float.class) return 0f;
				if (type == long.class) return 0L;
				if (type == String.class) return "";
				return null;
			});

	public static GL20 gl20()
	{
		return (GL20) GL;
	}

	public static GL10 gl10()
	{
		return (GL10) GL;
	}

	private NoOpGL()
	{
	}
}
