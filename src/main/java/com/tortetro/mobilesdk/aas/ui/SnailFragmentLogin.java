/*
 * Runs the SDK login screen: as the account text changes it fills the password field from locally
 * stored values, offers a drop-down of past accounts from AccountHistory, and passes the typed
 * account and password to LoginDialog with itself as the SnailLoginListener. Other buttons lead to
 * the register screen, back, and a hidden forgot-password screen through
 * mainActivity.showFragment. The account popup and its adapter are built on first open and then
 * reused, and picking an entry writes the account into the input, which in turn runs the password
 * lookup. When a login answers through result, the elapsed login time is logged once, the session
 * data cleared and jumpTo picks the next screen.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.tortetro.mobilesdk.AccountHistory;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedWriter;
import com.tortetro.sdkcore.login.LoginSession;
import com.tortetro.sdkcore.model.AccountInfo;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.SdkSettings;

import java.util.List;

/**
 * Hands itself to LoginDialog as the listener, so login outcomes come back to this fragment
 * through result.
 */
public class SnailFragmentLogin extends SnailFragment implements SnailLoginListener {

    private static final String TAG = "SnailFragmentLogin";

    /**登录界面上显示的视图*/
    private TextView appStoreText;
    private View backButton;
    private ListView accountListView;
    private ImageView moreAccountButton;
    /**
     * Null until showAccountPopup first runs with at least one saved account; after that the same
     * window is shown and dismissed again and again.
     */
    PopupWindow mPopWin;

    private View cutoffRule;

    private Button loginButton;
    private Button registerButton;

    EditText accountInput;
    EditText passwordInput;

    /**
     * Created together with the popup; the delete buttons in each row reach the adapter through
     * this field.
     */
    private AccountAdapter accountAdapter;

    private Button forgetPwdButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId("snail_login_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void openRegister() {
        mainActivity.showFragment(SnailFragmentRegister.class);
    }

    private void initViews() {
        backButton = findViewByName("back_btn");
        appStoreText = (TextView) findViewByName("app_store_text");
        moreAccountButton = (ImageView) findViewByName("show_more_account");
        if (appStoreText != null) {
            SpannableString loginColor = new SpannableString(appStoreText.getText());
            // Colors only the first character, so the text must have at least one character or
            // setSpan throws.
            loginColor.setSpan(new ForegroundColorSpan(getColorByName("title_background")), 0, 1, 
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            appStoreText.setText(loginColor);
        }       
        loginButton = (Button) findViewByName("login_button");
        registerButton = (Button) findViewByName("register_button");

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait only, the label is wrapped in u tags so it renders underlined; in
            // landscape it keeps its plain text.
            registerButton.setText(Html.fromHtml("<u>" + registerButton.getText() + "</u>"));
        }
        
        cutoffRule = findViewByName("cutoff_rule");
        accountInput = (EditText) findViewByName("account_input");
        passwordInput = (EditText) findViewByName("password_input");
        
        // Runs on every change to the account text, including setText from the prefill below or
        // from a popup pick, so the password field keeps following the account shown.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup key is the trimmed account text; an unknown or empty account gives an
                // empty value and clears the password field.
                String storedValue = new SharedReader().getStoredValue(s.toString().trim());
                if (!TextUtils.isEmpty(storedValue)) {
                    // The stored value is cut to SdkSettings.savedPasswordLength characters, and a shorter
                    // value lowers savedPasswordLength to its own length, so later values are cut to the
                    // shortest length seen so far. Example: savedPasswordLength 10, a 7-char value sets it
                    // to 7, and a later 9-char value keeps only its first 7.
                    if (storedValue.length() > SdkSettings.savedPasswordLength) {
                        storedValue = storedValue.substring(0, SdkSettings.savedPasswordLength);
                    } else {
                        SdkSettings.savedPasswordLength = storedValue.length();
                    }
                    passwordInput.setText(storedValue);
                } else {
                    passwordInput.setText("");
                }
            }
        });

        // The last login account is prefilled only when getOkFlag returns false and a full account is
        // stored; the account is lowercased, and the cursor goes to the end using the length of
        // the account as stored.
        if (!new SharedReader().getOkFlag(true)) {
            SharedReader sharedReader = new SharedReader();
            if (sharedReader.hasFullAccount()) {
                accountInput.setText(sharedReader.getLoginAccount().toLowerCase());
                accountInput.setSelection(sharedReader.getLoginAccount().length());
            }
        }

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty fields are rejected here; the text is not trimmed, so a field holding
                // only spaces still passes.
                String userName = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    AppUtil.showToast("用户名密码不能为空");
                    return;
                }
                // A new LoginDialog is made on every click, and this fragment goes with it as the
                // listener that result answers.
                LoginDialog dialog = new LoginDialog(mainActivity);
                dialog.loginWithAccount(SnailFragmentLogin.this, accountInput.getText().toString(),
                        passwordInput.getText().toString());
            }
        });

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        moreAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow works as a toggle: a tap while the popup is showing closes it instead
                // of opening it again.
                if (isPopwinShow()) {
                    mPopWin.dismiss();
                } else {
                    showAccountPopup();
                }
            }
        });

        forgetPwdButton = (Button) findViewByName("forgetpwd_button");
        forgetPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showFragment(SnailRetrievePwdFragment.class);
            }
        });  //若需要忘记密码可把此设置为Visible

        forgetPwdButton.setVisibility(View.GONE);
    }

    /**
     * Returns without any change when AccountHistory holds no accounts; otherwise it flips the
     * arrow icon up and shows the list. The window is sized only when it is created, its width
     * from accountInput and its height from the account count at that moment, so later calls reuse
     * that size.
     */
    public final void showAccountPopup() {

        List<AccountInfo> accountList = AccountHistory.getInstance(mainActivity).getAccounts();
        if (accountList.size() == 0) {

            return;
        }
        if (moreAccountButton != null) {
            moreAccountButton.setImageResource(getDrawableIdByName("snail_more_account_up"));
        }
        if (mPopWin == null) {

            accountListView = new ListView(mainActivity);

            accountAdapter = new AccountAdapter();
            accountListView.setAdapter(accountAdapter);
            accountListView.setBackgroundColor(Color.WHITE);

            accountListView.setCacheColorHint(0);

            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Setting the account text fires the TextWatcher in initViews, which fills or
                    // clears the password for the chosen account.
                    mPopWin.dismiss();
                    String account = accountAdapter.getAccount(position).userName;
                    accountInput.setText(account);

                }
            });
            accountListView.setSelector(getDrawableIdByName("snail_account_list_seletor"));
            accountListView.setDivider(getResources().getDrawable(getDrawableIdByName("common_divider1")));
            accountListView.setDividerHeight(1);

            int listHeight = calculateListHeight(accountList.size());

            // accountInput must already be laid out, since its measured width is 0 before
            // measuring.
            mPopWin = new PopupWindow(accountListView, accountInput.getMeasuredWidth(), listHeight);

            // PopupWindow needs a non-null background drawable to close on outside touches and
            // back, so an empty bitmap drawable is set.
            mPopWin.setBackgroundDrawable(new BitmapDrawable((Bitmap) null));

            mPopWin.setFocusable(true);
            mPopWin.setTouchable(true);
            mPopWin.setOutsideTouchable(true);
            // Every dismissal, whether from an outside tap, an item pick or a delete that empties
            // the list, turns the arrow back to its down icon.
            mPopWin.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (moreAccountButton != null) {
                        moreAccountButton.setImageResource(getDrawableIdByName("snail_more_account_down"));
                    }
                }
            });

        }

        // Anchored to cutoffRule, so the list drops just below that view.
        mPopWin.showAsDropDown(cutoffRule);
    }

    /**
     * Changes the height on the list's existing layout params to what calculateListHeight gives
     * for the new count; removeItem uses it when the count falls from five to four.
     */
    private void setListHeight(int accountCount) {
        LayoutParams layoutParams = accountListView.getLayoutParams();
        layoutParams.height = calculateListHeight(accountCount);
    }

    // More than four accounts: cap the list at four rows of 50dp
    private int calculateListHeight(int accountCount) {
        // Four or fewer rows wrap their content. For example, 6 accounts give 4 × dpToPx(50) and 3
        // accounts give WRAP_CONTENT.
        int listHeight = LayoutParams.WRAP_CONTENT;
        if (accountCount > 4) {
            listHeight = dpToPx(50.0F) * 4;
        }
        return listHeight;
    }

    /**
     * True only once the popup has been created and while it is on screen.
     */
    public final boolean isPopwinShow() {
        if (mPopWin != null && mPopWin.isShowing()) {
            return true;
        }
        return false;

    }

    /**
     * Feeds the popup list from a copy of the AccountHistory list taken at construction, which
     * only removeItem reloads.
     */
    final class AccountAdapter extends BaseAdapter {

        private List<AccountInfo> accountList;

        public AccountAdapter() {

            accountList = AccountHistory.getInstance(mainActivity).getAccounts();
        }

        @Override
        public int getCount() {

            return accountList.size();
        }

        @Override
        public Object getItem(int position) {

            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Deletes one saved account and reloads the list from AccountHistory, so the adapter
         * depends on removeStoredValue removing that entry from the history.
         */
        public void removeItem(int position) {
            // A count of exactly 5 before deletion means four rows remain, so the height switches
            // from the four-row cap of 4 × dpToPx(50) to WRAP_CONTENT.
            int oldListCount = getCount();
            SharedWriter writer = new SharedWriter();
            String account = getAccount(position).userName;
            writer.removeStoredValue(account);  
            accountList = AccountHistory.getInstance(mainActivity).getAccounts();

            if (oldListCount == 5) {

                setListHeight(getCount());
            }
            // When the last account is removed the popup closes and the more-accounts arrow is
            // hidden, so the empty list can't be opened again.
            if (accountList.size() == 0) {
                mPopWin.dismiss();
                moreAccountButton.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }

        public AccountInfo getAccount(int position) {

            return accountList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder = null;
            if (convertView == null) {
                holder = new AccountViewHolder();
                convertView = LayoutInflater.from(mainActivity).
                        inflate(getLayoutResId("snail_account_list_item"), null);

                holder.deleteButton = (ImageView) findChildViewByName(convertView, "snail_account_list_delete");
                holder.accountText = (TextView) findChildViewByName(convertView, "snail_account_list_text");
                convertView.setTag(holder);

            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            // The row's position is stored on its delete button and read back on click, so a
            // recycled row deletes the account it shows now; the listener is set again on each
            // bind.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    accountAdapter.removeItem(pos);
                }
            });

            holder.accountText.setText(getAccount(position).userName);
            return convertView;
        }

        final class AccountViewHolder {

            ImageView deleteButton;
            TextView accountText;
            private AccountAdapter adapter;
        }
    }

    @Override
    public void result(int code, int jumpTo) {
        // The elapsed time is logged only when a start time is set, and zeroing it keeps a second
        // callback from logging again.
        if (SnailLog.loginStartTime != 0) {
            long loginInterval = System.currentTimeMillis() - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, loginInterval, 0);
            SnailLog.loginStartTime = 0;
        }
        LoginSession.getInstance();
        // Session data is cleared on every callback, whatever code holds.
        LoginSession.clearData();
        // Only -1 and 3 act; any other jumpTo, including 1, leaves this screen showing.
        switch (jumpTo) {
            case -1:
                mainActivity.finish();
                break;
            case 3:
                mainActivity.showFragment(SnailFragmentChooseRole.class);
                break;
            default:
                break;
        }
    }

}
