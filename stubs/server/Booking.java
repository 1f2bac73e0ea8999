/*
 * Local server (see LocalServer): booking groups, their bookable items, the items' times and the
 * members' bookings.
 * data.json "booking": {"groups": [{bkIndexID, bkIndexName, bkIndexDetail}, ...],
 *   "items": [{bkItemID, bkIndexID, bkCat2Name, bkCat3Name, bkPrice ("" = no price), bkPriceUnit,
 *              "times": {"yyyyMMdd": {"Hmm": <account that booked it, "" = free>}}}, ...]}.
 * A time is free while nobody has booked it and it is still to come; remainCount counts an item's
 * free times, bookedCount its booked ones.
 *
 * Each member's bookings are also kept on the member object as "bookings", in the shape the home
 * screens set their reminders from (homeView loopToRegLocalNotic, homeView2, homeView3_Map):
 *   "bookings": {"yyyyMMdd": ["Hmm", ...]}   the times of a day earliest first; absent = no booking.
 * getHome.php / getHomeType2.php / getHomeTypeMap.php answer them from there; reminders() gives the
 * member's coming bookings as the objects of homeView2's reminder banner (getHomeType2.php [6]),
 * {"bookService": "<item> <yyyy-MM-dd H:mm>", "staffID": <bkItemID>, "bookDate", "bookTime"},
 * which scheduleList shows when the banner opens it ("comeInOpenTakeAttend").
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Booking {

    static void register(LocalServer server) {
        // [0] the groups with their booked counts, [1] {bkIndexID: [item, ...]}
        server.add("getSchedule2.php", params -> {
            JSONArray groups = booking(server).getJSONArray("groups");
            JSONArray items = booking(server).getJSONArray("items");
            JSONArray list = new JSONArray();
            JSONObject byGroup = new JSONObject();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = new JSONObject(groups.getJSONObject(i).toString());
                JSONArray groupItems = new JSONArray();
                int booked = 0;
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    if (item.getString("bkIndexID").equals(group.getString("bkIndexID"))) {
                        groupItems.put(item(item));
                        booked += count(item, false);
                    }
                }
                list.put(group.put("bookedCountInIndex1", String.valueOf(booked)));
                byGroup.put(group.getString("bkIndexID"), groupItems);
            }
            return new JSONArray().put(list).put(byGroup).toString();
        });

        // scheduleList: [0] the item, [1] its free times, [2] the member's bookings of it, both {"yyyyMMdd":["Hmm",...]}
        server.add("getBookTime.php", params -> {
            JSONObject item = find(server, params.getOrDefault("bkItemID", ""));
            if (item == null) {
                return "[]";
            }
            JSONObject member = Members.find(server, params);
            String account = member == null ? null : member.getString("account");
            JSONObject free = new JSONObject();
            JSONObject mine = new JSONObject();
            JSONObject times = item.getJSONObject("times");
            for (String date : sorted(times.keys())) {
                for (String time : sorted(times.getJSONObject(date).keys())) {
                    String booker = times.getJSONObject(date).getString(time);
                    if (booker.isEmpty() && coming(date, time)) {
                        free.append(date, time);
                    } else if (booker.equals(account)) {
                        mine.append(date, time);
                    }
                }
            }
            return new JSONArray().put(item(item)).put(free).put(mine).toString();
        });

        // scheduleList books one free time: {"result": "done"|"fail", "topic", "msg"}
        server.add("postBookTime.php", params -> {
            JSONObject member = Members.find(server, params);
            JSONObject item = find(server, params.getOrDefault("bkItemID", ""));
            String date = params.getOrDefault("bookDate", "");
            String time = params.getOrDefault("bookTime", "");
            JSONObject day = item == null ? null : item.getJSONObject("times").optJSONObject(date);
            if (member == null) {
                return answer("fail", "Not signed in", "Please sign in to book.");
            }
            if (day == null || !day.has(time) || !coming(date, time)) {
                return answer("fail", "Not available", "This time can no longer be booked.");
            }
            if (!day.getString(time).isEmpty()) {
                return answer("fail", "Already booked", "Someone has just booked this time. Please pick another one.");
            }
            day.put(time, member.getString("account"));
            if (!member.has("bookings")) {
                member.put("bookings", new JSONObject());
            }
            JSONObject bookings = member.getJSONObject("bookings");
            List<String> dayTimes = new ArrayList<>();
            JSONArray old = bookings.optJSONArray(date);
            for (int i = 0; old != null && i < old.length(); i++) {
                dayTimes.add(old.getString(i));
            }
            dayTimes.add(time);
            dayTimes.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
            bookings.put(date, new JSONArray(dayTimes));
            return answer("done", "Booked", service(item, date, time));
        });
    }

    /** The member's coming bookings, earliest first, as homeView2's reminder banner reads them. */
    public static JSONArray reminders(LocalServer server, JSONObject member) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray items = booking(server).getJSONArray("items");
        List<String[]> found = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject times = items.getJSONObject(i).getJSONObject("times");
            for (String date : sorted(times.keys())) {
                for (String time : sorted(times.getJSONObject(date).keys())) {
                    if (times.getJSONObject(date).getString(time).equals(member.getString("account")) && coming(date, time)) {
                        found.add(new String[]{date + String.format("%04d", Integer.parseInt(time)), String.valueOf(i), date, time});
                    }
                }
            }
        }
        found.sort((a, b) -> a[0].compareTo(b[0]));
        for (String[] booking : found) {
            JSONObject item = items.getJSONObject(Integer.parseInt(booking[1]));
            list.put(new JSONObject().put("bookService", service(item, booking[2], booking[3]))
                    .put("staffID", item.getString("bkItemID")).put("bookDate", booking[2]).put("bookTime", booking[3]));
        }
        return list;
    }

    private static JSONObject booking(LocalServer server) throws JSONException {
        return server.data.getJSONObject("booking");
    }

    private static JSONObject find(LocalServer server, String bkItemID) throws JSONException {
        JSONArray items = booking(server).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("bkItemID").equals(bkItemID)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The item as the client reads it: without its times, with its counts. */
    private static JSONObject item(JSONObject item) throws JSONException {
        JSONObject answer = new JSONObject(item.toString());
        answer.remove("times");
        return answer.put("remainCount", String.valueOf(count(item, true)))
                .put("bookedCount", String.valueOf(count(item, false)));
    }

    private static int count(JSONObject item, boolean free) throws JSONException {
        int count = 0;
        JSONObject times = item.getJSONObject("times");
        for (Iterator<String> dates = times.keys(); dates.hasNext(); ) {
            String date = dates.next();
            for (Iterator<String> t = times.getJSONObject(date).keys(); t.hasNext(); ) {
                String time = t.next();
                boolean open = times.getJSONObject(date).getString(time).isEmpty();
                if (free ? open && coming(date, time) : !open) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Whether yyyyMMdd Hmm is still to come. */
    private static boolean coming(String date, String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmm").parse(date + String.format("%04d", Integer.parseInt(time))).after(new Date());
        } catch (ParseException | NumberFormatException e) {
            return false;
        }
    }

    private static List<String> sorted(Iterator<String> keys) {
        List<String> list = new ArrayList<>();
        keys.forEachRemaining(list::add);
        list.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
        return list;
    }

    private static String service(JSONObject item, String date, String time) throws JSONException {
        return item.getString("bkCat2Name") + " " + date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6)
                + " " + time.substring(0, time.length() - 2) + ":" + time.substring(time.length() - 2);
    }

    private static String answer(String result, String topic, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("topic", topic).put("msg", msg).toString();
    }
}
