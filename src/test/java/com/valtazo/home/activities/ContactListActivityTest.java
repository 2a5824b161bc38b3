package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        // a static of the screen, which outlives a test here as it would not outlive the process
        ContactListActivity.mSearchMode = false;
    }

    private static String[] add(String name, String mobile) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.setMobileNumber(mobile);
        return AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
    }

    /** The program started, the home page's contacts tile tapped. */
    private static ContactListActivity openFromHome() throws Exception {
        NewHomeActivity home = HomeScreen.launch();
        ViewPager pager = home.findViewById(R.id.home_pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.home_item_0).performClick();
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        HomeScreen.settle();
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(
                    list.getAdapter().getItemViewType(i) == 0 ? R.id.contact_list_header_text : R.id.contact_row_name))
                    .getText().toString());
        }
        return texts;
    }

    private static Intent clickRow(ContactListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.contact_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theContactsTileListsTheContactsWithANumberFromAToZAndARowOpensTheCard() throws Exception {
        String[] bob = add("Bob Brown", "0501111111");
        add("Ann Lee", "0502222222");
        add("Alex Ray", "0503333333");
        add("Nora Nonumber", null);

        ContactListActivity list = openFromHome();

        assertEquals(Arrays.asList("A", "Alex Ray", "Ann Lee", "B", "Bob Brown"), rows(list.findViewById(R.id.contact_list)));
        Intent card = clickRow(list, 4);
        assertEquals(SingleContactActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bob[0], card.getStringExtra("android_id"));
        assertEquals(bob[1], card.getStringExtra("lookup_key"));
    }

    @Test
    public void aNewContactWithNameAndMobileIsFoundBySearchAndItsCardShowsBoth() throws Exception {
        add("Ann Lee", "0502222222");
        ContactListActivity list = openFromHome();

        list.findViewById(R.id.header_btn_right).performClick();
        ContactDetailsActivity name = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.contact_detail_edittext1)).setText("Grace");
        ((EditText) name.findViewById(R.id.contact_detail_edittext2)).setText("Hopper");
        name.findViewById(R.id.header_btn_right).performClick();
        assertTrue(name.isFinishing());

        // the new contact's overview: its mobile row opens the editor
        ContactDetailsListActivity overview = Robolectric.buildActivity(ContactDetailsListActivity.class,
                shadowOf(name).getNextStartedActivity()).setup().get();
        overview.findViewById(R.id.contact_mobile_detail).performClick();
        ContactDetailsActivity mobile = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        ((EditText) mobile.findViewById(R.id.contact_detail_edittext1)).setText("+972541234567");
        mobile.findViewById(R.id.header_btn_right).performClick();
        SingleContactActivityTest.waitUntilFinishing(mobile);
        overview.findViewById(R.id.header_btn_right).performClick();
        assertTrue(overview.isFinishing());

        list.findViewById(R.id.btn_search_contact).performClick();
        HomeScreen.settle();
        ((EditText) list.findViewById(R.id.input_search_contact)).setText("hop");
        HomeScreen.settle();
        assertEquals(Arrays.asList("Grace Hopper"), rows(list.findViewById(R.id.contact_list)));

        SingleContactActivity card = Robolectric.buildActivity(SingleContactActivity.class, clickRow(list, 0)).setup().get();
        assertEquals("Grace Hopper", ((TextView) card.findViewById(R.id.single_contact_text_name)).getText().toString());
        assertEquals("+972541234567", ((TextView) card.findViewById(R.id.single_contact_contact_details)).getText().toString());
    }
}
