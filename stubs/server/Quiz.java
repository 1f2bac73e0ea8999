/* Local server (see LocalServer): the quiz's multiple-choice questions, from data.json "quiz". */
package server;

import org.json.JSONArray;

public class Quiz {

    static void register(LocalServer server) {
        // [[ {qQuestion, qOption1, qOption2, ..., qAns (the number of the right option)}, ... ]]
        server.add("getMcQuestion.php", params -> new JSONArray()
                .put(server.data.getJSONObject("quiz").getJSONArray("questions")).toString());
    }
}
