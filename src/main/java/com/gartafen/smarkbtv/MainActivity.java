package com.gartafen.smarkbtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MainActivity {

    /** True when the member is signed in; otherwise opens the sign-in panel of member_Join. */
    public static boolean checklogIn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        if (!pref.getString("Unm", "").equals("") && !pref.getString("Psw", "").equals("")) {
            return true;
        }
        Intent intent = new Intent(context, member_Join.class);
        intent.putExtra("loginOrOpen", "login");
        context.startActivity(intent);
        return false;
    }
}
