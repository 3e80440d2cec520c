/*
 * Loads the local file list through LocalMultiPbPresenter each time the view is created, and shows
 * it in a grid whose adapter puts a check icon on selected items. The selection lives in
 * selectedList. Every change goes through selectedItemsChanged, which redraws the grid and reports
 * the count to the listener, and every mode change goes through changeOperationMode. The host must
 * set the listener before the view is created to hear the initial edit-mode events. The public
 * selection methods need the view to exist because they touch the adapter.
 */
package com.lannotix.panorama.ui.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lannotix.panorama.Listener.OnStatusChangedListener;
import com.lannotix.panorama.Presenter.LocalMultiPbPresenter;
import com.lannotix.panorama.R;
import com.lannotix.panorama.data.Mode.OperationMode;
import com.lannotix.panorama.data.entity.LocalPbItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos or videos kept on the phone. Tapping a file in browse mode switches to edit
 * mode with that file selected; in edit mode a tap selects or unselects it.
 */
public class LocalMultiPbFragment extends Fragment {
    private static final String ARG_FILE_TYPE = "fileType";
    private static final String ARG_EDIT_MODE = "editMode";
    /**
     * Starts in browse mode, and only changeOperationMode changes it.
     */
    private OperationMode curOperationMode = OperationMode.MODE_BROWSE;
    private List<LocalPbItemInfo> itemList = new ArrayList<>();
    /**
     * Holds the same LocalPbItemInfo objects as itemList; contains and remove compare by identity
     * because LocalPbItemInfo does not override equals.
     */
    private List<LocalPbItemInfo> selectedList = new ArrayList<>();
    private OnStatusChangedListener operationListener;
    private BaseAdapter adapter;

    /**
     * fileType 1 shows the photos, any other value the videos; with editMode the list opens in
     * edit mode.
     */
    public static LocalMultiPbFragment newInstance(int fileType, boolean editMode) {
        LocalMultiPbFragment fragment = new LocalMultiPbFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FILE_TYPE, fileType);
        args.putBoolean(ARG_EDIT_MODE, editMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOperationListener(OnStatusChangedListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panorama_fragment_local_pb, container, false);
        // The list is rebuilt each time the view is created, so a recreated view also shows files
        // added in the meantime.
        itemList = new LocalMultiPbPresenter().getLocalFileList(getArguments().getInt(ARG_FILE_TYPE));
        GridView gridView = view.findViewById(R.id.panorama_grid);
        adapter = new ItemAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap both switches to edit mode and selects the tapped file, so a tap
                // never enters edit mode with an empty selection.
                if (curOperationMode == OperationMode.MODE_BROWSE) {
                    changeOperationMode(OperationMode.MODE_EDIT);
                }
                LocalPbItemInfo item = itemList.get(position);
                // remove returns false when the item was not selected, so one call both unselects
                // and detects the case that needs an add. For example, a first tap in browse mode
                // reports a count of 1, and a second tap on the same file reports 0 while staying
                // in edit mode.
                if (!selectedList.remove(item)) {
                    selectedList.add(item);
                }
                selectedItemsChanged();
            }
        });
        // Opening in edit mode reports the mode and a count of 0 at once, so the host can show its
        // edit controls before any tap.
        if (getArguments().getBoolean(ARG_EDIT_MODE)) {
            changeOperationMode(OperationMode.MODE_EDIT);
            selectedItemsChanged();
        }
        return view;
    }

    /**
     * Returns the live list rather than a copy, so later selection changes show through it.
     */
    public List<LocalPbItemInfo> getSelectedList() {
        return selectedList;
    }

    /**
     * Drops the selection and goes back to browse mode.
     */
    public void quitEditMode() {
        // The count of 0 is reported before the mode switches back, so the listener sees the empty
        // selection while still in edit mode.
        selectedList.clear();
        selectedItemsChanged();
        changeOperationMode(OperationMode.MODE_BROWSE);
    }

    /**
     * Select-all replaces the selection with every item, so with 5 files the listener gets 5, and
     * with false it gets 0. The mode is left as it is.
     */
    public void selectOrCancelAll(boolean isSelectAll) {
        selectedList.clear();
        if (isSelectAll) {
            selectedList.addAll(itemList);
        }
        selectedItemsChanged();
    }

    private void changeOperationMode(OperationMode operationMode) {
        curOperationMode = operationMode;
        if (operationListener != null) {
            operationListener.onChangeOperationMode(operationMode);
        }
    }

    private void selectedItemsChanged() {
        // adapter is assigned in onCreateView, so this must not run before the view exists.
        adapter.notifyDataSetChanged();
        if (operationListener != null) {
            operationListener.onSelectedItemsCountChanged(selectedList.size());
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused, and only a missing cell is inflated.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.panorama_item_local_pb, parent, false);
            }
            LocalPbItemInfo item = itemList.get(position);
            // Glide loads the image from the file asynchronously and centre-crops it into the
            // cell.
            Glide.with(parent.getContext()).load(new File(item.getFilePath())).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.panorama_iv_item));
            // Visibility is set on every bind because a recycled cell may still show the previous
            // item's check.
            convertView.findViewById(R.id.panorama_iv_check)
                    .setVisibility(selectedList.contains(item) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
