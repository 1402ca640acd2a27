/*
 * Builds class loaders for tracer jars that are packed as resources inside the agent jar, and
 * caches them. createLoader reads the jar bytes through deploy and wraps them in a
 * BytesClassLoader. The result is cached under a key made from the parent loader's identity and
 * the jar name, in a map that holds at most 20 entries. The tools, sigar and oshi getters first
 * build a base loader once and store it in a static field, then use it as the parent. Methods that
 * touch shared state are synchronized on the class.
 */
package valvadex.agent.proxy;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import valvadex.agent.JavaAgent;
import valvadex.agent.Logger;
import valvadex.util.ArrayUtil;
import valvadex.util.BytesClassLoader;
import valvadex.util.FileUtil;
import valvadex.util.HashUtil;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.JarUtil;
import valvadex.util.StringSet;
import valvadex.util.SystemUtil;
import valvadex.util.ThreadUtil;

public class LoaderManager {
	private static ClassLoader toolsLoader;
	private static ClassLoader sigarLoader;
	private static ClassLoader oshiLoader;

	public synchronized static ClassLoader getToolsLoader() {
		if (toolsLoader == null) {
			try {
				// On Java 9 and later, toolsLoader is never set, so this branch runs on each call.
				// It uses the HTTP loader as the parent when one is known, and a null parent
				// otherwise.
				if (SystemUtil.IS_JAVA_OVER9()) {
					WeakReference<ClassLoader> w = HttpTraceFactory.httpLoader;
					if (w != null) {
						return createLoader(w.get(), "valvadex.tracer.tools");
					}
					return createLoader(null, "valvadex.tracer.tools");
				} else {
					File tools = JarUtil.getToolsFile();
					toolsLoader = new URLClassLoader(new URL[] { tools.toURI().toURL() });
				}
			} catch (Throwable e) {
				Logger.println("JavaAttach", 10, e);
			}
		}
		// If building the tools loader failed, toolsLoader is still null here and the tracer jar
		// gets a null parent.
		return createLoader(toolsLoader, "valvadex.tracer.tools");

	}

	public synchronized static ClassLoader getSigarLoader(String libname) {
		if (sigarLoader == null) {
			try {
				{
					String jar = JarUtil.getThisJarName(LoaderManager.class);
					// The library directory is the agent jar's path up to the last '/'. For
					// example, "/opt/agent/agent.jar" gives "/opt/agent".
					String libDir = jar.substring(0, jar.lastIndexOf('/'));
					File libDirFile = new File(libDir);
					if (libDirFile.exists()) {
						File done = new File(libDirFile, libname + "/" + libname + ".done");
						// It checks up to five times for the "<libname>/<libname>.done" marker,
						// sleeping between checks. After that it goes on whether or not the marker
						// exists.
						for (int i = 0; i < 5; i++) {
							if (done.exists()) {
								break;
							}
							ThreadUtil.sleep(5);
						}

						ArrayList<URL> urls = new ArrayList<URL>();
						StringSet extSet = new StringSet();
						extSet.put("jar");
						// Besides jars, only the native library extension for the current OS is
						// picked up: sl, dylib, dll or so.
						if (SystemUtil.IS_HP_UX) {
							extSet.put("sl");
						} else if (SystemUtil.IS_MAC_OSX) {
							extSet.put("dylib");
						} else if (SystemUtil.IS_WINDOWS) {
							extSet.put("dll");
						} else {
							extSet.put("so");
						}
						List<File> files = JarUtil.getAllFiles(libDir + "/" + libname, null, extSet);
						for (int i = 0; i < files.size(); i++) {
							urls.add(files.get(i).toURI().toURL());
						}
						// If the library directory is missing, sigarLoader stays null, and the
						// next call tries to build it again.
						sigarLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]),
								LoaderManager.class.getClassLoader());
					}
				}
			} catch (Throwable e) {
				Logger.println("A153", 10, e);
			}
		}
		return createLoader(sigarLoader, "valvadex.tracer.sigar");
	}

	public synchronized static ClassLoader getOshiLoader(String libname) {
		if (oshiLoader == null) {
			try {
				{
					String jar = JarUtil.getThisJarName(LoaderManager.class);
					String libDir = jar.substring(0, jar.lastIndexOf('/'));
					File libDirFile = new File(libDir);
					if (libDirFile.exists()) {
						File done = new File(libDirFile, libname + "/" + libname + ".done");
						for (int i = 0; i < 5; i++) {
							if (done.exists()) {
								break;
							}
							ThreadUtil.sleep(5);
						}

						ArrayList<URL> urls = new ArrayList<URL>();
						StringSet extSet = new StringSet();
						extSet.put("jar");
						// Unlike sigar, only jar files are collected here, with no native
						// libraries.
						List<File> files = JarUtil.getAllFiles(libDir + "/" + libname, null, extSet);
						for (int i = 0; i < files.size(); i++) {
							urls.add(files.get(i).toURI().toURL());
						}
						oshiLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]),
								LoaderManager.class.getClassLoader());
					}
				}
			} catch (Throwable e) {
				Logger.println("OSHI",e.getMessage());
			}
		}
		return createLoader(oshiLoader, "valvadex.tracer.oshi");
	}

	public static ClassLoader getHttpLoader(ClassLoader parent) {

		return createLoader(parent, "valvadex.tracer.http");

	}

	public static ClassLoader getSqlTraceLoader(ClassLoader parent) {

		return createLoader(parent, "valvadex.tracer.sql");

	}

	public static ClassLoader getHttpClient(ClassLoader parent) {
		return createLoader(parent, "valvadex.tracer.httpc");

	}

	public static ClassLoader getPlay2Loader(ClassLoader parent) {
		return createLoader(parent, "valvadex.tracer.play2");
	}

	public static ClassLoader getQuantileLoader(ClassLoader parent) {
		return createLoader(parent, "valvadex.tracer.quantile");
	}

	private static IntKeyLinkedMap<ClassLoader> loaders = new IntKeyLinkedMap().setMax(20);

	private synchronized static ClassLoader createLoader(ClassLoader parent, String key) {
		// A null parent adds 0, so the key is then just the hash of the jar name.
		int hashKey = parent == null ? 0 : System.identityHashCode(parent);
		hashKey = hashKey ^ HashUtil.hash(key);
		ClassLoader loader = loaders.get(hashKey);
		if (loader == null) {
			try {
				byte[] bytes = deploy(key);
				// When deploy returns null, nothing is cached, so a later call tries again. Until
				// then, callers get null.
				if (bytes != null) {
					loader = new BytesClassLoader(bytes, parent);
					loaders.put(hashKey, loader);
				}
			} catch (Throwable e) {
				Logger.println("InnerJar", key + " fail " + e);
			}
		}

		return loader;
	}

	private static byte[] deploy(String jarname) {
		try {
			InputStream is = JavaAgent.class.getResourceAsStream("/" + jarname + ".jar");
			// Only the play2 jar has fallbacks: first an absolute path on LoaderManager's class,
			// then a path relative to its package.
			if (is == null && jarname.equals("valvadex.tracer.play2")) {
				is = LoaderManager.class.getResourceAsStream("/" + jarname + ".jar");
				if (is == null) {
					is = LoaderManager.class.getResourceAsStream(jarname + ".jar");
				}
			}
			byte[] newBytes = FileUtil.readAll(is);
			is.close();

			Logger.println("InnerJar", jarname + ".jar loaded " + ArrayUtil.len(newBytes) + " bytes");
			return newBytes;
		} catch (Exception e) {
			Logger.println("InnerJar", jarname + ".jar fail " + e);
		}
		return null;
	}
}
