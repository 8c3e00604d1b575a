/*
 * Prepares an Android app for plain-JVM tests in a fixed order, with every output under TARGET.
 * First it stages the app's sources. Then it unpacks each main AAR, collecting classes, resources,
 * assets and package names, and unpacks each test-only AAR for classes alone. Next it lays the
 * app's own assets over the library assets and runs aapt once over all the collected resource
 * directories. Last it writes the properties file that points Robolectric at the outputs. Each run
 * starts by deleting the directories it regenerates, so files left over from an earlier build do
 * not carry through.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (plain Maven has no Android plugin):
 * stages src/main/java without the pom's excluded files, puts the classes of each AAR on the
 * class path, runs Debian's aapt over the app's and the libraries' resources (R for the app and
 * for each library package) and writes Robolectric's test_config.properties.
 * Arguments: framework-res.apk, then the excluded paths (relative to src/main/java).
 */
public class AndroidBuild {
    /**
     * Resolved once against the working directory, so the paths handed to aapt and written into
     * the properties file are absolute.
     */
    static final Path TARGET = Paths.get("target").toAbsolutePath();

    public static void main(String[] args) throws Exception {
        Set<String> excludes = new HashSet<>();
        // Index 0 is the framework APK, so excludes start at 1; one argument may hold several
        // whitespace-separated paths, and empty pieces from a blank argument are skipped.
        for (int i = 1; i < args.length; i++) {
            for (String s : args[i].trim().split("\\s+")) if (!s.isEmpty()) excludes.add(s);
        }
        stageSources(Paths.get("src/main/java"), TARGET.resolve("staged-src"), excludes);

        Path assets = TARGET.resolve("merged-assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        List<Path> libRes = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Remembers main AAR file names so a library on both scopes is not unpacked a second time
        // into test-classes.
        Set<String> mainAars = new HashSet<>();
        for (Path aar : list(TARGET.resolve("aar/main"))) {
            mainAars.add(aar.getFileName().toString());
            unpackAar(aar, TARGET.resolve("classes"), assets, libRes, packages);
        }
        for (Path aar : list(TARGET.resolve("aar/test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                // Passing nulls extracts only class files; test-only libraries add no resources,
                // assets or R packages.
                unpackAar(aar, TARGET.resolve("test-classes"), null, null, null);
            }
        }
        // Runs after the AARs with overwriting copies, so an app asset replaces a library asset
        // with the same relative path.
        if (Files.isDirectory(Paths.get("src/main/assets"))) copyTree(Paths.get("src/main/assets"), assets);

        Path gen = TARGET.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = TARGET.resolve("resources.ap_");
        // -m creates package directories under the -J output, and --output-text-symbols writes the
        // symbol text file into target. aapt scans several -S directories left to right with the
        // first match winning, so listing src/main/res first lets app resources override library
        // ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", args[0], "-J", gen.toString(),
                "-F", apk.toString(), "--output-text-symbols", TARGET.toString(), "-A", assets.toString(),
                "-S", "src/main/res"));
        for (Path res : libRes) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (!packages.isEmpty()) {
            // Generates an R class for each library package as well, with the same ids as the
            // app's R.
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log; any nonzero exit stops the build before
        // a stale config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this file from com/android/tools on the test class path.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.chat.ruletka\n");
    }

    static void stageSources(Path from, Path to, Set<String> excludes) throws IOException {
        deleteTree(to);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Forward slashes make the match platform-independent; excludes are exact file
                // paths such as "a/B.java", not directories or patterns.
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                if (excludes.contains(rel)) continue;
                Path out = to.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.copy(f, out);
            }
        }
    }

    /** Class files go to classesDir; res (patched for aapt v1) and assets are kept when asked for. */
    static void unpackAar(Path aar, Path classesDir, Path assets, List<Path> libRes, List<String> packages)
            throws IOException {
        // For example, "lib-1.0.aar" extracts its resources to target/aar-res/lib-1.0/res; the old
        // copy is cleared only on the resource-collecting pass.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path resDir = TARGET.resolve("aar-res").resolve(name).resolve("res");
        if (libRes != null) deleteTree(resDir.getParent());
        boolean hasRes = false;
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzipClasses(in, classesDir);
                    }
                } else if (libRes != null && n.startsWith("res/")) {
                    String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    // Strips "res/" so the library's folder layout is kept under resDir.
                    Path out = resDir.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    if (n.endsWith(".xml")) {
                        // Files under res/values get the values rewrite; all other XML only gets
                        // the id-reference rewrite.
                        Files.writeString(out, patch(text, n.startsWith("res/values")));
                    } else {
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    // An AAR whose zip holds no resource files adds no -S directory and no extra
                    // package.
                    hasRes = true;
                } else if (assets != null && n.startsWith("assets/")) {
                    Path out = assets.resolve(n.substring(7));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (matcher.find()) pkg = matcher.group(1);
                }
            }
        }
        if (libRes != null && hasRes) {
            libRes.add(resDir);
            // The package is taken from the first package attribute in the library manifest;
            // duplicates are dropped and first-seen order is kept.
            if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
        }
    }

    static String patch(String xml, boolean values) {
        if (values) {
            // For example, <id name="x"/> becomes <item type="id" name="x"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Drops format from an attr that redeclares an android: attribute when format comes
            // before name, e.g. <attr format="color" name="android:textColor"/> becomes <attr
            // name="android:textColor"/>.
            xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            // The same removal when format comes after name.
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            return xml;
        }
        // Turns every "@id/x" reference into "@+id/x", so aapt creates the id if no values file
        // declares it.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void unzipClasses(InputStream jar, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF entries are skipped; with REPLACE_EXISTING, a later jar overwrites a
            // same-named class from an earlier one.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory means no AARs rather than an error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting by path keeps unpack order, and so which duplicate file wins, the same on
            // every run.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent directories, which must be empty
            // to be deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
