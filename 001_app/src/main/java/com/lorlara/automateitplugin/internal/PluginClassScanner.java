package com.lorlara.automateitplugin.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the plugin's own item classes: every concrete class in the plugin package (the context's
 * package name and below) that extends the given SDK base class. On a device the classes are read
 * from the APK's dex; where there is no dex (a JVM class path) the package's folders or jars are
 * listed through the class loader.
 */
public final class PluginClassScanner {

	private PluginClassScanner() {
	}

	public static ArrayList<Class<?>> findSubclasses(Context context, Class<?> baseClass) {
		ArrayList<Class<?>> result = new ArrayList<Class<?>>();
		String packageName = context.getPackageName();
		ClassLoader loader = context.getClassLoader();
		// A class path can list the same package from more than one root
		LinkedHashSet<String> classNames = new LinkedHashSet<String>();
		try {
			@SuppressWarnings("deprecation")
			dalvik.system.DexFile dexFile = new dalvik.system.DexFile(context.getPackageCodePath());
			try {
				for (Enumeration<String> entries = dexFile.entries(); entries.hasMoreElements(); ) {
					String className = entries.nextElement();
					if (className.startsWith(packageName + ".")) {
						classNames.add(className);
					}
				}
			} finally {
				try {
					dexFile.close();
				} catch (java.io.IOException closeError) {
					Log.w("DorneRioPlugin", "Error closing dex file {" + closeError + "}");
				}
			}
		} catch (Throwable dexError) {
			listClassPath(loader, packageName, classNames);
		}
		for (String className : classNames) {
			try {
				Class<?> cls = Class.forName(className, false, loader);
				if (baseClass.isAssignableFrom(cls) && baseClass != cls
						&& !Modifier.isAbstract(cls.getModifiers()) && !cls.isInterface()) {
					result.add(cls);
				}
			} catch (Throwable e) {
				Log.w("DorneRioPlugin", "Skipping class " + className + " {" + e + "}");
			}
		}
		return result;
	}

	private static void listClassPath(ClassLoader loader, String packageName, Set<String> classNames) {
		String path = packageName.replace('.', '/');
		try {
			for (Enumeration<URL> urls = loader.getResources(path); urls.hasMoreElements(); ) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					listFolder(new File(url.toURI()), packageName, classNames);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
						String name = entries.nextElement().getName();
						if (name.startsWith(path + "/") && name.endsWith(".class")) {
							classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("DorneRioPlugin", "Error listing plugin classes of " + packageName, e);
		}
	}

	private static void listFolder(File folder, String packageName, Set<String> classNames) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				listFolder(file, packageName + "." + name, classNames);
			} else if (name.endsWith(".class")) {
				classNames.add(packageName + "." + name.substring(0, name.length() - 6));
			}
		}
	}
}
