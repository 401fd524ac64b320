package com.elvato.tcpalead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starterShowsTutorial() {
        StarterActivity a = Robolectric.buildActivity(StarterActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
    }
}
