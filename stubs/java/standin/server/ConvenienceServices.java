// Stand-in content server: the services RIDC's convenience helpers send (PING_SERVER, user permissions, environment, aliases, localization, document history).
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConvenienceServices {
    static final List<String> NAMES = List.of("PING_SERVER", "GET_USER_PERMISSIONS", "GET_ENVIRONMENT", "GET_ALIASES",
            "LOAD_USER_LOCALIZATION", "GET_DATARESULTSET");

    private static final Pattern TS = Pattern.compile("\\{\\s*ts\\s*'([^']+)'\\s*\\}");
    private static final Pattern MILLIS_AFTER = Pattern.compile("dActionMillis\\s*>\\s*(-?\\d+)");

    private ConvenienceServices() {
    }

    /** Answers one of NAMES for user into out. Users not in the store are anonymous. */
    static void run(String service, Store store, String user, Map<String, String> in, Hda out) {
        boolean known = store.users.containsKey(user);
        switch (service) {
            case "PING_SERVER" -> {
                if (!known && !"1".equals(in.get("IsAllowAnonymous"))) {
                    throw new Fail(-20, "csLoginRequired",
                            "Unable to ping the server. Access denied: you must enter the correct login authentication credentials.");
                }
                out.put("dUser", known ? user : "anonymous");
            }
            case "GET_USER_PERMISSIONS" -> {
                out.put("dUser", known ? user : "anonymous");
                // Signed-in users read and write (1 + 2) Public documents; anonymous users only read them.
                out.rs("SecurityGroups").add(row("dGroupName", "Public", "privilege", known ? "3" : "1"));
                out.rs("UserSecurityFlags").add(row("flag", "AdminAtLeastOneGroup", "value", "0"));
            }
            case "GET_ENVIRONMENT" -> {
                // Fixed answers: every caller sees the same environment and the single
                // FrameworkFolders feature, whatever the store holds.
                out.put("AuthorDelete", 1).put("UseAccounts", 0).put("UseCollaboration", 0).put("UseEntitySecurity", 0)
                        .put("AccessListPrivilegesGrantedWhenEmpty", 0).put("SpecialAuthGroups", "");
                out.rs("Features").add(row("idcFeatureName", "FrameworkFolders", "idcFeatureVersion", "3.0", "idcFeatureLevel", "3.0"));
            }
            // The alias map is always sent empty.
            case "GET_ALIASES" -> out.rs("AliasUserMap");
            case "LOAD_USER_LOCALIZATION" -> out.put("SystemTimeZone", "UTC");
            case "GET_DATARESULTSET" -> docHistory(store, in, out);
            default -> throw new IllegalArgumentException(service);
        }
    }

    /**
     * The DocHistory data source: one Checkin row per revision; dActionMillis is the revision's
     * dID, which orders actions within one second. The where clauses the history watcher sends
     * are understood: "dActionDate = {ts 'X'}", "dActionDate = (select max ...)" and
     * "(dActionDate = {ts 'X'} AND dActionMillis > N) or (dActionDate > {ts 'X'})".
     */
    private static void docHistory(Store store, Map<String, String> in, Hda out) {
        if (!"DocHistory".equals(in.get("dataSource"))) {
            throw new Fail(-1, "csDataSourceNotDefined," + in.get("dataSource"), "Data source " + in.get("dataSource") + " is not defined");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        long max = 0;
        for (Store.Doc d : store.docs.values()) {
            for (Store.Rev r : d.revs) {
                max = Math.max(max, r.inDate);
                rows.add(row("dID", "" + r.dID, "dDocName", d.name, "dAction", "Checkin", "dUser", r.author,
                        "dActionDate", Store.date(r.inDate), "dActionMillis", "" + r.dID, "dOriginalName", r.originalName));
            }
        }
        String where = in.getOrDefault("whereClause", "");
        Matcher ts = TS.matcher(where);
        // A where clause with none of the understood forms gives date -1: without a dActionMillis
        // test no row matches, and with one every row dated after -1 passes; other conditions in
        // the clause are ignored.
        long date = where.contains("select max") ? max : ts.find() ? Store.parseDate(ts.group(1)) : -1;
        Matcher millis = MILLIS_AFTER.matcher(where);
        boolean after = millis.find();
        long afterMillis = after ? Long.parseLong(millis.group(1)) : 0;
        rows.removeIf(r -> {
            long d = Store.parseDate(r.get("dActionDate"));
            long m = Long.parseLong(r.get("dActionMillis"));
            return after ? !((d == date && m > afterMillis) || d > date) : d != date;
        });
        Comparator<Map<String, String>> order = Comparator.comparing((Map<String, String> r) -> Store.parseDate(r.get("dActionDate")))
                .thenComparing(r -> Long.parseLong(r.get("dActionMillis")));
        rows.sort(in.getOrDefault("orderClause", "").contains("DESC") ? order.reversed() : order);
        String name = in.getOrDefault("resultName", "DocHistory");
        out.rs(name).addAll(rows);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
