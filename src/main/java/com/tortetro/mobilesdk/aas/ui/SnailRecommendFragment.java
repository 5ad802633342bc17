/*
 * Screen for sending a recommendation SMS to selected contacts. After the activity is created,
 * setupViews takes the selected contacts from the shared ContactCache, shows them in a grid and
 * wires the back, contacts, send and remove listeners. Those listeners share this fragment's
 * package-visible friends list, adapter and mainActivity. Destroying the fragment releases both
 * the contact cache and the SMS sender.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortetro.mobilesdk.contact.ContactCache;
import com.tortetro.mobilesdk.contact.TeamSmsSender;
import com.tortetro.sdkcore.util.DebugLog;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SnailRecommendFragment extends SnailFragment {
  private static final String TAG = "SnailRecommendFragment";
  private GridView gridView;
  /**
   * Package-visible so RecommendRemoveListener can refresh the grid after editing friends.
   */
  SimpleAdapter adapter;
  /**
   * The adapter wraps this exact list object, so removals made through it show up after
   * notifyDataSetChanged.
   */
  ArrayList<HashMap<String, String>> friends;

  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    LogUtil.d(TAG, "onCreateView");
    return inflater.inflate(getLayoutResId("snail_recommend_fragment"), container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    LogUtil.d(TAG, "onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    setupViews();
  }

  /**
   * setupViews : 组织界面功能
   */
  private void setupViews() {

    friends = ContactCache.getInstance().getSelectedContacts();
    // An empty list keeps the adapter, the remove listener and the send check working when no
    // contacts are selected.
    if (friends == null) {
      friends = new ArrayList<HashMap<String, String>>();
    }

    findViewByName("back_btn")
        .setOnClickListener(new RecommendBackListener(this));

    TextView textView = (TextView) findViewByName("text_recommend");
    textView.setText(getStringByName("freestore_recommend_text"));

    ImageView btnSecretary = (ImageView) findViewByName("img_secfri");
    btnSecretary.setOnClickListener(new RecommendContactsListener(this));

    findViewByName("btn_send_sms").setOnClickListener(new RecommendSendListener(this, textView));

    gridView = (GridView) findViewByName("gridview_friend");
    // Each map's "item_name" value fills the view with id item_name in every grid cell.
    adapter = new SimpleAdapter(mainActivity, friends, getLayoutResId("snail_gridview_recommend"),
            new String[]{"item_name"}, new int[]{getIdByName("item_name")});
    gridView.setAdapter(adapter);

    gridView.setOnItemClickListener(new RecommendRemoveListener(this));
  }

  @Override
  public void onDestroy() {
    DebugLog.d(TAG, "=====onDestroy");
    // Both shared singletons are released when this screen is destroyed.
    ContactCache.getInstance().releaseInstance();
    TeamSmsSender.getInstance().release();
    super.onDestroy();
  }
}
