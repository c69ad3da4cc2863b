package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.madmadgroup.godtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchSmokeTest extends AppTestBase {
    @Test
    public void launches() throws Exception {
        final MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        idleUntil(() -> !activity.getSharedPreferences("startUpData", Context.MODE_PRIVATE).getString("redClientHotline", "").isEmpty());
        TextView active = (TextView) activity.findViewById(R.id.activeUser);
        System.out.println("ACTIVE: " + active.getText());
        System.out.println("TITLE: " + ((TextView) activity.findViewById(R.id.title)).getText());
    }
}
