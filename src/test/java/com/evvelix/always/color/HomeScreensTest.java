/*
 * Robolectric tests that drive MainActivity and its fragments on real content. Before each test
 * the shipped zip is unpacked and parsed into AppConfig and the banner cache, and then each test
 * starts the activity and clicks through one screen. Time is advanced by hand on the paused main
 * looper, and await waits for lists filled on background threads. Started activities are checked
 * through the next started intent, dialogs through ShadowDialog, and stored records through
 * RecordRepository.
 */
package com.evvelix.always.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvelix.always.color.bean.BannerData;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.data.DataConverter;
import com.evvelix.always.color.fragment.ArtFragment;
import com.evvelix.always.color.fragment.DailyFragment;
import com.evvelix.always.color.fragment.MainFragment;
import com.evvelix.always.color.fragment.ThemeFragment;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppDataStore;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.GsonProvider;
import com.evvelix.always.color.view.MainTabView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.evvelix.always.color.start.StartRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screens on the shipped content zip (assets/shipped/pic.zip), loaded as the splash
 * loads it: two categories (Animals: a free and an ad picture; Flowers: an iap picture), one
 * theme, two daily pictures and two banners (subscription, daily).
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreensTest {
    /**
     * The picture uuid that the saved record in the My Art test points at and is later looked up
     * by.
     */
    private static final String FREE_PICTURE = "a1000001-0000-4000-8000-000000000001";
    /**
     * Set by startMain, and read by fragment and nextStarted, so those need startMain to run
     * first.
     */
    private MainActivity main;

    /** What the splash does with the content zip: unpack it, parse it, cache the banner. */
    @Before
    public void loadShippedContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // unzipAppData takes a File, so the asset is first copied into the cache. REPLACE_EXISTING
        // keeps the copy from failing when the file is already there.
        File zip = new File(context.getCacheDir(), "pic.zip");
        try (InputStream in = context.getAssets().open("shipped/pic.zip")) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AppDataStore.getInstance().unzipAppData(zip);
        // The unpacked files land in appdata under the files directory, and bundle.json is read
        // once and given to both parsers.
        String dir = context.getFilesDir() + "/appdata/";
        String bundle = AppFileUtils.readFile(dir + "bundle.json");
        AppConfig.getInstance().setPictureData(DataConverter.savePictures(bundle, AppFileUtils.readFile(dir + "category.json"),
                AppFileUtils.readFile(dir + "pictures.json"), AppFileUtils.readFile(dir + "theme.json"),
                AppFileUtils.readFile(dir + "daily.json")));
        BannerData banner = DataConverter.parseBannerData(bundle, AppFileUtils.readFile(dir + "banner.json"));
        // The home banner reads this cache file, which is why the rebuild test below can change
        // it.
        AppFileUtils.writeFile(GsonProvider.getGson().toJson(banner), AppFileUtils.getBannerDir(context) + "banner_items");
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task due by then, such as delayed banner
        // turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drives the main looper until the condition holds (background list loads post back to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s of real time, moving the looper 50 ms each round and sleeping 20 ms
        // so background threads can finish. The final assert fails if the condition never held.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup has already run through onResume, and 200 ms more lets posted layout and loading
        // work finish.
        idle(200);
        return main;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of that type, or fails with the type's simple name
        // if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The first tab of the home page: the category grid of Animals. */
    private RecyclerView homeGrid() {
        ViewPager tabs = fragment(MainFragment.class).getView().findViewById(R.id.vp);
        // Takes the ViewPager's first child as the first tab, and the RecyclerView that
        // MainTabView adds as its only child.
        return (RecyclerView) ((MainTabView) tabs.getChildAt(0)).getChildAt(0);
    }

    private static View item(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound view holder, so callers wait
        // for layout first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent nextStarted() {
        // Removes and returns the next started intent, or null when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachTabIsFilledFromTheContent() throws Exception {
        startMain();

        ViewPager tabs = fragment(MainFragment.class).getView().findViewById(R.id.vp);
        // One tab per category, with Animals first, whose grid holds its two pictures. The one
        // theme fills the theme list.
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("Animals", tabs.getAdapter().getPageTitle(0));
        assertEquals(2, homeGrid().getAdapter().getItemCount());
        assertEquals(1, list(fragment(ThemeFragment.class), R.id.recycler_view_theme_2).getAdapter().getItemCount());
        // header, then both daily pictures with a month title between them and the ad rows
        RecyclerView daily = list(fragment(DailyFragment.class), R.id.recycler_view_list);
        // The daily list loads in the background, so its count is awaited.
        await(() -> daily.getAdapter().getItemCount() == 6);
        // With no saved records, My Art shows its empty view.
        assertEquals(View.VISIBLE, fragment(ArtFragment.class).getView().findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void bannerTurnsAndAClickOpensItsTarget() {
        startMain();
        ViewGroup banner = fragment(MainFragment.class).getView().findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(0, pages.getCurrentItem());

        // After 3000 ms the banner has turned once by itself.
        idle(3000);
        assertEquals(1, pages.getCurrentItem());

        // the second banner is the daily one: it selects the daily page
        pages.getChildAt(1).performClick();
        ViewPager screens = main.findViewById(R.id.view_pager);
        // Screen index 2 is the daily page.
        assertEquals(2, screens.getCurrentItem());
        idle(1000);
        // the first is the subscription one
        pages.getChildAt(0).performClick();
        assertEquals(SubActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aBannerPageKeptFromALongerListSelectsAFoldedDotWhenTheViewIsRebuilt() {
        startMain();
        idle(3000); // the banner turns to its second page
        String cache = AppFileUtils.getBannerDir(main) + "banner_items";
        BannerData banner = GsonProvider.getGson().fromJson(AppFileUtils.readFile(cache), BannerData.class);
        // Leaves one banner in the cache while the view still stands on page 1.
        banner.getBanner().remove(1);
        AppFileUtils.writeFile(GsonProvider.getGson().toJson(banner), cache);

        MainFragment home = fragment(MainFragment.class);
        // Detaching and attaching again rebuilds the fragment's view from the shortened cache with
        // the kept page index, which is now past the end of the list.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();

        ViewGroup dots = home.getView().findViewById(R.id.banner_indicator_container);
        assertEquals(1, dots.getChildCount());
        // The only dot must still be selected.
        assertTrue(dots.getChildAt(0).isSelected());
    }

    @Test
    public void settingsAndAdButtons() {
        startMain();
        main.findViewById(R.id.iv_ad).performClick();
        assertEquals(SubActivity.class.getName(), nextStarted().getComponent().getClassName());

        main.findViewById(R.id.iv_settings).performClick();
        // The first settings press only moves to screen 3. The second, pressed there, opens the
        // settings activity.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertNull(nextStarted());
        main.findViewById(R.id.iv_settings).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPendingReviewShowsTheRatingPromptOnceAndRatingOpensTheStore() {
        AppConfig.getInstance().setReviewPending(true);
        startMain();
        // Starting with a pending review shows the rating dialog and clears the flag, so the next
        // start does not show it again.
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        assertEquals(false, AppConfig.getInstance().getReviewPending());

        review.findViewById(R.id.rate).performClick();
        assertTrue(AppConfig.getInstance().isAppRated());
        // Rating also opens the store page for the package.
        assertEquals("market://details?id=com.evvelix.always.color", nextStarted().getDataString());
    }

    @Test
    public void aThemeOpensItsPageWithItsBuyBar() {
        startMain();
        RecyclerView themes = list(fragment(ThemeFragment.class), R.id.recycler_view_theme_2);
        // A theme click opens its featured page, with the theme as a parcelable extra.
        item(themes, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(FeaturedContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Garden", ((ThemeBean) intent.getParcelableExtra("theme")).Name.en);

        // The featured page is built from that same intent, and it lists the theme's one picture
        // and shows the bar to buy it.
        Activity page = Robolectric.buildActivity(FeaturedContentActivity.class, intent).setup().get();
        idle(200);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.unlock_layout).getVisibility());
    }

    @Test
    public void aFreePictureOpensTheColouringScreen() {
        startMain();
        // The click target is the cell's image view, not the cell itself.
        homeGrid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        idle(200);

        Intent intent = nextStarted();
        assertEquals(SvgActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void myArtListsASavedRecordAndItsDialogContinuesRestartsAndDeletes() throws Exception {
        // This saved record for the free picture is what makes My Art list one item.
        RecordRepository.getInstance().saveRecord(new RecordEntity(null, "normal", "title", 3, FREE_PICTURE,
                100L, "", "progress", new ArrayList<>(Arrays.asList(1)), null, "tag", "source", 0, 0, 0));
        startMain();
        RecyclerView art = list(fragment(ArtFragment.class), R.id.recycler);
        // Waits for both the count and a bound holder, because the list loads in the background
        // and item needs the holder.
        await(() -> art.getAdapter().getItemCount() == 1 && art.findViewHolderForAdapterPosition(0) != null);

        // continue
        item(art, 0).findViewById(R.id.image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // In the record dialog, cancel continues the picture, first_action restarts it, and
        // third_action deletes it after a confirmation.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(SvgActivity.class.getName(), nextStarted().getComponent().getClassName());

        // restart: the record is emptied, then the colouring screen opens
        item(art, 0).findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.first_action).performClick();
        assertEquals(SvgActivity.class.getName(), nextStarted().getComponent().getClassName());
        RecordEntity record = RecordRepository.getInstance().getRecordByUuid(FREE_PICTURE);
        // Restarting keeps the record but empties its items.
        assertEquals(0, record.getItemCount());

        // delete, after the confirmation
        item(art, 0).findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.third_action).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm.findViewById(R.id.ok));
        confirm.findViewById(R.id.ok).performClick();
        // Deleting removes the record, and My Art falls back to its empty view once the list
        // reloads.
        assertNull(RecordRepository.getInstance().getRecordByUuid(FREE_PICTURE));
        View empty = fragment(ArtFragment.class).getView().findViewById(R.id.rl_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
    }
}
