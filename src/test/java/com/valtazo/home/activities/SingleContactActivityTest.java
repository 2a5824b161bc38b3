package com.valtazo.home.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SingleContactActivityTest {

    private String[] ids;

    @Before
    public void addContact() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Contact contact = new Contact();
        contact.setDisplayName("Ada Lovelace");
        contact.setMobileNumber("0501234567");
        contact.setEmail("ada@example.org");
        ids = AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
    }

    private ActivityController<SingleContactActivity> card(String androidId, String lookupKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleContactActivity.class)
                .putExtra("android_id", androidId).putExtra("lookup_key", lookupKey);
        return Robolectric.buildActivity(SingleContactActivity.class, intent).setup();
    }

    /** A save writes the phone book on a worker thread, which closes the editor when done. */
    static void waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheContactAndCallsItsNumber() {
        SingleContactActivity activity = card(ids[0], ids[1]).get();
        assertEquals("Ada Lovelace", ((TextView) activity.findViewById(R.id.single_contact_text_name)).getText().toString());
        assertEquals("0501234567", ((TextView) activity.findViewById(R.id.single_contact_contact_details)).getText().toString());

        activity.findViewById(R.id.single_contact_call_btn).performClick();

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0501234567", call.getDataString());
    }

    @Test
    public void theCardWritesAndMailsTheShownDetailAndOffersToAddAMissingOne() {
        SingleContactActivity activity = card(ids[0], ids[1]).get();
        activity.findViewById(R.id.single_contact_sms_btn).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:0501234567", sms.getDataString());

        activity.findViewById(R.id.single_contact_image_button_tab_email).performClick();
        assertEquals("ada@example.org", ((TextView) activity.findViewById(R.id.single_contact_contact_details)).getText().toString());
        activity.findViewById(R.id.single_contact_email_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"ada@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // no home number: the tab offers to add one, in the editor's home mode
        activity.findViewById(R.id.single_contact_image_button_tab_home).performClick();
        activity.findViewById(R.id.single_contact_add_number_btn).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(ContactDetailsActivity.MODE_HOME, add.getIntExtra("detail_state", -1));
    }

    @Test
    public void aMobileNumberChangedFromTheCardIsSavedToTheDeviceAndShownWhenTheCardReturns() throws Exception {
        ActivityController<SingleContactActivity> card = card(ids[0], ids[1]);
        card.get().findViewById(R.id.header_btn_right).performClick();
        ContactDetailsListActivity overview = Robolectric.buildActivity(ContactDetailsListActivity.class,
                shadowOf(card.get()).getNextStartedActivity()).setup().get();
        card.pause();
        overview.findViewById(R.id.contact_mobile_detail).performClick();
        ContactDetailsActivity editor = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.contact_detail_edittext1)).setText("+972529999999");
        editor.findViewById(R.id.header_btn_right).performClick();
        waitUntilFinishing(editor);

        assertEquals("+972529999999", ContactUtils.buildContactFromDb(ids[0], ids[1], RuntimeEnvironment.getApplication()).getMobileNumber());
        overview.findViewById(R.id.header_btn_left).performClick();
        card.resume();
        assertEquals("+972529999999", ((TextView) card.get().findViewById(R.id.single_contact_contact_details)).getText().toString());
    }

    @Test
    public void withoutTheContactsIdsTheCardCloses() {
        assertTrue(card(null, null).get().isFinishing());
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesTheContactsPhoto() throws Exception {
        ActivityController<SingleContactActivity> card = card(ids[0], ids[1]);
        card.get().findViewById(R.id.single_contact_avatar).performClick();
        Intent pick = shadowOf(card.get()).getNextStartedActivity();
        ContactPhotoPickerActivity picker = Robolectric.buildActivity(ContactPhotoPickerActivity.class, pick).setup().get();

        picker.findViewById(R.id.gallery_button).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // the gallery answers with one of its pictures
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri item = picker.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File picture = new File(ContactUtils.getGalleryPhotoPath(picker, item));
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));

        assertTrue(picker.isFinishing());
        String photoId = ContactUtils.buildContactFromDb(ids[0], ids[1], RuntimeEnvironment.getApplication()).getPhotoID();
        assertNotNull(photoId);
        assertEquals(photoId, CurrentContact.getInstance().getContact().getPhotoID());
        // back on the card, which shows the contact's photo now, not the default avatar
        card.pause().resume();
        SimpleDraweeView avatar = card.get().findViewById(R.id.single_contact_avatar);
        assertSame(avatar.getHierarchy().getTopLevelDrawable(), avatar.getDrawable());
    }

    @Test
    public void aPhotoTakenWithTheCameraBecomesTheContactsPhoto() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // one external storage holding the public folders, as on a device
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // as Android sets it for an app that targets API 24 or later
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            ActivityController<SingleContactActivity> card = card(ids[0], ids[1]);
            card.get().findViewById(R.id.single_contact_avatar).performClick();
            ContactPhotoPickerActivity picker = Robolectric.buildActivity(ContactPhotoPickerActivity.class,
                    shadowOf(card.get()).getNextStartedActivity()).setup().get();

            picker.findViewById(R.id.camera_button).performClick();

            Intent shot = shadowOf(picker).getNextStartedActivity();
            // the camera writes its picture where it was told
            try (OutputStream out = picker.getContentResolver().openOutputStream(
                    (Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null);

            assertTrue(picker.isFinishing());
            assertNotNull(ContactUtils.buildContactFromDb(ids[0], ids[1], RuntimeEnvironment.getApplication()).getPhotoID());
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }
}
