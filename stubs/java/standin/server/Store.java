// Stand-in content server: the in-memory repository (users, folders, documents, revisions, workflows) and its seed loader.
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Store {
    static final String ENTERPRISE = "FLD_ENTERPRISE_LIBRARY", SYSTEM = "FLD_SYSTEM_LIBRARY",
            WORKFLOW = "FLD_WORKFLOW_CONTENT", CHECKED_OUT = "FLD_CHECKED_OUT_CONTENT";

    static final class User {
        String name, password, fullName, email;
    }

    static final class Folder {
        String guid, parent, name, description = "", owner, modifier;
        long created, modified;
        int libraryType;
    }

    static final class Rev {
        int dID, number;
        byte[] bytes;
        String originalName, author, status = "RELEASED";
        long inDate;
        final Map<String, String> meta = new LinkedHashMap<>();
    }

    static final class Doc {
        String name, guid, parent, fileName, owner, modifier, checkoutUser;
        long created, modified;
        final List<Rev> revs = new ArrayList<>();
        Wf wf;

        Rev latest() {
            return revs.get(revs.size() - 1);
        }
    }

    static final class Step {
        String name, type, users;
        boolean all;
    }

    static final class WfDef {
        String id, name, description;
        final List<Step> steps = new ArrayList<>();
    }

    /** A document's place in a workflow: the step, who still has it in their queue, approvals and history. */
    static final class Wf {
        WfDef def;
        int step;
        final Set<String> queue = new LinkedHashSet<>(), approvedBy = new LinkedHashSet<>();
        final List<Map<String, String>> history = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Folder> folders = new LinkedHashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final Map<String, WfDef> workflows = new LinkedHashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    final List<Map<String, String>> fields = new ArrayList<>(), profiles = new ArrayList<>();
    String triggerField = "";
    int lastDID, lastDoc;

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(millis);
    }

    static long parseDate(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad seed date " + s);
        }
    }

    static String newGuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    /** Folders right under the enterprise / system roots are libraries of type 1 / 3. */
    static int libraryType(String parent) {
        return ENTERPRISE.equals(parent) ? 1 : SYSTEM.equals(parent) ? 3 : 0;
    }

    static boolean isFixed(String guid) {
        return guid.startsWith("FLD_");
    }

    static String mime(String fileName) {
        String ext = ext(fileName);
        return switch (ext) {
            case "txt", "md" -> "text/plain";
            case "csv" -> "text/csv";
            case "html", "htm" -> "text/html";
            case "png", "gif", "bmp" -> "image/" + ext;
            case "jpg", "jpeg" -> "image/jpeg";
            case "tif", "tiff" -> "image/tiff";
            case "pdf" -> "application/pdf";
            default -> "application/octet-stream";
        };
    }

    static String ext(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    Doc doc(String dDocName) {
        Doc d = docs.get(dDocName);
        if (d == null) {
            throw new Fail(-16, "csItemNoLongerInSystem", "Content item '" + dDocName + "' does not exist");
        }
        return d;
    }

    Doc docByGuid(String guid) {
        for (Doc d : docs.values()) {
            if (guid.equals(d.guid)) {
                return d;
            }
        }
        throw new Fail(-16, "csFldDoesNotExist", "File " + guid + " does not exist");
    }

    Object[] docRev(int dID) {
        for (Doc d : docs.values()) {
            for (Rev r : d.revs) {
                if (r.dID == dID) {
                    return new Object[] {d, r};
                }
            }
        }
        throw new Fail(-16, "csItemNoLongerInSystem", "Revision " + dID + " does not exist");
    }

    Folder folder(String guid, String user) {
        if (guid.equals("FLD_USER:" + user + ":FAVORITES")) {
            return folders.computeIfAbsent(guid, g -> {
                Folder f = new Folder();
                f.guid = g;
                f.parent = "FLD_USER:" + user;
                f.name = "Favorites";
                f.owner = f.modifier = user;
                return f;
            });
        }
        Folder f = folders.get(guid);
        if (f == null) {
            throw new Fail(-16, "csFldDoesNotExist", "Folder " + guid + " does not exist");
        }
        return f;
    }

    /** Paths run from the roots, e.g. /Enterprise Libraries/Projects/Plans; the other fixed folders have none. */
    String path(Folder f) {
        if (isFixed(f.guid)) {
            return f.guid.equals(ENTERPRISE) || f.guid.equals(SYSTEM) ? "/" + f.name : "";
        }
        Folder p = folders.get(f.parent);
        return (p == null ? "" : path(p)) + "/" + f.name;
    }

    Folder byPath(String path) {
        Folder found = null;
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) {
                continue;
            }
            Folder next = null;
            for (Folder f : folders.values()) {
                boolean under = found == null ? (ENTERPRISE.equals(f.guid) || SYSTEM.equals(f.guid)) : found.guid.equals(f.parent);
                if (under && f.name.equals(seg)) {
                    next = f;
                }
            }
            if (next == null) {
                throw new Fail(-16, "csFldDoesNotExist", "Path " + path + " does not exist");
            }
            found = next;
        }
        if (found == null) {
            throw new Fail(-16, "csFldDoesNotExist", "Path " + path + " does not exist");
        }
        return found;
    }

    /** True when folder guid is inside (or is) folder ancestor. */
    boolean within(String guid, String ancestor) {
        for (Folder f = folders.get(guid); f != null; f = folders.get(f.parent)) {
            if (f.guid.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    Set<String> favoritesOf(String user) {
        return favorites.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    Rev addRev(Doc d, byte[] bytes, String originalName, String author, long when) {
        Rev r = new Rev();
        r.dID = ++lastDID;
        r.number = d.revs.isEmpty() ? 1 : d.latest().number + 1;
        r.bytes = bytes;
        r.originalName = originalName;
        r.author = author;
        r.inDate = when;
        d.revs.add(r);
        d.modified = when;
        d.modifier = author;
        return r;
    }

    /** Enters (or moves) a document to a workflow step: the step's users are notified and get it in their queue. */
    void enterStep(Doc d, int step, long when) {
        Wf wf = d.wf;
        wf.step = step;
        wf.approvedBy.clear();
        wf.queue.clear();
        Step s = wf.def.steps.get(step);
        wf.queue.addAll(List.of(stepUsers(d, s).split(" ")));
        d.latest().status = s.type.contains(":R:") ? "REVIEW" : "EDIT";
        wf.history.add(action(d, "WORK_NOTIFICATION", stepUsers(d, s), "", when));
    }

    String stepUsers(Doc d, Step s) {
        return s.users.isBlank() ? d.latest().author : s.users;
    }

    Map<String, String> action(Doc d, String action, String user, String message, long when) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("wfAction", action);
        row.put("wfActionTs", date(when));
        row.put("dWfName", d.wf.def.name);
        row.put("dWfStepName", d.wf.def.steps.get(d.wf.step).name);
        row.put("wfMessage", message);
        row.put("wfUsers", user);
        return row;
    }

    /** Loads settings.properties (users) and seed.txt (tree, documents, workflows, forms) from dir. */
    static Store load(Path dir) throws IOException {
        Store s = new Store();
        Properties settings = new Properties();
        try (var in = Files.newBufferedReader(dir.resolve("settings.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        for (String name : settings.getProperty("users").split(",")) {
            User u = new User();
            u.name = name.trim();
            u.password = settings.getProperty("user." + u.name + ".password");
            u.fullName = settings.getProperty("user." + u.name + ".fullName", u.name);
            u.email = settings.getProperty("user." + u.name + ".email", "");
            s.users.put(u.name, u);
        }
        s.triggerField = settings.getProperty("profileTriggerField", "");
        for (String line : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] p = (line + "|||||||").split("\\|", -1);
            switch (p[0]) {
                case "folder" -> {
                    Folder f = new Folder();
                    f.guid = p[1];
                    f.parent = p[2];
                    f.name = p[3];
                    f.description = p[4];
                    f.owner = f.modifier = p[5];
                    f.created = f.modified = parseDate(p[6]);
                    f.libraryType = libraryType(f.parent);
                    s.folders.put(f.guid, f);
                }
                case "doc" -> {
                    Doc d = new Doc();
                    d.name = p[1];
                    d.parent = p[2].isEmpty() ? null : p[2];
                    d.guid = d.parent == null ? null : p[3];
                    d.fileName = p[4];
                    d.owner = p[5];
                    s.docs.put(d.name, d);
                    s.lastDoc = Math.max(s.lastDoc, Integer.parseInt(d.name.replaceAll("\\D", "")));
                }
                case "rev" -> {
                    Doc d = s.doc(p[1]);
                    Rev r = s.addRev(d, Files.readAllBytes(dir.resolve("files").resolve(p[2])), d.fileName, p[3], parseDate(p[4]));
                    r.meta.put("dDocTitle", p[5]);
                    r.meta.put("dDocType", p[6]);
                    r.meta.put("xComments", p[7]);
                    r.meta.put(s.triggerField, "");
                    if (d.revs.size() == 1) {
                        d.created = r.inDate;
                    }
                }
                case "checkout" -> s.doc(p[1]).checkoutUser = p[2];
                case "favorite" -> s.favoritesOf(p[1]).add(p[2]);
                case "workflow" -> {
                    WfDef w = new WfDef();
                    w.id = String.valueOf(s.workflows.size() + 1);
                    w.name = p[1];
                    w.description = p[2];
                    s.workflows.put(w.name, w);
                }
                case "step" -> {
                    Step st = new Step();
                    st.name = p[2];
                    st.type = p[3];
                    st.users = p[4];
                    st.all = p[5].equals("1");
                    s.workflows.get(p[1]).steps.add(st);
                }
                case "inworkflow" -> {
                    Doc d = s.doc(p[1]);
                    d.wf = new Wf();
                    d.wf.def = s.workflows.get(p[2]);
                    d.wf.history.add(s.action(d, "START_WORKFLOW", d.latest().author, "", d.latest().inDate));
                    s.enterStep(d, Integer.parseInt(p[3]), d.latest().inDate);
                }
                case "field" -> s.fields.add(row("fieldName", p[1], "fieldType", p[2], "fieldLabel", p[3], "order", p[4],
                        "isRequired", p[5], "defaultValue", p[6], "options", p[7]));
                case "profile" -> s.profiles.add(row("dpName", p[1], "dpDisplayLabel", p[2], "dpDescription", p[3], "dpTriggerValue", p[4]));
                default -> throw new IOException("unknown seed line: " + line);
            }
        }
        return s;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }
}
