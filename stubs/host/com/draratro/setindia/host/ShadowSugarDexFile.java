// Host stand-in (Robolectric): on a device, Sugar ORM lists the app's classes through
// dalvik.system.DexFile.entries(), which Robolectric leaves empty. This shadow lists the .class
// files under the class path's directory roots instead, so that Sugar finds its tables' classes.
package com.draratro.setindia.host;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

@Implements(DexFile.class)
public class ShadowSugarDexFile extends ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Set<File> roots = new LinkedHashSet<File>();
        // Ignores which dex file this DexFile was opened on: every instance lists the same names,
        // and only file: URLs are read, so classes in jars are left out.
        Enumeration<URL> urls = getClass().getClassLoader().getResources("");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                roots.add(new File(url.getPath()).getCanonicalFile());
            }
        }
        List<String> names = new ArrayList<String>();
        for (File root : roots) {
            collect(root, "", names);
        }
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class")) {
                names.add(prefix + file.getName().substring(0, file.getName().length() - ".class".length()));
            }
        }
    }
}
