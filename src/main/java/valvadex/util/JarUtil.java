package valvadex.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class JarUtil {
	public static File getToolsFile() {
		return new File(System.getProperty("java.home"), "../lib/tools.jar");
	}

	public static String getThisJarName(Class<?> c) throws Exception {
		return c.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
	}

	/** Files under dir, searched recursively, whose extension is in exts. */
	public static List<File> getAllFiles(String dir, FileFilter filter, StringSet exts) {
		List<File> out = new ArrayList<File>();
		File[] files = new File(dir).listFiles(filter);
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isDirectory()) {
				out.addAll(getAllFiles(files[i].getPath(), filter, exts));
			} else if (exts.contains(name.substring(name.lastIndexOf('.') + 1))) {
				out.add(files[i]);
			}
		}
		return out;
	}
}
