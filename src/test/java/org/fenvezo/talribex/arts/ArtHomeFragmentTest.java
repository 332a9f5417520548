/*
 * Hosts ArtHomeFragment through the test Server and checks that tabs 0, 1 and 2 show pictures,
 * music and books, in that order.
 */
package org.fenvezo.talribex.arts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.fenvezo.talribex.arts.book.BooksTopTabFragment;
import org.fenvezo.talribex.arts.music.MusicTopTabFragment;
import org.fenvezo.talribex.arts.picture.FrescoListFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class ArtHomeFragmentTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    @Test
    public void tabsShowPicturesMusicAndBooks() {
        ArtHomeFragment art = new ArtHomeFragment();
        Server.host(art);
        Class<?>[] tabs = { FrescoListFragment.class, MusicTopTabFragment.class, BooksTopTabFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            art.setCurrentTab(i);
            // The chosen tab's fragment is only in place once the main looper has been idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], art.getCurrentFragment().getClass());
        }
    }
}
