/*
 * Stand-in for the device's dex file (dalvik.system.DexFile) on the Robolectric host: there is no
 * classes.dex here and DexFile's own enumeration fails. entries() lists the class names the app was
 * built with, read from the folder its compiled classes were loaded from (the one holding the
 * manifest's first activity found there), so a scan of the app's own classes runs as on a device.
 */
package com.netease.xym.host;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected Enumeration<String> entries() {
		Context app = RuntimeEnvironment.getApplication();
		try {
			for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				String file = activity.name.replace('.', '/') + ".class";
				URL url = app.getClassLoader().getResource(file);
				if (url != null && "file".equals(url.getProtocol())) {
					return Collections.enumeration(classNames(file, Paths.get(url.toURI())));
				}
			}
		} catch (PackageManager.NameNotFoundException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return Collections.emptyEnumeration();
	}

	/** The names of all classes in the folder that holds the given class file. */
	private static List<String> classNames(String file, Path path) {
		for (int i = file.split("/").length; i > 0; i--) {
			path = path.getParent();
		}
		Path classes = path;
		try (Stream<Path> files = Files.walk(classes)) {
			return files.map(f -> classes.relativize(f).toString())
					.filter(f -> f.endsWith(".class"))
					.map(f -> f.substring(0, f.length() - 6).replace(File.separatorChar, '.'))
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
