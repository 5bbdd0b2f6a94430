// Android build step for the pure-Maven build; run by exec-maven-plugin as a JDK 11+ single-file program:
//   java build/AndroidPrep.java <basedir> <buildDir> <aapt> <framework-res.apk>
//
// 1. Explodes every AAR that maven-dependency-plugin copied to <buildDir>/aars/{main,all}:
//    classes.jar + libs/*.jar -> <buildDir>/classes (main scope) or <buildDir>/test-classes (test-only AARs),
//    res/, AndroidManifest.xml, R.txt -> <buildDir>/aar/<name>/ (values XML filtered for attrs unknown to framework-res).
// 2. Writes <buildDir>/generated-res/public/values/public.xml from the checked-in src/main/java/<pkg>/R.java
//    (and the R.java of the app's own sub-packages, e.g. <pkg>/shared/R.java, whose resources live in the app),
//    so aapt assigns exactly the checked-in ids to the app's resources.
// 3. Runs aapt 1 once: resource APK <buildDir>/resources.ap_ plus R.java for every library package that has
//    resources (into <buildDir>/generated-sources/aapt). The app's own R.java from aapt is compared with the
//    checked-in one (build fails on an id mismatch) and then deleted, so only the checked-in app R is compiled.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    /** android: attributes newer than the API 29 framework-res.apk that Debian ships; aapt 1 rejects them. */
    static final Set<String> UNKNOWN_ANDROID_ATTRS = Set.of("lStar");
    /** Manifest attributes newer than that framework-res.apk: aapt gets a copy without them (Robolectric reads the original). */
    static final Set<String> UNKNOWN_MANIFEST_ATTRS = Set.of("dataExtractionRules", "foregroundServiceType");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), build = Path.of(args[1]);
        String aapt = args[2], frameworkRes = args[3];
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path appAssets = base.resolve("src/main/assets");
        String appPkg = attr(Files.readString(manifest), "package");

        // ---- 1. explode AARs
        Path work = build.resolve("aar");
        deleteTree(work);
        Set<String> mainAars = names(build.resolve("aars/main"));
        List<Path> libRes = new ArrayList<>();
        Set<String> libPkgs = new TreeSet<>();
        Map<String, String> seen = new HashMap<>();
        for (Path aar : list(build.resolve("aars/all"))) {
            String file = aar.getFileName().toString();
            if (!file.endsWith(".aar")) continue;
            Path dir = work.resolve(file.substring(0, file.length() - 4));
            Path classesOut = build.resolve(mainAars.contains(file) ? "classes" : "test-classes");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { explodeJar(in, classesOut, file, seen); }
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] bytes;
                        try (InputStream in = z.getInputStream(e)) { bytes = in.readAllBytes(); }
                        if (n.startsWith("res/values") && n.endsWith(".xml")) bytes = filterValues(bytes);
                        Files.write(out, bytes);
                    }
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) libRes.add(res);
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0)
                libPkgs.add(attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package"));
        }
        libPkgs.remove(appPkg);

        // ---- 2. public.xml from the checked-in R.java
        Path appDir = base.resolve("src/main/java/" + appPkg.replace('.', '/'));
        Path pubRes = build.resolve("generated-res/public");
        deleteTree(pubRes);
        Map<String, Map<String, String>> pinned = new LinkedHashMap<>();
        List<Path> checkedInRs;
        try (Stream<Path> s = Files.walk(appDir)) {
            checkedInRs = s.filter(f -> f.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList());
        }
        for (Path r : checkedInRs)
            parseR(Files.readString(r)).forEach((type, fields) -> pinned.computeIfAbsent(type, k -> new LinkedHashMap<>()).putAll(fields));
        if (!pinned.isEmpty()) {
            Map<String, String> realNames = resourceNames(appRes);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            pinned.forEach((type, fields) -> fields.forEach((field, id) -> sb.append("    <public type=\"").append(type)
                    .append("\" name=\"").append(realNames.getOrDefault(type + "/" + field, field))
                    .append("\" id=\"").append(id).append("\" />\n")));
            sb.append("</resources>\n");
            Files.createDirectories(pubRes.resolve("values"));
            Files.writeString(pubRes.resolve("values/public.xml"), sb);
        }

        // ---- 3. aapt
        String aaptManifest = Files.readString(manifest);
        for (String a : UNKNOWN_MANIFEST_ATTRS) aaptManifest = aaptManifest.replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
        Path aaptManifestFile = build.resolve("aapt-manifest/AndroidManifest.xml");
        Files.createDirectories(aaptManifestFile.getParent());
        Files.writeString(aaptManifestFile, aaptManifest);
        Path gen = build.resolve("generated-sources/aapt");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "--no-version-vectors", "-M", aaptManifestFile.toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString()));
        if (Files.isDirectory(pubRes)) { cmd.add("-S"); cmd.add(pubRes.toString()); }
        cmd.add("-S"); cmd.add(appRes.toString());
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        if (!libPkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPkgs)); }
        if (!Files.exists(Path.of(frameworkRes)))
            throw new IllegalStateException(frameworkRes + " missing: apt-get install -y aapt android-framework-res");
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + aapt + ": apt-get install -y aapt android-framework-res", e);
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) { System.err.println(out); throw new IllegalStateException("aapt failed"); }

        // app R: verify pinned ids, then drop aapt's copy (the checked-in R.java is compiled instead)
        Path genAppR = gen.resolve(appPkg.replace('.', '/') + "/R.java");
        Map<String, Map<String, String>> generated = parseR(Files.readString(genAppR));
        List<String> bad = new ArrayList<>();
        pinned.forEach((type, fields) -> fields.forEach((f, id) -> {
            String g = generated.getOrDefault(type, Map.of()).get(f);
            if (g == null || Integer.decode(g).intValue() != Integer.decode(id).intValue())
                bad.add(type + "." + f + " checked-in " + id + " aapt " + g);
        }));
        if (!bad.isEmpty()) throw new IllegalStateException("R id mismatch: " + bad);
        if (!pinned.isEmpty()) Files.delete(genAppR);
        System.out.println("[android-prep] " + libRes.size() + " library res dirs, R for " + libPkgs.size()
                + " library packages, " + pinned.values().stream().mapToInt(Map::size).sum() + " pinned app ids");
    }

    /** Unzips a jar's entries; META-INF/services files are concatenated, other duplicates are reported. */
    static void explodeJar(InputStream jar, Path outDir, String origin, Map<String, String> seen) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = outDir.resolve(n);
            Files.createDirectories(out.getParent());
            byte[] bytes = zin.readAllBytes();
            String prev = seen.put(outDir + "/" + n, origin);
            if (prev != null && n.startsWith("META-INF/services/")) {
                Files.write(out, bytes, StandardOpenOption.APPEND);
            } else {
                if (prev != null && !n.endsWith(".version") && !n.endsWith(".class"))
                    System.out.println("[android-prep] WARNING " + n + " in both " + prev + " and " + origin);
                Files.write(out, bytes);
            }
        }
    }

    /** Rewrites aapt2-only syntax and drops attrs that the old framework-res.apk lacks (aapt 1 would fail). */
    static byte[] filterValues(byte[] xml) {
        String s = new String(xml, StandardCharsets.UTF_8);
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");   // aapt2 shorthand
        for (String a : UNKNOWN_ANDROID_ATTRS) {
            s = s.replaceAll("\\s*<attr name=\"android:" + a + "\"\\s*/>", "");               // in declare-styleable
            s = s.replaceAll("\\s*<item name=\"android:" + a + "\">[^<]*</item>", "");        // in styles
        }
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** R.java -> type -> (field -> id). */
    static Map<String, Map<String, String>> parseR(String src) {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        // each nested class up to the next one (their bodies may hold a private constructor's braces)
        Matcher c = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)\\s*\\{(.*?)(?=static\\s+final\\s+class|\\z)", Pattern.DOTALL).matcher(src);
        while (c.find()) {
            if (c.group(1).equals("styleable")) continue;
            Matcher f = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;").matcher(c.group(2));
            while (f.find()) m.computeIfAbsent(c.group(1), k -> new LinkedHashMap<>()).put(f.group(1), f.group(2));
        }
        return m;
    }

    /** "type/Field_Name" -> real resource name (e.g. style/Theme_IxleFen -> Theme.IxleFen). */
    static Map<String, String> resourceNames(Path res) throws IOException {
        Map<String, String> names = new HashMap<>();
        if (!Files.isDirectory(res)) return names;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String folder = f.getParent().getFileName().toString().split("-")[0];
                if (folder.equals("values")) {
                    Matcher m = Pattern.compile("<(\\w+)[^>]*\\sname=\"([^\"]+)\"").matcher(Files.readString(f));
                    while (m.find()) {
                        String tag = m.group(1);
                        String type = tag.equals("item") ? null : tag.equals("string-array") || tag.equals("integer-array")
                                || tag.equals("array") ? "array" : tag;
                        if (type != null) names.put(type + "/" + m.group(2).replaceAll("[.:-]", "_"), m.group(2));
                    }
                } else {
                    String n = f.getFileName().toString();
                    names.put(folder + "/" + n.substring(0, n.indexOf('.') < 0 ? n.length() : n.indexOf('.')), null);
                }
            }
        }
        names.values().removeIf(Objects::isNull);
        return names;
    }

    static String attr(String xml, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no " + name + " attribute");
        return m.group(1);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static Set<String> names(Path dir) throws IOException {
        return list(dir).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
