import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step (run by tools/android-resources.sh with the JDK's source launcher): renames classes
 * inside the class files under a folder, as Android's Jetifier does between the support library and
 * androidx.
 *
 *   java ClassRename.java ROOT PACKAGE_DIR from/Name=to/Name ...
 *
 * Each class file under ROOT/PACKAGE_DIR (ROOT is the class path's folder) has every name in its constant pool rewritten (class names, the
 * descriptors and signatures that name them, and their nested classes from/Name$...). A class file
 * whose own name changes is written under its new name and the old file removed. The rest of the
 * file is copied as it is: the code refers to the constant pool by index only.
 */
public class ClassRename {

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[0]);
        Map<Pattern, String> names = new LinkedHashMap<Pattern, String>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            names.put(Pattern.compile(Pattern.quote(pair[0]) + "(?=[;$<.]|$)"), pair[1]);
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir.resolve(args[1]))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            rewrite(dir, file, names);
        }
    }

    private static void rewrite(Path dir, Path file, Map<Pattern, String> names) throws IOException {
        DataInputStream in = new DataInputStream(Files.newInputStream(file));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());        // magic
        out.writeInt(in.readInt());        // minor, major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        List<String> utf8 = new ArrayList<String>();
        int[] classNameIndex = new int[count];
        boolean changed = false;
        utf8.add(null);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            String text = null;
            switch (tag) {
                case 1:
                    text = in.readUTF();
                    String renamed = rename(text, names);
                    changed |= !renamed.equals(text);
                    out.writeUTF(renamed);
                    text = renamed;
                    break;
                case 7:
                    classNameIndex[i] = in.readUnsignedShort();
                    out.writeShort(classNameIndex[i]);
                    break;
                case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    utf8.add(null);
                    i++;
                    break;
                default:
                    throw new IOException(file + ": constant pool tag " + tag);
            }
            utf8.add(text);
        }
        out.writeShort(in.readUnsignedShort());    // access flags
        int thisClass = in.readUnsignedShort();
        out.writeShort(thisClass);
        byte[] rest = in.readAllBytes();
        in.close();
        if (!changed) {
            return;
        }
        out.write(rest);
        out.flush();
        Path target = dir.resolve(utf8.get(classNameIndex[thisClass]) + ".class");
        Files.createDirectories(target.getParent());
        Files.write(target, bytes.toByteArray());
        if (!Files.isSameFile(target, file)) {
            Files.delete(file);
        }
    }

    private static String rename(String text, Map<Pattern, String> names) {
        for (Map.Entry<Pattern, String> name : names.entrySet()) {
            text = name.getKey().matcher(text).replaceAll(Matcher.quoteReplacement(name.getValue()));
        }
        return text;
    }
}
