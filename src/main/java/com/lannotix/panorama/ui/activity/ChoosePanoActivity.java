/*
 * Lets the user pick local panorama pictures and hands their file paths back to the calling
 * activity. A LocalMultiPbFragment shows the pictures, and through an OnStatusChangedListener it
 * reports mode changes and selection counts, which the activity turns into the visibility of the
 * select button, count label and edit layout. Tapping the count label returns the selected paths
 * with RESULT_OK. Back, whether the key or the toolbar arrow, cancels in browse mode and leaves
 * edit mode otherwise. The views are looked up in onCreate before init runs, because the listener
 * callbacks change them.
 */
package com.lannotix.panorama.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lannotix.panorama.Listener.OnStatusChangedListener;
import com.lannotix.panorama.Log.AppLog;
import com.lannotix.panorama.Presenter.LocalMultiPbPresenter;
import com.lannotix.panorama.R;
import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.Mode.OperationMode;
import com.lannotix.panorama.data.entity.LocalPbItemInfo;
import com.lannotix.panorama.ui.Fragment.LocalMultiPbFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoosePanoActivity extends AppCompatActivity {

    private static final String TAG = LocalMultiPbPresenter.class.getSimpleName();
    private Activity activity;
    LinearLayout multiPbEditLayout;
    /**
     * Starts in browse mode. It is changed both by the fragment's onChangeOperationMode callback
     * and by reback, and reback reads it to choose between finishing and leaving edit mode.
     */
    OperationMode curOperationMode = OperationMode.MODE_BROWSE;
    ImageButton selectBtn;
    ImageButton deleteBtn;
    ImageButton shareBtn;
    TextView selectedNumTxv;
    LocalMultiPbFragment multiPbPhotoFragment;
    /**
     * Tracks whether the last select-all action selected everything. It decides both the icon
     * shown and the value passed to selectOrCancelAll, and it is reset to false whenever the
     * fragment returns to browse mode.
     */
    private boolean curSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pano);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectBtn = findViewById(R.id.action_select);
        deleteBtn = findViewById(R.id.action_delete);
        shareBtn = findViewById(R.id.action_share);
        selectedNumTxv = findViewById(R.id.info_selected_num);
        multiPbEditLayout = findViewById(R.id.edit_layout);

        // The selection count label also acts as the confirm button. With an empty selection a tap
        // does nothing, so the activity stays open.
        selectedNumTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(multiPbPhotoFragment.getSelectedList().size() > 0){
                    Intent intent = new Intent();
                    List<LocalPbItemInfo> list = multiPbPhotoFragment.getSelectedList();
                    final List<String> results = new ArrayList<>();
                    for(LocalPbItemInfo item : list){
                        results.add(item.getFilePath());
                    }
                    // The list is an ArrayList, which is Serializable, so the whole list of paths
                    // goes in as a single extra.
                    intent.putExtra("EXTRA_RESULT_SELECTION", (Serializable) results);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        activity = this;

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOrCancel();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Runs last, because the fragment listener it installs changes the views found above.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow follows the same path as the Back key, so edit mode is left
        // before the screen closes.
        if (id == android.R.id.home) {
            reback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to reback and consumed by returning true, so the default handling, which
        // would close the activity, does not run while edit mode is active. Home is only logged
        // and consumed, and every other key falls through to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.d("AppStart", "back");
                reback();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void setSelectNumText(String text) {
        selectedNumTxv.setText(text);
    }

    public void setSelectBtnVisibility(int visibility) {
        selectBtn.setVisibility(visibility);
    }

    public void setSelectBtnIcon(int resId) {
        selectBtn.setImageResource(resId);
    }

    public void setSelectNumTextVisibility(int visibility) {
        selectedNumTxv.setVisibility(visibility);
    }

    public void setEditLayoutVisibility(int visibility) {
        multiPbEditLayout.setVisibility(visibility);
    }

    /**
     * The fragment is created only once, then given its status listener and added into the
     * container R.id.f_p; after a recreation the one the system restored there is taken instead.
     */
    private void init() {
        if (multiPbPhotoFragment == null) {
            multiPbPhotoFragment = (LocalMultiPbFragment) getSupportFragmentManager().findFragmentById(R.id.f_p);
        }
        if (multiPbPhotoFragment == null) {
            multiPbPhotoFragment = LocalMultiPbFragment.newInstance(1, true);
        }

        // The listener is attached to whichever instance init ends up with, whether it was found
        // in the container or newly created.
        multiPbPhotoFragment.setOperationListener(new OnStatusChangedListener() {
            @Override
            public void onChangeOperationMode(OperationMode operationMode) {
                curOperationMode = operationMode;
                // Leaving edit mode hides all three edit views and resets the icon and
                // curSelectAll. The next edit session therefore starts from "select all" and not
                // from "deselect".
                if (curOperationMode == OperationMode.MODE_BROWSE) {
                    setSelectBtnVisibility(View.GONE);
                    setSelectNumTextVisibility(View.GONE);
                    setEditLayoutVisibility(View.GONE);
                    setSelectBtnIcon(R.drawable.ic_select_all_white_24dp);
                    curSelectAll = false;
                    AppLog.d(TAG, "multiPbPhotoFragment quit EditMode");
                } else {
                    setSelectBtnVisibility(View.VISIBLE);
                    setSelectNumTextVisibility(View.VISIBLE);
                    setEditLayoutVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSelectedItemsCountChanged(int count) {
                // The label text is followed by the count in parentheses, so a count of 3 ends in
                // "(3)".
                String text = "确认选择"  +  "("+count+")";
                setSelectNumText(text);
            }
        });
        if (!multiPbPhotoFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.f_p, multiPbPhotoFragment).commit();
        }
    }

    public void reback() {
        // In browse mode the result is set to RESULT_CANCELED before finishing. In edit mode only
        // the local mode changes, and the fragment is asked to quit edit mode only when
        // AppInfo.currentViewpagerPosition is 0; its callback then hides the edit views.
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            setResult(RESULT_CANCELED);
            activity.finish();
        } else if (curOperationMode == OperationMode.MODE_EDIT) {
            curOperationMode = OperationMode.MODE_BROWSE;
            if (AppInfo.currentViewpagerPosition == 0) {
                multiPbPhotoFragment.quitEditMode();
            }
        }
    }

    public void selectOrCancel() {
        // The flag is flipped and the icon is switched to show the opposite action. For example,
        // after selecting all, the icon becomes the unselected one, and the next tap passes false.
        if (curSelectAll) {
            setSelectBtnIcon(R.drawable.ic_select_all_white_24dp);
            curSelectAll = false;
        } else {
            setSelectBtnIcon(R.drawable.ic_unselected_white_24dp);
            curSelectAll = true;
        }

        // The fragment receives the new state only when the view pager position is 0, but the icon
        // and flag change either way.
        if (AppInfo.currentViewpagerPosition == 0) {
            multiPbPhotoFragment.selectOrCancelAll(curSelectAll);
        }
    }

}
