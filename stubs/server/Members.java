/*
 * Local server (see LocalServer): app settings and members: sign-in, codes, profile.
 * data.json "members": {account: {memberId, account, code (the verified code, the member's loginPW),
 * pendingCode (sent, not yet verified), name, answers (sign-up answers after the name), points,
 * approved (false: checkLoginApprove keeps the member out)}}; "questions": the sign-up questions
 * [{type: string|number|picker, stringEng, stringChi, var1Eng, var1Chi, var2Eng, var2Chi}], the first
 * one asking the name; the var1/var2 English labels are the values a picker stores.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.Random;

public class Members {

    static void register(LocalServer server) {
        // [0] the app's settings, [1] the country codes, [2] the app variables
        server.add("Notis_get.php", params -> new JSONArray()
                .put(server.data.getJSONObject("app"))
                .put(server.data.getJSONArray("places"))
                .put(server.data.getJSONArray("appVariables")).toString());

        // a code for that phone (area code in front, none for 852) or e-mail, and the sign-up questions
        server.add("memregister2.php", params -> {
            String place = params.getOrDefault("smsplace", "");
            String name = params.getOrDefault("memberName", "").trim();
            if (name.isEmpty()) {
                return new JSONArray().put(new JSONObject().put("result", "Please enter your phone number or e-mail")).toString();
            }
            String account = place.isEmpty() || place.equals("852") ? name : place + name;
            JSONObject member = Members.account(server, account);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            member.put("pendingCode", code);
            System.out.println((place.isEmpty() ? "E-mail to " + account : "SMS to +" + place + " " + name)
                    + ": your code is " + code);
            boolean chi = "stringChi".equals(params.get("languge"));
            JSONArray questions = new JSONArray();
            JSONArray seeded = server.data.getJSONArray("questions");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject q = seeded.getJSONObject(i);
                questions.put(new JSONObject().put("type", q.getString("type"))
                        .put("string", q.getString(chi ? "stringChi" : "stringEng"))
                        .put("var1", q.optString(chi ? "var1Chi" : "var1Eng"))
                        .put("var2", q.optString(chi ? "var2Chi" : "var2Eng"))
                        .put("varStdString1", q.optString("var1Eng"))
                        .put("varStdString2", q.optString("var2Eng")));
            }
            String result = member.getString("code").isEmpty() ? "Registration is completed!" : "done resent";
            return new JSONArray().put(new JSONObject().put("result", result).put("var", questions)).toString();
        });

        // the code sent becomes the member's password (loginPW); a wrong one gets a plain message
        server.add("memVerify.php", params -> {
            JSONObject member = server.data.getJSONObject("members").optJSONObject(params.getOrDefault("memberName", ""));
            String code = params.getOrDefault("verfyCode", "");
            if (member == null || code.isEmpty() || !code.equals(member.optString("pendingCode"))) {
                return "stringChi".equals(params.get("languge")) ? "驗證碼錯誤，請再試" : "Wrong code, please try again";
            }
            member.put("code", code).put("pendingCode", "");
            return new JSONArray().put(new JSONObject().put("name", member.getString("name"))).toString();
        });

        // the device's push token, of a member or of a guest ("noAccountUser")
        server.add("memRegPN.php", params -> {
            JSONObject member = Members.find(server, params);
            devices(server).put(params.getOrDefault("devicePhoneID", ""), new JSONObject()
                    .put("memberName", member == null ? "" : member.getString("account"))
                    .put("deviceToken", params.getOrDefault("deviceToken", ""))
                    .put("deviceModel", params.getOrDefault("deviceModel", ""))
                    .put("statusSB", params.getOrDefault("statusSB", ""))
                    .put("statusNews", params.getOrDefault("statusNews", "")));
            return "done";
        });

        // var1 is the name; otherInfo the other answers, joined with "*^^*"
        server.add("changeProfile.php", params -> {
            JSONObject member = Members.find(server, params);
            if (member == null) {
                return "not signed in";
            }
            String other = params.getOrDefault("otherInfo", "");
            JSONArray answers = new JSONArray();
            for (String answer : other.isEmpty() ? new String[0] : other.split("\\*\\^\\^\\*", -1)) {
                answers.put(answer);
            }
            member.put("name", params.getOrDefault("var1", "")).put("answers", answers);
            return "done";
        });

        server.add("checkLoginApprove.php", params -> {
            JSONObject member = Members.find(server, params);
            return new JSONObject().put("result", member != null && member.optBoolean("approved", true) ? "done" : "waiting").toString();
        });

        // rows in the order the profile reads them back: 0 the name, 1-3 shown only, then the other answers
        server.add("getProfile.php", params -> {
            JSONObject member = Members.find(server, params);
            if (member == null) {
                return "not signed in";
            }
            JSONArray questions = server.data.getJSONArray("questions");
            JSONArray rows = new JSONArray()
                    .put(answerRow(questions.getJSONObject(0), member.getString("name")))
                    .put(row("Phone / E-mail", "電話 / 電郵", member.getString("account")))
                    .put(row("Member No.", "會員編號", member.getString("memberId")))
                    .put(row("Points", "積分", String.valueOf(member.optInt("points"))));
            JSONArray answers = member.getJSONArray("answers");
            for (int i = 1; i < questions.length(); i++) {
                rows.put(answerRow(questions.getJSONObject(i), answers.optString(i - 1)));
            }
            return new JSONArray().put(new JSONObject().put("memberId", member.getString("memberId"))
                    .put("otherinfoarray", rows)).toString();
        });

        // the device no longer gets this member's news
        server.add("memLogOut.php", params -> {
            JSONObject member = Members.find(server, params);
            if (member == null) {
                return "not signed in";
            }
            JSONObject device = devices(server).optJSONObject(params.getOrDefault("devicePhoneID", ""));
            if (device != null) {
                device.put("memberName", "");
            }
            return "done";
        });

        // a base64 image saved under image/<image_name>.png (the member's icon, a report's photo...)
        server.add("uploadImgaeAndroid.php", params -> {
            server.images.put(params.get("image_name") + ".png",
                    Base64.getMimeDecoder().decode(params.getOrDefault("image_path", "")));
            return "done";
        });
    }

    private static final Random RANDOM = new Random();

    /** Push tokens by device id: {memberName ("" for a guest), deviceToken, deviceModel, statusSB, statusNews}. */
    static JSONObject devices(LocalServer server) throws JSONException {
        if (!server.data.has("devices")) {
            server.data.put("devices", new JSONObject());
        }
        return server.data.getJSONObject("devices");
    }

    private static JSONObject row(String nameEng, String nameChi, String answer) throws JSONException {
        return new JSONObject().put("nameEng", nameEng).put("nameChi", nameChi).put("infoAns", answer);
    }

    private static JSONObject answerRow(JSONObject q, String answer) throws JSONException {
        return row(q.getString("stringEng"), q.getString("stringChi"), answer).put("questionDetail", new JSONObject()
                .put("mLItype", q.getString("type"))
                .put("mLIVar1Eng", q.optString("var1Eng")).put("mLIVar2Eng", q.optString("var2Eng"))
                .put("mLIVar1Chi", q.optString("var1Chi")).put("mLIVar2Chi", q.optString("var2Chi")));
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
                    .put("points", 0)
                    .put("approved", true);
            members.put(account, member);
        }
        return member;
    }
}
