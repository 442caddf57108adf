/*
 * Tests profile editing with native graphics, so views draw real pixels. It checks that the
 * toolbar icons are visible against their toolbar. It changes the first name and picks a photo
 * through the last option of the avatar dialog. The photo is cropped square by UCrop and uploaded
 * on save. The saved name, the uploaded image id and the editor's result are then read back.
 */
package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.profile.activities.EditProfileActivity;
import com.mirotra.customer.core.testing.ServerTestBase;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * Native graphics mode makes View.draw and bitmap compress and decode produce real pixels, which
 * the icon check and the crop size check rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest extends ServerTestBase {

    /** The icon, drawn with its toolbar, differs from the toolbar's colour in its middle. */
    private static void assertShowsOnItsToolbar(View icon) {
        // Assumes the icon's direct parent is the toolbar and that its background is a
        // ColorDrawable; otherwise the casts throw.
        View toolbar = (View) icon.getParent();
        Bitmap shot = Bitmap.createBitmap(toolbar.getWidth(), toolbar.getHeight(), Bitmap.Config.ARGB_8888);
        toolbar.draw(new Canvas(shot));
        // Samples the icon's centre pixel. An icon drawn in the toolbar's own colour, or not drawn
        // at all, gives that colour and fails the check.
        assertNotEquals(((ColorDrawable) toolbar.getBackground()).getColor(),
                shot.getPixel(icon.getLeft() + icon.getWidth() / 2, icon.getTop() + icon.getHeight() / 2));
    }

    @Test
    public void savesTheNameAndAPickedPhotoCroppedToASquare() throws Exception {
        NavigationActivity home = ProfileTest.openProfile();
        // The name row appears once the profile has loaded from the server.
        waitFor(() -> ProfileTest.row(home, "Anna Petrova") != null);
        assertShowsOnItsToolbar(home.findViewById(R.id.edit));
        home.findViewById(R.id.edit).performClick();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertShowsOnItsToolbar(editor.findViewById(R.id.submit));
        // a stored birthday is shown, not edited
        assertFalse(editor.findViewById(R.id.birthday_edit).isEnabled());
        ((EditText) editor.findViewById(R.id.first_name_edit)).setText("Maria");

        editor.findViewById(R.id.profile_avatarHolder).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last option of the avatar dialog starts an image picker for a result.
        options.performItemClick(null, options.getCount() - 1, 0);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        File photo = new File(editor.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 200 by 100 PNG is written to the cache, so that cropping to a square can be seen
            // in the output size.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI as the picker result makes the editor start UCrop for a result.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The cropper runs under Robolectric with the editor's intent and sets its result when it
        // is set up.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(UCrop.getOutput(cropped).getPath());
        // The 200 by 100 image comes out 100 by 100, the size of its shorter side.
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        // The cropped result is fed back to the editor, which keeps it for the save.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, cropped);

        editor.findViewById(R.id.profile_save).performClick();
        waitFor(editor::isFinishing);
        JsonObject saved = profile();
        assertEquals("Maria", saved.get("firstName").getAsString());
        // The stored image id starts with the prefix that shows an uploaded file.
        assertTrue(saved.getAsJsonObject("image").get("imageId").getAsString().startsWith("upload-"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
