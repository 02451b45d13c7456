package com.oracle.content.mobile.android.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.folder.FolderChildrenActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to compare the page with the server's image
public class PreviewTest extends AppTest {

    /**
     * Tapping the seeded image shows its one page, the server's rendition (one page: no thumbnail strip);
     * a text file, which the server makes no preview of, says so instead of a page.
     */
    @Test
    public void previewsTheImageAndSaysWhenAFileHasNone() {
        Activity library = signedIn();
        PreviewActivity image = preview(library, "Marketing", "logo.png");
        AppDriver.waitFor("the page", () -> page(image).bitmap != null);
        BitmapFactory.Options rgb565 = new BitmapFactory.Options(); // as the preview decodes a page
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        assertTrue(BitmapFactory.decodeFile("stubs/data/files/logo.png", rgb565).sameAs(page(image).bitmap));
        assertTrue(AppDriver.text(image.getWindow().getDecorView()), AppDriver.text(image.getWindow().getDecorView()).contains("1/1"));

        PreviewActivity text = preview(library, "Projects", "proposal.txt");
        AppDriver.waitFor("the page's message", () -> AppDriver.text(text.getWindow().getDecorView())
                .contains("Preview unavailable. Files of this type or size cannot be previewed."));
        assertEquals(null, page(text).bitmap);
    }

    private static PreviewActivity preview(Activity library, String folder, String file) {
        FolderChildrenActivity children = AppDriver.folder(library, folder);
        AppDriver.open(children, file);
        return AppDriver.follow(children, PreviewActivity.class);
    }

    private static PreviewPageFragment page(PreviewActivity preview) {
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreviewPageFragment && ((PreviewPageFragment) f).getPageIndex() == 0) {
                return (PreviewPageFragment) f;
            }
        }
        throw new AssertionError("no first page");
    }
}
