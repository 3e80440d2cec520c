/*
 * Shows camera slots in a RecyclerView, styles each card by whether its slot is ready, and
 * forwards taps to one registered CameraClickListener. onCreateViewHolder inflates the card and
 * ViewHolder caches its child views once. onBindViewHolder then applies the ready or not-ready
 * styling and attaches click handlers that pass the bound slot. The slot list is kept by reference
 * and may be null, which counts as zero items. The listener can be set at any time, since each
 * click reads it when the tap happens.
 */
package com.lannotix.panorama.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.entity.CameraSlot;

import java.util.List;

public class CamAdapter extends RecyclerView.Adapter<CamAdapter.ViewHolder> {
    private List<CameraSlot> camSlotList;

    public CamAdapter(List<CameraSlot> camSlotList) {
        this.camSlotList = camSlotList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item's layout params resolve against the
        // RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cam, parent, false);
        return new CamAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CamAdapter.ViewHolder holder, int position) {
        final CameraSlot cameraSlot = camSlotList.get(position);
        holder.tv_cam_name.setText(cameraSlot.cameraName);
        // Every view touched in one branch is also set in the other, because recycled holders keep
        // the state left by their previous slot.
        if(cameraSlot.isReady){
            holder.ll_bg.setBackgroundResource(R.mipmap.ic_cam_frame_bg_nor);
            holder.iv_cam_status.setImageResource(R.mipmap.ic_cam_connected);
            holder.iv_wifi_status.setVisibility(View.VISIBLE);
            holder.iv_del.setVisibility(View.GONE);
            holder.tv_cam_status.setText("相机已连接");
            holder.tv_cam_status.setTextColor(Color.parseColor("#FFF74548"));
        }else {
            holder.ll_bg.setBackgroundResource(R.mipmap.ic_cam_frame_bg_del);
            holder.iv_cam_status.setImageResource(R.mipmap.ic_cam_disconnected);
            holder.iv_wifi_status.setVisibility(View.INVISIBLE);
            holder.iv_del.setVisibility(View.VISIBLE);
            holder.tv_cam_status.setText("相机未连接");
            holder.tv_cam_status.setTextColor(Color.parseColor("#FF858585"));
        }
        // Listeners are replaced on each bind so that a recycled holder reports the slot it now
        // shows, captured in the final cameraSlot.
        holder.iv_cam_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if(mListener!=null){
                    mListener.onConnect(cameraSlot);
                }
            }
        });
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null){
                    mListener.onDelete(cameraSlot);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return camSlotList == null ? 0 : camSlotList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout ll_bg;
        ImageView iv_cam_status;
        ImageView iv_wifi_status;
        TextView tv_cam_name;
        TextView tv_cam_status;
        ImageView iv_del;

        public ViewHolder(View view) {
            super(view);
            ll_bg = view.findViewById(R.id.ll_bg);
            iv_cam_status = view.findViewById(R.id.iv_cam_status);
            iv_wifi_status = view.findViewById(R.id.iv_wifi_status);
            tv_cam_name = view.findViewById(R.id.tv_cam_name);
            tv_cam_status = view.findViewById(R.id.tv_cam_status);
            iv_del = view.findViewById(R.id.iv_del);
        }
    }

    private CameraClickListener mListener;
    public interface CameraClickListener{
        void onConnect(CameraSlot cameraSlot);

        void onDelete(CameraSlot cameraSlot);
    }

    /**
     * Null is allowed and turns both callbacks off.
     */
    public void setListener(CameraClickListener listener) {
        this.mListener = listener;
    }
}
