/*
 * Checks how a contact's picture is handled with and without the Pictures licence. The first test
 * opens My Info and confirms that an unlicensed board shows the default drawable and writes no
 * cache file. It then makes the loadBitmapAsync call that a licensed board would make, and checks
 * that the picture is fetched, saved byte for byte as the server holds it, and shown. The second
 * test checks that the in-memory cache evicts by size.
 */
package com.branonia.eioboard;

import static com.branonia.eioboard.BoardFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.branonia.eioboard.da.DABoard;
import com.norratra.android.utils.AsyncDrawable;
import com.norratra.android.utils.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A contact's picture, behind the Pictures add-on of the licence. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest extends BoardCase {

	@Test
	public void pictureIsRefusedByTheLicenceAndFetchedStoredAndShownBelowIt() throws Exception {
		// openRow returns the details list once it exists; its adapter is filled later, hence the
		// wait.
		ListView details = openRow(2, R.id.info_contact_details);
		waitFor(() -> details.getAdapter() != null);
		ImageView picture = (ImageView) main.findViewById(R.id.user_image);
		// The cache file is named after the contact's number; the same path is passed to
		// loadBitmapAsync below.
		File stored = new File(main.getCacheDir(), "contact101.png");

		// My Info: the organization has no Pictures add-on, so nothing is fetched.
		assertFalse(DABoard.getInstance().isPicturesLicensed());
		// The view still holds the drawable inflated from the default-picture resource.
		assertEquals(R.drawable.user_pic_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertFalse(stored.exists());

		// The call UserInfoFragment.updateContactInfo makes when the add-on is licensed.
		ImageUtil.loadBitmapAsync(stored.getAbsolutePath(), picture,
				BitmapFactory.decodeResource(main.getResources(), R.drawable.user_pic_default));
		// Each poll advances the main looper by 100 ms so the worker's posted result can be
		// delivered. The poll succeeds only once the AsyncDrawable placeholder has been replaced
		// by a plain BitmapDrawable that is 4 pixels wide.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Drawable shown = picture.getDrawable();
			return shown instanceof BitmapDrawable && !(shown instanceof AsyncDrawable)
					&& ((BitmapDrawable) shown).getBitmap().getWidth() == 4;
		});
		// The stored file must match the Base64-decoded PictureData column exactly.
		String data = (String) server.query("SELECT PictureData FROM Picture WHERE FileName = 'contact101.png'")
				.get(0).get("PictureData");
		assertArrayEquals(Base64.getDecoder().decode(data), Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void memoryCacheHoldsFourMegabytes() {
		ImageView view = new ImageView(EIOBoard.getInstance());
		// 4 MB each: the second evicts the first, so the first is loaded again by a worker
		ImageUtil.addBitmapToCache("first.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
		ImageUtil.addBitmapToCache("second.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
		ImageUtil.loadBitmapAsync("first.png", view, null);
		// A cache miss sets an AsyncDrawable placeholder at once, while a hit would set the cached
		// bitmap directly.
		assertTrue(view.getDrawable() instanceof AsyncDrawable);
	}
}
