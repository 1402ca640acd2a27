package valvadex.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Defines the classes of a jar held in memory. A null parent means the loader that loaded the agent.
 */
public class BytesClassLoader extends ClassLoader {
	private final Map<String, byte[]> classes = new HashMap<String, byte[]>();

	public BytesClassLoader(byte[] jar, ClassLoader parent) throws IOException {
		super(parent == null ? BytesClassLoader.class.getClassLoader() : parent);
		JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar));
		for (JarEntry e; (e = in.getNextJarEntry()) != null;) {
			String name = e.getName();
			if (name.endsWith(".class")) {
				classes.put(name.substring(0, name.length() - 6).replace('/', '.'), FileUtil.readAll(in));
			}
		}
		in.close();
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException {
		byte[] b = classes.get(name);
		if (b == null) {
			throw new ClassNotFoundException(name);
		}
		return defineClass(name, b, 0, b.length);
	}
}
