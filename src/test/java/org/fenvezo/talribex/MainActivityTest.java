/*
 * Exercises the main screen under Robolectric, with the local test Server started once for the
 * class. One test follows the splash activity into MainActivity and checks that the introduction
 * pager shows on the first launch only. The other walks the drawer menu through each section, the
 * settings entry, the action-bar toggle and recreation. The helpers introduction and section read
 * the visible state straight from the decor view and from the drawer's content container.
 */
package org.fenvezo.talribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import net.simonvt.menudrawer.MenuDrawer;

import org.fenvezo.talribex.arts.ArtHomeFragment;
import org.fenvezo.talribex.arts.fosss.FosssFragment;
import org.fenvezo.talribex.counter.CounterFragment;
import org.fenvezo.talribex.syllabus.NotificationTopTabFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.talribex.testing.Server;
import org.talribex.ui.settings.SettingsPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    private static ViewPager introduction(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // When the introduction pager is shown, it is the decor view's last child; any other last
        // child means there is none, hence null.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ViewPager ? (ViewPager) last : null;
    }

    private static Fragment section(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.menu_drawer_content);
    }

    @Test
    public void splashLeadsToTheFirstSectionWithTheIntroductionOnFirstLaunchOnly() {
        LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
        // Advancing the main looper by half a second lets the splash's delayed step run, which
        // starts MainActivity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(main) instanceof PujaHomeFragment);
        ViewPager pager = introduction(main);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Jumping without animation to the fourth and last page, index 3, is what makes the pager
        // go away.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pager.getVisibility());

        // A second MainActivity in the same test is no longer a first launch, so no pager is
        // expected.
        assertNull(introduction(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void drawerShowsEachSectionOpensSettingsAndTogglesFromTheActionBar() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MenuDrawer drawer = (MenuDrawer) main.findViewById(R.id.md__drawer);
        ListView menu = (ListView) drawer.getMenuContainer().getChildAt(0);
        // Only the first five entries are sections, and they are clicked in turn; index 5, Sign
        // in, is never clicked, and index 6 opens settings.
        String[] titles = { "Puja", "Sayings", "Art", "Counter", "Lessons", "Sign in", "Settings" };
        assertEquals(titles.length, menu.getAdapter().getCount());
        Class<?>[] sections = { PujaHomeFragment.class, FosssFragment.class, ArtHomeFragment.class,
                CounterFragment.class, NotificationTopTabFragment.class };
        for (int i = 0; i < sections.length; i++) {
            assertEquals(titles[i], menu.getAdapter().getItem(i).toString());
            menu.performItemClick(null, i, i);
            // The section swap happens on the main looper, so the looper must be idled before
            // section is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sections[i], section(main).getClass());
        }
        menu.performItemClick(null, 6, 6);
        assertEquals(SettingsPreferenceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The drawer toggle is the first child of the first child of the action bar's custom view.
        ViewGroup bar = (ViewGroup) main.getSupportActionBar().getCustomView();
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isMenuVisible());

        main.getSupportActionBar().hide();
        // Recreating after hiding the bar checks that its hidden state carries over into the new
        // activity.
        controller.recreate();
        assertFalse(controller.get().getSupportActionBar().isShowing());
    }
}
