/*
 * Robolectric tests of the share screen with native graphics mode, so bitmaps are really encoded
 * and decoded. Most tests store a record whose image path points at a small red PNG. They then
 * open ShareActivity with an ItemInfo for the same uuid, click one menu item, and inspect either
 * what reached the content resolver or the intent that was started. The last test instead leaves
 * an unreadable .bin file and checks that nothing is shown or saved.
 */
package com.evvelix.always.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** FileProvider caches its roots statically; each test has its own data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is reached by reflection. Without clearing it, a
        // FileProvider URI could resolve against an earlier test's files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A completed record whose own saved image is the finished picture. */
    private ShareActivity openCompleted() {
        File png = new File(context.getFilesDir(), "done.png");
        // An 8x8 bitmap is enough for the decode checks. It is filled red so the saved PNG holds
        // real pixels.
        Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        CommonUtils.saveBitmap(png.getAbsolutePath(), art);
        RecordEntity record = new RecordEntity();
        // The uuid matches the one open() puts into the ItemInfo, so the record and the opened
        // item refer to the same picture.
        record.setUuid("pic1");
        record.setExpectedCount(1);
        record.setLabels(new ArrayList<>(Arrays.asList("p1")));
        record.setImgPath(png.getAbsolutePath());
        RecordRepository.getInstance().saveRecord(record);
        // The completed case uses art type "twin", while the unreadable-file case uses "svg".
        return open("twin");
    }

    private ShareActivity open(String artType) {
        ItemInfo item = new ItemInfo();
        item.Uuid = "pic1";
        item.Art_type = artType;
        // The ItemInfo travels in the "data" extra of the intent that builds the activity.
        Intent intent = new Intent(context, ShareActivity.class).putExtra("data", item);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void saveWritesAPngIntoTheGalleryMediaStore() {
        ShareActivity activity = openCompleted();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Robolectric's resolver gives the first inserted row the URI ending in /1. Registering a
        // stream for that URI captures the bytes the activity writes into the new gallery row.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);

        activity.findViewById(R.id.menu_item_save).performClick();

        // Only the first insert is examined. Its values give the MIME type and a relative path of
        // Pictures followed by the app's name.
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name),
                row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Decoding returns a bitmap only if a complete image was written to the stream.
        assertNotNull(BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size()));
    }

    @Test
    public void shareToAllCarriesAContentUriThatTheFileProviderServes() throws Exception {
        ShareActivity activity = openCompleted();

        activity.findViewById(R.id.menu_item_share).performClick();

        // Share-to-all starts a chooser, and the chooser carries the real send intent with the
        // picture attached as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evvelix.always.color.fileprovider", uri.getAuthority());
        // Opening the URI through the resolver proves that the provider maps it back to a file
        // that still decodes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void shareToInstagramGoesToThatAppOnly() {
        // The target package is installed in the fake package manager before the screen opens, so
        // it is present whenever the activity looks for it.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(context.getPackageManager()).installPackage(instagram);
        ShareActivity activity = openCompleted();

        activity.findViewById(R.id.menu_item_instagram).performClick();

        Intent send = shadowOf(activity).getNextStartedActivity();
        // The send intent names that package itself, so no chooser is involved.
        assertEquals("com.instagram.android", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeReturnsToTheMainScreen() {
        ShareActivity activity = openCompleted();

        activity.findViewById(R.id.menu_item_home).performClick();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The main screen is told, through the ringName extra, that it was reached from share. The
        // share screen finishes itself.
        assertEquals("share", home.getStringExtra("ringName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEncryptedPictureShowsNothingAndSavesNothing() throws Exception {
        // This record holds only the uuid and no image path.
        RecordEntity record = new RecordEntity();
        record.setUuid("pic1");
        RecordRepository.getInstance().saveRecord(record);
        File bin = new File(AppFileUtils.getSvgDir(context), "pic1.bin");
        try (FileOutputStream out = new FileOutputStream(bin)) {
            // The .bin file holds 64 zero bytes, which the screen cannot turn into a picture.
            out.write(new byte[64]);
        }
        ShareActivity activity = open("svg");

        activity.findViewById(R.id.menu_item_save).performClick();

        // The image view stays gone, and the save click records no insert statement.
        assertEquals(View.GONE, activity.findViewById(R.id.image_svg).getVisibility());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
