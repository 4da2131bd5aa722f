package com.belvario.host;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's dex file under Robolectric: Sugar ORM lists the app's classes with
 * new DexFile(sourceDir).entries() to find its tables. Here the classes of the class-path
 * directories are listed instead (a set: several class loaders report the same directories).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        Set<String> names = new LinkedHashSet<String>();
        try {
            Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources("");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File dir = new File(root.toURI());
                    listClasses(dir, dir.getPath().length() + 1, names);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return Collections.enumeration(names);
    }

    private static void listClasses(File file, int prefix, Set<String> names) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) listClasses(child, prefix, names);
        } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
            String path = file.getPath();
            names.add(path.substring(prefix, path.length() - 6).replace(File.separatorChar, '.'));
        }
    }
}
