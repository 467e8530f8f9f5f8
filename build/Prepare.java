// Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the libraries' AARs onto the
// classpaths, compiles src/main/res with Debian's aapt v1 into target/resources.ap_ and the libraries'
// R classes, keeps every number of the app's own R.java, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The static fields base and target are set at the start of main, and the helper methods read them
 * afterwards, so the helpers work only once main has resolved both; every output lands under
 * target.
 */
public class Prepare {
    /**
     * Checked by installTools, and passed as the first -I to each run of aapt(); the lStar package
     * is built without it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String PACKAGE = "com.raldenor.cakerecipes";
    /**
     * base is args[0] made absolute, and target is base/target.
     */
    static Path base, target;

    /**
     * The steps run in a fixed order: install the tools, unpack the main AARs, unpack the
     * test-only AARs, sort and rewrite the library res folders, build the lStar apk, run aapt pass
     * 1, write the pins, run pass 2, compare, and last write the test config.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        installTools();
        // names returns a sorted set, so AARs are handled in file-name order; a macro defined
        // again by a later AAR replaces the earlier value in the HashMap.
        Set<String> mainAars = names(target.resolve("aar/main"));
        List<Path> libRes = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        for (String aar : mainAars) {
            Path dir = unzip(target.resolve("aar/main/" + aar), target.resolve("aar-x/" + aar));
            unpackClasses(dir, target.resolve("classes"));
            Path txt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt add their manifest package, so only those get
            // an R class through --extra-packages.
            if (Files.exists(txt) && Files.size(txt) > 0) packages.add(manifestPackage(dir));
            if (Files.isDirectory(dir.resolve("res"))) libRes.add(dir.resolve("res"));
            // collectMacros returns at once when there is no res folder, so this call needs no
            // isDirectory check of its own.
            collectMacros(dir.resolve("res"), macros);
        }
        for (String aar : names(target.resolve("aar/test"))) {
            // An AAR found in both folders is unpacked once, into classes, so test-classes
            // receives only the test-only libraries.
            if (!mainAars.contains(aar)) {
                unpackClasses(unzip(target.resolve("aar/test/" + aar), target.resolve("aar-x/" + aar)), target.resolve("test-classes"));
            }
        }
        // -S order is priority: the app, then material, appcompat and the rest
        libRes.sort(Comparator.comparingInt(p -> p.toString().contains("/material-") ? 0 : p.toString().contains("/appcompat-") ? 1 : 2));
        // Keeps the sorted priority order, because aapt() adds the -S folders in list order.
        List<Path> rewritten = new ArrayList<>();
        for (Path res : libRes) {
            // The output folder is named after the AAR's unpack folder, the parent of res; for
            // example aar-x/foo.aar/res becomes aar-res/foo.aar/res.
            Path out = target.resolve("aar-res/" + res.getParent().getFileName() + "/res");
            rewriteRes(res, out, macros);
            rewritten.add(out);
        }
        // The app's own R class comes from the manifest package, so that package is dropped here
        // and not listed again among the extra packages.
        packages.remove(PACKAGE);
        // Built before either aapt pass, because both passes pass it with -I.
        Path lstar = lStarPackage();

        // Pass 1 names every resource the app and its libraries define; pass 2 pins R.java's numbers.
        Map<String, Map<String, Integer>> given = readR(base.resolve("src/main/java/com/raldenor/cakerecipes/R.java"));
        // Pass 1 output is cleared first, so an R.java from an earlier run is never read as this
        // run's result.
        Path pass1 = target.resolve("aapt/pass1");
        deleteTree(pass1);
        // No pins are given, so aapt numbers the resources freely; only the names it lists in
        // R.java are used afterwards.
        aapt(lstar, rewritten, List.of("-J", pass1.toString()), null);
        Map<String, Map<String, Integer>> defined = readR(pass1.resolve("com/raldenor/cakerecipes/R.java"));
        Path pins = target.resolve("aapt/pins");
        // Pass 2 reads these pins through the first -S that aapt() adds.
        writePins(pins.resolve("values"), given, defined);

        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        // Pass 2 also writes the library R classes and packs target/resources.ap_, the file the
        // test config points to.
        aapt(lstar, rewritten, List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()), pins);
        Path appR = gen.resolve("com/raldenor/cakerecipes/R.java");
        // Checks the numbers pass 2 produced against those in the checked-in R.java.
        compare(given, readR(appR));
        // The generated app R.java is deleted, so the R.java under src/main/java is the only one
        // compiled.
        Files.delete(appR);

        // Written under test-classes, so the file is on the test classpath where Robolectric looks
        // for it.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + PACKAGE + "\n");
    }

    static void installTools() throws Exception {
        // Returns when both the aapt binary and the framework apk exist; otherwise it installs
        // them, and if that install fails it runs apt-get update and tries once more.
        if (Files.exists(Paths.get("/usr/bin/aapt")) && Files.exists(Paths.get(FRAMEWORK))) return;
        // The sudo prefix is left out when the build already runs as root.
        String sudo = "root".equals(System.getProperty("user.name")) ? "" : "sudo ";
        run(List.of("sh", "-c", sudo + "apt-get install -y aapt android-framework-res || (" + sudo
                + "apt-get update && " + sudo + "apt-get install -y aapt android-framework-res)"), null);
    }

    static Set<String> names(Path dir) throws IOException {
        // A missing folder gives an empty set, so a build without main or test AARs still works.
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Clears out first, so files from an earlier unpack cannot remain; each entry whose normalized
     * path leaves out is skipped, and folder entries are skipped because parents are created for
     * each file.
     */
    static Path unzip(Path zip, Path out) throws IOException {
        deleteTree(out);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out) || e.isDirectory()) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return out;
    }

    /**
     * Copies classes.jar and every jar in libs into one shared tree, and does not clear that tree
     * first; a later jar's file replaces an earlier one with the same name.
     */
    static void unpackClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Skips each jar's manifest and signature files and copies every other file
                    // entry.
                    if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                    Path p = classes.resolve(n).normalize();
                    if (!p.startsWith(classes)) continue;
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Takes the first package attribute in the AAR's manifest and throws when none is found.
     */
    static String manifestPackage(Path aarDir) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aarDir.resolve("AndroidManifest.xml")));
        if (!m.find()) throw new IllegalStateException("no package in " + aarDir);
        return m.group(1);
    }

    /**
     * The body may not contain '<', so a macro whose value holds markup is neither collected nor
     * removed.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    /**
     * Reads only files whose folder name starts with values (values, values-night and the like),
     * and trims each macro value.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        for (Path f : files(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /** Copies a library's res folder, rewriting the AAPT2-only syntax that aapt v1 rejects. */
    static void rewriteRes(Path res, Path out, Map<String, String> macros) throws IOException {
        deleteTree(out);
        for (Path f : files(res)) {
            String folder = f.getParent().getFileName().toString();
            // A folder with a -vNN qualifier of 31 or more is dropped whole; for example
            // values-v31 and drawable-night-v33 are skipped, while values-v21 is copied.
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(folder);
            if (v.find() && Integer.parseInt(v.group(1)) >= 31) continue;
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            // Files that are not XML are copied byte for byte.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String s = Files.readString(f);
            if (folder.startsWith("values")) {
                // Both the self-closing and the empty-body forms of an id declaration become item
                // type="id".
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Macro definitions are removed from the copy; their values were already collected
                // for the @macro/ rewriting below.
                s = MACRO.matcher(s).replaceAll("");
                // Only a dimen whose value ends in % is rewritten, as an item of type dimen.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                // The format attribute is removed from an android: attr declaration, whether it
                // comes after the name or before it.
                s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                s = s.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            }
            if (folder.startsWith("layout") || folder.startsWith("menu") || folder.startsWith("xml")) {
                // Turns every @id/ reference in these folders into @+id/, so aapt creates the id
                // there even when no file declares it.
                s = s.replace("=\"@id/", "=\"@+id/");
            }
            // Runs up to five rounds, so a macro whose value names another macro still resolves;
            // for example @macro/a to @macro/b to 12dp takes two rounds, and an unknown name is
            // kept as written.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                // Copies the text after the last match, which would otherwise be lost.
                m.appendTail(sb);
                s = sb.toString();
            }
            Files.writeString(dest, s);
        }
    }

    /** A tiny package named android declaring attr lStar, which the API 29 framework apk lacks. */
    static Path lStarPackage() throws Exception {
        // The folder is rebuilt on each run, so the apk always matches the two files written here.
        Path dir = target.resolve("aapt/lstar");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"), "<resources>\n<attr name=\"lStar\" format=\"float\"/>\n"
                + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path apk = dir.resolve("lstar.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), null);
        // aapt() passes this apk as its second -I.
        return apk;
    }

    /**
     * The -S order is the pins first, then the app's res, then the library folders in the order
     * given; extra must contain -J followed by its folder.
     */
    static void aapt(Path lstar, List<Path> libRes, List<String> extra, Path pins) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-I", lstar.toString()));
        cmd.addAll(extra);
        if (pins != null) cmd.addAll(List.of("-S", pins.toString()));
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path p : libRes) cmd.addAll(List.of("-S", p.toString()));
        // Creates the -J output folder before aapt runs, using the value that follows -J in extra.
        Files.createDirectories(Paths.get(extra.get(extra.indexOf("-J") + 1)));
        // Output lines containing this text are hidden; the exit code is still checked.
        run(cmd, "Package not found for resource #0101");
    }

    /**
     * The non-greedy body stops at the first line that holds only a closing brace, so each nested
     * R class is matched on its own.
     */
    static final Pattern R_CLASS = Pattern.compile("static final class (\\w+) \\{(.*?)\\n\\s*\\}", Pattern.DOTALL);
    /**
     * Matches int fields with hex or decimal values; int[] arrays do not match, because a space
     * must follow int.
     */
    static final Pattern R_FIELD = Pattern.compile("static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");

    /**
     * Skips styleable, and returns maps sorted by type and then by name; Integer.decode reads both
     * 0x7f040002 and decimal values.
     */
    static Map<String, Map<String, Integer>> readR(Path file) throws IOException {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        Matcher c = R_CLASS.matcher(Files.readString(file));
        while (c.find()) {
            if (c.group(1).equals("styleable")) continue;
            Map<String, Integer> fields = r.computeIfAbsent(c.group(1), k -> new TreeMap<>());
            Matcher f = R_FIELD.matcher(c.group(2));
            while (f.find()) fields.put(f.group(1), Integer.decode(f.group(2)));
        }
        return r;
    }

    /**
     * public.xml pinning every R.java entry that some resource defines, and one resource of each type
     * that R.java lacks into a free slot, so that no type lands in slot 0x01 ahead of attr.
     */
    static void writePins(Path values, Map<String, Map<String, Integer>> given, Map<String, Map<String, Integer>> defined) throws IOException {
        StringBuilder pub = new StringBuilder("<resources>\n"), ids = new StringBuilder("<resources>\n");
        Set<Integer> used = new HashSet<>();
        // Records the type byte (bits 16 to 23) of each R.java number; for example 0x7f0a0003
        // records 0x0a.
        for (Map<String, Integer> t : given.values()) for (int id : t.values()) used.add((id >> 16) & 0xff);
        // Free type slots are searched upward from 2.
        int slot = 2;
        for (String type : defined.keySet()) {
            Map<String, Integer> want = given.getOrDefault(type, Map.of());
            int pinned = 0;
            for (Map.Entry<String, Integer> e : want.entrySet()) {
                // Pins only the R.java names that pass 1 saw defined.
                if (!defined.get(type).containsKey(e.getKey())) continue;
                pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, e.getKey(), e.getValue()));
                // Each pinned id is also declared in ids.xml, so it exists even when no file
                // creates it.
                if (type.equals("id")) ids.append("<item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                pinned++;
            }
            // A type with at least one pinned entry needs nothing more.
            if (pinned > 0) continue;
            int typeSlot;
            // A type missing from R.java takes the lowest slot used by neither R.java nor an
            // earlier type; with used slots {1, 2, 4}, the first such type gets 3 and the next
            // gets 5.
            if (want.isEmpty()) {
                while (used.contains(slot)) slot++;
                used.add(slot);
                typeSlot = slot;
            } else {
                // A type that R.java has but pass 1 defines none of keeps the slot byte of its
                // alphabetically first R.java entry.
                typeSlot = (want.values().iterator().next() >> 16) & 0xff;
            }
            String first = defined.get(type).keySet().iterator().next();
            // Pins the alphabetically first defined name at entry 0 of that slot; for example slot
            // 3 gives 0x7f030000.
            pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", type, first, typeSlot));
        }
        // Clears the whole pins folder, the parent of values, so no file from an earlier run stays
        // in it.
        deleteTree(values.getParent());
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), pub + "</resources>\n");
        Files.writeString(values.resolve("ids.xml"), ids + "</resources>\n");
    }

    /** Fails when aapt numbered an entry of R.java differently, or a resource the code names is missing. */
    static void compare(Map<String, Map<String, Integer>> given, Map<String, Map<String, Integer>> made) throws IOException {
        List<String> errors = new ArrayList<>();
        for (var t : given.entrySet()) {
            for (var e : t.getValue().entrySet()) {
                // An R.java entry missing from aapt's output is not an error here; the usage scan
                // below reports it only if some code names it.
                Integer got = made.getOrDefault(t.getKey(), Map.of()).get(e.getKey());
                if (got != null && !got.equals(e.getValue())) {
                    errors.add(String.format("R.%s.%s is 0x%08x in R.java but aapt made 0x%08x", t.getKey(), e.getKey(), e.getValue(), got));
                }
            }
        }
        // The lookbehind rejects R after a word character or a dot, so android.R.id.home is not
        // checked against the app's resources.
        Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        // Scans src/main/java and, when it exists, stubs/sdk.
        for (Path root : List.of(base.resolve("src/main/java"), base.resolve("stubs/sdk"))) {
            if (!Files.isDirectory(root)) continue;
            for (Path f : files(root)) {
                // Every R.java is skipped, because its own declarations would otherwise count as
                // uses.
                if (f.getFileName().toString().equals("R.java")) continue;
                Matcher m = use.matcher(Files.readString(f));
                while (m.find()) {
                    if (!made.getOrDefault(m.group(1), Map.of()).containsKey(m.group(2))) {
                        errors.add("R." + m.group(1) + "." + m.group(2) + " used by " + base.relativize(f) + " is not defined in src/main/res");
                    }
                }
            }
        }
        if (!errors.isEmpty()) {
            // All errors are printed before the throw, and a message repeated by several files is
            // printed once.
            errors.stream().distinct().forEach(System.err::println);
            throw new IllegalStateException("the resources do not match R.java");
        }
    }

    static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorted, so files are handled in the same order on every run.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is empty by the
            // time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(List<String> cmd, String quiet) throws Exception {
        // stderr is merged into stdout, and the output is read to the end before waitFor, so a
        // full pipe cannot stall the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (quiet == null || !line.contains(quiet)) out.add(line);
            }
        }
        int rc = p.waitFor();
        // The kept output is printed when the exit code is non-zero or any line contains rror,
        // which matches both Error and error.
        if (rc != 0 || out.stream().anyMatch(l -> l.contains("rror"))) out.forEach(System.err::println);
        // Only a non-zero exit code throws; error lines with exit code 0 are printed and the build
        // goes on.
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " " + cmd.get(1) + " failed with exit code " + rc);
    }
}
