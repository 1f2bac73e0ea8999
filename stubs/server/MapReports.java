/*
 * Local server (see LocalServer): the map home's traffic reports.
 * data.json "map": {"posted": {"topic", "msg"} (the alert after a new report), "reports": [report, ...]};
 * the side menu is the other homes' (data.json "home" "menu"). A report keeps the fields that
 * getHomeTypeMap.php answers (mappID, mappType "0".."4", mappTime, mappX = latitude, mappY = longitude,
 * mappLocationName, mappText, mappMemName, mappMemID, mappSawCount); a seeded one may give
 * "minutesAgo" instead of mappTime, fixed to a time on its first read.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MapReports {

    static void register(LocalServer server) {
        // [0] member header, [1] side menu, [2] bookings {yyyyMMdd: [Hmm, ...]}, [3] the homes' contact, [4] reports
        server.add("getHomeTypeMap.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject header = new JSONObject()
                    .put("memberId", member == null ? "" : member.getString("memberId"))
                    .put("memberNickName", member == null ? "" : member.getString("name"))
                    .put("memRemPoint", member == null ? "0" : String.valueOf(member.optInt("points")));
            JSONObject bookings = member == null ? null : member.optJSONObject("bookings");
            JSONObject home = server.data.getJSONObject("home");
            return new JSONArray().put(new JSONArray().put(header)).put(home.getJSONArray("menu"))
                    .put(bookings == null ? new JSONObject() : bookings)
                    .put(home.getJSONObject("contact")).put(reports(server)).toString();
        });

        // a new report by a signed-in member: var1 type, var2 place, var3 latitude, var4 longitude, var5 text
        server.add("postHomeMap.php", params -> {
            JSONObject member = Members.find(server, params);
            if (member == null) {
                return new JSONObject().put("result", "fail").toString();
            }
            JSONArray reports = reports(server);
            int id = 0;
            for (int i = 0; i < reports.length(); i++) {
                id = Math.max(id, reports.getJSONObject(i).getInt("mappID"));
            }
            String mappID = String.valueOf(id + 1);
            reports.put(new JSONObject()
                    .put("mappID", mappID)
                    .put("mappType", params.getOrDefault("var1", ""))
                    .put("mappTime", new SimpleDateFormat("yyyy-MM-dd H:mm:ss").format(new Date()))
                    .put("mappX", params.getOrDefault("var3", ""))
                    .put("mappY", params.getOrDefault("var4", ""))
                    .put("mappLocationName", params.getOrDefault("var2", ""))
                    .put("mappText", params.getOrDefault("var5", ""))
                    .put("mappMemName", member.getString("name"))
                    .put("mappMemID", member.getString("memberId"))
                    .put("mappSawCount", "0"));
            JSONObject posted = map(server).getJSONObject("posted");
            return new JSONObject().put("result", "done").put("mappID", mappID)
                    .put("topic", posted.getString("topic")).put("msg", posted.getString("msg")).toString();
        });

        // "I saw it too" by a signed-in member: one more on report mapID's count
        server.add("postSawMap.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONArray reports = reports(server);
            for (int i = 0; member != null && i < reports.length(); i++) {
                JSONObject report = reports.getJSONObject(i);
                if (report.getString("mappID").equals(params.get("mapID"))) {
                    report.put("mappSawCount", String.valueOf(report.getInt("mappSawCount") + 1));
                    return new JSONObject().put("result", "done").toString();
                }
            }
            return new JSONObject().put("result", "fail").toString();
        });
    }

    private static JSONObject map(LocalServer server) throws JSONException {
        return server.data.getJSONObject("map");
    }

    /** The reports, each seeded "minutesAgo" made into a mappTime. */
    static JSONArray reports(LocalServer server) throws JSONException {
        JSONArray reports = map(server).getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            if (report.has("minutesAgo")) {
                Date time = new Date(new Date().getTime() - report.getLong("minutesAgo") * 60000);
                report.put("mappTime", new SimpleDateFormat("yyyy-MM-dd H:mm:ss").format(time));
                report.remove("minutesAgo");
            }
        }
        return reports;
    }
}
