// Stand-in for the host platform: the host runner, the start of every job.
// java -cp 'target/classes:target/lib/*' kd.bos.host.Host [--db URL] [--seed FILE.sql]... [--user ID]
//   [--org ID] [--tenant ID] [--prop KEY=VALUE]... COMMAND ...
package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;

public final class Host {
    /** A command: its arguments after the command name; it prints what a person would see. */
    public interface Command {
        void run(List<String> args, PrintStream out) throws Exception;
    }

    private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();
    private static final Map<String, String> PROPERTIES = new HashMap<>();

    static {
        register("form", FormCommand::run);
        register("list", (args, out) -> new ListCommand().run(args, out));
        register("op", new OpCommand());
        register("print", new PrintCommand());
        register("task", TaskCommand::run);
        register("repair", RepairCommand::run);
        register("report", ReportCommand::run);
    }

    private Host() {
    }

    public static void register(String name, Command command) {
        COMMANDS.put(name, command);
    }

    /** A system property given with --prop, or the default. */
    public static String property(String key, String defaultValue) {
        return PROPERTIES.getOrDefault(key, defaultValue);
    }

    public static void main(String[] args) {
        try {
            System.out.print(run(args));
        } catch (Exception e) {
            System.out.flush();
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    /**
     * Runs one command line and gives back what it printed. An in-memory database starts empty
     * on every run, as in a new process.
     */
    public static String run(String... args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        RequestContext context = new RequestContext();
        List<String> seeds = new ArrayList<>();
        PROPERTIES.clear();
        String url = System.getProperty("gl.db.url", Database.DEFAULT_URL);
        while (!rest.isEmpty() && rest.get(0).startsWith("--")) {
            String option = rest.remove(0);
            String value = rest.remove(0);
            switch (option) {
                case "--db": url = value; break;
                case "--seed": seeds.add(value); break;
                case "--user": context.setCurrUserId(Long.parseLong(value)); break;
                case "--org": context.setOrgId(Long.parseLong(value)); break;
                case "--tenant": context.setTenantId(value); break;
                case "--prop":
                    PROPERTIES.put(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
                    break;
                default: throw new IllegalArgumentException("unknown option " + option);
            }
        }
        if (rest.isEmpty()) {
            throw new IllegalArgumentException("no command; commands: " + COMMANDS.keySet());
        }
        Database.open(url);
        if (url.startsWith("jdbc:h2:mem:")) {
            Database.reset();
        }
        for (String seed : seeds) {
            Database.runScript(seed);
        }
        RequestContext.set(context);
        ThreadCache.clear();
        Command command = COMMANDS.get(rest.get(0));
        if (command == null) {
            throw new IllegalArgumentException("unknown command " + rest.get(0) + "; commands: " + COMMANDS.keySet());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, "UTF-8")) {
            command.run(rest.subList(1, rest.size()), out);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A new instance of a plug-in class named in the metadata. */
    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    /** A command-line value: digits are Long, true/false Boolean, 'quoted' a String, else String. */
    public static Object value(String text) {
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.parseBoolean(text);
        }
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** Prints a data set as a header line and one line per row, values separated by " | ". */
    public static void print(DataSet ds, PrintStream out) {
        RowMeta meta = ds.getRowMeta();
        out.println(String.join(" | ", meta.getFieldNames()));
        int n = 0;
        for (Row row : ds) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < meta.getFieldCount(); i++) {
                sb.append(i == 0 ? "" : " | ").append(Database.format(row.get(i)));
            }
            out.println(sb);
            n++;
        }
        out.println("(" + n + " rows)");
    }
}
