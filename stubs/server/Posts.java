/*
 * Local server (see LocalServer): the shop's posts, with each member's likes and comments.
 * data.json "posts": {"blogs": [post, ...], "nextActID": n}. A post keeps the fields that getBlog.php
 * answers (blogID, blogName, blogContext, blogTime, blogGoNameChi/Eng, blogGoViewName, blogGoViewVar,
 * blogVideoLink, blogMemberType, blogSenderID), its sub-type "blogSubType" ("" = every list), "likes"
 * (the accounts that like it) and "comments" ({blogActID, account, memberId, name, time, detail}).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Posts {

    static void register(LocalServer server) {
        // [[post, ...]]: blogLike = likes, blogCmtCount = comments, blogPrivate = "yes" when the member
        // likes it, blogSelf = "yes" when the member wrote it
        server.add("getBlog.php", params -> {
            JSONObject member = Members.find(server, params);
            String subBlog = params.getOrDefault("subBlog", "");
            JSONArray list = new JSONArray();
            JSONArray blogs = blogs(server);
            for (int i = 0; i < blogs.length(); i++) {
                JSONObject blog = blogs.getJSONObject(i);
                if (!subBlog.isEmpty() && !subBlog.equals(blog.getString("blogSubType"))) {
                    continue;
                }
                JSONObject post = new JSONObject(blog.toString());
                post.remove("likes");
                post.remove("comments");
                post.put("blogLike", String.valueOf(blog.getJSONArray("likes").length()))
                        .put("blogCmtCount", String.valueOf(blog.getJSONArray("comments").length()))
                        .put("blogPrivate", member != null && has(blog.getJSONArray("likes"), member.getString("account")) ? "yes" : "no")
                        .put("blogSelf", member != null && !blog.getString("blogMemberType").equals("admin")
                                && blog.getString("blogSenderID").equals(member.getString("memberId")) ? "yes" : "no");
                list.put(post);
            }
            return new JSONArray().put(list).toString();
        });

        // like / unlike / comment / delcomment, by a signed-in member
        server.add("postBlogAct2.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject blog = blog(server, params.getOrDefault("blogID", ""));
            if (member == null || blog == null) {
                return result("fail");
            }
            String account = member.getString("account");
            JSONArray likes = blog.getJSONArray("likes");
            JSONArray comments = blog.getJSONArray("comments");
            switch (params.getOrDefault("blogActAction", "")) {
                case "like":
                    if (!has(likes, account)) {
                        likes.put(account);
                    }
                    return result("done");
                case "unlike":
                    for (int i = likes.length() - 1; i >= 0; i--) {
                        if (likes.getString(i).equals(account)) {
                            likes.remove(i);
                        }
                    }
                    return result("done");
                case "comment":
                    String detail = params.getOrDefault("blogActDetail", "").trim();
                    if (detail.isEmpty()) {
                        return result("fail");
                    }
                    JSONObject posts = server.data.getJSONObject("posts");
                    int id = posts.getInt("nextActID");
                    posts.put("nextActID", id + 1);
                    comments.put(new JSONObject().put("blogActID", String.valueOf(id)).put("account", account)
                            .put("memberId", member.getString("memberId")).put("name", member.optString("name"))
                            .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("detail", detail));
                    return result(String.valueOf(id));
                case "delcomment":
                    // only the member's own comment
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        if (comment.getString("blogActID").equals(params.get("blogActID"))
                                && comment.getString("account").equals(account)) {
                            comments.remove(i);
                            return result("done");
                        }
                    }
                    return result("fail");
                default:
                    return result("fail");
            }
        });

        // [[comment, ...], [the member's id]]
        server.add("getBlogCmt.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject blog = blog(server, params.getOrDefault("blogID", ""));
            JSONArray list = new JSONArray();
            JSONArray comments = blog == null ? new JSONArray() : blog.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                list.put(new JSONObject().put("blogActID", comment.getString("blogActID"))
                        .put("blogActUserName", comment.getString("name"))
                        .put("blogActTime", comment.getString("time"))
                        .put("blogActDetail", comment.getString("detail"))
                        .put("blogSelf", member != null && comment.getString("account").equals(member.getString("account")) ? "yes" : "no")
                        .put("blogActUserID", comment.getString("memberId")));
            }
            return new JSONArray().put(list).put(new JSONArray().put(member == null ? "" : member.getString("memberId"))).toString();
        });
    }

    private static JSONArray blogs(LocalServer server) throws JSONException {
        return server.data.getJSONObject("posts").getJSONArray("blogs");
    }

    private static JSONObject blog(LocalServer server, String blogID) throws JSONException {
        JSONArray blogs = blogs(server);
        for (int i = 0; i < blogs.length(); i++) {
            if (blogs.getJSONObject(i).getString("blogID").equals(blogID)) {
                return blogs.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean has(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String result(String result) throws JSONException {
        return new JSONObject().put("result", result).toString();
    }
}
