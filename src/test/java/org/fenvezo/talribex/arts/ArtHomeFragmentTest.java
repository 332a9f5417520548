package org.fenvezo.talribex.arts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.fenvezo.talribex.arts.book.BooksTopTabFragment;
import org.fenvezo.talribex.arts.music.MusicTopTabFragment;
import org.fenvezo.talribex.arts.picture.FrescoListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talribex.testing.Server;

@RunWith(RobolectricTestRunner.class)
public class ArtHomeFragmentTest {

    @Test
    public void tabsShowPicturesMusicAndBooks() {
        Server.start();
        ArtHomeFragment art = new ArtHomeFragment();
        Server.host(art);
        Class<?>[] tabs = { FrescoListFragment.class, MusicTopTabFragment.class, BooksTopTabFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            art.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], art.getCurrentFragment().getClass());
        }
    }
}
