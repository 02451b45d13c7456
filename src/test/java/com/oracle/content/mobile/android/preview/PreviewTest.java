/*
 * Opens previews of three seeded files and compares pages pixel by pixel with the files under
 * stubs/data/files. preview opens a folder, taps a file in it and follows to the preview activity.
 * page finds the fragment for a 0-based page index. decoded turns image bytes into an RGB_565
 * bitmap for the comparisons. assertShows checks the pager position, the n/3 counter and the page
 * bitmap against that frame of the TIFF. goTo fills and confirms the go-to-page dialog that a
 * counter click opens.
 */
package com.oracle.content.mobile.android.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to compare the page with the server's image
public class PreviewTest extends AppTest {

    /**
     * Tapping the seeded image shows its one page, the server's rendition (one page: no thumbnail strip);
     * a text file, which the server makes no preview of, says so instead of a page. A TIFF of three pages
     * shows a strip of three thumbnails; its thumbnails and the go-to-page dialog turn its pages.
     */
    @Test
    public void previewsTheImageAndTheTiffsPagesAndSaysWhenAFileHasNone() throws Exception {
        Activity library = signedIn();
        PreviewActivity image = preview(library, "Marketing", "logo.png");
        // The page's bitmap is set once it loads, so a null bitmap means not loaded yet.
        AppDriver.waitFor("the page", () -> page(image, 0).bitmap != null);
        // Bitmap.sameAs compares size, config and pixels, so the file is decoded the same RGB_565
        // way as the page.
        assertTrue(decoded(Files.readAllBytes(Path.of("stubs/data/files/logo.png"))).sameAs(page(image, 0).bitmap));
        // One page shows 1/1; the window text is passed as the message on failure.
        assertTrue(AppDriver.text(image.getWindow().getDecorView()), AppDriver.text(image.getWindow().getDecorView()).contains("1/1"));

        PreviewActivity text = preview(library, "Projects", "proposal.txt");
        AppDriver.waitFor("the page's message", () -> AppDriver.text(text.getWindow().getDecorView())
                .contains("Preview unavailable. Files of this type or size cannot be previewed."));
        // No bitmap is set when the server has no preview for the file.
        assertEquals(null, page(text, 0).bitmap);

        // Swatches is a folder inside Marketing, so the lookup starts from the Marketing listing.
        PreviewActivity tiff = preview(AppDriver.folder(library, "Marketing"), "Swatches", "swatches.tif");
        TextView counter = (TextView) tiff.getSupportActionBar().getCustomView();
        RecyclerView strip = (RecyclerView) AppDriver.find(tiff, R.id.preview_thumbnails);
        AppDriver.waitFor("three thumbnails", () -> "1/3".contentEquals(counter.getText()) && strip.getAdapter().getItemCount() == 3);
        // The RecyclerView creates holders only for laid-out positions, so position 2 is awaited
        // before its thumbnail is tapped.
        AppDriver.waitFor("the third thumbnail", () -> strip.findViewHolderForAdapterPosition(2) != null);
        // Tapping the third thumbnail turns to page 3, index 2.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.preview_thumbnail_img).performClick();
        assertShows(tiff, 3);

        // The counter in the action bar opens the go-to-page dialog.
        counter.performClick();
        goTo("2");
        assertShows(tiff, 2);
        counter.performClick();
        goTo("9"); // out of range: ignored
        // Page 2 stays current after 9, since the TIFF has only three pages.
        assertShows(tiff, 2);
    }

    /** The page (1-based) is current, the counter says so, and its bitmap is that image of the seeded TIFF. */
    private static void assertShows(PreviewActivity tiff, int number) throws IOException {
        // number is 1-based while pager items and fragments use 0-based indexes, so page 3 is
        // index 2.
        AppDriver.waitFor("page " + number, () -> page(tiff, number - 1).bitmap != null);
        assertEquals(number - 1, ((ViewPager) AppDriver.find(tiff, R.id.pager)).getCurrentItem());
        assertEquals(number + "/3", ((TextView) tiff.getSupportActionBar().getCustomView()).getText().toString());
        // The expected frame is read fresh from the TIFF on each call, using the first reader
        // ImageIO offers for tiff.
        try (ImageInputStream in = ImageIO.createImageInputStream(Path.of("stubs/data/files/swatches.tif").toFile())) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
            reader.setInput(in);
            // Re-encoded as PNG, which is lossless, so decoded builds its RGB_565 bitmap from the
            // TIFF frame's exact pixels.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(reader.read(number - 1), "png", png);
            assertTrue(decoded(png.toByteArray()).sameAs(page(tiff, number - 1).bitmap));
        }
    }

    /**
     * Fills and confirms the newest dialog; a number outside 1 to 3 leaves the page as it was.
     */
    private static void goTo(String number) {
        Dialog dialog = AppDriver.dialog();
        ((EditText) dialog.findViewById(R.id.file_preview_goto_field)).setText(number);
        dialog.findViewById(R.id.oracle_button_ok).performClick();
    }

    private static Bitmap decoded(byte[] image) {
        BitmapFactory.Options rgb565 = new BitmapFactory.Options(); // as the preview decodes a page
        // RGB_565 drops alpha and narrows the colours, so both sides of sameAs need it to compare
        // equal.
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(image, 0, image.length, rgb565);
    }

    /**
     * Each call opens a new folder activity from the given one and follows the activity that the
     * file tap starts.
     */
    private static PreviewActivity preview(Activity library, String folder, String file) {
        FolderChildrenActivity children = AppDriver.folder(library, folder);
        AppDriver.open(children, file);
        return AppDriver.follow(children, PreviewActivity.class);
    }

    /**
     * Searches the fragment manager's current fragments. A page with no fragment yet throws
     * AssertionError instead of returning null.
     */
    private static PreviewPageFragment page(PreviewActivity preview, int index) {
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviewPageFragment && ((PreviewPageFragment) f).getPageIndex() == index) {
                return (PreviewPageFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }
}
