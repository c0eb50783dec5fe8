/*
 * Drives FakerActivity under Robolectric and checks it mostly through the log. start writes the
 * remote Delay list to a temporary file named by the sun.config property, launches the activity
 * and drains the main looper; each test then sends game messages through onJniCall and advances
 * the looper clock. log flattens the entries into tag: message lines, so one string assertion
 * checks several entries and their order.
 */
package com.telsara.boot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.yw.game.floatmenu.FloatItem;

import fkdc.adh.mi.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FakerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Sets the ad server's Delay list (none: the server answers an error) and builds the activity. */
    private ActivityController<FakerActivity> start(String delays) throws Exception {
        // System properties outlive a launch, so clearing first keeps a config from an earlier
        // launch in the same test out of launch(null).
        System.clearProperty("sun.config");
        if (delays != null) {
            File config = folder.newFile();
            // The file holds only the Delay key, e.g. {"Delay":[1000,2000,1500,1]}.
            Files.write(config.toPath(), ("{\"Delay\":" + delays + "}").getBytes());
            System.setProperty("sun.config", config.getPath());
        }
        ActivityController<FakerActivity> controller = Robolectric.buildActivity(FakerActivity.class).setup();
        // Runs the tasks already due on the main looper so each test starts from a settled
        // activity; delayed tasks still wait for idleFor.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private FakerActivity launch(String delays) throws Exception {
        return start(delays).get();
    }

    private static void idleFor(long millis) {
        // Moves the paused looper clock forward by millis and runs each task that falls due, which
        // lets a test stop one millisecond short of a delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String log() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // One line per entry in logging order, e.g. Sun: ShowCustom followed by a newline.
            log.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static ViewGroup content(FakerActivity activity) {
        // The activity's content frame, whose children the tests index: the player first, then the
        // float menu and any added containers.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void launchShowsThePlayerAndHandsTheActivityToTheNativeSide() throws Exception {
        FakerActivity activity = launch(null);

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(content(activity).getChildAt(0) instanceof UnityPlayer);
        assertTrue(content(activity).getChildAt(0).isShown());
        String log = log();
        assertTrue(log.contains("native-lib: fakeDex"));
        assertTrue(log.contains("native-lib: fakeApp: activity is the registered callback"));
        assertTrue(log.contains("Sun: InitSun FakerActivity"));
        // The float menu starts with exactly one item, untitled but with an icon.
        assertEquals(1, activity.itemList.size());
        assertEquals("", activity.itemList.get(0).getTitle());
        assertNotNull(activity.itemList.get(0).icon);
        assertSame(activity, FakerActivity.getInstance());
    }

    @Test
    public void remoteConfigSetsTheDelaysAndAnErrorLeavesThemZero() throws Exception {
        // The four Delay entries map in order to DelayA, DelayB, DelayBig and DelayIsTemplate.
        FakerActivity activity = launch("[1000,2000,1500,1]");
        assertEquals(Arrays.asList(1000, 2000, 1500, 1),
                Arrays.asList(activity.DelayA, activity.DelayB, activity.DelayBig, activity.DelayIsTemplate));

        // Without a config file the ad server answers an error and every delay stays 0.
        activity = launch(null);
        assertEquals(Arrays.asList(0, 0, 0, 0),
                Arrays.asList(activity.DelayA, activity.DelayB, activity.DelayBig, activity.DelayIsTemplate));
    }

    @Test
    public void customAdFailsAfterDelayBigAndFallsBackToTheBigTemplate() throws Exception {
        FakerActivity activity = launch("[0,0,1500,1]");
        activity.onJniCall("msg_trigger_custom_ad");
        // With DelayBig 1500 nothing is shown at 1499 ms; the next millisecond shows the custom
        // ad, which fails and falls back to the big template in the same run.
        idleFor(1499);
        assertFalse(log().contains("Sun: ShowCustom"));

        idleFor(1);
        assertTrue(log().contains("Sun: ShowCustom\nSDKTest: ShowCustom OnError:no custom creative\n"
                + "Sun: ShowTempLate T_IMG_B_TXT_BIG"));
    }

    @Test
    public void rewardVideoRewardsTheNativeSideOnce() throws Exception {
        FakerActivity activity = launch(null);
        activity.onJniCall("show_reward_ad");
        shadowOf(getMainLooper()).idle();

        String log = log();
        assertTrue(log.contains("Sun: ShowVideo\nSDKTest: ShowVideo OnReward\n"
                + "native-lib: rewardCallBack: reward reached the native side\nSDKTest: ShowVideo OnClose"));
        // The first and last index match only when rewardCallBack appears once, so a second reward
        // fails this check.
        assertEquals(log.indexOf("rewardCallBack"), log.lastIndexOf("rewardCallBack"));
    }

    /**
     * Shared by both banner tests: delay is the banner's Delay entry and template the name it is
     * shown under.
     */
    private void assertBanner(String name, int delay, String template) throws Exception {
        FakerActivity activity = launch("[1000,2000,1500,1]");
        activity.onJniCall("show_" + name + "_ad");
        idleFor(delay - 1);
        assertFalse(log().contains("ShowTempLate " + template));

        idleFor(1);
        // The banner is shown centred at the bottom with zero offsets and reports OnShow.
        assertTrue(log().contains("Sun: ShowTempLate " + template + " Center+0 Bottom+0\nSDKTest: TempLate OnShow"));

        activity.onJniCall("close_" + name + "_ad");
        shadowOf(getMainLooper()).idle();
        assertTrue(log().contains("Sun: CloseTempLate " + template + "\nSDKTest: TempLate OnClose"));

        // A show followed at once by a close must cancel the pending show; a second ShowTempLate
        // in the log would break the index check.
        activity.onJniCall("show_" + name + "_ad");
        activity.onJniCall("close_" + name + "_ad");
        idleFor(delay);
        assertEquals(log().indexOf("ShowTempLate " + template), log().lastIndexOf("ShowTempLate " + template));
    }

    @Test
    public void bannerAShowsAfterDelayAAndClosesAtOnce() throws Exception {
        assertBanner("bannera", 1000, "L_IMG_R_TXT_TITLE_A");
    }

    @Test
    public void bannerBShowsAfterDelayBAndClosesAtOnce() throws Exception {
        assertBanner("bannerb", 2000, "L_IMG_R_TXT_TITLE_B");
    }

    @Test
    public void templateAdShowsOnlyWhenTheFlagIsOne() throws Exception {
        // DelayIsTemplate 0 suppresses the template ad, and 1 shows the big template.
        launch("[0,0,0,0]").onJniCall("show_template_ad");
        shadowOf(getMainLooper()).idle();
        assertFalse(log().contains("ShowTempLate"));

        launch("[0,0,0,1]").onJniCall("show_template_ad");
        shadowOf(getMainLooper()).idle();
        assertTrue(log().contains("Sun: ShowTempLate T_IMG_B_TXT_BIG"));
    }

    @Test
    public void topFullContainerIsAddedFullSizeOnce() throws Exception {
        FakerActivity activity = launch(null);
        int children = content(activity).getChildCount();
        // The second request adds nothing: the frame gains a single full-size child.
        activity.onJniCall("show_top_full");
        activity.onJniCall("show_top_full");
        shadowOf(getMainLooper()).idle();

        assertEquals(children + 1, content(activity).getChildCount());
        ViewGroup.LayoutParams params = content(activity).getChildAt(children).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
    }

    @Test
    public void keysGoToSunThenToThePlayerAndBackGoesToSunOnly() throws Exception {
        FakerActivity activity = launch(null);

        // Enter is consumed (true) and volume-up is passed on (false), yet Sun logs both key
        // codes, 66 and 24.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(log().contains("Sun: OnKeyDown 66"));
        assertTrue(log().contains("Sun: OnKeyDown 24"));

        // Back is handed to Sun and does not finish the activity.
        activity.onBackPressed();
        assertTrue(log().contains("Sun: onBackPressed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstResumeShowsTheFloatMenuOnceAndRefreshesItsDots() throws Exception {
        ActivityController<FakerActivity> controller = start(null);
        FakerActivity activity = controller.get();
        assertTrue(log().contains("Sun: OnResume"));
        int children = content(activity).getChildCount();
        // The float menu is the last child of the content frame; its child 1 is the view that is
        // clicked to open the items, and it has a background.
        ViewGroup floatMenu = (ViewGroup) content(activity).getChildAt(children - 1);
        assertTrue(floatMenu.isShown());
        assertNotNull(floatMenu.getChildAt(1).getBackground());
        Object dialog = activity.mBaseFloatDialog;
        activity.itemList.add(new FloatItem("我的", 0, 0, null, ""));

        // A second resume must reuse the dialog and add no second menu view.
        controller.pause().stop().restart().start().resume();
        assertTrue(log().contains("Sun: OnStop"));
        assertSame(dialog, activity.mBaseFloatDialog);
        assertEquals(children, content(activity).getChildCount());

        // The dot refresh lands 10 seconds on the looper clock from here: at 9000 ms the new
        // item's dotNum is still empty, and at 10000 ms it reads 8 and both items are drawn.
        idleFor(9000);
        assertEquals("", activity.itemList.get(1).dotNum);
        idleFor(1000);
        assertEquals("8", activity.itemList.get(1).dotNum);
        assertEquals(2, ((ViewGroup) floatMenu.getChildAt(0)).getChildCount());
    }

    @Test
    public void firstMenuItemOpensTheContactDialogAgainAndAgain() throws Exception {
        FakerActivity activity = launch(null);
        // Child 1 of the content frame is the float menu; clicking its child 1 opens the item
        // list.
        ViewGroup floatMenu = (ViewGroup) content(activity).getChildAt(1);
        floatMenu.getChildAt(1).performClick();
        View firstItem = ((ViewGroup) floatMenu.getChildAt(0)).getChildAt(0);
        firstItem.performClick();

        ContactUs dialog = activity.contactUs;
        assertTrue(dialog.isShowing());
        // The contact dialog cannot be cancelled and uses SettingDialogTheme.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(R.style.SettingDialogTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());

        dialog.findViewById(R.id.closeSetting).performClick();
        assertFalse(dialog.isShowing());

        firstItem.performClick();
        // Reopening reuses the same dialog object rather than building a new one.
        assertSame(dialog, activity.contactUs);
        assertTrue(dialog.isShowing());

        activity.ContactUs(false);
        assertFalse(dialog.isShowing());
    }
}
