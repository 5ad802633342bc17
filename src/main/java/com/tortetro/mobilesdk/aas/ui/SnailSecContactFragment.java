/*
 * Lists the cached contacts and lets the user toggle which are selected, then commits the choice
 * back to ContactCache. onSetup clears the cached selection and initViews calls
 * initSelectedContacts before the adapter is built. Taps flip the selected flag on ContactBean
 * objects from the list the adapter loaded, and confirm calls refreshSelectedContacts before
 * goBack, while the back button leaves with onBackPressed and skips the refresh. The adapter
 * blanks repeated sort letters so only the first contact of each letter group shows a header
 * letter, and gives each inflated row's initial badge a randomly picked coloured background.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetro.mobilesdk.contact.ContactBean;
import com.tortetro.mobilesdk.contact.ContactCache;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.ArrayList;
import java.util.Random;

public class SnailSecContactFragment extends SnailFragment {
    private static final String TAG = "SnailSecContactFragment";
    private ListView contactList;
    /**
     * Filled by the ContactAdapter constructor; the item click handler indexes it by position,
     * which works because the adapter is set before the click listener.
     */
    ArrayList<ContactBean> contacts;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        return inflater.inflate(getLayoutResId("snail_seccontact_fragment"), container, false);
    }
    
    @Override
    protected final void onSetup() {
        super.onSetup();
        ContactCache.getInstance().clearSelectedContacts();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Runs before the adapter loads contacts so their selected flags start from the cache's
        // selection state.
        ContactCache.getInstance().initSelectedContacts();
        findViewByName("back_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.onBackPressed();
            }
        });

        contactList = (ListView) findViewByName("list_contact");
        contactList.setAdapter(new ContactAdapter());
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The holder comes from the tag set in getView; a row without one is ignored.
                ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();
                if (viewHolder != null) {
                    ContactBean contact = contacts.get(position);
                    // Updates the check icon in place instead of refreshing the adapter; getView
                    // reads the same flag, so the icon stays correct when rows are recycled.
                    contact.setSelected(!contact.getSelected());
                    viewHolder.checkView.setVisibility(contact.getSelected() ? View.VISIBLE : View.GONE);
                }
            }
        });

        findViewByName("btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm path commits the toggled selection to the cache.
                ContactCache.getInstance().refreshSelectedContacts();
                mainActivity.goBack();
            }
        });
    }
    
    final class ContactAdapter extends BaseAdapter {
        /**
         * Badge colours; one GradientDrawable is built per colour and shared by every row that
         * draws it.
         */
        private int[] colors = new int[] {
                Color.parseColor("#ff9600"), Color.parseColor("#f26666"), Color.parseColor("#7067e2"),
                Color.parseColor("#ff618f"), Color.parseColor("#fe784b"), Color.parseColor("#4692f9")
        };

        private GradientDrawable[] backgrounds;

        public ContactAdapter() {
            // Loads the list into the fragment's contacts field, which getCount, getView and the
            // click handler all read.
            contacts = ContactCache.getInstance().getContacts();
            hideRepeatedLetters();
            backgrounds = new GradientDrawable[colors.length];
            for (int i = 0; i < colors.length; i++) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(colors[i]);
                // A large corner radius rounds the badge background.
                gd.setCornerRadius(90f);
                backgrounds[i] = gd;
            }
        }

        // Only the first contact of each letter group keeps its sort letter
        private void hideRepeatedLetters() {
            // Trace with letters A, a, B, C, C: the second and fifth contacts are cleared, giving
            // A, empty, B, C, empty, since the comparison ignores case; an empty or null letter
            // resets the tracker, so the next contact keeps its letter.
            String lastSortLetter = "";
            for (ContactBean contact : contacts) {
                if (TextUtils.isEmpty(lastSortLetter) || !lastSortLetter.equalsIgnoreCase(contact.getSortLetter())) {
                    lastSortLetter = contact.getSortLetter();
                } else {
                    contact.clearSortLetter();
                }
            }
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since contacts have no separate id here.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
                ContactViewHolder viewHolder;
                // A holder is made only when a row is first inflated; recycled rows reuse the
                // holder stored in their tag.
                if (view == null) {
                    viewHolder = new ContactViewHolder();
                    view = LayoutInflater.from(mainActivity)
                            .inflate(getLayoutResId("snail_list_item_seccontact"), null);
                    viewHolder.letterView = (TextView) findChildViewByName(view, "text_first_letter");
                    viewHolder.firstNameView = (TextView) findChildViewByName(view, "text_first_name");
                    // The colour is picked only at inflation, so a recycled row keeps its colour
                    // when rebound to another contact and a contact's colour can change when
                    // scrolled away and back.
                    Random r = new Random(); 
                    GradientDrawable background = backgrounds[r.nextInt(backgrounds.length)];
                    viewHolder.firstNameView.setBackgroundDrawable(background);
                    viewHolder.nameView = (TextView) findChildViewByName(view, "text_name");
                    viewHolder.numberView = (TextView) findChildViewByName(view, "text_num");
                    viewHolder.checkView = (ImageView) findChildViewByName(view, "img_selected");
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ContactViewHolder) view.getTag();
                }
                ContactBean contact = contacts.get(i);
                // Every field is rebound on each call, including empty sort letters, so recycled
                // rows never show another contact's header letter or check state.
                viewHolder.letterView.setText(contact.getSortLetter());
                viewHolder.firstNameView.setText(contact.getNameInitial());
                viewHolder.nameView.setText(contact.getName());
                viewHolder.numberView.setText(contact.getNumber());
                viewHolder.checkView.setVisibility(contact.getSelected() ? View.VISIBLE : View.GONE);

                return view;
        }
    }

    /**
     * Caches a row's child views so getView does not look them up by name on every bind.
     */
    final class ContactViewHolder {
        TextView letterView;
        TextView firstNameView;
        TextView nameView;
        TextView numberView;
        ImageView checkView;
    }

}
