package com.gartafen.smarkbtv;

import android.content.Context;

import java.util.ArrayList;

/** The Email / SMS chooser: rows of row_smsplace, as the country-code list draws them. */
public class member_Join_loginType_Adapter extends member_Join_sms_Adapter {

    public member_Join_loginType_Adapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
    }
}
