/*
 * Prepares the Android side of the build: each AAR in the given folder is opened once, its jars
 * are unpacked into the class output, and its resources and manifest package are collected on the
 * way. After every AAR is read, one aapt call packages the app's resources with the collected
 * library folders, writing R sources to the third argument and app.ap_ into the target folder. A
 * failing aapt run ends the build with an exception.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the AARs that Maven copied (their classes.jar and libs/*.jar into the class
 * output: the support library's into target/classes, androidx.test's into target/test-classes),
 * extracts their res/ folders and runs aapt over the app's and their resources to make R and the
 * resource package that Robolectric loads. Arguments: aar folder, target folder, R source folder.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        File aarDir = new File(args[0]);
        File target = new File(args[1]);
        File rDir = new File(args[2]);
        rDir.mkdirs();
        List<String> resArgs = new ArrayList<>();
        StringBuilder packages = new StringBuilder();
        // A missing or unreadable folder makes listFiles return null, which becomes an empty list
        // so aapt still runs over the app's own resources.
        File[] aars = aarDir.listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) aars = new File[0];
        for (File aar : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            // AARs whose names start with "androidx." unpack into test-classes and skip resource
            // extraction, so only the other AARs can add -S folders.
            boolean forTests = name.startsWith("androidx.");
            File classes = new File(target, forTests ? "test-classes" : "classes");
            File resOut = new File(target, "aar-res/" + name);
            boolean hasRes = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Every classes.jar and every jar under libs/ unpacks into the same folder, so
                    // a file that several jars share ends up as the last one written.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unjar(in, classes);
                        }
                    } else if (n.startsWith("res/") && !forTests) {
                        hasRes = true;
                        // The entry name keeps its res/ prefix, so files land under
                        // aar-res/<name>/res, the folder passed to aapt below.
                        Path out = new File(resOut, n).toPath();
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else if (n.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            // The first package="..." attribute wins. A manifest without one
                            // leaves pkg null, and that AAR's resources are then left out.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(in.readAllBytes(), "UTF-8"));
                            if (m.find()) pkg = m.group(1);
                        }
                    }
                }
            }
            // Resources without a known package, or a package without resources, add nothing to
            // the aapt call.
            if (hasRes && pkg != null) {
                resArgs.add("-S");
                resArgs.add(new File(resOut, "res").getPath());
                // Packages are joined with colons: "a.b" followed by "c.d" gives "a.b:c.d".
                if (packages.length() > 0) packages.append(':');
                packages.append(pkg);
            }
        }
        List<String> cmd = new ArrayList<>();
        String[] base = {"aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.getPath(), "-F", new File(target, "app.ap_").getPath()};
        for (String s : base) cmd.add(s);
        cmd.addAll(resArgs);
        if (packages.length() > 0) {
            cmd.add("--extra-packages");
            cmd.add(packages.toString());
        }
        // aapt writes straight to this process's console, and its exit code is checked afterwards.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IOException("aapt failed with " + rc);
    }

    private static void unjar(InputStream jar, File dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            // META-INF entries are skipped, so library manifests and signature files are not
            // copied into the class folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = new File(dest, e.getName()).toPath();
            Files.createDirectories(out.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // loop goes on with the next one. The stream is left open because the caller owns it.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
