/* Local server (see LocalServer): app settings and members: sign-in, codes, profile. */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Members {

    static void register(LocalServer server) {
        // [0] the app's settings, [1] the country codes, [2] the app variables
        server.add("Notis_get.php", params -> new JSONArray()
                .put(server.data.getJSONObject("app"))
                .put(server.data.getJSONArray("places"))
                .put(server.data.getJSONArray("appVariables")).toString());
    }

    /**
     * The member that a request names by memberName (the phone with its area code, or the e-mail)
     * and loginPW (the code that member verified); null for a guest or a wrong code.
     */
    public static JSONObject find(LocalServer server, Map<String, String> params) throws JSONException {
        JSONObject members = server.data.getJSONObject("members");
        JSONObject member = members.optJSONObject(params.getOrDefault("memberName", ""));
        if (member == null || member.getString("code").isEmpty()
                || !member.getString("code").equals(params.get("loginPW"))) {
            return null;
        }
        return member;
    }

    /** The member of that account, made new (no name, no code yet) when there is none. */
    public static JSONObject account(LocalServer server, String account) throws JSONException {
        JSONObject members = server.data.getJSONObject("members");
        JSONObject member = members.optJSONObject(account);
        if (member == null) {
            member = new JSONObject()
                    .put("memberId", String.valueOf(members.length() + 1))
                    .put("account", account)
                    .put("code", "")
                    .put("name", "")
                    .put("answers", new JSONArray())
                    .put("points", 0);
            members.put(account, member);
        }
        return member;
    }
}
